/*
 * Hosts a Weex page inside an Android activity. onCreate resolves the resource root, the resource
 * name and the load mode from intent extras. It falls back to values saved in PrefUtils and saves
 * any non-empty extras it receives. It then picks a layout, builds a WXSDKInstance with this
 * activity as render listener and calls loadUrl, which builds either a checked local file URL or a
 * remote URL and renders it asynchronously. The render callbacks switch the notice text, the
 * reload and close buttons and the status image between the loading, failed and shown states, and
 * lifecycle events are forwarded to the current instance.
 */
package com.solmera.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quarador.android.UIManager;
import com.quarador.longriseweexlibrary.R;
import com.quarador.mobile.util.PrefUtils;
import com.solmera.app.initweexdelegate.WeexStack;
import com.solmera.app.log.LogActivity;
import com.solmera.app.ui.LTextViewBg;
import com.solmera.app.util.AppConfig;
import com.solmera.app.util.StatusBarUtil;
import com.solmera.app.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.common.WXRenderStrategy;

/**
 * WeexActivity入口
 */
public class QuaradorWeexActivity extends QuaradorWeexFatherActivity {

    /**
     * 页面的根布局
     */
    private RelativeLayout bodyLayout;

    /**
     * 关闭按钮
     */
    private ImageButton closeBtn;

    /**
     * 加载结果文本
     */
    private TextView noticeText;

    /**
     * 重新加载按钮
     */
    private LTextViewBg reloadBtn;
    /**
     * Built only in debug mode, and built again after each non-null view reaches onViewCreated,
     * because adding that view clears bodyLayout.
     */
    private LTextViewBg moreBtn;

    /**
     * 加载状态图片（加载中或失败时的提示图片）
     */
    private ImageView loadStatusImage;

    /**
     * Weex资源根目录
     */
    private String weexZipDic = null;
    /**
     * weex加载URL类型
     */
    private int loadUrlType = 1;

    /**
     * weex加载视图主题类型
     */
    private int weexLoadThemeType = 0;

    /**
     * 如果是Vue目录模式需要得到资源包名字
     */
    private String resname = "";

    /**
     * WeexCallBack回调接口
     */
    private OnWeexCallBackListener onWeexCallBackListener;

    /**
     * When a listener is set, releasing the back key calls it instead of the default key handling,
     * as onKeyUp shows.
     */
    public void setOnWeexCallBackListener(OnWeexCallBackListener onWeexCallBackListener) {
        this.onWeexCallBackListener = onWeexCallBackListener;
    }

    /**
     * Created in onCreate on the thread running it; refreshWeex posts its rebuild through this
     * handler, so refreshWeex does nothing before onCreate has run.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // Mode 1 renders a URL and mode 2 renders a local file path in loadUrl; the Type logic
        // below can override the saved value.
        loadUrlType = PrefUtils.getInt(this, "loadUrlTypeKey", 1);
        weexLoadThemeType = PrefUtils.getInt(this, "weexLoadThemeType", 0);
        // A non-empty RootDir extra wins and is saved, otherwise the last saved value is used; if
        // that is also null, loadUrl falls back to the app's external Weex files directory.
        weexZipDic = getIntent().getStringExtra("RootDir");
        if (weexZipDic == null || weexZipDic.isEmpty()) {
            weexZipDic = PrefUtils.getString(this, "RootDir", null);
        } else {
            PrefUtils.setString(this, "RootDir", weexZipDic);
        }

        // In debug mode resname stays empty and loadUrlType keeps its saved value, so the Type
        // extra is ignored.
        if (!isDebugMode) {
            //获取资源名字（用在vue项目中）
            resname = getIntent().getStringExtra("ResName");
            if (resname == null || resname.isEmpty()) {
                resname = PrefUtils.getString(this, "ResName", null);
            } else {
                PrefUtils.setString(this, "ResName", resname);
            }

            // Type is read only when a resource name is known. For example, ResName "pkg" with no
            // Type extra and nothing saved gives type 0, so loadUrlType becomes 2.
            if (resname != null && !resname.isEmpty()) {
                //Type为0时加载本地Weex资源，否则通过URL加载
                int type = getIntent().getIntExtra("Type", -1);
                // -1 marks an absent Type extra, so a saved value or the default 0 is used
                // instead.
                if (type == -1) {
                    type = PrefUtils.getInt(this, "Type", 0);
                } else {
                    PrefUtils.setInt(this, "Type", type);
                }
                if (type == 0) {
                    loadUrlType = 2;
                } else {
                    loadUrlType = 1;
                }
            }
        }
        // setContextUI must run before loadUrl, so that the views the callbacks touch exist;
        // onViewCreated uses bodyLayout without a null check.
        setStatusBarColor(this);
        setContextUI();
        mWXSDKInstance = new WXSDKInstance(this);
        // Registering this activity routes view creation, render success, refresh and exceptions
        // from the instance to the overrides below.
        mWXSDKInstance.registerRenderListener(this);
        loadUrl();
    }

    /**
     * 销毁WeexInstace对象
     */
    protected void destoryWeexInstance() {
        // Unregistering first stops the old instance from calling back into this activity, and
        // nulling the field makes the lifecycle forwarding skip it.
        if (mWXSDKInstance != null) {
            mWXSDKInstance.registerRenderListener(null);
            mWXSDKInstance.destroy();//先销毁，释放资源
            mWXSDKInstance = null;
        }
    }

    /**
     * 创建WeexInstace对象
     */
    protected void createWeexInstance() {
        // Rereads RootDir in the same way as onCreate but keeps resname and loadUrlType; every
        // caller here follows it with loadUrl, which renders on the new instance.
        destoryWeexInstance();
        weexZipDic = getIntent().getStringExtra("RootDir");
        if (weexZipDic == null || weexZipDic.isEmpty()) {
            weexZipDic = PrefUtils.getString(this, "RootDir", null);
        } else {
            PrefUtils.setString(this, "RootDir", weexZipDic);

        }
        mWXSDKInstance = new WXSDKInstance(this);
        mWXSDKInstance.registerRenderListener(this);
    }

    /**
     * 设置界面UI
     */
    private void setContextUI() {
        //加载主题视图
        if (weexLoadThemeType == 1) {
            // Themes 1 and 2 also get their own status images in the callbacks; any other value
            // uses the default layout and leaves the image unchanged.
            setContentView(R.layout.quarador_weex_layout1);
        } else if (weexLoadThemeType == 2) {
            setContentView(R.layout.quarador_weex_layout2);
        } else {
            setContentView(R.layout.quarador_weex_layout);
        }
        bodyLayout = (RelativeLayout) findViewById(R.id.bodyLayout);

        closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        noticeText = (TextView) findViewById(R.id.noticeText);

        reloadBtn = (LTextViewBg) findViewById(R.id.reloadBtn);
        loadStatusImage = (ImageView) findViewById(R.id.loadImage);

        reloadBtn.setText("重新加载");
        // Draws the reload button white with a 1dp grey stroke and a 22dp corner radius.
        int radius = Util.dip2px(this, 22);
        int strokeColor = Color.parseColor("#666666");
        reloadBtn.setBackgroundColor(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, radius, Util.dip2px(this, 1), strokeColor);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the loading state is shown here. The outcome comes from onViewCreated or
                // onException, or from loadUrl itself when a local file is missing.
                if (noticeText != null) {
                    noticeText.setText("加载中...");
                }

                if (reloadBtn != null) {
                    reloadBtn.setVisibility(View.INVISIBLE);
                }

                if (closeBtn != null) {
                    closeBtn.setVisibility(View.VISIBLE);
                }

                loadUrl();
            }
        });
    }

    /**
     * 拼接并加载Weex页面URL
     */
    private void loadUrl() {
        // Path takes priority over bundleUrl; both can be absent.
        String mBundleUrl = getIntent().getStringExtra("Path");
        if (mBundleUrl == null || mBundleUrl.isEmpty()) {
            mBundleUrl = getIntent().getStringExtra("bundleUrl");
        }
        // Local mode joins the root, the optional resource name and the bundle path, adding a
        // slash only when the root lacks one. For example, root "/data/w", resname "app" and path
        // "index.js" give "/data/w/app/index.js"; root "/data/w/" with an empty resname gives
        // "/data/w/index.js".
        if (loadUrlType == 2) {
            String url = "";
            if (weexZipDic != null) {
                if (weexZipDic.endsWith("/")) {
                    if (resname != null && !resname.isEmpty()) {
                        //Vue目录模式（得到资源包名及相对路径）
                        url = weexZipDic + resname + "/" + mBundleUrl;
                    } else {
                        //Weex目录模式
                        url = weexZipDic + mBundleUrl;
                    }
                } else {
                    if (resname != null && !resname.isEmpty()) {
                        //Vue目录模式（得到资源包名及相对路径）
                        url = weexZipDic + "/" + resname + "/" + mBundleUrl;
                    } else {
                        //Weex目录模式
                        url = weexZipDic + "/" + mBundleUrl;
                    }
                }
            } else {
                //本地Weex ZIP包模式
                url = getExternalFilesDir("Weex").getPath() + "/" + mBundleUrl;
            }
            // When the file is missing, the failure state is shown and the method returns before
            // rendering, so no render callback follows.
            File file = new File(url);
            if (!file.exists()) {
                if (noticeText != null) {
                    noticeText.setText("加载失败");
                }
                if (reloadBtn != null) {
                    reloadBtn.setVisibility(View.VISIBLE);
                }
                if (closeBtn != null) {
                    closeBtn.setVisibility(View.VISIBLE);
                }
                return;
            }
            // The checked path, prefixed with the file scheme, becomes both the render URL and the
            // bundleUrl option.
            url = "file:///" + url;
            mBundleUrl = url;
        } else {
            String url = mBundleUrl;
            // With neither a Path nor a bundleUrl extra, AppConfig's launch URL is used after
            // getUrl unwraps it.
            if (url == null || url.isEmpty()) {
                Uri uri = Uri.parse(AppConfig.getLaunchUrl());
                url = getUrl(uri);
            }
            if (isDebugMode) {
                url += "?bundleType=vue";
            }
            mBundleUrl = url;
        }
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", mBundleUrl);
        String data = getIntent().getStringExtra("data");
        // The data extra is parsed by fastjson into a JSONObject and handed to the page under the
        // key data.
        options.put("data", JSONObject.parseObject(data));
        // APPEND_ASYNC renders asynchronously, and the results arrive through the listener methods
        // registered on the instance.
        mWXSDKInstance.renderByUrl("WXSample", mBundleUrl, options, null, WXRenderStrategy.APPEND_ASYNC);
    }

    /**
     * 获取Weex页面路径
     */
    private String getUrl(Uri uri) {
        String url = uri.toString();
        String host = uri.getScheme();
        if (uri.isHierarchical() && (TextUtils.equals(host, "http") || TextUtils.equals(host, "https"))) {
            String tplUrl = uri.getQueryParameter("_wx_tpl");
            if (!TextUtils.isEmpty(tplUrl)) {
                url = tplUrl;
            }
        }
        return url;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback is forwarded only while an instance exists, because
        // destoryWeexInstance sets the field to null.
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pops WeexStack only when its top entry is this activity, so destroying an activity lower
        // in the stack leaves the stack unchanged.
        QuaradorWeexFatherActivity weexActivity = WeexStack.getTopWXActivity();
        if (weexActivity != null) {
            if (weexActivity == this) {
                WeexStack.removeTopWXActivity();
            }
        }
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityDestroy();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With a listener set, a back release goes to the listener and returns false without
        // calling super; without one, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (onWeexCallBackListener != null) {
                onWeexCallBackListener.onCallBack();
                return false;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        super.onViewCreated(instance, view);

        // A null view counts as a failed load: the failure controls and, for themes 1 and 2, the
        // fail image are shown, and nothing is added to bodyLayout.
        if (view == null) {
            if (noticeText != null) {
                noticeText.setVisibility(View.VISIBLE);
            }
            if (reloadBtn != null) {
                reloadBtn.setVisibility(View.VISIBLE);
            }
            if (closeBtn != null) {
                closeBtn.setVisibility(View.VISIBLE);
            }

            if (loadStatusImage != null) {
                loadStatusImage.setVisibility(View.VISIBLE);
                if (weexLoadThemeType == 1) {
                    loadStatusImage.setBackgroundResource(R.mipmap.weex_load_status_fail);
                } else if (weexLoadThemeType == 2) {
                    loadStatusImage.setBackgroundResource(R.mipmap.weex_load_status_fail2);
                }
            }
            return;
        }

        if (noticeText != null) {
            noticeText.setVisibility(View.GONE);
        }
        if (reloadBtn != null) {
            reloadBtn.setVisibility(View.GONE);
        }
        if (closeBtn != null) {
            closeBtn.setVisibility(View.GONE);
        }

        if (loadStatusImage != null) {
            loadStatusImage.setVisibility(View.GONE);
        }

        // The new view replaces all children of bodyLayout, including any moreBtn from an earlier
        // render.
        weexView = view;
        bodyLayout.removeAllViews();
        bodyLayout.addView(weexView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (isDebugMode) {
            moreBtn = new LTextViewBg(this);
            moreBtn.setText("更多");
            moreBtn.setTextColor(Color.WHITE);
            moreBtn.setTextSize(UIManager.getInstance().FontSize12);
            moreBtn.setGravity(Gravity.CENTER);
            int comcolor = Color.parseColor("#2296E7");
            // A 50dp square with a corner radius of half its width gives a round button, placed
            // 10dp from the right and 100dp from the bottom.
            int width = com.quarador.mobile.util.Util.dip2px(this, 50);
            int height = width;
            moreBtn.setBackgroundColor(comcolor, comcolor, comcolor, comcolor, comcolor, width / 2, 0, comcolor);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = com.quarador.mobile.util.Util.dip2px(this, 10);
            params.bottomMargin = com.quarador.mobile.util.Util.dip2px(this, 100);
            bodyLayout.addView(moreBtn, params);

            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(QuaradorWeexActivity.this, R.style.framework_quarador_alertdialog);
                    View dialogView = View.inflate(QuaradorWeexActivity.this, R.layout.log_more_dialog_layout, null);
                    dialog.setContentView(dialogView);
                    TextView refreshBtn = (TextView) dialogView.findViewById(R.id.refreshBtn);
                    TextView logBtn = (TextView) dialogView.findViewById(R.id.logBtn);

                    refreshBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Refresh removes the current view, shows the loading state, then
                            // rebuilds the instance before loadUrl, because loadUrl renders on
                            // whichever instance is current.
                            if (weexView != null) {
                                bodyLayout.removeView(weexView);
                            }

                            if (loadStatusImage != null) {
                                loadStatusImage.setVisibility(View.VISIBLE);
                                if (weexLoadThemeType == 1) {
                                    loadStatusImage.setBackgroundResource(R.mipmap.weex_loading_image);
                                } else if (weexLoadThemeType == 2) {
                                    loadStatusImage.setBackgroundResource(R.mipmap.weex_loading_image2);
                                }
                            }

                            if (noticeText != null) {
                                noticeText.setText("加载中...");
                            }

                            if (reloadBtn != null) {
                                reloadBtn.setVisibility(View.INVISIBLE);
                            }

                            if (closeBtn != null) {
                                closeBtn.setVisibility(View.INVISIBLE);
                            }
                            createWeexInstance();
                            loadUrl();
                        }
                    });

                    logBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The log option only dismisses the dialog and opens LogActivity; the
                            // Weex view stays as it is.
                            Intent intent = new Intent(QuaradorWeexActivity.this, LogActivity.class);
                            startActivity(intent);
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        super.onRenderSuccess(instance, width, height);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        super.onRefreshSuccess(instance, width, height);
        // After a successful refresh the close button is hidden.
        if (closeBtn != null) {
            closeBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        super.onException(instance, errCode, msg);

        // Shows the same failure state as a null view in onViewCreated and sets the notice text to
        // failure, so the reload button can start loadUrl again.
        if (loadStatusImage != null) {
            loadStatusImage.setVisibility(View.VISIBLE);
            if (weexLoadThemeType == 1) {
                loadStatusImage.setBackgroundResource(R.mipmap.weex_load_status_fail);
            } else if (weexLoadThemeType == 2) {
                loadStatusImage.setBackgroundResource(R.mipmap.weex_load_status_fail2);
            }
        }

        if (noticeText != null) {
            noticeText.setText("加载失败");
        }
        if (reloadBtn != null) {
            reloadBtn.setVisibility(View.VISIBLE);
        }

        if (closeBtn != null) {
            closeBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Activity act) {
        // Static, so any Activity passed in can get a translucent status bar with dark icons.
        StatusBarUtil.setTranslucentStatus(act);
        StatusBarUtil.setStatusBarDarkTheme(act, true);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimen status_bar_height and returns 0 when no resource id is
        // found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelOffset(resourceId);
        }
        return result;
    }

    /**
     * 刷新Weex页面（重新加载）
     */
    public void refreshWeex() {
        // The rebuild and reload run later, as a message on the handler's thread, not inside the
        // caller.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    createWeexInstance();
                    loadUrl();
                }
            });
        }
    }

    /**
     * Holds the last non-null view passed to onViewCreated; refresh removes it from bodyLayout
     * before rebuilding.
     */
    private View weexView;
}
