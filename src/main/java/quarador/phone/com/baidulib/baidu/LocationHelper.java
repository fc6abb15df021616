/*
 * Wraps the Baidu location client to get a single location fix and reports the outcome to a
 * LocationListener. The constructor builds the client options and registers this object as the
 * client's listener. start() first checks that the system GPS provider is enabled; if it is off,
 * start() shows a dialog offering the location settings instead of starting the client.
 * onReceiveLocation sorts the result into success or failure, warns on the UI thread when mock GPS
 * is likely, calls the listener and stops the client. destroy() unregisters and drops the client,
 * after which stop() does nothing and start() only runs the GPS check.
 */
package quarador.phone.com.baidulib.baidu;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solmera.app.ui.LCustomDialog;

import java.util.List;

public class LocationHelper extends BDAbstractLocationListener{

    private LocationClient  locationClient;
    private LocationListener mListener;
    private LocationClientOption mOption;
    private Context mContext;

    /**
     * 构造
     * @param context 传入的activity或者是context
     * @param listener 回调
     */
    public LocationHelper(Context context, LocationListener listener){
        // With a null context nothing is set up: the client, options and listener all stay null.
        if (context == null){
            return;
        }
        try{
            this.mListener = listener;
            this.mContext = context;
            initLocationClientOption();
            // The client gets the application context, while mContext keeps the given one for
            // dialogs, settings and the Activity cast in onReceiveLocation.
            locationClient = new LocationClient(context.getApplicationContext(),mOption);
            locationClient.registerLocationListener(this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 初始化LocationClientOption设置
     */
    private void initLocationClientOption(){
        mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //可选，设置定位模式，默认高精度  LocationMode.Hight_Accuracy：高精度；  LocationMode. Battery_Saving：低功耗；  LocationMode. Device_Sensors：仅使用设备；
        mOption.setCoorType("bd09ll"); //可选，设置返回经纬度坐标类型，默认gcj02   gcj02：国测局坐标；  bd09ll：百度经纬度坐标；  bd09：百度墨卡托坐标；   海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        mOption.setScanSpan(0);  //可选，设置发起定位请求的间隔，int类型，单位ms   如果设置为0，则代表单次定位，即仅定位一次，默认为0  如果设置非0，需设置1000ms以上才有效
        mOption.setIsNeedAddress(true); //可选，设置是否返回地址信息，默认不返回
        mOption.setIsNeedLocationDescribe(false); //可选，设置是否返回位置语义化信息，可以在BDLocation.getLocationDescribe里得到，数据格式为“在哪靠近哪点”
        mOption.setOpenGps(true); //可选，设置是否使用gps，默认false  使用高精度和仅用设备两种定位模式的，参数必须设置为true
    }

    /**
     * 开始执行定位
     */
    public void start(){
        // Only the GPS provider is checked. When it is off the client is not started, and the
        // listener hears of failure only once a dialog button is pressed.
        if (!checkGPS()){
            showGpsDialog("请开启手机定位服务！");
            return;
        }
        if (locationClient!=null){
            locationClient.start();
        }
    }

    /**
     * 检测虚拟服务
     */
    private void checkLocation(){
        ContentResolver resolver = mContext.getContentResolver();
        // The mock-location setting counts as on for any non-zero value and defaults to 0 when
        // absent.
        int on = Settings.Secure.getInt(resolver, Settings.Secure.ALLOW_MOCK_LOCATION, 0) ;
        boolean isOpenFakeGps =  (on != 0);

        if (isOpenFakeGps){
            showSafeDialog("检测到你的手机使用了虚拟定位软件，为防止信息被窃取，中国志愿移动端禁止使用虚拟定位软件");
            return;
        }

        // Counts installed packages that share this app's package name; any error while listing
        // them is swallowed and no dialog is shown.
        int count = 0;
        try{
            String packageName = mContext.getPackageName();
            List<PackageInfo> packageList = mContext.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info:packageList) {
                if (packageName.equals(info.packageName)) {
                    count++;
                }
            }

            // 同一包名出现多次，说明应用被多开/克隆
            if (count > 1) {
                showSafeDialog("检测到你的手机使用了虚拟定位软件，为防止信息被窃取，中国志愿移动端禁止使用虚拟定位软件");
            }
        }catch(Exception err){

        }
    }

    /**
     * 显示gps权限dialog
     * @param msg
     */
    private void showGpsDialog(String msg){
        if (msg == null || msg.isEmpty()){
            msg = "没有获取到权限";
        }

        LCustomDialog dialog = new LCustomDialog(mContext,"温馨提示",msg,"取消","去设置");
        dialog.setCanceledOnTouchOutside(false);
        // Back presses and outside taps do not close this dialog, so the user must pick one of its
        // two buttons.
        dialog.setCancelable(false);
        dialog.setTextColorByIndex(1, Color.parseColor("#DB0000"));
        dialog.setOnClickCustomDialogListener(new LCustomDialog.OnClickCustomDialogListener() {
            @Override
            public void onClick(Dialog dialog, int index) {
                // Either button reports failure to the listener; index 1 also opens the location
                // settings first.
                if (index == 1){
                    openSet();
                }

                if (mListener != null){
                    mListener.locationFail();
                }
            }
        });
        dialog.show();
    }

    /**
     * 弹出虚拟提示
     */
    private void showSafeDialog(String msg){
        LCustomDialog dialog = new LCustomDialog(mContext,"温馨提示",msg,"我知道了");
        dialog.show();
    }

    /**
     * 打开gps权限设置
     */
    public void openSet(){
        try{
            // Opens the system location source settings; if starting it throws, a toast asks the
            // user to go there by hand.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mContext.startActivity(intent);
        }catch(Exception err){
            err.printStackTrace();
            Toast.makeText(mContext,"打开设置失败,请手动前往设置",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 停止定位
     */
    public void stop(){
        if (locationClient!=null){
            locationClient.stop();
        }
    }

    /**
     * 释放定位
     */
    public void destroy(){
        if (locationClient!=null){
            // After this the client is null, so stop() does nothing and start() returns after the
            // GPS check.
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
            locationClient = null;
        }
    }

    /**
     * 检测系统GPS是否可用
     * @return
     */
    private boolean checkGPS(){
        LocationManager lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 接受定位回调
     * @param bdLocation
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        Boolean isSuccess = false;
        // GPS, network and offline fixes count as success; server, network and criteria errors,
        // and any other type, count as failure.
        if (bdLocation.getLocType() == BDLocation.TypeGpsLocation){

            isSuccess = true;

        }else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation){

            isSuccess = true;
        }else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation){

            isSuccess = true;
        }else if (bdLocation.getLocType() == BDLocation.TypeServerError){
        }else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException){
        }else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException){
        }

        // Without a listener the result is dropped and stop() below is not reached.
        if (this.mListener == null){
            return;
        }

        if (isSuccess){
            // A likely mock fix still goes to the listener as a success. Only a warning dialog is
            // added, posted to the UI thread, which needs mContext to be an Activity.
            if (bdLocation.getMockGpsProbability() == BDLocation.MOCK_GPS_PROBABILITY_HIGH){
                if (mContext!=null){
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSafeDialog("检测到你的手机使用了虚拟定位软件，为防止信息被窃取，中国志愿移动端禁止使用虚拟定位软件");
                        }
                    });
                }
            }

            Log.i("百度定位成功",     "经度：" + bdLocation.getLatitude() + "  纬度：" + bdLocation.getLongitude() + "  时间:" + bdLocation.getTime() );
            this.mListener.locationSuccess(bdLocation);
        }else {
            this.mListener.locationFail();
        }

        // The client is stopped after each result delivered to a listener, so a new start() is
        // needed for the next fix.
        this.stop();
    }

    /**
     * One of the two methods is called per outcome: locationSuccess with the fix, or locationFail
     * for an error type or a GPS dialog button press.
     */
    public interface LocationListener{
        void locationSuccess(BDLocation location);
        void locationFail();
    }
}
