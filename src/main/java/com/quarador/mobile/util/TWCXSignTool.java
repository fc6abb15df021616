/*
 * Abstract base declaring three operations for subclasses: changSignMessage maps a smart-card ID
 * to a string, getCsr returns a string from CSR info, two folders and a user name, and
 * verifySignature returns an EntityBean.
 */
package com.quarador.mobile.util;

import com.quarador.LEAP.Base.Objects.EntityBean;

/**
 * 核心证书使用类
 */

public abstract class TWCXSignTool {

    public abstract String changSignMessage(String SmartCardID);

    /**
     * 从Secure Import 文件提取证书公钥等信息
     */
    public abstract String getCsr(
                                String CSRInfo,
                                String InputJsonFolder,
                                String OutputPathFolder,
                                String CSPUserName);

    public abstract EntityBean verifySignature(String signedData,
                                               String Original);



}
