/*
 * Shares a web page link to QQ friends, Qzone, WeChat chats or WeChat Moments through the Tencent
 * QQ and WeChat SDKs, either called directly or picked from a bottom sheet. The constructor sets
 * up both SDK handles and a loading dialog, which the QQ paths show and the public methods hand
 * back. Two pickers exist, a popup built in code (share) and a dialog inflated from a layout
 * (shareWithWB). Each option closes its picker and forwards the same arguments to the matching
 * share method. A WeChat share with an image URL goes through a background thread that downloads
 * and shrinks a thumbnail, then posts back to the calling thread to send the request. Failures
 * reach the caller's IUiListener.onError, or a broadcast when WeChat is missing.
 */
package com.quarador.qqandweixin.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarador.qqandweixin.R;
import com.quarador.qqandweixin.login.WXPreUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * One instance keeps state across calls (the latest popup and the loading dialog), so the pickers
 * and their click handlers all act on the same fields.
 */
public class ShareHelper {

    /**
     * Created and registered with wxAppid in the constructor; shareWXFriend uses it to check that
     * WeChat is installed and to send requests.
     */
    private IWXAPI mIwxapi;
    /**
     * Its shareToQQ and shareToQzone calls need an Activity, so the context given to the QQ paths
     * is cast to one.
     */
    private Tencent mTencent;
    /**
     * Latest popup from share(); kept so a later share() call, the backdrop and each item click
     * can dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Shown by the QQ paths just before the SDK hand-off; nothing in this class dismisses it, so
     * closing it is left to whoever holds the returned Dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * Byte cap for the WeChat thumbnail JPEG; if the quality-100 encoding is larger, LoadPicThread
     * lowers the quality in proportion and encodes again.
     */
    public static final int IMAGE_SIZE = 32768;

    /**
     * Longest side, in pixels, of the WeChat thumbnail. A full-size photo stays over IMAGE_SIZE at
     * any JPEG quality, so the downloaded image is first scaled down to this.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Both SDK handles are built from the application context, while the loading dialog uses the
     * passed context, which therefore has to be able to host a dialog.
     */
    public ShareHelper(Context context, String qqAppid, String wxAppid) {
        mTencent = Tencent.createInstance(qqAppid, context.getApplicationContext());
        mIwxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), wxAppid, false);
        // Registration happens here, once, before any sendReq call made by shareWXFriend.
        mIwxapi.registerApp(wxAppid);
        loadingDialog = new LoadingDialog(context);
    }

    /**
     * Puts the arguments into a Tencent share bundle and hands it to shareToQQ, whose result
     * arrives through uiListener. When a listener is given, a null context or a null or empty
     * title or url is answered with onError(null) and nothing is shown or sent.
     */
    public Dialog shareToQQFriend(final Context context, final String title, final String des, final String url, final String imageUrl,
                                  final String appName, final IUiListener uiListener) {
        if((context == null || title == null || title.isEmpty() || url == null || url.isEmpty()) && uiListener != null) {
            uiListener.onError(null);
            return loadingDialog;
        }
        if(loadingDialog != null)
            loadingDialog.show();
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", des);
        bundle.putString("targetUrl", url);
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("appName", appName);
        // A context that is not an Activity throws ClassCastException here, after the loading
        // dialog is already showing.
        mTencent.shareToQQ((Activity) context, bundle, uiListener);
        return loadingDialog;
    }

    /**
     * Same checks and flow as shareToQQFriend, but images travel as a list of URLs under
     * "imageUrl": share() passes a one-element list, shareWithWB an empty one.
     */
    public Dialog shareToQzone(final Context context, final String  title, final String des, final String url, final ArrayList<String> imageArrayList,
                               final IUiListener uiListener) {
        if((context == null || title == null || title.isEmpty() || url == null || url.isEmpty()) && uiListener != null) {
            uiListener.onError(null);
            return loadingDialog;
        }
        if(loadingDialog != null)
            loadingDialog.show();
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);//分享的标题
        bundle.putString("summary", des);//分享的摘要
        bundle.putString("targetUrl", url);//这条分享消息被好友点击后的跳转URL
        bundle.putStringArrayList("imageUrl",imageArrayList);
        mTencent.shareToQzone((Activity) context, bundle, uiListener);
        return loadingDialog;
    }

    /**
     * 分享网页到微信朋友或微信朋友圈
     *
     * @param sence        0 朋友 1 朋友圈
     * @param context      上下文
     * @param title        标题
     * @param des          描述
     * @param url          网页地址
     * @param thumBitmap   缩略图数据, 可为空
     * @param uiListener   失败时回调 onError
     */
    private void shareWXFriend(int sence, final Context context, final String title,
                               final String des, final String url, final byte[] thumBitmap, final IUiListener uiListener) {
        // Unlike the QQ paths, des is required too; a failed check sends nothing.
        if((context == null || title == null || title.isEmpty() || des == null || des.isEmpty() || url == null || url.isEmpty()) && uiListener != null) {
            uiListener.onError(null);
            return;
        }
        // Without WeChat the request cannot leave: answered on the WeChat result broadcast with
        // resultKey -1 (没有安装微信APP).
        if (!mIwxapi.isWXAppInstalled()) {
            context.sendBroadcast(new Intent("com.quarador.qqandweixinlogin.WXBroadCastReceiver").putExtra("resultKey", -1));
            return;
        }
        // The WeChat message is a web page link with title, description and, only when bytes were
        // produced, a thumbnail.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = des;
        if (thumBitmap != null)
            msg.thumbData = thumBitmap;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request as "webpage" followed by the current time in milliseconds.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // sence is the SendMessageToWX.Req scene; the pickers pass WXSceneSession for a chat and
        // WXSceneTimeline for Moments.
        req.scene = sence;
        // A false return means the request was not handed to WeChat, which is reported as
        // onError(null).
        boolean res = mIwxapi.sendReq(req);
        if(!res && uiListener != null)
            uiListener.onError(null);
    }

    /**
     * With a non-empty imageUrl this returns at once and the share is sent later, after the
     * download, on this same thread; otherwise it is sent now without a thumbnail. The returned
     * loading dialog is not shown on either path.
     */
    public Dialog shareWXFriendOrQz(final int sence, final Context context, final String title, final String des, final String url, final String imageUrl,
                                    final String appName, final IUiListener uiListener) {
        if (imageUrl != null && !imageUrl.isEmpty()) {
            LoadPicThread loadPicThread = new LoadPicThread(sence, context, title, des, url, imageUrl, uiListener);
            loadPicThread.start();
        } else {
            shareWXFriend(sence, context, title, des, url, null, uiListener);
        }
        return loadingDialog;
    }

    public Dialog share(final Context context, final String title, final String des, final String url, final String imageUrl,
                        final String appName, final IUiListener uiListener) {
        // A null context returns null here, whereas the QQ methods return the loading dialog.
        if(context == null)
            return null;
        // The popup is built anew on each call, because its click listeners capture this call's
        // arguments. A popup still showing from an earlier call is closed first.
        if(popupWindow != null)
            popupWindow.dismiss();
        {
            final LinearLayout ll = new LinearLayout(context);
            // The full-screen layer is a translucent backdrop with the white row pinned to its
            // bottom; a tap on the backdrop dismisses the popup.
            ll.setBackgroundColor(Color.parseColor("#33000000"));
            ll.setGravity(Gravity.BOTTOM);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(popupWindow != null)
                        popupWindow.dismiss();
                }
            });
            // White row holding the four options side by side: 10dp padding top and bottom, and a
            // right padding of 10 raw pixels.
            LinearLayout layoutView = new LinearLayout(context);
            layoutView.setBackgroundColor(Color.WHITE);
            layoutView.setPadding(0, WXPreUtil.dip2px(context, 10), 10, WXPreUtil.dip2px(context, 10));
            ll.addView(layoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutView.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout itemLayout1 = new LinearLayout(context);
            itemLayout1.setGravity(Gravity.CENTER);
            itemLayout1.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams itemLP1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every option gets weight 1, so the four share the row width equally.
            itemLP1.weight = 1;
            itemLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    // The popup is closed first, then this call's arguments go unchanged to the QQ
                    // friend path.
                    shareToQQFriend(context, title, des, url, imageUrl, appName, uiListener);
                }
            });
            layoutView.addView(itemLayout1, itemLP1);
            ImageView iv_QQFriend = new ImageView(context);
            iv_QQFriend.setBackgroundResource(R.drawable.share_icon_qq);
            itemLayout1.addView(iv_QQFriend, WXPreUtil.dip2px(context, 40), WXPreUtil.dip2px(context, 40));
            TextView textView = new TextView(context);
            textView.setText("手机QQ");
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(13);
            LinearLayout.LayoutParams tempLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tempLp.topMargin = WXPreUtil.dip2px(context, 8);
            itemLayout1.addView(textView, tempLp);

            LinearLayout itemLayout2 = new LinearLayout(context);
            itemLayout2.setGravity(Gravity.CENTER);
            itemLayout2.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams itemLP2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemLP2.weight = 1;
            itemLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    // Qzone takes a list, so the single imageUrl is wrapped; a null imageUrl
                    // becomes a one-element list holding null.
                    ArrayList<String> temp = new ArrayList<String>();
                    temp.add(imageUrl);
                    shareToQzone(context, title, des, url, temp, uiListener);
                }
            });
            layoutView.addView(itemLayout2, itemLP2);
            ImageView iv_QzoneFriend = new ImageView(context);
            iv_QzoneFriend.setBackgroundResource(R.drawable.share_icon_qqs);
            itemLayout2.addView(iv_QzoneFriend, WXPreUtil.dip2px(context, 40), WXPreUtil.dip2px(context, 40));
            textView = new TextView(context);
            textView.setText("QQ空间");
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(13);
            tempLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tempLp.topMargin = WXPreUtil.dip2px(context, 8);
            itemLayout2.addView(textView, tempLp);

            LinearLayout itemLayout3 = new LinearLayout(context);
            itemLayout3.setGravity(Gravity.CENTER);
            itemLayout3.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams itemLP3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemLP3.weight = 1;
            itemLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    shareWXFriendOrQz(SendMessageToWX.Req.WXSceneSession, context, title, des, url, imageUrl, appName, uiListener);
                }
            });
            layoutView.addView(itemLayout3, itemLP3);
            ImageView iv_WXFriend = new ImageView(context);
            iv_WXFriend.setBackgroundResource(R.drawable.share_icon_wx);
            itemLayout3.addView(iv_WXFriend, WXPreUtil.dip2px(context, 40), WXPreUtil.dip2px(context, 40));
            textView = new TextView(context);
            textView.setText("微信好友");
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(13);
            tempLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tempLp.topMargin = WXPreUtil.dip2px(context, 8);
            itemLayout3.addView(textView, tempLp);

            LinearLayout itemLayout4 = new LinearLayout(context);
            itemLayout4.setGravity(Gravity.CENTER);
            itemLayout4.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams itemLP4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemLP4.weight = 1;
            itemLayout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    shareWXFriendOrQz(SendMessageToWX.Req.WXSceneTimeline, context, title, des, url, imageUrl, appName, uiListener);
                }
            });
            layoutView.addView(itemLayout4, itemLP4);
            ImageView iv_WXMoments = new ImageView(context);
            iv_WXMoments.setBackgroundResource(R.drawable.share_icon_wxf);
            itemLayout4.addView(iv_WXMoments, WXPreUtil.dip2px(context, 40), WXPreUtil.dip2px(context, 40));
            textView = new TextView(context);
            textView.setText("微信朋友圈");
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(13);
            tempLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tempLp.topMargin = WXPreUtil.dip2px(context, 8);
            itemLayout4.addView(textView, tempLp);
            // MATCH_PARENT both ways lets the backdrop cover the screen; focusable plus a
            // transparent background drawable lets the back key and outside touches close the
            // popup.
            popupWindow = new PopupWindow(ll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            popupWindow.setOutsideTouchable(true);
        }
        // The Activity's decor view is the anchor, so the context must be an Activity or the cast
        // throws.
        View rootview = ((Activity) context).getWindow().getDecorView();
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        // Returns the loading dialog, not the popup; the popup stays reachable through
        // popupWindow.
        return loadingDialog;
    }

    public Dialog shareWithWB(final Context context, final String title, final String des, final String url, final String imageUrl,
                              final String appName, final IUiListener uiListener) {
        if(context == null)
            return null;
        // A fresh dialog per call; the inflated layout must contain qqLayout, qqsLayout, wxLayout,
        // wxfLayout and cancel, or findViewById returns null and setting the listener throws.
        final Dialog dialog = new Dialog(context, R.style.share_quarador_alertdialog);
        LinearLayout dialogLayout = (LinearLayout) View.inflate(context, R.layout.share_dialog_wb_layout, null);
        View qqFriend = dialogLayout.findViewById(R.id.qqLayout);
        qqFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
                shareToQQFriend(context, title, des, url, imageUrl, appName, uiListener);
            }
        });
        View qzoneFriend = dialogLayout.findViewById(R.id.qqsLayout);
        qzoneFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
                ArrayList<String> temp = new ArrayList<String>();
                // This picker sends Qzone an empty image list, so imageUrl is not passed on for
                // Qzone here.
                shareToQzone(context, title, des, url, temp, uiListener);
            }
        });
        View wxFriend = dialogLayout.findViewById(R.id.wxLayout);
        wxFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
                shareWXFriendOrQz(SendMessageToWX.Req.WXSceneSession, context, title, des, url, imageUrl, appName, uiListener);
            }
        });
        View wxMoments = dialogLayout.findViewById(R.id.wxfLayout);
        wxMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
                shareWXFriendOrQz(SendMessageToWX.Req.WXSceneTimeline, context, title, des, url, imageUrl, appName, uiListener);
            }
        });
        View cancel = dialogLayout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        dialog.setContentView(dialogLayout);
        // The dialog window is pinned to the bottom and stretched to full width, with height
        // fitting the layout.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // Returns the loading dialog, not the picker; the picker closes itself on any option or on
        // cancel.
        return loadingDialog;
    }

    // 异步加载网络图片
    private class LoadPicThread extends Thread {
        /**
         * Copies of the share arguments, handed back to shareWXFriend once the thumbnail is ready
         * or has failed.
         */
        private Context context;
        private String title;
        private String des;
        private String url;
        private String imageUrl;
        private IUiListener uiListener;
        private int scene;
        /**
         * Built in the constructor, so it belongs to the thread that called shareWXFriendOrQz; the
         * share then runs there, not on the download thread.
         */
        private Handler handler;

        public LoadPicThread(int scene, Context context, String title, String des, String url, String imageUrl, IUiListener uiListener) {
            this.scene = scene;
            this.context = context;
            this.title = title;
            this.des = des;
            this.uiListener = uiListener;
            this.url = url;
            this.imageUrl = imageUrl;
            // A no-argument Handler needs a Looper on the constructing thread, so
            // shareWXFriendOrQz must be called from a Looper thread such as the main thread.
            handler = new Handler();
        }

        public void run() {
            try {
                URL picurl = new URL(imageUrl);
                HttpURLConnection conn = (HttpURLConnection) picurl.openConnection();
                conn.setConnectTimeout(6000);//设置超时
                conn.setDoInput(true);
                conn.setUseCaches(false);//不缓存
                conn.connect();
                // decodeStream yields null for data it cannot decode; the next line then throws
                // and the catch block shares without a thumbnail.
                Bitmap src = BitmapFactory.decodeStream(conn.getInputStream());//从网络加载图片
                // Shrinks so the longer side is at most THUMB_SIZE and never enlarges: 1200x800
                // gives scale 0.125 and a 150x100 thumbnail, while 100x60 keeps scale 1.
                float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(src.getWidth(), src.getHeight()));
                final Bitmap bmp = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                        Math.max(1, Math.round(src.getHeight() * scale)), true);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
                // Quality is cut in proportion to the overshoot with integer maths: a 65536-byte
                // first encoding gives 32768*100/65536 = 50. The second encoding is not measured
                // again.
                if (output.toByteArray().length > IMAGE_SIZE) {
                    int value = IMAGE_SIZE * 100 / output.toByteArray().length;
                    output.reset();
                    bmp.compress(Bitmap.CompressFormat.JPEG, value, output);//设置压缩
                }
                // The encoded bytes are already in output, so the scaled bitmap is freed before
                // posting.
                bmp.recycle();
                final byte[] result = output.toByteArray();
                output.close();
                // Posting moves the share back to the handler's thread, so the broadcast, the
                // listener calls and sendReq all run there.
                if (handler != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            shareWXFriend(scene, context, title, des, url, result, uiListener);
                        }
                    });
            } catch(Exception e) {
                // Any failure (network, decoding, encoding) still lets the share go out, only
                // without a thumbnail.
                e.printStackTrace();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            shareWXFriend(scene, context, title, des, url, null, uiListener);
                        }
                    });
                }
            }

        }
    }

    /**
     * Returns the type followed by the current time in milliseconds, or the time alone when type
     * is null, giving each request its own transaction string.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
