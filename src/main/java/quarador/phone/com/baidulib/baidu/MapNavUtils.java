/*
 * Launches turn-by-turn navigation to a target in Baidu Map or Amap (Gaode), whichever is
 * installed. The constructor records once which of the two apps exist and builds a chooser dialog.
 * start() stores the target and then shows a toast, jumps straight into the single installed app,
 * or shows the dialog, whose onSelect callback picks the app. Both jump methods prefer coordinates
 * and fall back to the text destination.
 */
package quarador.phone.com.baidulib.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.baidulib.R;

public class MapNavUtils implements SelectMapDialog.OnSelectPhotoListener{

    private Activity mContext;  //调用地图导航的activity
    private double mLatitude;   //目标位置的纬度信息
    private double mLongitude;  //目标位置的经度信息
    private String mTerminal;   //目标位置的描述
    private SelectMapDialog mDialog;
    /**
     * Set once at construction; installing or removing a map app later is not noticed.
     */
    private boolean hasBaiduMap = false;
    private boolean hasGaodeMap = false;


    /**
     * 地图导航导航
     * @param context
     */
    public MapNavUtils(Activity context){
        this.mContext = context;
        init();
    }

    /**
     * 初始化
     */
    private void init(){
        hasBaiduMap = isAvilible(mContext, "com.baidu.BaiduMap");    //百度地图
        hasGaodeMap = isAvilible(mContext, "com.autonavi.minimap");  //高德地图

        initSelectMapDialog();
    }

    /**
     * start执行导航跳转
     * @param latitude 纬度。经纬度为0时使用终端位置字符串描述
     * @param longitude 经度。经纬度为0时使用终端位置字符串描述
     * @param terminal 终端位置字符串描述。包括省、市、区、街道等即可
     */
    public void start(double latitude,double longitude,String terminal){
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mTerminal = terminal;

        // One branch runs for each of the four install combinations; with both apps installed the
        // choice is deferred to the dialog.
        if (!hasBaiduMap && !hasGaodeMap){
            Toast.makeText(mContext,"您的手机未安装百度或高德地图，无法为您导航",Toast.LENGTH_LONG).show();
        }else if (hasBaiduMap == true && hasGaodeMap == false){
            navToBaiduMap();
        }else if (hasBaiduMap == false && hasGaodeMap == true){
            navToGaodeMap();
        }else if (hasBaiduMap == true && hasGaodeMap == true){
            if (mDialog != null){
                mDialog.show();
            }
        }
    }

    /**
     * 跳转到百度地图
     */
    private void navToBaiduMap(){
        try {
            Intent intent = new Intent();

            // A zero coordinate means "none". Both must be non-zero to navigate by coordinates, so
            // latitude=30.5, longitude=0 falls back to the text destination.
            if (mLongitude != 0 && mLatitude != 0){
                // Latitude goes first, e.g. 30.5 and 114.3 give location=30.5,114.3.
                String loc = mLatitude+","+mLongitude;
                intent.setData(android.net.Uri.parse("baidumap://map/navi?location="+loc));
            }else if (!isEmpty(mTerminal)){
                intent.setData(android.net.Uri.parse("baidumap://map/direction?destination="+Uri.encode(mTerminal)));
            }

            mContext.startActivity(intent); //启动调用

        } catch (Exception e) {
            Log.e("intent", e.getMessage());
        }
    }

    /**
     * 跳转高德地图
     */
    private void navToGaodeMap(){
        try {
            if (mLongitude != 0 && mLatitude != 0){
                // Coordinate navigation is pinned to the Amap package; the text route below goes
                // through a parsed URI without a package.
                Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("androidamap://navi?sourceApplication="+"汽车档案"+"&lat="+mLatitude+"&lon="+mLongitude+"&dev=0"));
                intent.setPackage("com.autonavi.minimap");
                mContext.startActivity(intent);
            }else if (!isEmpty(mTerminal)){
                Intent intent = android.content.Intent.getIntent("androidamap://route?sourceApplication=softname&dname=" + Uri.encode(mTerminal) + "&dev=0" + "&m=0&t=1");
                mContext.startActivity(intent); //启动调用
            }

        } catch (Exception e) {
            Log.e("intent", e.getMessage());
        }
    }

    /**
     * 初始化选择dialog
     */
    private void initSelectMapDialog() {
        mDialog = new SelectMapDialog(mContext, R.style.dialog_style);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnSelectPhotoListener(this);
    }

    /**
     * 检测手机所安装的地图导航软件
     * @param context
     * @param packageName 百度地图：com.baidu.BaiduMap  高德地图：com.autonavi.minimap
     * @return
     */
    public static boolean isAvilible(Context context, String packageName){
        // Lists every installed package and checks for an exact name match; a null list makes the
        // answer false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List pName = new ArrayList<String>();// 用于存储所有已安装程序的包名

        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                pName.add(pinfo.get(i).packageName);
            }
        }

        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    @Override
    public void onSelect(int select) {
        // SELECT_CANCEL matches no case, so Cancel only closes the dialog; every choice dismisses
        // it after the jump.
        switch (select){
            case SelectMapDialog.SELECT_BAIDU:navToBaiduMap();break;
            case SelectMapDialog.SELECT_GAODE:navToGaodeMap();break;
        }
        mDialog.dismiss();
    }

    /**
     * 判定 指定CharSequence 是否是 null / 空 / 空格
     * @param cs
     * @return
     */
    private boolean isEmpty(CharSequence cs) {
        // Only space, tab, CR and LF count as blank, so "  " is empty but a string of other
        // whitespace is not.
        if (cs == null || "".equals(cs)){
            return true;
        }else{
            for (int i = 0; i < cs.length(); i++) {
                char c = cs.charAt(i);
                if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                    return false;
                }
            }
        }

        return true;
    }
}
