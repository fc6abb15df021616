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
import com.solmera.app.QuaradorWeexActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubs.backend.BackendStandIn;
import testsupport.WeexPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareModuleTest {
    private static final String INFO = "{shareUrl:'http://127.0.0.1/page?id=7',appName:'志愿',shareDesc:'一起来',"
            + "shareTitle:'活动',shareLogo:'%s',qqAppId:'1101',wxAppId:'wx01'}";

    private BackendStandIn backend;
    private QuaradorWeexActivity page;
    private ShareModule module;

    @Before
    public void setUp() throws Exception {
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
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "backend");
        root.mkdirs();
        BufferedImage red = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 3600; i++)
            red.setRGB(i % 60, i / 60, 0xFF0000);
        ImageIO.write(red, "png", new File(root, "logo.png"));
        backend = new BackendStandIn(root);
        backend.start();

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
        ViewGroup bar = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        assertEquals(4, bar.getChildCount());
        bar.getChildAt(0).performClick();
        WeexPages.idleUntil(toastIs("分享失败"));
    }

    @Test
    public void shareDialogWBOffersTargetsAndSharesThePickedOne() throws Exception {
        module.startToShareDialogWB(String.format(INFO, ""), new WeexPages.Callback());
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        chooser.findViewById(R.id.wxLayout).performClick();
        WeexPages.idleUntil(toastIs("没有安装微信APP"));
    }

    @Test
    public void directQQSharesAnswerAsAbsentQQ() throws Exception {
        module.shareToQQFriend(String.format(INFO, ""), new WeexPages.Callback());
        WeexPages.idleUntil(toastIs("分享失败"));
        ShadowToast.reset();
        module.shareToQzone(String.format(INFO, ""), new WeexPages.Callback());
        WeexPages.idleUntil(toastIs("分享失败"));
    }

    @Test
    public void directWXShareWithoutWeChatSaysNotInstalled() throws Exception {
        module.shareWXFriend(String.format(INFO, ""), new WeexPages.Callback());
        WeexPages.idleUntil(toastIs("没有安装微信APP"));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void directWXShareLeavesForWeChatAndItsAnswerShows() throws Exception {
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

        answerFromWeChat(req.transaction, BaseResp.ErrCode.ERR_OK);
        WeexPages.idleUntil(toastIs("分享成功"));
        answerFromWeChat(req.transaction, BaseResp.ErrCode.ERR_USER_CANCEL);
        WeexPages.idleUntil(toastIs("取消分享"));
    }

    /** WeChat's answer, sent to the app's WXEntryActivity through the SDK's own channel. */
    private void answerFromWeChat(String transaction, int errCode) {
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
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
