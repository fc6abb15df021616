/*
 * Drives ShareModule on a Weex page opened from a written bundle and checks each share route end
 * to end: the share page with its QR code, the popup and dialog choosers, direct QQ and WeChat
 * shares, and the results that come back. WeChat counts as present once its package is installed
 * in Robolectric's package manager. Its answers are fed back either as the app's result broadcast
 * or through the WeChat SDK's activity channel. Most checks wait on the latest toast text or on
 * the WeexPages.Callback passed with the call.
 */
package com.quarador.qqandweixin.module;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quarador.android.zyfw.wxapi.WXEntryActivity;
import com.quarador.qqandweixin.R;
import com.quarador.qqandweixin.share.ShareAppActivity;
import com.quarador.qqandweixin.share.ShareHelper;
import com.solmera.app.QuaradorWeexActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubs.backend.BackendStandIn;
import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareModuleTest {
    /**
     * Share parameters in loose object syntax, with unquoted keys and single-quoted values. The %s
     * takes the logo URL, and tests fill it with an empty string where the logo does not matter.
     */
    private static final String INFO = "{shareUrl:'http://127.0.0.1/page?id=7',appName:'志愿',shareDesc:'一起来',"
            + "shareTitle:'活动',shareLogo:'%s',qqAppId:'1101',wxAppId:'wx01'}";

    /**
     * Only tests that serve files set this field, so tearDown stops the backend only when it is
     * non-null.
     */
    private BackendStandIn backend;
    private QuaradorWeexActivity page;
    private ShareModule module;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh page and the ShareModule bound to it. Module calls start
        // activities from this page, which is why later intents are read through shadowOf(page).
        page = WeexPages.open(WeexPages.writeBundle("share"));
        module = WeexPages.module("ShareModule", page);
    }

    @After
    public void tearDown() {
        if (backend != null)
            backend.stop();
    }

    @Test
    public void sharePageShowsQrCodeOfUrlWithLogo() throws Exception {
        // The logo is a 60x60 solid red PNG written into the directory the backend serves. The
        // index i walks the 3600 pixels row by row; for example, i = 61 sets x = 1, y = 1.
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "backend");
        root.mkdirs();
        BufferedImage red = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 3600; i++)
            red.setRGB(i % 60, i / 60, 0xFF0000);
        ImageIO.write(red, "png", new File(root, "logo.png"));
        backend = new BackendStandIn(root);
        backend.start();

        // The module starts ShareAppActivity from the page, and the test builds that activity from
        // the very intent captured. It then waits until the QR ImageView has a drawable.
        module.startToSharePage(String.format(INFO, backend.httpUrl() + "/logo.png"), new WeexPages.Callback());
        Intent intent = shadowOf(page).getNextStartedActivity();
        final ShareAppActivity share = Robolectric.buildActivity(ShareAppActivity.class, intent).setup().get();
        final ImageView qr = (ImageView) share.findViewById(R.id.share_iv_qrcode);
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return qr.getDrawable() != null;
            }
        });
        // The QR bitmap is read as square, with its width used for both sides, and its ARGB pixels
        // go to ZXing's QRCodeReader through HybridBinarizer. Decoding to the share URL shows that
        // shareUrl is encoded. The red centre pixel shows the logo drawn over the middle, and a
        // request count of one shows the logo was fetched exactly once.
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int size = bitmap.getWidth();
        int[] pixels = new int[size * size];
        bitmap.getPixels(pixels, 0, size, 0, 0, size, size);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(size, size, pixels)))).getText();
        assertEquals("http://127.0.0.1/page?id=7", text);
        assertEquals(Color.RED, bitmap.getPixel(size / 2, size / 2));
        assertEquals(1, backend.requestCount("logo.png"));
    }

    @Test
    public void shareDialogOffersTargetsAndSharesThePickedOne() throws Exception {
        module.startToShareDialog(String.format(INFO, ""), new WeexPages.Callback());
        // The popup's content view holds the target bar as its first child, so four children there
        // means four share targets.
        ViewGroup bar = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        assertEquals(4, bar.getChildCount());
        // With no sharing app installed in this test, clicking the first target must end in the
        // "分享失败" toast.
        bar.getChildAt(0).performClick();
        WeexPages.idleUntil(toastIs("分享失败"));
    }

    @Test
    public void shareDialogWBOffersTargetsAndSharesThePickedOne() throws Exception {
        module.startToShareDialogWB(String.format(INFO, ""), new WeexPages.Callback());
        // The WB variant shows an android.app.Dialog rather than a popup window. With WeChat
        // absent, its wxLayout entry answers with the "没有安装微信APP" toast.
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        chooser.findViewById(R.id.wxLayout).performClick();
        WeexPages.idleUntil(toastIs("没有安装微信APP"));
    }

    @Test
    public void directQQSharesAnswerAsAbsentQQ() throws Exception {
        module.shareToQQFriend(String.format(INFO, ""), new WeexPages.Callback());
        WeexPages.idleUntil(toastIs("分享失败"));
        // Resetting the toast record between the two calls ensures that the second wait sees the
        // Qzone share's own toast and not the one left by the first call.
        ShadowToast.reset();
        module.shareToQzone(String.format(INFO, ""), new WeexPages.Callback());
        WeexPages.idleUntil(toastIs("分享失败"));
    }

    @Test
    public void directWXShareWithoutWeChatSaysNotInstalled() throws Exception {
        module.shareWXFriend(String.format(INFO, ""), new WeexPages.Callback());
        WeexPages.idleUntil(toastIs("没有安装微信APP"));
        // Besides the toast, no activity is started from the page when WeChat is missing.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void directWXShareLeavesForWeChatAndItsAnswerShows() throws Exception {
        // A package named com.tencent.mm makes the WeChat SDK see WeChat as installed. The share
        // then starts an activity in that package, and its extras are rebuilt into a
        // SendMessageToWX.Req so that scene, title, description and page URL can be checked
        // against INFO.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);

        module.shareWXQz(String.format(INFO, ""), new WeexPages.Callback());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("活动", req.message.title);
        assertEquals("一起来", req.message.description);
        assertEquals("http://127.0.0.1/page?id=7", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        // Both answers carry the request's transaction id. ERR_OK must show "分享成功" and
        // ERR_USER_CANCEL must show "取消分享".
        answerFromWeChat(req.transaction, BaseResp.ErrCode.ERR_OK);
        WeexPages.idleUntil(toastIs("分享成功"));
        answerFromWeChat(req.transaction, BaseResp.ErrCode.ERR_USER_CANCEL);
        WeexPages.idleUntil(toastIs("取消分享"));
    }

    @Test
    public void shareDialogSharesTheLatestCallsContent() throws Exception {
        installWeChat();
        // The second call changes only shareTitle. Sharing through the third target of the visible
        // bar must send the newer title, so the chooser uses the content of the most recent call.
        module.startToShareDialog(String.format(INFO, ""), new WeexPages.Callback());
        module.startToShareDialog(String.format(INFO, "").replace("活动", "新活动"), new WeexPages.Callback());
        ViewGroup bar = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        bar.getChildAt(2).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("新活动", new SendMessageToWX.Req(sent.getExtras()).message.title);
    }

    @Test
    public void shareCallsAnswerTheirCallbackWithTheOutcome() throws Exception {
        WeexPages.Callback qq = new WeexPages.Callback();
        // Each call answers its own callback with the outcome text. After the WeChat call the QQ
        // callback still holds exactly one answer, so a later result does not reach an earlier
        // call's callback.
        module.shareToQQFriend(String.format(INFO, ""), qq);
        WeexPages.idleUntil(qq.answered());
        assertEquals("分享失败", qq.last());

        WeexPages.Callback wx = new WeexPages.Callback();
        module.shareWXFriend(String.format(INFO, ""), wx);
        WeexPages.idleUntil(wx.answered());
        assertEquals("没有安装微信APP", wx.last());
        assertEquals(1, qq.answers.size());
    }

    /** The engine destroys the module with its Weex instance, on a destroyed page and on a refresh. */
    @Test
    public void destroyedOrRefreshedPageNoLongerHearsWeChatResults() throws Exception {
        // After the module is destroyed with a chooser open, a success broadcast must no longer
        // produce any toast.
        module.startToShareDialog(String.format(INFO, ""), new WeexPages.Callback());
        module.destroy();
        sendWeChatSuccess();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharePageAnswersTheCallWhenItClosesWithItsLastResult() throws Exception {
        WeexPages.Callback qq = new WeexPages.Callback();
        ActivityController<ShareAppActivity> share = openSharePage(qq);
        // Clicking QQ on the share page shows the failure toast at once but leaves the callback
        // unanswered. The answer arrives only when the page closes and carries the last result. A
        // page closed without any share answers "取消分享".
        share.get().findViewById(R.id.shareQQLayout).performClick();
        WeexPages.idleUntil(toastIs("分享失败"));
        assertEquals(0, qq.answers.size());
        closeSharePage(share);
        assertEquals("分享失败", qq.last());

        WeexPages.Callback none = new WeexPages.Callback();
        closeSharePage(openSharePage(none));
        assertEquals("取消分享", none.last());
    }

    @Test
    public void aWeChatResultOnTheSharePageShowsOnce() throws Exception {
        // A chooser from the module and a share page are both open when one success broadcast
        // arrives. Exactly one toast must result, not one per listener, and the share page then
        // reports "分享成功" when it closes.
        module.startToShareDialog(String.format(INFO, ""), new WeexPages.Callback());
        WeexPages.Callback callback = new WeexPages.Callback();
        ActivityController<ShareAppActivity> share = openSharePage(callback);
        sendWeChatSuccess();
        assertEquals(1, ShadowToast.shownToastCount());
        closeSharePage(share);
        assertEquals("分享成功", callback.last());
    }

    @Test
    public void closedSharePageNoLongerHearsWeChatResults() throws Exception {
        // Opened straight from an intent with only the URL and the WeChat app id, the page reacts
        // to a success broadcast while alive. It must stop reacting once it has gone through
        // pause, stop and destroy.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareAppActivity.class)
                .putExtra(ShareAppActivity.SHARE_URL_KEY, "http://127.0.0.1/page?id=7")
                .putExtra(ShareAppActivity.WX_APPID_KEY, "wx01");
        ActivityController<ShareAppActivity> share = Robolectric.buildActivity(ShareAppActivity.class, intent).setup();
        sendWeChatSuccess();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        share.pause().stop().destroy();
        sendWeChatSuccess();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A photo as a phone camera takes it (4000x3000), shared to WeChat as the page's image. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wxShareOfAFullSizePhotoSendsAThumbnailWeChatTakes() throws Exception {
        // The photo is a red-green gradient with blue set to 128. XOR with random.nextInt(32) can
        // change only the low five bits, that is blue, which stays within 128..159. At x = 2000, y
        // = 1500, red is 2000*255/4000 = 127 and green is 1500*255/3000 = 127. Seed 7 makes the
        // noise, and so the JPEG, identical on every run.
        installWeChat();
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "backend");
        root.mkdirs();
        BufferedImage photo = new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int y = 0; y < 3000; y++)
            for (int x = 0; x < 4000; x++)
                photo.setRGB(x, y, ((x * 255 / 4000) << 16 | (y * 255 / 3000) << 8 | 128) ^ random.nextInt(32));
        ImageIO.write(photo, "jpg", new File(root, "photo.jpg"));
        backend = new BackendStandIn(root);
        backend.start();

        final boolean[] failed = {false};
        // ShareHelper is called directly with scene argument 0 and the photo URL as the image. The
        // listener only records onError, so the wait below also ends on a failure, and
        // assertNotNull then reports it.
        new ShareHelper(page, "1101", "wx01").shareWXFriendOrQz(0, page, "活动", "一起来", "http://127.0.0.1/page?id=7",
                backend.httpUrl() + "/photo.jpg", null, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                    }

                    @Override
                    public void onError(UiError uiError) {
                        failed[0] = true;
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        final Intent[] sent = {null};
        WeexPages.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return sent[0] != null || failed[0];
            }
        });
        assertNotNull(sent[0]);
        byte[] thumb = new SendMessageToWX.Req(sent[0].getExtras()).message.thumbData;
        // The thumbnail bytes sent to WeChat must be non-empty and no more than
        // ShareHelper.IMAGE_SIZE, however large the source photo.
        assertTrue(thumb.length > 0 && thumb.length <= ShareHelper.IMAGE_SIZE);
    }

    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /**
     * Opens the share page without a logo and builds ShareAppActivity from the intent the page
     * started. The callback stays pending until closeSharePage runs.
     */
    private ActivityController<ShareAppActivity> openSharePage(WeexPages.Callback callback) {
        module.startToSharePage(String.format(INFO, ""), callback);
        return Robolectric.buildActivity(ShareAppActivity.class, shadowOf(page).getNextStartedActivity()).setup();
    }

    private void closeSharePage(ActivityController<ShareAppActivity> share) {
        // finish() marks the activity as finishing before the lifecycle calls. Idling the main
        // looper afterwards runs work posted during teardown before the callback is checked.
        share.get().finish();
        share.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** WeChat's "shared" result as WXEntryActivity broadcasts it. */
    private void sendWeChatSuccess() {
        // The main looper is idled because Robolectric delivers broadcasts there, so the receivers
        // have run before the caller checks toasts.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.quarador.qqandweixinlogin.WXBroadCastReceiver").putExtra("resultKey", 1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** WeChat's answer, sent to the app's WXEntryActivity through the SDK's own channel. */
    private void answerFromWeChat(String transaction, int errCode) {
        // MMessageActV2.send turns the response into an activity start aimed at the app's
        // WXEntryActivity. Robolectric records that start instead of running it, so the test takes
        // the intent, adds the message token extra and builds WXEntryActivity from it to process
        // the response.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = transaction;
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        args.content = "weixin://sendresp?appid=wx01";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        answer.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    private static Callable<Boolean> toastIs(final String text) {
        // Condition for idleUntil: true once the most recent toast has exactly this text.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
