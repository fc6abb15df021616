/*
 * Runs a full-screen landscape camera screen that captures one photo, crops it to the on-screen
 * card frame and returns the saved file path to the caller. The preview surface's lifecycle drives
 * the camera: surfaceCreated opens it and calls initCamera, and surfaceDestroyed releases it.
 * PictureSizeFilter picks the picture and preview sizes. The shutter button stores the JPEG bytes
 * in picDatas. The tick button then crops and saves them through savePicturetoSdcard and hands the
 * path back with sendImage. The safeToTakePicture flag is set only while the preview runs, and it
 * gates both capture and autofocus.
 */
package com.quarador.library.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.List;

public class CustomCameraActivity extends Activity implements View.OnTouchListener, View.OnClickListener {

    private RelativeLayout fl_sv;
    private CustomCropView cropView;
    private ImageView iv_photo;
    private ImageView iv_flash;

    private LinearLayout cameraLayout; // 拍照布局
    private LinearLayout pictureLayout; // 拍完照片后的布局
    private ImageView okIV; // 绿色的对勾
    private ImageView cancelIV; //x符号
    private ImageView tv_return; // 返回键

    private Camera mCamera;
    private SurfaceView sv_camera;
    private SurfaceHolder mHolder;

    private int dWidth, dHeigth; // 手机屏幕的宽度和高度
    private int picWidth, picHeight; // 选中的照片尺寸的宽度和高度
    private PictureSizeFilter filter;
    /**
     * True means the flash is off. initCamera reads it, so a toggled torch state is reapplied when
     * the surface is recreated.
     */
    boolean flashFlag = true; //闪光灯是否处于关闭状态

    private byte[] picDatas; // 图片

    private Bundle mBundle;
    private String absolutePath; // 拍完后存储照片路径

    public int resultCode = 110;
    /**
     * Set only after startPreview succeeds and cleared after a capture, so a second shutter tap
     * before a retake cannot call takePicture again.
     */
    private boolean safeToTakePicture = false;

    /**
     * Time of the last accepted focus tap, used to ignore taps that come less than a second apart.
     */
    private long lastClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置全屏
        /**
         * 让其变成横屏
         */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custome_camera_layout);
        // initView must run before initdata, because initdata sets the prompt icon on cropView.
        // Surface callbacks arrive after onCreate returns, so filter exists by the time
        // setPreviewSize uses it.
        initView();
        initdata();
    }

    private void initdata() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            mBundle = mIntent.getExtras();
            if (mBundle != null) {
                // If "path" is absent, savePicturetoSdcard makes up a file name later. A missing
                // "type" reads as 0, which selects the head icon.
                absolutePath = mBundle.getString("path");
                int type = mBundle.getInt("type");
                if (cropView != null) {
                    cropView.setPromptIcon(type);
                }
            }
        }

        filter = new PictureSizeFilter();
    }

    private void initView() {
        fl_sv = findViewById(R.id.fl_sv);
        cropView = findViewById(R.id.view_crop);
        iv_photo = findViewById(R.id.iv_photo);
        iv_flash = findViewById(R.id.iv_flash);
        tv_return = findViewById(R.id.tv_return);

        cameraLayout = findViewById(R.id.ll_camera);
        pictureLayout = findViewById(R.id.ll_picture);
        okIV = findViewById(R.id.iv_ok);
        cancelIV = findViewById(R.id.iv_cancel);

        sv_camera = findViewById(R.id.sv_camera);

        // Tapping anywhere on the preview container requests a focus pass through onTouch.
        fl_sv.setOnTouchListener(this);
        iv_photo.setOnClickListener(this);
        iv_flash.setOnClickListener(this);
        tv_return.setOnClickListener(this);
        okIV.setOnClickListener(this);
        cancelIV.setOnClickListener(this);

        mHolder = sv_camera.getHolder();

        mHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                releaseCamera();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Both a null result and an exception, such as a busy camera or a denied
                    // permission, lead to the same dialog, which finishes the activity.
                    mCamera = Camera.open();
                    if (mCamera == null) {
                        //打开相机失败
                        if (!isFinishing()) {
                            showAlertDialog(getString(R.string.crmerastate));
                        }
                        return;
                    }
                    initCamera(); // 开启摄像头
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isFinishing()) {
                        //打开相机失败
                        showAlertDialog(getString(R.string.crmerastate));
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Focus is attempted on every surface change, but cameraAutoForcus does nothing
                // until the preview has started.
                cameraAutoForcus();
            }
        });
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 开启摄像头
     */
    protected void initCamera() {
        try {
            if (mCamera != null) {
                // The parameters are read, changed and written back. None of the changes take
                // effect until setParameters is called below.
                Camera.Parameters mParameters = mCamera.getParameters();
                setPreviewSize(mParameters);
                mParameters.setJpegQuality(100);  // 照片质量
                mParameters.setPictureFormat(ImageFormat.JPEG);
                mParameters.setFlashMode(flashFlag ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);

                //设置连续对焦

                List<String> supportedFocusModes = mParameters.getSupportedFocusModes();
                // 自动对焦相关
                if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) { //持续对焦
                    mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                mCamera.setParameters(mParameters);

                // The preview needs a display surface before it starts. Any exception here skips
                // the flag, so capture stays disabled.
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
                safeToTakePicture = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据屏幕尺寸设置摄像头的照片尺寸和预览尺寸
     */
    private void setPreviewSize(Camera.Parameters mParameters) {
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // The screen size is cached in fields because savePicturetoSdcard uses it later to
            // scale the crop rectangle into picture pixels.
            dWidth = displayMetrics.widthPixels;
            dHeigth = displayMetrics.heightPixels;

            // 获取摄像头支持的PictureSize列表
            List<Camera.Size> pictureSizeList = mParameters.getSupportedPictureSizes();
            // The picture size is chosen first, because the preview size is then matched to its
            // aspect ratio.
            Camera.Size pictureSize = filter.findOptimalPicSize(pictureSizeList, dWidth, dHeigth);
            if (pictureSize != null) {
                picWidth = pictureSize.width;
                picHeight = pictureSize.height;
                mParameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
            // 获取摄像头支持的PreviewSize列表
            List<Camera.Size> previewSizeList = mParameters.getSupportedPreviewSizes();
            Camera.Size previewSize = filter.findOptimalPreSize(previewSizeList,pictureSize,dWidth, dHeigth);
            if (previewSize == null) {
                // This throw is caught just below, so the preview keeps the camera's default size.
                throw new IllegalArgumentException("There is no matching presize");
            }
            mParameters.setPreviewSize(previewSize.width, previewSize.height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (null == mCamera) {
            // Returning false without a camera leaves the touch unconsumed.
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long currentTimeMillis = System.currentTimeMillis();
            // For example, a tap at 0 ms focuses, a tap at 600 ms is ignored, and a tap at 1200 ms
            // focuses again.
            if (currentTimeMillis - lastClickTime < 1000) {
                return false;
            } else {
                lastClickTime = currentTimeMillis;
                cameraAutoForcus();
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_photo) {
            // takePicture is asynchronous, so picDatas is filled later by MyPictureCallBack. The
            // layout switches to the confirm buttons straight away.
            if (safeToTakePicture) {
                takeAndSavePicture();
                safeToTakePicture = false;
            }
            cameraLayout.setVisibility(View.GONE);
            pictureLayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.iv_flash) {
            try {
                // The flag is true while the flash is off, so this branch turns the torch on, and
                // the other branch turns it off.
                if (flashFlag) { //需要打开闪光灯
                    iv_flash.setSelected(true);
                    if (mCamera != null) {
                        Camera.Parameters mParameters = mCamera.getParameters();
                        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        mCamera.setParameters(mParameters);
                    }
                    flashFlag = false;
                } else { //需要关闭闪光灯
                    iv_flash.setSelected(false);
                    if (mCamera != null) {
                        Camera.Parameters mParameters = mCamera.getParameters();
                        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(mParameters);
                    }
                    flashFlag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A device without a torch mode ends up here, and the user is told to shoot
                // without flash.
                PictureUIUtils.showToast(this, "对不起没有获取到您设备的闪光灯，请直接拍照");
            }
        } else if (v.getId() == R.id.tv_return) {
            finish();
        }
        if (v.getId() == R.id.iv_cancel) {
            try {
                //重新拍照

                Thread.sleep(300);
                // 删除已拍图片
                picDatas = null;
                // Taking a picture stops the preview, so a retake must restart it. The captured
                // bytes are dropped first so that the tick cannot save the old shot.
                mCamera.startPreview();
                safeToTakePicture = true;
                cameraLayout.setVisibility(View.VISIBLE);
                pictureLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (v.getId() == R.id.iv_ok) {    //确定
            // The path is returned only if cropping and saving worked. Otherwise the screen stays
            // open after the error toast.
            boolean res = savePicturetoSdcard(picDatas);
            if (res) {
                sendImage(absolutePath);
            }
        }
    }

    // 拍摄图片，数据在回调中保存
    private void takeAndSavePicture() {
        if (mCamera == null) return;
        //获取摄像头拍摄的原始图片
        mCamera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        }, null, new MyPictureCallBack());
    }

    /**
     * Stores the JPEG bytes for the tick button. Nothing is written to disk until the user
     * confirms.
     */
    class MyPictureCallBack implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            picDatas = data;
        }
    }

    /**
     * 相机打开失败时的提示框
     *
     * @param string 提示内容
     */
    protected void showAlertDialog(String string) {
        // The dialog cannot be dismissed by tapping outside it. Both buttons finish the activity,
        // and the positive button first opens the system settings screen.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(getString(R.string.hint)); //设置标题部分
        //设置文本部分
        mBuilder.setMessage(string);
        mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        mBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                /**
                 * 跳转到手机设置界面
                 */
                Intent intent = new Intent("android.settings.SETTINGS");
                startActivity(intent);
                finish();
            }
        });
        mBuilder.setCancelable(false); //设置外面不可点击
        mBuilder.create();
        mBuilder.show();
    }

    /**
     * 对焦动作
     */
    private void cameraAutoForcus() {
        // Focus runs only while a preview is live. After a successful focus, cancelAutoFocus
        // clears the focus lock so the next tap or continuous focus can act again.
        if (mCamera != null && safeToTakePicture) {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {

                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success && mCamera != null) {
                        mCamera.cancelAutoFocus();
                    }
                }
            });
        }
    }

    /**
     * @param buf 将数据保存起来
     */
    public boolean savePicturetoSdcard(byte[] buf) {
        boolean isSave = false;
        Bitmap result = null;
        Bitmap cropResult = null;
        try {
            if (null != buf) {
                if (buf.equals("") || buf.length <= 0) {
                    // Empty data returns false without decoding.
                    return isSave;
                }
                result = BitmapFactory.decodeByteArray(buf, 0, buf.length);
                // 按裁剪框的位置裁剪
                cropResult = Bitmap.createBitmap(result,
                        (int) (cropView.getX() * picWidth / dWidth), //裁剪的x轴起始坐标
                        (int) (cropView.getY() * picHeight / dHeigth), //裁剪的y轴起始坐标
                        cropView.getWidth() * picWidth / dWidth, //裁剪的宽度
                        cropView.getHeight() * picHeight / dHeigth, //裁剪的高度
                        null,
                        false);
                File file;
                // Without a caller-supplied path, the file goes in the "volunter" directory with a
                // date-based name. absolutePath is updated so sendImage returns the real location.
                if (TextUtils.isEmpty(absolutePath)) {
                    String dir = PictureUtils.getDir("volunter", CustomCameraActivity.this);
                    file = new File(dir, PictureUtils.dateformaterfilename());
                    absolutePath = file.getAbsolutePath();
                } else {
                    file = new File(absolutePath);
                }
                PictureUtils.saveBitmap(cropResult, file);
                isSave = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            PictureUIUtils.showToast(CustomCameraActivity.this, "照片拍摄出错请重新拍此张照片");
        } finally {
            // Both bitmaps are recycled whether saving succeeded or failed, since the file has
            // been written by then.
            if (null != result) {
                result.recycle();
            }
            if (null != cropResult) {
                cropResult.recycle();
            }
        }
        return isSave;
    }

    /**
     * 释放相机的资源
     */
    private void releaseCamera() {
        // Nulling mCamera afterwards makes every later null check skip camera calls.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            System.gc();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cropView != null) {
            // Drops the crop view's prompt bitmap reference along with the screen.
            cropView.onDestroy();
        }
        if (mCamera != null) {
            releaseCamera();
            mCamera = null;
        }
        System.gc();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * 需要传输的的图片信息
     *
     * @param path 图片路径
     */
    public void sendImage(String path) {
        // The caller receives RESULT_OK with the saved path under the "image" key.
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString("image", path);
        mIntent.putExtras(mBundle);
        setResult(Activity.RESULT_OK, mIntent);
        finish();
    }
}
