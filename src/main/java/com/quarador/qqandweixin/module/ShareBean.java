package com.quarador.qqandweixin.module;

/**
 * 分享模块的bean
 */
public class ShareBean {
    /**
     * 需要分享的url后的值
     */
    public String shareUrl;

    /**
     * 需要分享的APP名称
     */
    public String appName;

    /**
     * 需要分享的APP描述
     */
    public String shareDesc;

    /**
     * 需要分享的APP标题
     */
    public String shareTitle;

    /**
     * 需要分享的APPlogo的图片url值
     */
    public String shareLogo;

    /**
     * qq的APPID
     */
    public String qqAppId;

    /**
     * 微信的APPID
     */
    public String wxAppId;

}
