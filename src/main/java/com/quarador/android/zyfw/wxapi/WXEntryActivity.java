package com.quarador.android.zyfw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调入口 (the opensdk's fixed <package>.wxapi.WXEntryActivity). WeChat's answer is passed on
 * as the broadcast that ShareModule and ShareAppActivity listen to: resultKey 1 success,
 * 2 cancelled, anything else failure.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from the page at share time and is not stored; handleIntent does not
        // need it.
        api = WXAPIFactory.createWXAPI(this, null, false);
        if (!api.handleIntent(getIntent(), this))
            finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this))
            finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int resultKey;
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            resultKey = 1;
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            resultKey = 2;
        } else {
            resultKey = 0;
        }
        Intent intent = new Intent("com.quarador.qqandweixinlogin.WXBroadCastReceiver");
        intent.putExtra("resultKey", resultKey);
        sendBroadcast(intent);
        finish();
    }
}
