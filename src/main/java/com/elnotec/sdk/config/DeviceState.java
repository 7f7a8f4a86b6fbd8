package com.elnotec.sdk.config;

import android.app.ActivityManager;

import com.elnotec.system.ble.BleHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's and the application's current state, sent with the registration.
 */
public class DeviceState {

    public static JSONObject getDeviceState() {
        Map<String, Object> state = new HashMap<>();
        state.put("bluetooth_enabled", BleHelper.isBleEnabled());
        state.put("location_authorized", LocationConfig.locationActive);
        return new JSONObject(state);
    }

    public static String getApplicationState() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        return process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? "foreground" : "background";
    }
}
