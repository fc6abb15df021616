package com.quarador.util;

/**
 * 一些常用的静态常量
 */

public class Constants {

    //默认请求地址
    public final static String DEFAULT_REQUEST_URL = "https://service.example/restservices/lcipzjapprest/";

    //默认省份
    public final static String DEFAULT_PROVINCE = "浙江";
    //默认城市
    public final static String DEFAULT_CITY_NAME = "杭州市";
    //默认areaid
    public final static String DEFAULT_AREAID = "330100000000000000";

    //默认经度
    public final static String DEFAULT_LON = "120.16174457820000000000";
    //默认纬度
    public final static String DEFAULT_LAT = "30.27991867590000000000";

}
