/*
 * A process-wide store of app settings and signed-in user details. Each field is persisted through
 * SPUtils under a key equal to its field name. A getter returns the in-memory value and reads
 * storage only while that value is empty. It falls back to a Constants default for the request
 * URL, area, province, city and coordinate fields, and to null for the rest. A setter writes to
 * storage first, then to the field. init must supply a Context before any getter or setter runs,
 * since every storage call passes it.
 */
package com.quarador.util;

import android.content.Context;

/**
 * 公共的一些参数
 */

public class CommonPara {

    private CommonPara() {
    }

    /**
     * The instance is built when SingletonHolder is first loaded on the first call, and JVM class
     * initialisation makes that happen once, even across threads.
     */
    public static CommonPara getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static CommonPara instance = new CommonPara();
    }

    //context
    private Context context;

    //初始化
    public void init(Context context) {
        // Stored as given for the life of the process. Calling init again replaces the Context
        // used by later reads and writes.
        this.context = context;
    }

    /**
     * 1.服务地址
     */
    private String requestUrl;

    public String getRequestUrl() {
        // An empty value counts as missing, so a cached "" or null triggers a storage read on
        // every call until a non-empty value turns up. Example: with nothing stored, the first
        // call returns Constants.DEFAULT_REQUEST_URL and caches it.
        if (StringUtils.isEmpty(requestUrl)) {
            requestUrl = SPUtils.getSharedStringData(context, "requestUrl", Constants.DEFAULT_REQUEST_URL);
        }
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        // Storage is written before memory, so a later process start reads back the same value
        // this instance now returns.
        SPUtils.setSharedStringData(context,"requestUrl",requestUrl);
        this.requestUrl = requestUrl;
    }

    /**
     * 2.昵称
     */
    private String nickname;

    public String getNickname() {
        if (StringUtils.isEmpty(nickname)) {
            // There is no default here: with nothing stored the getter returns null and reads
            // storage again on the next call.
            nickname = SPUtils.getSharedStringData(context, "nickname", null);
        }
        return nickname;
    }

    public void setNickname(String nickname) {
        // Setting null, as loginOut does, empties the cache, so the next getter goes back to
        // storage.
        SPUtils.setSharedStringData(context,"nickname",nickname);
        this.nickname = nickname;
    }


    /**
     * 3.姓名
     */
    private String name;

    public String getName() {
        if (StringUtils.isEmpty(name)) {
            name = SPUtils.getSharedStringData(context, "name", null);
        }
        return name;
    }

    public void setName(String name) {
        SPUtils.setSharedStringData(context,"name",name);
        this.name = name;
    }

    /**
     * 4.userid
     */
    private String userid;

    public String getUserid() {
        // Each field is cached after the first non-empty read, so a value that other code later
        // writes to storage under the same key is not seen here until the field is emptied.
        if (StringUtils.isEmpty(userid)) {
            userid = SPUtils.getSharedStringData(context, "userid", null);
        }
        return userid;
    }

    public void setUserid(String userid) {
        SPUtils.setSharedStringData(context,"userid",userid);
        this.userid = userid;
    }

    /**
     * 5.authstatus
     */
    private String authstatus;

    public String getAuthstatus() {
        if (StringUtils.isEmpty(authstatus)) {
            authstatus = SPUtils.getSharedStringData(context, "authstatus", null);
        }
        return authstatus;
    }

    public void setAuthstatus(String authstatus) {
        SPUtils.setSharedStringData(context,"authstatus",authstatus);
        this.authstatus = authstatus;
    }

    /**
     * 6.areaid
     */
    private String areaid;

    public String getAreaid() {
        if (StringUtils.isEmpty(areaid)) {
            // Falls back to Constants.DEFAULT_AREAID, one of six fields with a built-in default.
            areaid = SPUtils.getSharedStringData(context, "areaid", Constants.DEFAULT_AREAID);
        }
        return areaid;
    }

    public void setAreaid(String areaid) {
        SPUtils.setSharedStringData(context,"areaid",areaid);
        this.areaid = areaid;
    }

    /**
     * 7.userflag
     */
    private String userflag;

    public String getUserflag() {
        if (StringUtils.isEmpty(userflag)) {
            userflag = SPUtils.getSharedStringData(context, "userflag", null);
        }
        return userflag;
    }

    public void setUserflag(String userflag) {
        SPUtils.setSharedStringData(context,"userflag",userflag);
        this.userflag = userflag;
    }

    /**
     * 8.cardno
     */
    private String cardno;

    public String getCardno() {
        if (StringUtils.isEmpty(cardno)) {
            cardno = SPUtils.getSharedStringData(context, "cardno", null);
        }
        return cardno;
    }

    public void setCardno(String cardno) {
        SPUtils.setSharedStringData(context,"cardno",cardno);
        this.cardno = cardno;
    }

    /**
     * 9.usertype
     */
    private String usertype;

    public String getUsertype() {
        if (StringUtils.isEmpty(usertype)) {
            usertype = SPUtils.getSharedStringData(context, "usertype", null);
        }
        return usertype;
    }

    public void setUsertype(String usertype) {
        SPUtils.setSharedStringData(context,"usertype",usertype);
        this.usertype = usertype;
    }

    /**
     * 10.photo
     */
    private String photo;

    public String getPhoto() {
        if (StringUtils.isEmpty(photo)) {
            photo = SPUtils.getSharedStringData(context, "photo", null);
        }
        return photo;
    }

    public void setPhoto(String photo) {
        SPUtils.setSharedStringData(context,"photo",photo);
        this.photo = photo;
    }

    /**
     * 11.mobile
     */
    private String mobile;

    public String getMobile() {
        if (StringUtils.isEmpty(mobile)) {
            mobile = SPUtils.getSharedStringData(context, "mobile", null);
        }
        return mobile;
    }

    public void setMobile(String mobile) {
        SPUtils.setSharedStringData(context,"mobile",mobile);
        this.mobile = mobile;
    }

    /**
     * 12.provinceName
     */
    private String provinceName;

    public String getProvinceName() {
        if (StringUtils.isEmpty(provinceName)) {
            // Falls back to Constants.DEFAULT_PROVINCE, while lastProvince below has no default.
            provinceName = SPUtils.getSharedStringData(context, "provinceName", Constants.DEFAULT_PROVINCE);
        }
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        SPUtils.setSharedStringData(context,"provinceName",provinceName);
        this.provinceName = provinceName;
    }

    /**
     * 13.log
     */
    private String log;

    public String getLog() {
        if (StringUtils.isEmpty(log)) {
            // Stored under the key "log", with Constants.DEFAULT_LON as its fallback; it is paired
            // with getLat, which falls back to DEFAULT_LAT.
            log = SPUtils.getSharedStringData(context, "log", Constants.DEFAULT_LON);
        }
        return log;
    }

    public void setLog(String log) {
        SPUtils.setSharedStringData(context,"log",log);
        this.log = log;
    }

    /**
     * 14.lat
     */
    private String lat;

    public String getLat() {
        if (StringUtils.isEmpty(lat)) {
            lat = SPUtils.getSharedStringData(context, "lat", Constants.DEFAULT_LAT);
        }
        return lat;
    }

    public void setLat(String lat) {
        SPUtils.setSharedStringData(context,"lat",lat);
        this.lat = lat;
    }

    /**
     * 15.lastProvince
     */
    private String lastProvince;

    public String getLastProvince() {
        if (StringUtils.isEmpty(lastProvince)) {
            // Unlike provinceName and cityName, lastProvince and lastCity have no default, so they
            // return null until first set.
            lastProvince = SPUtils.getSharedStringData(context, "lastProvince", null);
        }
        return lastProvince;
    }

    public void setLastProvince(String lastProvince) {
        SPUtils.setSharedStringData(context,"lastProvince",lastProvince);
        this.lastProvince = lastProvince;
    }

    /**
     * 16.cityName
     */
    private String cityName;

    public String getCityName() {
        if (StringUtils.isEmpty(cityName)) {
            cityName = SPUtils.getSharedStringData(context, "cityName", Constants.DEFAULT_CITY_NAME);
        }
        return cityName;
    }

    public void setCityName(String cityName) {
        SPUtils.setSharedStringData(context,"cityName",cityName);
        this.cityName = cityName;
    }

    /**
     * 17.lastCity
     */
    private String lastCity;

    public String getLastCity() {
        if (StringUtils.isEmpty(lastCity)) {
            lastCity = SPUtils.getSharedStringData(context, "lastCity", null);
        }
        return lastCity;
    }

    public void setLastCity(String lastCity) {
        SPUtils.setSharedStringData(context,"lastCity",lastCity);
        this.lastCity = lastCity;
    }

    /**
     * 退出登录
     */
    public void loginOut(){
        // Clears the nine user fields through their setters, so both storage and cache are
        // emptied. The request URL, area, province, city, coordinates, lastProvince and lastCity
        // are kept across logout.
        setAuthstatus(null);
        setNickname(null);
        setName(null);
        setUserid(null);
        setUserflag(null);
        setCardno(null);
        setUsertype(null);
        setPhoto(null);
        setMobile(null);
    }

}
