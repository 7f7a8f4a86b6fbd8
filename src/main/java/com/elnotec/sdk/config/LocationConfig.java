package com.elnotec.sdk.config;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.external.ROXConsts;
import com.elnotec.system.classes.OptionsReader;
import com.elnotec.system.exceptions.MissingApplicationIdException;
import com.elnotec.system.logging.Logger;

import java.util.HashMap;
import java.util.UUID;

/**
 * The engine's configuration: application and device ids, the engine options and the location state.
 */
public class LocationConfig {
    /** Manifest meta-data holding the application id when the app does not pass one. */
    public static final String MANIFEST_APPLICATION_ID = "com.elnotec.APPLICATION_ID";

    private static final String KEY_APPLICATION_ID = "ELNOTEC_APPLICATION_ID";
    private static final String KEY_DEVICE_ID = "ELNOTEC_DEVICE_ID";
    private static final String KEY_LOCATION_ACTIVATED = "ELNOTEC_LOCATION_ACTIVATED";
    private static final String KEY_TARGETING_LIMITED = "ELNOTEC_TARGETING_LIMITED";
    private static final String KEY_MUTE_LOGGING = "ELNOTEC_MUTE_LOGGING";

    // Location switched on by the app
    public static boolean locationActivated = true;
    // Location permission granted
    public static boolean locationActive = true;
    public static String deviceId = "UNKNOWN";
    public static String applicationId;
    public static boolean targetingLimited = false;
    public static boolean localNotificationsEnabled = true;

    private static FragmentActivity notificationActivity;

    public static void setNotificationActivity(FragmentActivity activity) {
        notificationActivity = activity;
    }

    /** Applies engine options over the running configuration and keeps them for a restart by the OS. */
    public static void applyOptions(HashMap<String, Object> options) throws MissingApplicationIdException {
        loadIds();
        OptionsReader reader = new OptionsReader(options);
        locationActivated = !(Boolean) reader.get(ROXConsts.ENGINE_OPTIONS_START_LOCATION_DEACTIVATED, !locationActivated);
        targetingLimited = (Boolean) reader.get(ROXConsts.ENGINE_OPTIONS_START_LIMIT_AD_TARGETING, targetingLimited);
        Logger.muteLogging = (Boolean) reader.get(ROXConsts.ENGINE_OPTIONS_MUTE_LOGGING, Logger.muteLogging);
        applyChanges();
    }

    /** Loads the ids and the options kept by the last run. */
    public static void loadConfiguration() throws MissingApplicationIdException {
        loadIds();
        SharedPreferences prefs = ConfigStore.getInstance().prefs;
        locationActivated = prefs.getBoolean(KEY_LOCATION_ACTIVATED, true);
        targetingLimited = prefs.getBoolean(KEY_TARGETING_LIMITED, false);
        Logger.muteLogging = prefs.getBoolean(KEY_MUTE_LOGGING, false);
    }

    /** Keeps the running options. */
    public static void applyChanges() {
        ConfigStore.getInstance().prefs.edit()
                .putBoolean(KEY_LOCATION_ACTIVATED, locationActivated)
                .putBoolean(KEY_TARGETING_LIMITED, targetingLimited)
                .putBoolean(KEY_MUTE_LOGGING, Logger.muteLogging)
                .apply();
    }

    /** Back to the default options, forgetting those kept. */
    public static void resetConfiguration() {
        locationActivated = true;
        targetingLimited = false;
        Logger.muteLogging = false;
        notificationActivity = null;
        ConfigStore.getInstance().prefs.edit()
                .remove(KEY_LOCATION_ACTIVATED).remove(KEY_TARGETING_LIMITED).remove(KEY_MUTE_LOGGING)
                .apply();
    }

    public static boolean isReportingEnabled() {
        return locationActivated && locationActive;
    }

    public static String manifestApplicationId(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData.getString(MANIFEST_APPLICATION_ID) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static void loadIds() throws MissingApplicationIdException {
        Context context = ELNOTECService.appContext;
        SharedPreferences prefs = ConfigStore.getInstance().prefs;
        applicationId = prefs.getString(KEY_APPLICATION_ID, manifestApplicationId(context));
        if (applicationId == null) {
            throw new MissingApplicationIdException();
        }
        deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        locationActive = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
