package com.elnotec.sdk.config;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's description sent with its registration.
 */
public class DeviceInfo {
    public static String systemVersion;
    public static String model;
    public static String product;
    public static String systemName;
    public static String carrier;
    public static String wifiMac;

    public static JSONObject asJson() {
        Map<String, Object> info = new HashMap<>();
        info.put("system_version", systemVersion);
        info.put("model", model);
        info.put("product", product);
        info.put("system_name", systemName);
        info.put("carrier", carrier);
        info.put("wifi_mac", wifiMac);
        return new JSONObject(info);
    }
}
