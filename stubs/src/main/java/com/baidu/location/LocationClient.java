/*
 * Stand-in for the Baidu location SDK's LocationClient: not served (a device service). start()
 * posts to the main looper one BDLocation built from Android's LocationManager: the last known
 * fix of the GPS provider (when the option opens GPS), else of the network provider; locType 61
 * (GPS) or 161 (network), or 62 (TypeCriteriaException) when there is no fix. A scanSpan of
 * 1000 ms or more repeats the report until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context mContext;
    private final LocationClientOption mOption;
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<BDAbstractLocationListener>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            if (mStarted && mOption.scanSpan >= 1000) {
                mMainHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context, LocationClientOption option) {
        mContext = context;
        mOption = option != null ? option : new LocationClientOption();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mMainHandler.post(mReport);
    }

    public void stop() {
        mStarted = false;
        mMainHandler.removeCallbacks(mReport);
    }

    /**
     * Unlike the Baidu SDK, which works out fresh positions through its own service, this reads
     * only Android's cached last known fixes. It also passes their coordinates on unchanged,
     * without the SDK's conversion to its coordinate types.
     */
    private BDLocation locate() {
        BDLocation result = new BDLocation();
        Location fix = null;
        boolean fromGps = false;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            try {
                if (mOption.openGps) {
                    fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    fromGps = fix != null;
                }
                if (fix == null) {
                    fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (SecurityException e) {
                fix = null;
            }
        }
        long when = fix != null && fix.getTime() > 0 ? fix.getTime() : System.currentTimeMillis();
        result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(when));
        if (fix == null) {
            result.locType = BDLocation.TypeCriteriaException;
            return result;
        }
        result.locType = fromGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        result.mockGpsProbability = fix.isFromMockProvider() ? BDLocation.MOCK_GPS_PROBABILITY_HIGH : 0;
        if (mOption.isNeedAddress) {
            fillAddress(result);
        }
        return result;
    }

    /**
     * adCode is never set, so it stays empty here; the Baidu SDK fills it along with the other
     * address fields when an address is requested.
     */
    private void fillAddress(BDLocation result) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> list = new Geocoder(mContext, Locale.CHINA).getFromLocation(result.latitude, result.longitude, 1);
            if (list == null || list.isEmpty()) {
                return;
            }
            Address a = list.get(0);
            result.province = orEmpty(a.getAdminArea());
            result.city = orEmpty(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
            result.district = orEmpty(a.getSubLocality());
            result.street = orEmpty(a.getThoroughfare());
            result.addrStr = a.getMaxAddressLineIndex() >= 0 ? orEmpty(a.getAddressLine(0))
                    : result.province + result.city + result.district + result.street;
        } catch (Exception e) {
            // no address: the fields stay empty
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
