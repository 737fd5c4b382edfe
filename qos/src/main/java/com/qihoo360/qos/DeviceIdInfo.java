/*
 * Plain holder for the identifiers and flags a client collects; fields are written directly by
 * ClientConnection and read through the getters, with null or false meaning not fetched or not
 * available.
 */
package com.qihoo360.qos;

/**
 * 设备ID信息.
 *
 */
@SuppressWarnings("unused")
public class DeviceIdInfo {
    public String udid;
    public String oaid;
    public String vaid;
    public String aaid;
    public boolean serviceReady;
    public boolean supported;

    public String getUDID() {
        return udid;
    }

    public String getOAID() {
        return oaid;
    }

    public String getVAID() {
        return vaid;
    }

    public String getAAID() {
        return aaid;
    }

    /**
     * 当前设备是否可使用SDK提供的接口.
     */
    public boolean isServiceReady() {
        return serviceReady;
    }

    /**
     * 当前设备是否实际支持.
     */
    public boolean isSupported() {
        return supported;
    }
}
