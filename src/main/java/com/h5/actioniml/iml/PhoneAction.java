/*
 * Handles the selectphoto web action. It asks the activity for camera and storage permission, and
 * once that is granted it requests one photo through context.photo and answers the page's named
 * callback. The reply is a ResultData with code 1 and the imageData entry when a result map
 * arrives, or code 0 and a null result when the map is null. The original message is attached as
 * params.
 */
package com.h5.actioniml.iml;

import android.Manifest;
import android.webkit.WebView;

import com.h5.JsAction;
import com.h5.JsMessage;
import com.h5.actioniml.result.ResultData;
import com.solmera.app.QuaradorWeexFatherActivity;
import com.solmera.app.OnResultListener;
import com.solmera.app.OnWeexRequestPremessionResultListener;

import java.util.Map;

public class PhoneAction extends JsAction {
    /**
     * Registered by QuaradorJSBridge.init. Page messages must carry exactly this string as their
     * action.
     */
    public static final String ACTION = "selectphoto";

    @Override
    public void handleAction(final WebView webview, final QuaradorWeexFatherActivity context, final JsMessage jsonmessage) {
        // With a null activity nothing runs and the page receives no callback.
        if(context!=null){
            context.requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    "请打开权限，保证功能正常使用。", new OnWeexRequestPremessionResultListener() {
                        @Override
                        public void onAllowPremession() {
                            context.photo(1,new OnResultListener(){
                                @Override
                                public void onResult(Map<String,String> result) {
                                    ResultData resultData = new ResultData();
                                    if (result != null) {
                                        resultData.setCode(1);
                                        resultData.setMsg("成功");
                                    } else {
                                        resultData.setCode(0);
                                        resultData.setMsg("失败");
                                    }
                                    resultData.setParams(jsonmessage);
                                    resultData.setResult(result != null ? result.get("imageData") : null);
                                    callback(webview, jsonmessage.getCallback(), resultData);
                                }
                            });
                        }
                    });
        }
    }
}
