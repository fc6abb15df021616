/*
 * Share page that reads the share text, URL, logo URL and app ids from its intent extras. It shows
 * a QR image, either a local resource or one generated from the URL with the downloaded logo. Four
 * buttons share through ShareHelper to a QQ friend, Qzone, a WeChat chat or the WeChat timeline.
 * QQ results arrive through BaseUiListener and WeChat results through a broadcast receiver; each
 * is toasted and kept in shareResult. onDestroy broadcasts that last result under
 * SHARE_RESULT_ACTION, which ShareModule uses to answer its startToSharePage call.
 */
package com.quarador.qqandweixin.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarador.qqandweixin.R;
import com.quarador.qqandweixin.login.WXBroadCastReceiver;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 分享界面
 */
public class ShareAppActivity extends AppCompatActivity{
    private String shareUrl;//分享的URL
    private String shareAppLogoUrl;//分享的APP的logo的图片url
    private String shareAppName;//分享的APP的name
    private String shareDes;//分享的描述
    private LinearLayout shareQQLayout;//qq分享
    private ImageHandler imageHandler;
    private RelativeLayout mMyShareBackRl;
    private LinearLayout shareWXLayout;//微信好友分享
    private LinearLayout shareWXFLayout;//微信朋友圈分享
    private LinearLayout shareQQSLayout;//QQ空间
    /**
     * -1 means no local image was given. It is also the default passed to getIntExtra.
     */
    private int shareLocalImageID = -1;//需要分享的本地二维码图片
    private ShareHelper shareHelper;
    private BaseUiListener iUiListener;

    private String wxAppID;
    private String qqAppID;
    private Dialog dialog;
    private WXBroadCastReceiver wxBroadCastReceiver;
    /**
     * Overwritten by every result show records, so the last one shown wins. It stays 取消分享 if no
     * share reports back.
     */
    private String shareResult = "取消分享";//关闭时回报的分享结果

    public static final String WX_APPID_KEY = "wxAppIdKey";
    public static final String QQ_APPID_KEY = "qqAppIDKey";
    public static final String SHARE_APPNAME_KEY = "shareAPPNameKey";//需要分享的app名字
    public static final String SHARE_DES_KEY = "shareDesKey";//需要分享的app描述
    public static final String SHARE_URL_KEY = "shareUrlKey";
    public static final String SHARE_Logo_KEY = "shareQrcodeImageKey";
    /**
     * ShareModule sets no value for this key, so pages it opens take the logo path instead.
     */
    public static final String SHARE_LOCAL_QRCODE_IMAGE_ID_KEY = "shareLocalQrcodeImageKey";
    /**
     * Broadcast when the page closes, with the last result it showed under SHARE_RESULT_KEY, or
     * 取消分享 when nothing was shared.
     */
    public static final String SHARE_RESULT_ACTION = "com.quarador.qqandweixin.share.ShareAppActivity.result";
    public static final String SHARE_RESULT_KEY = "shareResultKey";

    public ImageView shareImageQrcode;//返回的二维码图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity_layout);
        shareImageQrcode = (ImageView) findViewById(R.id.share_iv_qrcode);
        mMyShareBackRl = (RelativeLayout) findViewById(R.id.myShare);
        mMyShareBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the page runs onDestroy, which sends the closing result.
                finish();
            }
        });

        //qq
        shareQQLayout = (LinearLayout) findViewById(R.id.shareQQLayout);
        shareQQLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The app name serves as both the title and the last argument; no image is passed.
                dialog = getShareHelper().shareToQQFriend(ShareAppActivity.this,
                        shareAppName,
                        shareDes,
                        shareUrl,
                        null,
                        shareAppName, getiUiListener());
            }
        });

        //qq空间
        shareQQSLayout = (LinearLayout) findViewById(R.id.shareQQSLayout);
        shareQQSLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Qzone gets an empty image list.
                dialog = getShareHelper().shareToQzone(ShareAppActivity.this, shareAppName,
                        shareDes,
                        shareUrl,
                        new ArrayList<String>(),
                        getiUiListener());
            }
        });

        //微信好友
        shareWXLayout = (LinearLayout) findViewById(R.id.shareWXLayout);
        shareWXLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWXOrFriendQz(SendMessageToWX.Req.WXSceneSession);
            }
        });

        //微信朋友圈
        shareWXFLayout = (LinearLayout) findViewById(R.id.shareWXFLayout);
        shareWXFLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWXOrFriendQz(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        if(getIntent()!=null){
            shareUrl = getIntent().getStringExtra(SHARE_URL_KEY);
            shareAppLogoUrl = getIntent().getStringExtra(SHARE_Logo_KEY);
            shareAppName = getIntent().getStringExtra(SHARE_APPNAME_KEY);//需要分享的app名字
            shareDes = getIntent().getStringExtra(SHARE_DES_KEY);//需要分享的app描述
            shareLocalImageID = getIntent().getIntExtra(SHARE_LOCAL_QRCODE_IMAGE_ID_KEY, -1);//本地的二维码图片

            wxAppID = getIntent().getStringExtra(WX_APPID_KEY);
            qqAppID = getIntent().getStringExtra(QQ_APPID_KEY);
        }

        // A local image wins. Otherwise the QR code is generated only when both the logo URL and
        // the share URL are present; else the view keeps its layout default.
        if (shareLocalImageID != -1) {//先判断是否有本地的二维码图片
            shareImageQrcode.setBackgroundResource(shareLocalImageID);//设置背景图为本地的二维码图片
        } else if (shareAppLogoUrl != null && shareUrl != null) {
            showImage(shareUrl, shareAppLogoUrl);
        }

        // Paired with unregisterReceiver in onDestroy.
        regWXBroadCast();
    }

    private ShareHelper getShareHelper(){
        if(shareHelper == null){
            // Created on the first button click, after onCreate has read the app ids from the
            // intent.
            shareHelper = new ShareHelper(this, qqAppID, wxAppID);
        }
        return shareHelper;
    }
    private BaseUiListener getiUiListener() {
        if (iUiListener == null) {
            iUiListener = new BaseUiListener();
        }
        return iUiListener;
    }

    /**
     * 注册WX广播
     */
    private void regWXBroadCast() {
        wxBroadCastReceiver = new WXBroadCastReceiver();
        wxBroadCastReceiver.setOnWXResultListener(new WXBroadCastReceiver.OnWXResultListener() {
            @Override
            public void onResult(Intent intent) {
                // Handles the same result codes as ShareModule: 1 is success, 2 is cancel, -1
                // means WeChat is not installed, and anything else, including a missing extra (0),
                // is failure.
                if(dialog != null)
                    dialog.cancel();
                if(intent == null){
                    show("分享失败");
                }else{
                    int stateKey = intent.getIntExtra("resultKey", 0);
                    if(stateKey == 1){
                        show("分享成功");
                    }else if(stateKey == 2){
                        show("取消分享");
                    }else if(stateKey == -1){
                        show("没有安装微信APP");
                    }else{
                        show("分享失败");
                    }
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        // Only the WeChat action. The page's own closing action is left to ShareModule.
        intentFilter.addAction("com.quarador.qqandweixinlogin.WXBroadCastReceiver");
        registerReceiver(wxBroadCastReceiver, intentFilter);
    }

    /**
     * 微信好友or朋友圈的分享
     */
    private void shareWXOrFriendQz(int type) {
        // On this page the app name is sent as the title.
        dialog = getShareHelper().shareWXFriendOrQz(type, this,
                shareAppName,
                shareDes,
                shareUrl,
                null,
                null, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        if(dialog != null)
                            dialog.cancel();
                        show("分享成功");
                    }

                    @Override
                    public void onError(UiError uiError) {
                        if(dialog != null)
                            dialog.cancel();
                        show("分享失败");
                    }

                    @Override
                    public void onCancel() {
                        if(dialog != null)
                            dialog.cancel();
                        show("取消分享");
                    }
                });
    }

    private void show(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // Kept so onDestroy can report the last result shown.
        shareResult = msg;
    }

    private void showImage(final String url, final String thumb) {
        try {
            // Created once and bound to the URL of the first call.
            if(imageHandler == null)
                imageHandler = new ImageHandler(this, url, shareImageQrcode);
            // Picasso's blocking get() cannot run on the main thread, so the download happens on a
            // worker thread. The bitmap is then handed to the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = Picasso.with(ShareAppActivity.this)
                                .load(thumb).get();
                        // The handler was created on the main thread in onCreate, so handleMessage
                        // runs there and may touch the view.
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = bitmap;
                        imageHandler.sendMessage(message);
                    } catch (IOException e) {
                        // On a download failure no message is sent, and the QR view stays empty.
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理图片
     */
    static class ImageHandler extends Handler{
        /**
         * Held weakly so a pending message does not keep a closed page alive; handleMessage
         * returns early once it has been collected.
         */
        WeakReference<Activity> mWeakReference ;
        private String url;
        private ImageView codeView;
        private QRCodeHelper qrCodeHelper;

        public ImageHandler(Activity activity, String url, ImageView codeView){
            this.codeView = codeView;
            this.url = url;
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = mWeakReference.get();
            if(activity == null){
                return;
            }
            if(msg.what == 1){
                Bitmap bitmap = (Bitmap) msg.obj;
                if(qrCodeHelper == null)
                    qrCodeHelper = new QRCodeHelper();
                // Passes the page URL, 300 and the downloaded bitmap to QRCodeHelper.createQRImage
                // and shows the returned image.
                codeView.setImageBitmap(qrCodeHelper.createQRImage(url, 300, bitmap));
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(wxBroadCastReceiver);
        // Skipped when the page is only being recreated, for example on rotation, so ShareModule
        // is not answered in the middle of a share. setPackage limits delivery to this app.
        if (!isChangingConfigurations())
            sendBroadcast(new Intent(SHARE_RESULT_ACTION).setPackage(getPackageName()).putExtra(SHARE_RESULT_KEY, shareResult));
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards QQ's activity result to the Tencent SDK with the listener the QQ buttons use.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
    }

    /**
     * Inner class so it can reach the page's dialog and show. Unlike ShareModule's listener,
     * cancel here also toasts.
     */
    public class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if(dialog != null)
                dialog.cancel();
            show("分享成功");
        }

        @Override
        public void onError(UiError e) {
            if(dialog != null)
                dialog.cancel();
            show("分享失败");
        }

        @Override
        public void onCancel() {
            if(dialog != null)
                dialog.cancel();
            show("取消分享");
        }
    }
}
