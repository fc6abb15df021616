package com.quarador.mobile.loaddata.newloaddata;

public interface ProgressListener {

    /**
     * 通过回调接口的方式，返回已上传的字节数
     *
     * @param num 已上传的字节数
     */
    void transferred(long num);
}
