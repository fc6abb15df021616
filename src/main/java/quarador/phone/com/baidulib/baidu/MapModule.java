/*
 * Exposes a Weex module method that asks for location permission and returns one location fix to
 * JavaScript as a string map. Once permission is granted it starts a LocationHelper whose listener
 * fills the map. On denial or location failure the map is returned empty.
 */
package quarador.phone.com.baidulib.baidu;

import android.Manifest;

import com.baidu.location.BDLocation;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.OnQuaradorRequestPremessionResultListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class MapModule extends WXModule{

    /**
     * Runs on the UI thread, where the permission request and the helper's dialogs are created.
     */
    @JSMethod(uiThread = true)
    public void getLocationInfo(JSCallback jsCallback){
        // Shared by all callbacks; the failure paths invoke jsCallback with it still empty.
        final Map<String,String> locationInfo = new HashMap<>();

        // The instance context must be a QuaradorWeexActivity. Otherwise the cast throws, the
        // exception is only printed, and jsCallback is never invoked.
        try{
            ((QuaradorWeexActivity)mWXSDKInstance.getContext()).requestPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, "拒绝定位权限会影响您对app的使用", new OnQuaradorRequestPremessionResultListener() {
                @Override
                public void onAllowPremession() {
                    LocationHelper locationHelper = new LocationHelper(mWXSDKInstance.getContext(), new LocationHelper.LocationListener() {
                        @Override
                        public void locationSuccess(BDLocation location) {
                            // With a likely mock fix, lat and lon are left out and address carries
                            // an error text, yet the administrative fields below are still filled.
                            if (location.getMockGpsProbability() == BDLocation.MOCK_GPS_PROBABILITY_HIGH){
                                locationInfo.put("address","定位异常,请稍后重试");
                            }else{
                                locationInfo.put("lat",String.valueOf(location.getLatitude()));
                                locationInfo.put("lon",String.valueOf(location.getLongitude()));
                                locationInfo.put("address",location.getAddrStr());
                            }

                            locationInfo.put("province",location.getProvince());
                            locationInfo.put("city",location.getCity());
                            locationInfo.put("street",location.getStreet());
                            locationInfo.put("district",location.getDistrict());
                            locationInfo.put("adCode",location.getAdCode());
                            jsCallback.invoke(locationInfo);
                        }

                        @Override
                        public void locationFail() {
                            jsCallback.invoke(locationInfo);
                        }
                    });

                    // The helper is not kept. If the GPS provider is off, start() shows the GPS
                    // dialog instead of locating, and that path ends in locationFail.
                    locationHelper.start();
                }

                @Override
                public void onNoAllowPermession() {
                    jsCallback.invoke(locationInfo);
                }
            });
        }catch(Exception err){
            err.printStackTrace();
        }
    }

    /**
     * 判定 指定CharSequence 是否是 null / 空 / 空格
     * @param cs
     * @return
     */
    private boolean isEmpty(CharSequence cs) {
        // Blank means null, empty or made only of spaces, tabs, CR and LF; e.g. " \t" is blank,
        // while a string holding only a full-width space is not.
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
