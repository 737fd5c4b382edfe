package com.qihoo360.qos;

/**
 * 设备ID回调接口定义.
 *
 */
public interface DeviceIdCallback {
    /**
     * 当调用{@link QosSdk#getDeviceIdsAsync(Context, EnumSet, DeviceIdCallback)}异步获取到值后会触发执行回调方法
     *
     * @param value 设备ID的相关值
     */
    void onValue(DeviceIdInfo value);
}
