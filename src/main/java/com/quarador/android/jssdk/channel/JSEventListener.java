package com.quarador.android.jssdk.channel;

/**
 * 事件调用接口
 */
public interface JSEventListener<T extends JSEventChannel<T>> {

    /**
     * 获取事件名集合
     *
     * @return 事件名数组
     */
    String[] getEvents();

    /**
     * 触发回调
     *
     * @param params    参数
     * @param eventName 被回调的事件
     * @param channel   事件通道
     */
    void invoke(String params, String eventName, T channel);
}
