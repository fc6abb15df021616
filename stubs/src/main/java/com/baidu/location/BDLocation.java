/*
 * Stand-in for the Baidu location SDK's BDLocation: not served; one location report made by
 * LocationClient from Android's LocationManager (and Geocoder for the address fields).
 */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;
    public static final int MOCK_GPS_PROBABILITY_HIGH = 3;

    int locType = TypeCriteriaException;
    double latitude;
    double longitude;
    String time = "";
    String addrStr = "";
    String province = "";
    String city = "";
    String district = "";
    String street = "";
    String adCode = "";
    int mockGpsProbability;

    BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAdCode() {
        return adCode;
    }

    /** MOCK_GPS_PROBABILITY_HIGH when Android marks the fix as mock, else 0. */
    public int getMockGpsProbability() {
        return mockGpsProbability;
    }
}
