/*
 * Bridges Weex JavaScript calls to QQ, Qzone, Weibo and WeChat sharing through ShareHelper, or
 * opens ShareAppActivity as a full share page. Each JS method stores its callback in function,
 * parses the JSON into a ShareBean and starts one share. The result comes back by one of three
 * routes: a QQ IUiListener, the WeChat broadcast receiver, or the share page's closing broadcast.
 * All three routes go through answer, which invokes the stored callback at most once and then
 * clears it. The dialog returned by ShareHelper is shared state: every result path cancels it, and
 * so does the activity resuming.
 */
package com.quarador.qqandweixin.module;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quarador.qqandweixin.login.WXBroadCastReceiver;
import com.quarador.qqandweixin.share.ShareAppActivity;
import com.quarador.qqandweixin.share.ShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.Destroyable;
import org.apache.weex.common.WXModule;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 分享模块
 */
public class ShareModule extends WXModule implements Destroyable {
    /**
     * Created on first use by getShareHelper with that call's app ids, so the qqAppId and wxAppId
     * of later beans are not read.
     */
    private ShareHelper shareHelper;
    /**
     * The dialog ShareHelper returned for the latest share. It may be null, so every user checks
     * it before calling cancel.
     */
    private Dialog dialog;
    /**
     * One listener shared by the QQ friend and Qzone paths; it reports through the module's shared
     * fields, not through per-call state.
     */
    private BaseUIListener iUiListener;
    /**
     * Null until regWXBroadCast runs. destroy sets it back to null after unregistering, and
     * regWXBroadCast uses it as its registered flag.
     */
    private WXBroadCastReceiver wxBroadCastReceiver;
    /**
     * The callback of the latest share call. It is answered once, with the text the user is shown
     * (分享成功, 分享失败, 取消分享 or 没有安装微信APP).
     */
    private JSCallback function;
    /**
     * Set while the share page that startToSharePage opened is open: the page shows WeChat's
     * results itself, and its closing report answers the call.
     */
    private boolean sharePageOpen;

    /**
     * 启动一个分享页面
     *
     * @param info:     分享需要传入的data值
     * @param function: 分享/取消分享回调函数
     */
    @JSMethod(uiThread = true)
    public void startToSharePage(String info, JSCallback function) {
        // Stored before parsing, so a second call replaces the first caller's callback, and the
        // first caller is never answered.
        this.function = function;
        try {
            // If parsing or any later step throws, the catch below only prints the trace, and the
            // stored callback is left unanswered.
            ShareBean bean = JSON.parseObject(info, ShareBean.class);
            Intent intent = new Intent(mWXSDKInstance.getContext(), ShareAppActivity.class);
            intent.putExtra(ShareAppActivity.SHARE_URL_KEY, bean.shareUrl);
            intent.putExtra(ShareAppActivity.SHARE_APPNAME_KEY, bean.appName);
            intent.putExtra(ShareAppActivity.SHARE_DES_KEY, bean.shareDesc);
            intent.putExtra(ShareAppActivity.SHARE_Logo_KEY, bean.shareLogo);
            intent.putExtra(ShareAppActivity.QQ_APPID_KEY, bean.qqAppId);
            intent.putExtra(ShareAppActivity.WX_APPID_KEY, bean.wxAppId);
            mWXSDKInstance.getContext().startActivity(intent);
            // Set only after startActivity returns, so a failed launch leaves the flag false and
            // WeChat broadcasts are still answered by the module.
            sharePageOpen = true;
            // This path does not go through getShareHelper, so the receiver, which also hears the
            // page's result when it closes, is registered here directly.
            regWXBroadCast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动微信和QQ的分享Dialog
     *
     * @param info:     分享需要传入的data值
     * @param function: 分享/取消分享回调函数
     */
    @JSMethod(uiThread = true)
    public void startToShareDialog(String info, JSCallback function) {
        this.function = function;
        try {
            ShareBean bean = JSON.parseObject(info, ShareBean.class);
            // The listener closes the dialog, toasts, and answers for each of the three QQ
            // outcomes, including cancel.
            dialog = getShareHelper(bean).share(mWXSDKInstance.getContext(),
                    bean.shareTitle,
                    bean.shareDesc,
                    bean.shareUrl,
                    null,
                    bean.appName, new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            if (dialog != null)
                                dialog.cancel();
                            show("分享成功");
                        }

                        @Override
                        public void onError(UiError uiError) {
                            if (dialog != null)
                                dialog.cancel();
                            show("分享失败");
                        }

                        @Override
                        public void onCancel() {
                            if (dialog != null)
                                dialog.cancel();
                            show("取消分享");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动微博的分享Dialog
     *
     * @param info:     分享需要传入的data值
     * @param function: 分享/取消分享回调函数
     */
    @JSMethod(uiThread = true)
    public void startToShareDialogWB(String info, JSCallback function) {
        this.function = function;
        try {
            ShareBean bean = JSON.parseObject(info, ShareBean.class);
            // Weibo variant of the dialog share. Its listener is the same as in
            // startToShareDialog, so cancel here also shows a toast.
            dialog = getShareHelper(bean).shareWithWB(mWXSDKInstance.getContext(),
                    bean.shareTitle,
                    bean.shareDesc,
                    bean.shareUrl,
                    null,
                    bean.appName, new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            if (dialog != null)
                                dialog.cancel();
                            show("分享成功");
                        }

                        @Override
                        public void onError(UiError uiError) {
                            if (dialog != null)
                                dialog.cancel();
                            show("分享失败");
                        }

                        @Override
                        public void onCancel() {
                            if (dialog != null)
                                dialog.cancel();
                            show("取消分享");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增分享到QQ好友
     *
     * @param info:     分享需要传入的data值
     * @param function: 分享/取消分享回调函数
     */
    @JSMethod(uiThread = true)
    public void shareToQQFriend(String info, JSCallback function) {
        this.function = function;
        try {
            ShareBean bean = JSON.parseObject(info, ShareBean.class);
            // Unlike the dialog paths, this one passes shareLogo and uses the shared
            // BaseUIListener.
            dialog = getShareHelper(bean).shareToQQFriend(mWXSDKInstance.getContext(),
                    bean.shareTitle,
                    bean.shareDesc,
                    bean.shareUrl,
                    bean.shareLogo,
                    bean.appName, getiUiListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增分享到QQ空间
     *
     * @param info:     分享需要传入的data值
     * @param function: 分享/取消分享回调函数
     */
    @JSMethod(uiThread = true)
    public void shareToQzone(String info, JSCallback function) {
        this.function = function;
        try {
            ShareBean bean = JSON.parseObject(info, ShareBean.class);
            // Sends an empty image list, so Qzone gets only the title, description and URL.
            dialog = getShareHelper(bean).shareToQzone(mWXSDKInstance.getContext(),
                    bean.shareTitle,
                    bean.shareDesc,
                    bean.shareUrl, new ArrayList<String>(), getiUiListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增WXFriend(微信好友分享)
     *
     * @param info:     分享需要传入的data值
     * @param function: 分享/取消分享回调函数
     */
    @JSMethod(uiThread = true)
    public void shareWXFriend(String info, JSCallback function) {
        this.function = function;
        try {
            ShareBean bean = JSON.parseObject(info, ShareBean.class);
            // WXSceneSession selects a chat with a friend; shareWXQz differs only in passing
            // WXSceneTimeline.
            shareWXOrFriendQz(SendMessageToWX.Req.WXSceneSession, bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增 WXQz(微信朋友圈的分享)
     *
     * @param info:     分享需要传入的data值
     * @param function: 分享/取消分享回调函数
     */
    @JSMethod(uiThread = true)
    public void shareWXQz(String info, JSCallback function) {
        this.function = function;
        try {
            ShareBean bean = JSON.parseObject(info, ShareBean.class);
            shareWXOrFriendQz(SendMessageToWX.Req.WXSceneTimeline, bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化一个ShareHelper
     */
    private ShareHelper getShareHelper(ShareBean bean) {
        // The first call creates the helper and registers the receiver that carries WeChat results
        // back to this module.
        if (shareHelper == null) {
            shareHelper = new ShareHelper(mWXSDKInstance.getContext(), bean.qqAppId, bean.wxAppId);
            regWXBroadCast();
        }
        return shareHelper;
    }

    /**
     * 获取qq回调监听
     */
    private BaseUIListener getiUiListener() {
        // Lazily created once and reused, so the QQ friend and Qzone calls hand ShareHelper the
        // same listener object.
        if (iUiListener == null) {
            iUiListener = new BaseUIListener();
        }
        return iUiListener;
    }

    /**
     * 微信好友or朋友圈的分享
     */
    private void shareWXOrFriendQz(int type, ShareBean bean) {
        // shareTitle is sent as the title, as on the QQ paths; the last two arguments are null.
        dialog = getShareHelper(bean).shareWXFriendOrQz(type, mWXSDKInstance.getContext(),
                bean.shareTitle,
                bean.shareDesc,
                bean.shareUrl,
                null,
                null, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        if (dialog != null)
                            dialog.cancel();
                        show("分享成功");
                    }

                    @Override
                    public void onError(UiError uiError) {
                        if (dialog != null)
                            dialog.cancel();
                        show("分享失败");
                    }

                    @Override
                    public void onCancel() {
                        if (dialog != null)
                            dialog.cancel();
                        // Cancel answers without a toast, while success and failure go through
                        // show and do toast.
                        answer("取消分享");
                    }
                });
    }

    /**
     * The toast appears even when the callback has already been answered; only the answer itself
     * is once-only.
     */
    private void show(String msg) {
        Toast.makeText(mWXSDKInstance.getContext(), msg, Toast.LENGTH_SHORT).show();
        answer(msg);
    }

    private void answer(String msg) {
        // Clearing the callback after invoking it makes any later result a no-op. For example,
        // after onComplete answers 分享成功, a WeChat broadcast for the same share finds function
        // null.
        if (function != null) {
            function.invoke(msg);
            function = null;
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Closes a dialog still showing when the user returns to the host activity, even if no
        // result has arrived.
        if (dialog != null)
            dialog.cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands QQ's activity result to the Tencent SDK, which reports it to a fresh
        // BaseUIListener. Because the listener is an inner class, it still acts on this module's
        // dialog and callback.
        Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUIListener());
    }

    /**
     * The engine destroys the module with its page's Weex instance: when the page is destroyed,
     * and when a refresh replaces the instance.
     */
    @Override
    public void destroy() {
        if (wxBroadCastReceiver != null) {
            // Registered on the Weex context in regWXBroadCast, so it is unregistered on that same
            // context.
            mWXSDKInstance.getContext().unregisterReceiver(wxBroadCastReceiver);
            wxBroadCastReceiver = null;
        }
    }

    /**
     * 注册WX广播. Registered once, and unregistered when the module is destroyed.
     */
    private void regWXBroadCast() {
        // Keeps the receiver to one registration, whichever of the two callers runs first.
        if (wxBroadCastReceiver != null)
            return;
        wxBroadCastReceiver = new WXBroadCastReceiver();
        wxBroadCastReceiver.setOnWXResultListener(new WXBroadCastReceiver.OnWXResultListener() {
            @Override
            public void onResult(Intent intent) {
                // The page's closing report answers only a call made through startToSharePage. The
                // flag is cleared either way, so later WeChat broadcasts go back to the module.
                if (intent != null && ShareAppActivity.SHARE_RESULT_ACTION.equals(intent.getAction())) {
                    if (sharePageOpen)
                        answer(intent.getStringExtra(ShareAppActivity.SHARE_RESULT_KEY));
                    sharePageOpen = false;
                    return;
                }
                // While the page is open, WeChat results belong to the page, which toasts them
                // itself, so the module ignores them.
                if (sharePageOpen)
                    return;
                if (dialog != null)
                    dialog.cancel();
                if (intent == null) {
                    show("分享失败");
                } else {
                    // The receiver's result code maps as follows: 1 is success, 2 is cancel, -1
                    // means WeChat is not installed, and anything else is failure. A missing extra
                    // defaults to 0, which gives 分享失败.
                    int stateKey = intent.getIntExtra("resultKey", 0);
                    if (stateKey == 1) {
                        show("分享成功");
                    } else if (stateKey == 2) {
                        show("取消分享");
                    } else if (stateKey == -1) {
                        show("没有安装微信APP");
                    } else {
                        show("分享失败");
                    }
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        // The same action ShareAppActivity filters on for WeChat results.
        intentFilter.addAction("com.quarador.qqandweixinlogin.WXBroadCastReceiver");
        // Lets this single receiver also hear ShareAppActivity's closing broadcast.
        intentFilter.addAction(ShareAppActivity.SHARE_RESULT_ACTION);
        mWXSDKInstance.getContext().registerReceiver(wxBroadCastReceiver, intentFilter);
    }

    /**
     * Non-static so it can reach the module's dialog and Toast context. Cancel shows no toast
     * here, but still answers the share call.
     */
    public class BaseUIListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (dialog != null)
                dialog.cancel();
            show("分享成功");
        }

        @Override
        public void onError(UiError e) {
            if (dialog != null)
                dialog.cancel();
            show("分享失败");
        }

        @Override
        public void onCancel() {
            if (dialog != null)
                dialog.cancel();
            answer("取消分享");
        }
    }
}
