/*
 * Base activity for Weex pages that keeps shared state and helpers for its subclasses. onCreate
 * registers it in WeexStack and onDestroy removes it if it is on top. In debug mode it forwards
 * each lifecycle and render event to an analyzer delegate, and it always forwards soft-keyboard
 * changes to an optional listener. Runtime permission requests store their listener in a field
 * that onRequestPermissionsResult and the settings dialog read later. Gallery, camera, file and
 * scan launchers first store a result listener, a return type, a photo path or a JS callback in
 * fields, and onActivityResult reads them by request code. Each kind of state is a single field,
 * so starting a second request before the first returns replaces the earlier listener.
 */
package com.solmera.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.quarador.mobile.util.PrefUtils;
import com.solmera.app.initweexdelegate.WeexStack;
import com.solmera.app.ui.LCustomDialog;
import com.solmera.app.util.SoftKeyBoardUtil;
import com.solmera.app.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.weex.IWXRenderListener;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;

public class QuaradorWeexFatherActivity extends Activity implements IWXRenderListener
{
    /**
     * Path of the file the camera is told to write into. The camera launchers set it and the
     * 102402 result branch reads it to load and compress the photo.
     */
    private String mCurrentPhotoPath;
    protected OnResultListener onResultListener;
    /**
     * Chooses the shape of "imageData". In the gallery branch 0 gives Base64 and any other value
     * gives a path. In the camera branch 1 gives a path and any other value gives Base64, so a
     * value of 2 yields a path for gallery picks and Base64 for photos.
     */
    protected int photoReturnType = 0;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, which
     * ignores other codes.
     */
    protected static final int MY_PERMISSIONS_REQUEST = 170415;
    /**
     * Stays set until the next non-empty requestPermission call, and both the permission result
     * and the dialog's click handler report to it.
     */
    protected OnWeexRequestPremessionResultListener listener;
    protected OnSoftKeyStateListener onWeexSoftKeyStateListner;
    /**
     * Takes part in Weex global events and the preference lookup in the first takeCamera overload.
     * The 1024 result branch returns early when it is null.
     */
    public WXSDKInstance mWXSDKInstance;
    protected boolean isDebugMode = false;
    /**
     * Created only when debug mode is on, so it stays null otherwise and each lifecycle forward
     * below checks it first.
     */
    protected WXAnalyzerDelegate mWxAnalyzerDelegate;
    /**
     * The listener may be set or replaced at any time, because the keyboard callbacks read the
     * field when they fire, not when they are registered.
     */
    public void setOnWeexSoftKeyStateListner(OnSoftKeyStateListener listener)
    {
        onWeexSoftKeyStateListner = listener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Pairs with the check in onDestroy, which removes this activity only while it is the top
        // entry.
        WeexStack.addWeexActivity(this);
        // Read once per onCreate, so a changed debug preference takes effect only for activities
        // created later.
        isDebugMode = PrefUtils.getBoolean(QuaradorWeexFatherActivity.this, "isDebugModeKey", false);
        if(isDebugMode)
        {
            mWxAnalyzerDelegate = new WXAnalyzerDelegate(QuaradorWeexFatherActivity.this);
            mWxAnalyzerDelegate.onCreate();
        }
        /**
         * 添加键盘升降监听
         */
        SoftKeyBoardUtil.setListener(this, new SoftKeyBoardUtil.OnSoftKeyBoardChangeListener()
        {
            @Override
            public void keyBoardShow(int height)
            {
                // The null check lets pages that never set a keyboard listener ignore these
                // events.
                if(onWeexSoftKeyStateListner != null)
                {
                    onWeexSoftKeyStateListner.onSoftKeyShow(height);
                }
            }

            @Override
            public void keyBoardHide(int height)
            {
                if(onWeexSoftKeyStateListner != null)
                {
                    onWeexSoftKeyStateListner.onSoftKeyHied(height);
                }
            }
        });
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        if(mWxAnalyzerDelegate != null)
        {
            mWxAnalyzerDelegate.onStart();
        }

    }
    @Override
    protected void onResume()
    {
        super.onResume();
        if(mWxAnalyzerDelegate != null)
        {
            mWxAnalyzerDelegate.onResume();
        }
    }
    /**
     * Stored by startScan and invoked with the scanned text when the scanner result arrives. It is
     * not cleared afterward.
     */
    private JSCallback scanback;
    @Override
    protected void onPause()
    {
        super.onPause();
        if(mWxAnalyzerDelegate != null)
        {
            mWxAnalyzerDelegate.onPause();
        }
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        if(mWxAnalyzerDelegate != null)
        {
            mWxAnalyzerDelegate.onStop();
        }
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        QuaradorWeexFatherActivity wxActivity = WeexStack.getTopWXActivity();
        // If another Weex activity is on top, this one is not removed here.
        if(wxActivity != null && wxActivity == this)
        {
            WeexStack.removeTopWXActivity();
        }
        if(mWxAnalyzerDelegate != null)
        {
            mWxAnalyzerDelegate.onDestroy();
        }
    }
    @Override
    public void onRenderSuccess(WXSDKInstance wxsdkInstance, int width, int height)
    {
    }
    /**
     * Only refreshes reach the analyzer. onRenderSuccess above does nothing.
     */
    @Override
    public void onRefreshSuccess(WXSDKInstance wxsdkInstance, int width, int height)
    {
        if(mWxAnalyzerDelegate != null)
        {
            mWxAnalyzerDelegate.onWeexRenderSuccess(wxsdkInstance);
        }
    }
    @Override
    public void onException(WXSDKInstance wxsdkInstance, String errCode, String msg)
    {
        if(mWxAnalyzerDelegate != null)
        {
            mWxAnalyzerDelegate.onException(wxsdkInstance, errCode, msg);
        }
    }
    @Override
    public void onViewCreated(WXSDKInstance wxsdkInstance, View view)
    {
    }
    /**
     * Android 6.0（API 23）以后需要动态权限申请，6.0以前需要在安装时申请 所以低于6.0直接回调允许 调用该方法之前，必须在
     * AndroidManifest.xml 中添加所有的权限
     *
     * @param permissions 传入权限数组
     * @param listener 传入回调接口
     */
    public void requestPermission(String[] permissions, String text, OnWeexRequestPremessionResultListener listener)
    {
        // A null or empty array counts as granted at once. The stored listener is not replaced in
        // that case.
        if(permissions == null || permissions.length <= 0)
        {
            if(listener != null)
            {
                listener.onAllowPremession();
            }
            return;
        }
        // Stored before any request so that the asynchronous result can reach it.
        this.listener = listener;
        boolean needRequest = false;
        // Stops at the first permission that is not granted and skips null entries. For example,
        // [CAMERA granted, null, RECORD_AUDIO denied] sets needRequest. The whole array, including
        // granted entries, is then passed to the system request.
        for(int i = 0; i < permissions.length; i++)
        {
            String premession = permissions[i];
            if(premession == null)
            {
                continue;
            }

            if(ContextCompat.checkSelfPermission(this, premession) != PermissionChecker.PERMISSION_GRANTED)
            {
                needRequest = true;
                break;
            }
        }
        if(needRequest)
        {
            // Below Android 6.0 no runtime request is made and the listener is told the
            // permissions are allowed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // The answer arrives later in onRequestPermissionsResult under
                // MY_PERMISSIONS_REQUEST.
                ActivityCompat.requestPermissions(this, permissions, MY_PERMISSIONS_REQUEST);
            }
            else
            {
                if(listener != null)
                {
                    listener.onAllowPremession();
                }
            }
        }
        else
        {
            if(listener != null)
            {
                listener.onAllowPremession();
            }
        }
    }
    /**
     * The dialog cannot be dismissed by tapping outside or pressing back. After either button, a
     * listener of the Quarador type gets onNoAllowPermession, so cancelling and opening settings
     * both report a denial.
     */
    public void showNOPresessionDialog(String msg)
    {
        // Falls back to a default message when none is given.
        if(msg == null || msg.isEmpty())
        {
            msg = "没有获取到权限";
        }

        LCustomDialog dialog = new LCustomDialog(this, "温馨提示", msg, "取消", "去设置");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Index 1 is colored here and is also the index the click handler treats as the settings
        // button.
        dialog.setTextColorByIndex(1, Color.parseColor("#DB0000"));
        dialog.setOnClickCustomDialogListener(new LCustomDialog.OnClickCustomDialogListener()
        {
            @Override
            public void onClick(Dialog dialog, int which)
            {
                // The settings page is opened before the listener is notified, so the denial
                // callback runs while the settings activity is starting.
                if(which == 1)
                {
                    openSet();
                }

                if(listener != null)
                {
                    if(listener instanceof OnQuaradorRequestPremessionResultListener)
                    {
                        ((OnQuaradorRequestPremessionResultListener)listener).onNoAllowPermession();
                    }
                }
            }
        });
        dialog.show();
    }
    public void openSet()
    {
        try
        {
            // Opens the system list of all applications, not this app's own detail page. If no
            // activity handles that action, the exception is caught and a toast asks the user to
            // open settings by hand.
            startActivity(new Intent("android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(QuaradorWeexFatherActivity.this, "打开设置失败,请手动前往设置", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
        // A cancelled request has empty result arrays, which verifyPermissions treats as a denial.
        case MY_PERMISSIONS_REQUEST:
        {
            // If request is cancelled, the result arrays are empty.
            if(verifyPermissions(grantResults))
            {
                // permission was granted
                if(listener != null)
                {
                    listener.onAllowPremession();
                }
            }
            else
            {// 在用户已经拒绝授权的情况下，如果shouldShowRequestPermissionRationale返回false则
             // 可以推断出用户选择了“不在提示”选项，在这种情况下需要引导用户至设置页手动授权
                boolean showRequestPermission = shouldShowRequestPermissionRationale(this, permissions);
                // True if any requested permission can still show a rationale, meaning at least
                // one denial was not marked "don't ask again".
                if(showRequestPermission)
                {
                    // While any permission can still show a rationale, the dialog appears only for
                    // Quarador listeners. Plain listeners get no callback at all.
                    if(listener != null && listener instanceof OnQuaradorRequestPremessionResultListener)
                    {
                        // The list holds only denied permissions that can no longer show a
                        // rationale, so it can be empty here. For example, a first-time CAMERA
                        // denial gives a dialog with just the leading sentence.
                        StringBuilder sbPermessions = new StringBuilder();
                        String[] premessions = getNeverShowAgainPermissionValues(this, permissions, grantResults);
                        if(premessions != null)
                        {
                            for(int i = 0; i < premessions.length; i++)
                            {
                                // Builds numbered lines, for example "\n1.<label>\n2.<label>" for
                                // two distinct labels.
                                sbPermessions.append("\n").append(i + 1).append(".").append(premessions[i]);
                            }
                        }
                        showNOPresessionDialog("请打开相应权限，保证功能正常使用。" + sbPermessions.toString());
                    }
                }
                else
                {// 用户勾选了不在提示，需要引导到设置页打开权限
                    // In this branch the dialog is shown whatever the listener type, but only an
                    // OnQuaradorRequestPremessionResultListener later gets onNoAllowPermession
                    // from it.
                    StringBuilder sbPermessions = new StringBuilder();
                    String[] premessions = getNeverShowAgainPermissionValues(this, permissions, grantResults);
                    if(premessions != null)
                    {
                        for(int i = 0; i < premessions.length; i++)
                        {
                            sbPermessions.append("\n").append(i + 1).append(".").append(premessions[i]);
                        }
                    }
                    showNOPresessionDialog("请打开相应权限，保证功能正常使用。" + sbPermessions.toString());
                }
            }
        }
        }
    }
    /**
     * Returns true as soon as one permission can show a rationale, and false for an empty array.
     */
    private boolean shouldShowRequestPermissionRationale(Activity activity, String[] permissions)
    {
        if(permissions.length == 0)
        {
            return false;
        }

        for(String permission : permissions)
        {
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Collects the labels of permissions that were denied and can no longer show a rationale.
     */
    private String[] getNeverShowAgainPermissionValues(Activity activity, String[] permissions, int[] grantResults)
    {
        // Returns null on empty or mismatched arrays, and callers then show the message without a
        // list.
        if(permissions.length == 0 || permissions.length != grantResults.length)
        {
            return null;
        }

        List<String> permissionValues = new ArrayList<String>();
        for(int i = 0; i < grantResults.length; i++)
        {
            // Granted entries are skipped by index, which relies on the two arrays being aligned.
            if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
            {
                continue;
            }

            if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]))
            {
                String permissionValue = PermissionKeyValueHelper.getPermissionValue(permissions[i]);
                // Removes duplicate labels and drops unmapped permissions. For example,
                // READ_CONTACTS and WRITE_CONTACTS both denied give one contacts entry.
                if(!TextUtils.isEmpty(permissionValue) && !permissionValues.contains(permissionValue))
                {
                    permissionValues.add(permissionValue);
                }
            }
        }

        return permissionValues.toArray(new String[0]);
    }
    /**
     * Every entry must be granted, and an empty or null array returns false.
     */
    private boolean verifyPermissions(int... grantResults)
    {
        if(grantResults == null || grantResults.length == 0)
        {
            return false;
        }
        for(int grantResult : grantResults)
        {
            if(grantResult != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }

        return true;
    }
    /**
     * 进入相册
     * @param onResultListener
     */
    public void photo(int photoReturnType, OnResultListener onResultListener)
    {
        // The listener and return type are stored before launch because the 102401 result branch
        // reads them.
        this.onResultListener = onResultListener;
        this.photoReturnType = photoReturnType;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // On Android 7.0 and above the intent also carries a read grant for the returned URI.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, 102401);
    }
    /**
     * 进入相机，Android6.0以上采用内容提供器FileProvider.getUriForFile
     * @param onResultListener
     */
    public void takeCamera(int cameraType, int photoReturnType, String defaultWeexFilePrvoderName, OnResultListener onResultListener)
    {
        // The provider authority comes from preferences, with the argument as the default. The
        // lookup goes through mWXSDKInstance, so that must be set before this call.
        String authority = PrefUtils.getString(mWXSDKInstance.getContext(), "weexFileProviderNameKey", defaultWeexFilePrvoderName);
        // Clears the path first so that a failed launch does not leave the previous photo path in
        // place.
        mCurrentPhotoPath = null;
        this.onResultListener = onResultListener;
        this.photoReturnType = photoReturnType;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 确保有相机activity来处理意图
        if(takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            // 创建用来保存照片文件
            File photoFile = null;
            try
            {
                // If the file cannot be created, the method returns without launching anything and
                // the listener is never called.
                photoFile = Util.createImageFile(QuaradorWeexFatherActivity.this);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                return;
            } // 文件已创建
              // 保存文件路径，拍照返回后用于压缩
            mCurrentPhotoPath = photoFile.getPath();
            if(photoFile != null)
            {
                try
                {
                    // From Android 6.0 the output is a FileProvider content URI, otherwise a file
                    // URI. getUriForFile throws if the authority does not match a declared
                    // provider that covers the file. That exception is caught below, and nothing
                    // is launched.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        Uri photoURI = FileProvider.getUriForFile(QuaradorWeexFatherActivity.this, authority, photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    }
                    else
                    {
                        Uri photoURI = Uri.fromFile(photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    }
                    // The result is handled by the 102402 branch, which reads the photo from
                    // mCurrentPhotoPath.
                    startActivityForResult(takePictureIntent, 102402);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Same flow as the other overload, except that the argument is used directly as the provider
     * authority. This overload needs no Weex instance.
     */
    public void takeCamera(String defaultWeexFilePrvoderName, int photoReturnType, OnResultListener onResultListener)
    {
        this.photoReturnType = photoReturnType;
        mCurrentPhotoPath = null;
        this.onResultListener = onResultListener;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 确保有相机activity来处理意图
        if(takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            // 创建用来保存照片文件
            File photoFile = null;
            try
            {
                photoFile = Util.createImageFile(QuaradorWeexFatherActivity.this);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                return;
            } // 文件已创建
              // 保存文件路径，拍照返回后用于压缩
            mCurrentPhotoPath = photoFile.getPath();
            if(photoFile != null)
            {
                try
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        // The authority here is the argument itself, with no preference override.
                        Uri photoURI = FileProvider.getUriForFile(QuaradorWeexFatherActivity.this, defaultWeexFilePrvoderName, photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    }
                    else
                    {
                        Uri photoURI = Uri.fromFile(photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    }
                    startActivityForResult(takePictureIntent, 102402);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 进入自定义相机Activity
     * @param takeCameraType
     * @param photoReturnType
     * @param onResultListener
     */
    public void takeCustomCamera(int takeCameraType, int photoReturnType, OnResultListener onResultListener)
    {
        this.photoReturnType = photoReturnType;
        mCurrentPhotoPath = null;
        this.onResultListener = onResultListener;
        // Launches by action string. If no activity resolves it, nothing happens and the listener
        // is not called.
        Intent takePictureIntent = new Intent("com.quarador.library.camera.CustomCameraActivity");
        // 确保有相机activity来处理意图
        if(takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            // 创建用来保存照片文件
            File photoFile = null;
            try
            {
                photoFile = Util.createImageFile(QuaradorWeexFatherActivity.this);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                return;
            } // 文件已创建
              // 保存文件路径，拍照返回后用于压缩
            mCurrentPhotoPath = photoFile.getPath();
            if(photoFile != null)
            {
                try
                {
                    // The target path goes in the extras instead of EXTRA_OUTPUT. The shared
                    // 102402 branch reads only mCurrentPhotoPath, so the custom camera must write
                    // its image to that path.
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", takeCameraType);
                    bundle.putString("path", mCurrentPhotoPath);
                    takePictureIntent.putExtras(bundle);
                    // Reuses the system camera's request code, so its result is processed exactly
                    // like a system camera photo.
                    startActivityForResult(takePictureIntent, 102402);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data)
    {
        super.onActivityResult(requestCode, responseCode, data);
        // This branch tests the result code, not the request code, and comes first, so any
        // launched activity that returns result code 1024 is handled here whatever its request
        // code.
        if(responseCode == 1024)
        {
            String responseKey = null;
            if(mWXSDKInstance == null)
            {
                return;
            }
            if(data != null)
            {
                // The extra is a JSON object string whose top-level keys are merged into the event
                // map.
                responseKey = data.getStringExtra("responseResultKey");
            }
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("id", mWXSDKInstance.getInstanceId());
            if(responseKey != null)
            {
                // 特别注意这里的JSONObject要选用alibaba的
                JSONObject jsonParams = JSON.parseObject(responseKey);
                Set<String> keySets = jsonParams.keySet();
                if(keySets != null)
                {
                    for(String keys : keySets)
                    {
                        maps.put(keys, jsonParams.get(keys));
                    }
                }
            }
            // 传递给前端的返回值
            mWXSDKInstance.fireGlobalEventCallback("quaradorWeexBack", maps);
        }
        else if(requestCode == 2048)
        {
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("id", mWXSDKInstance.getInstanceId());
            if(data != null)
            {
                Bundle bundle = data.getExtras();
                if(bundle != null)
                {
                    for(String keys : bundle.keySet())
                    {
                        maps.put(keys, bundle.get(keys));
                    }
                }
            }
            // 传递给前端的返回值
            mWXSDKInstance.fireGlobalEventCallback("quaradorWeexToActivityBack", maps);
        }
        else if(102401 == requestCode)
        {
            // A cancelled pick or missing data returns without calling the listener, unlike the
            // camera branch.
            if(responseCode != RESULT_OK)
            {
                return;
            }
            if(data == null)
            {
                return;
            }
            Uri uri = data.getData();
            if(uri != null)
            {
                // The picked image is compressed into a new local file. If that file cannot be
                // created, the listener still receives "imageData" with a null value.
                File destFile = null;
                try
                {
                    destFile = Util.createImageFile(QuaradorWeexFatherActivity.this);
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                if(destFile != null)
                {
                    Bitmap bit = Util.getImageFromUri(QuaradorWeexFatherActivity.this, uri);// 压缩并保存到本地
                    Util.compressImage(bit, destFile);
                }

                Map<String, String> maps = new HashMap<String, String>();
                // Value 0 returns Base64 content, and any other value returns the local file path.
                if(photoReturnType == 0)
                {
                    String imageData = null;
                    if(destFile != null)
                    {
                        imageData = Util.file2Base64(destFile.getPath(), 1024);
                    }
                    maps.put("imageData", imageData);
                }
                else
                {
                    String imagePath = null;
                    if(destFile != null)
                    {
                        imagePath = destFile.getPath();
                    }
                    maps.put("imageData", imagePath);
                }
                if(onResultListener != null)
                {
                    onResultListener.onResult(maps);
                }
            }
        }
        else if(requestCode == 102402)
        {
            // A non-OK camera result sends an empty map, so callers detect cancellation by the
            // missing "imageData" key.
            Map<String, String> maps = new HashMap<String, String>();
            if(responseCode != RESULT_OK)
            {
                mCurrentPhotoPath = null;
                if(onResultListener != null)
                {
                    onResultListener.onResult(maps);
                }
                return;
            }
            File destFile = null;
            try
            {
                destFile = Util.createImageFile(QuaradorWeexFatherActivity.this);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            if(destFile != null)
            { // 压缩图片
                // Loads the photo the camera wrote to mCurrentPhotoPath and compresses it into a
                // separate new file.
                Bitmap bit = Util.getimage(mCurrentPhotoPath);
                Util.compressImage(bit, destFile);
            }
            // Here only value 1 returns a path, and every other value returns Base64.
            if(photoReturnType == 1)
            {
                String imagePath = null;
                if(destFile != null)
                {
                    imagePath = destFile.getPath();
                }
                maps.put("imageData", imagePath);
            }
            else
            {
                String imageData = null;
                if(destFile != null)
                {
                    imageData = Util.file2Base64(destFile.getPath(), 1024);
                }
                maps.put("imageData", imageData);
            }
            if(onResultListener != null)
            {
                onResultListener.onResult(maps);
            }
            // Resets the path and return type after delivery. The gallery branch does not reset
            // the return type.
            mCurrentPhotoPath = null;
            photoReturnType = 0;
        }
        else if(requestCode == IntentIntegrator.REQUEST_CODE)
        {
            // The scanner's result is passed on only when parseActivityResult recognizes it.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, responseCode, data);
            if(result != null)
            {
                if(scanback != null)
                {
                    scanback.invoke(result.getContents());
                }
            }
        }
        else if(requestCode == 102403)
        {
            // Only RESULT_OK calls the listener. The chosen content is copied into a file made by
            // the image-file helper, whatever its type.
            if(responseCode == RESULT_OK)
            {
                Uri fileUri = data.getData();
                File desFile = null;
                try
                {
                    desFile = Util.createImageFile(QuaradorWeexFatherActivity.this);
                    Util.copyUriFile(this, fileUri, desFile.getPath());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A failed create or copy reports "imageData" as null instead of a partial
                    // file's path.
                    desFile = null;
                }
                if(onResultListener != null)
                {
                    Map<String, String> map = new HashMap<String, String>();
                    String imagePath = null;
                    if(desFile != null)
                    {
                        imagePath = desFile.getPath();
                    }
                    map.put("imageData", imagePath);
                    onResultListener.onResult(map);
                }
            }
        }
    }
    public void startScan(JSCallback calback)
    {
        // The callback must be stored before the scanner starts, because its result comes back
        // through onActivityResult.
        scanback = calback;
        IntentIntegrator integrator = new IntentIntegrator(QuaradorWeexFatherActivity.this);
        integrator.initiateScan();
    }
    public void selectFile(OnResultListener onResultListener)
    {
        this.onResultListener = onResultListener;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");// 无类型限制
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // If no app can handle the request, nothing is launched and the stored listener is never
        // called.
        if(intent.resolveActivity(getPackageManager()) != null)
        {
            startActivityForResult(intent, 102403);
        }
    }
}
