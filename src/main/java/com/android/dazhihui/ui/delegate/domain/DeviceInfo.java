/*
 * Mutable record of device and network identifiers in public strings. The constructor and reset()
 * set them to empty strings rather than null, so a field is null only if something assigns null to
 * it.
 */
package com.android.dazhihui.ui.delegate.domain;

public class DeviceInfo {
    public String mac;
    public String imei;
    public String ip_v4;
    public String ip_v6;
    public String iccid;
    public String tel;
    public String brand;
    public String model;
    public String imsi;
    public String deviceid;
    public String android_id;

    public DeviceInfo(){
        reset();
    }

    public void reset(){
        mac = "";
        imei = "";
        ip_v4 = "";
        ip_v6 = "";
        imsi = "";
        brand = "";
        model = "";
        iccid = "";
        tel = "";
        deviceid = "";
        android_id = "";
    }
}
