package com.elnotec.sdk;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.elnotec.sdk.actions.ActionManager;
import com.elnotec.sdk.api.AliasRegistry;
import com.elnotec.sdk.api.ApiClient;
import com.elnotec.sdk.api.OpportunisticLocationHandler;
import com.elnotec.sdk.api.OpportunisticLocationReceiver;
import com.elnotec.sdk.api.RegistrationCallback;
import com.elnotec.sdk.api.RemoveAliasCallback;
import com.elnotec.sdk.api.SetAliasCallback;
import com.elnotec.sdk.beacons.BeaconCache;
import com.elnotec.sdk.beacons.BeaconReceiverManager;
import com.elnotec.sdk.config.ConfigStore;
import com.elnotec.sdk.config.DeviceInfo;
import com.elnotec.sdk.config.DeviceState;
import com.elnotec.sdk.config.LocationConfig;
import com.elnotec.sdk.events.EventHub;
import com.elnotec.sdk.events.PendingRequest;
import com.elnotec.sdk.location.LocationManager;
import com.elnotec.sdk.push.GcmRegistrar;
import com.elnotec.sdk.push.GcmRegistrationTask;
import com.elnotec.sdk.push.PushEventRecorder;
import com.elnotec.sdk.push.PushReceiverSetup;
import com.elnotec.sdk.regions.RegionEventListener;
import com.elnotec.sdk.regions.RegionManager;
import com.elnotec.sdk.regions.receivers.RegionReceivers;
import com.elnotec.sdk.regions.state.RegionStateCache;
import com.elnotec.sdk.regions.store.RegionStore;
import com.elnotec.system.ble.BleHelper;
import com.elnotec.system.classes.ELNOTECStatusCallback;
import com.elnotec.system.exceptions.MissingApplicationIdException;
import com.elnotec.system.logging.Logger;
import com.elnotec.system.support.SystemHelper;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ELNOTECService extends Service {
    private final IBinder binder = new ServiceBinder();


    public static boolean restartedByOs = false;
    @Nullable
    public static ELNOTECService instance = null;

    @Nullable
    public static Context appContext;

    public static void setNotificationActivity(FragmentActivity activity) {
        LocationConfig.setNotificationActivity(activity);
    }

    @Nullable
    public static ELNOTECService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ELNOTECService.appContext = getApplicationContext();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        Logger.info("ELNOTEC Service Started");

        try {
            if (intent != null && !intent.getBooleanExtra("BOOT", false)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

                String appId = intent.getStringExtra("application_id_extra");
                if (appId != null) {
                    Logger.info("ELNOTEC will use dynamically set app ID");
                    prefs.edit().putString("ELNOTEC_APPLICATION_ID", appId).commit();
                } else {
                    Logger.info("ELNOTEC will use app ID provided in manifest");
                    prefs.edit().remove("ELNOTEC_APPLICATION_ID").commit();
                }

                ELNOTECService.restartedByOs = false;
                ELNOTECService.instance = this;

                Serializable optionsExtra = intent.getSerializableExtra("options_extra");
                @SuppressWarnings("unchecked")
                HashMap<String, Object> options = (HashMap<String, Object>) optionsExtra;
                int notificationDrawable = intent.getIntExtra("notification_drawable", -1);

                LocationConfig.applyOptions(options);

            } else {
                ELNOTECService.restartedByOs = true;
                ELNOTECService.instance = this;

                Logger.info("Service has been restarted by OS");
                Logger.debug("Loading last engine configuration since no intent was passed");

                LocationConfig.loadConfiguration();
                LocationConfig.applyChanges();
            }

            int timeDelay = "UNKNOWN".equals(LocationConfig.deviceId) ? 1000 : 0;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstRunActions();
                    ELNOTECEngineActions();
                }
            }, timeDelay);

        } catch (MissingApplicationIdException mai) {
            Logger.info("Missing application id. Please view documentation about adding application id and retry.");
        }
        return START_STICKY;
    }

    public static void updateEngineOptions(HashMap<String, Object> options) throws MissingApplicationIdException {
        LocationConfig.applyOptions(options);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        Logger.warn("ELNOTEC Service has been destroyed");
        RegionManager.getInstance().stopMonitoring();
        if (this.scanListener != null) {
            this.scanListener = null;
        }
    }

    /**
     * Stops location updates and marks location as deactivated
     */
    public static void deactivateLocation() {
        Logger.info("Location deactivate called");
        LocationConfig.locationActivated = false;
        LocationManager.getInstance().stopUpdatingLocation();
    }

    /**
     * Adds a visit metadata key and value pair
     *
     * @param key   the metadata key
     * @param value the metadata value
     */
    public static void addVisitMetadata(String key, Object value) {
        EventHub.getInstance().addMetadata(key, value);
    }

    /**
     * Adds visit metadata through map
     *
     * @param metadata the metadata entries to add
     */
    public static void addVisitMetadataMap(@NonNull HashMap<String, Object> metadata) {
        for (String key : metadata.keySet()) {
            Object value = metadata.get(key);
            EventHub.getInstance().addMetadata(key, value);
        }
    }

    /**
     * Adds a metadata key and value pair to be included in registrations
     *
     * @param key   the metadata key
     * @param value the metadata value
     */
    public static void addRegistrationMetadata(String key, Object value) {
        AliasRegistry.getInstance().registrationMetadata.add(new PendingRequest(key, value));
    }

    /**
     * Sends the alias for the application to the server
     *
     * @param alias The desired alias.
     */
    public static void setAlias(String alias, @NonNull ELNOTECStatusCallback callback) {
        Logger.info("Call to set alias made with: " + alias);
        AliasRegistry aliasRegistry = AliasRegistry.getInstance();

        JSONObject json = new JSONObject();
        try {
            json.putOpt("alias", alias);
        } catch (JSONException e) {
            Logger.error("Couldn't create set alias parameters, json exception", e);
        }

        try {
            ApiClient api = ApiClient.getInstance();
            SetAliasCallback responseHandler = new SetAliasCallback(aliasRegistry, alias, callback);
            StringEntity jsonEntity = new StringEntity(json.toString());
            jsonEntity.setContentType("application/json");

            String url = ApiClient.resolvePath("<api_root>/devices/<device_id>/alias/<application_id>");
            Logger.debug("Alias path: " + url);
            Logger.debug("Alias POST json: " + json.toString());

            api.httpClient.post(appContext, url, jsonEntity, "application/json", responseHandler);
        } catch (UnsupportedEncodingException ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Removes active alias
     */
    public static void removeAlias(@NonNull final ELNOTECStatusCallback callback) {
        Logger.info("Call to remove alias");
        final AliasRegistry aliasRegistry = AliasRegistry.getInstance();
        try {
            ApiClient api = ApiClient.getInstance();
            RemoveAliasCallback responseHandler = new RemoveAliasCallback(aliasRegistry, callback);

            final String deleteAliasUrl = ApiClient.resolvePath("<api_root>/devices/<device_id>/alias/<application_id>");

            Logger.debug("Removing alias");

            api.httpClient.delete(appContext, deleteAliasUrl, responseHandler);
        } catch (UnsupportedEncodingException ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Get currently active alias for the application
     */
    @Nullable
    public static String getAlias() {
        return AliasRegistry.getInstance().getAlias();
    }

    /**
     * Handles GCM messages
     *
     * @param intent the received GCM intent
     */
    public static void handleGcmMessage(@NonNull Intent intent) {
        PushReceiverSetup.setup();

        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ELNOTECService.appContext);

        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Logger.warn("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Logger.debug("Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Logger.debug("Received gcm message: " + extras.toString());

                String remoteNotification = extras.getString("com.elnotec.remote");
                if (null != remoteNotification) {
                    try {
                        JSONObject remoteJson = new JSONObject(remoteNotification);
                        String message = remoteJson.optString("message");

                        if (!message.equals("")) {
                            NotificationCompat.Builder notificationBuilder =
                                    new NotificationCompat.Builder(appContext).setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle(message)
                                            .setContentText(message).setAutoCancel(true);

                            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);

                            final int REMOTE_NOTIFICATION_ID = 25828181;
                            notificationManager.notify(REMOTE_NOTIFICATION_ID, notificationBuilder.build());
                        }

                        String opportunityId = remoteJson.optString("o");
                        if (!opportunityId.equals("")) {
                            int opportunityIdValue = Integer.parseInt(opportunityId);
                            PushEventRecorder.record(opportunityIdValue);
                        }
                    } catch (JSONException e) {
                        Logger.error("Couldn't parse remote notif, json exception", e);
                    }
                }
            }
        }
    }

    /**
     * Collects device information, registers for GCM when Play Services are available
     * and sets up opportunistic location updates. Called from onStartCommand.
     */
    private void firstRunActions() {
        Logger.debug("Calling first run actions");

        DeviceInfo.systemVersion = Build.VERSION.RELEASE;
        DeviceInfo.model = Build.MODEL;
        DeviceInfo.product = Build.PRODUCT;
        DeviceInfo.systemName = "Android OS";
        DeviceInfo.carrier = ((TelephonyManager) ELNOTECService.appContext.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        DeviceInfo.wifiMac = ((WifiManager) ELNOTECService.appContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();

        Logger.debug("Device: " + DeviceInfo.product);
        Logger.debug("Model: " + DeviceInfo.model);
        Logger.debug("Carrier: " + DeviceInfo.carrier);
        Logger.debug("Wifi mac address: " + DeviceInfo.wifiMac);
        Logger.debug("System name: " + DeviceInfo.systemName);
        Logger.debug("System version: " + DeviceInfo.systemVersion);
        Logger.debug("Device info dictionary: " + DeviceInfo.asJson().toString());

        if (GcmRegistrar.checkPlayServices(this)) {
            registerGCM();
        }

        OpportunisticLocationHandler opportunisticLocationHandler = OpportunisticLocationHandler.getInstance();
        OpportunisticLocationReceiver opportunisticLocationReceiver = new OpportunisticLocationReceiver(opportunisticLocationHandler);
        LocationManager.getInstance().addOpportunisticLocationReceiver(opportunisticLocationReceiver);
    }

    /**
     * Executes engine's bootstrapping actions, like device registration and the instantiation of the location manager
     */
    private void ELNOTECEngineActions() {
        Logger.debug("Calling ELNOTEC Engine Actions");

        final int waitForGcmDelayMs = 2000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AliasRegistry aliasRegistry = AliasRegistry.getInstance();

                // Format registration params
                JSONObject params = new JSONObject();
                try {
                    params.putOpt("device_type", "Android");
                    params.putOpt("application_id", LocationConfig.applicationId);
                    params.putOpt("device_id", LocationConfig.deviceId);
                    params.putOpt("device_info", DeviceInfo.asJson());
                    params.putOpt("device_state", DeviceState.getDeviceState());
                    params.putOpt("application_state", DeviceState.getApplicationState());
                    params.putOpt("sdk_build", 45);
                    params.putOpt("sdk_version", "2.0.45");
                    params.putOpt("sdk_location_activated", LocationConfig.locationActivated);
                    params.putOpt("sdk_targeting_limited", LocationConfig.targetingLimited);
                    params.putOpt("sdk_local_notifications_enabled", LocationConfig.localNotificationsEnabled);
                    params.putOpt("metadata", aliasRegistry.getMetadata());


                    try {
                        String registrationId = GcmRegistrar.getRegistrationId(appContext);
                        if (!TextUtils.isEmpty(registrationId)) {
                            params.put("device_token", registrationId);
                        }
                    } catch (Exception ex) {
                        Logger.info("Registration: Cannot get GCM registration id!");
                    }

                    // Post registration info
                    ApiClient api = ApiClient.getInstance();
                    RegistrationCallback responseHandler = new RegistrationCallback(aliasRegistry);

                    StringEntity jsonEntity = new StringEntity(params.toString());
                    jsonEntity.setContentType("application/json");

                    String path = ApiClient.resolvePath("<api_root>/devices/<device_id>/register");
                    Logger.debug("Registration path: " + path);
                    Logger.debug("Registration POST json: " + params.toString());

                    api.httpClient.post(appContext, path, jsonEntity, "application/json", responseHandler);

                } catch (JSONException e) {
                    Logger.error("Couldn't create registration params, json exception", e);
                } catch (UnsupportedEncodingException ee) {
                    Logger.error("Couldn't create registration params, unsupported encoding", ee);
                }
            }
        }, waitForGcmDelayMs);

        LocationManager.getInstance().initLocation(LocationConfig.locationActivated);
    }

    /**
     * Initialize Google Cloud Messaging kit
     */
    private void registerGCM() {
        // GCM token registration
        try {
            Context context = ELNOTECService.appContext;
            String token = null;

            try {
                token = GcmRegistrar.getRegistrationId(ELNOTECService.appContext);

                if (TextUtils.isEmpty(token)) {
                    new GcmRegistrationTask(context).execute();
                }
            } catch (Exception ex) {
                Logger.info("GcmRegistration: Cannot get GCM registration id!");
            }

            Logger.debug("GCM token: " + token);
        } catch (Exception e) {
            Logger.info("Cannot register GCM!");
        }
    }

    /**
     * Tears down all the ELNOTEC functionalities that are running
     */
    public static void fullStop() {
        if (appContext == null) {
            return;
        }
        LocationManager.getInstance().reset();
        OpportunisticLocationHandler.getInstance();
        OpportunisticLocationHandler.instance = null;
        AliasRegistry.getInstance().reset();
        BeaconCache.getInstance().reset();
        EventHub.getInstance().reset();
        RegionStateCache.getInstance().reset();
        RegionStore.getInstance().reset();

        RegionManager regionManager = RegionManager.getInstance();
        regionManager.eventListener = new RegionEventListener(regionManager);
        regionManager.regionsById = new HashMap<>();
        regionManager.regionStates = new HashMap<>();
        regionManager.monitoredRegions = new ArrayList<>();
        regionManager.pendingRegions = new ArrayList<>();
        RegionManager.instance = null;

        ConfigStore.getInstance();
        ConfigStore.instance = null;

        try {
            LocationConfig.loadConfiguration();
            LocationConfig.resetConfiguration();
        } catch (MissingApplicationIdException e) {
            Logger.debug("resetting Config throws missing application");
        }

        if (ELNOTECService.appContext != null && BleHelper.isBleSupported(ELNOTECService.appContext)) {
            BleHelper.getInstance().stopScanning();
        }

        SystemHelper.clearSystemState();
        SystemHelper.releaseSystemResources();

        BeaconReceiverManager beaconReceiverManager = BeaconReceiverManager.getInstance();
        appContext.unregisterReceiver(beaconReceiverManager.receiver);
        BeaconReceiverManager.instance = null;

        RegionReceivers regionReceivers = ActionManager.getInstance().regionReceivers;
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(regionReceivers.enterReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(regionReceivers.exitReceiver);
        regionReceivers.monitoredRegions.clear();
        regionReceivers.enteredRegions.clear();
        regionReceivers.pendingEntries.clear();
        regionReceivers.pendingExits.clear();
        ActionManager.instance = null;
    }

    // BLE

    public BeaconScanDispatcher scanListener;

    final void setScanListener(@Nullable final BeaconScanDispatcher listener) {
        this.scanListener = listener;

        if (BleHelper.isBleEnabled()) {
            BleHelper.getInstance().setScanListener(listener);
        }
    }


    /**
     * A binder class to interface with the service
     */
    public final class ServiceBinder extends Binder {
        ELNOTECService getService() {
            return ELNOTECService.this;
        }
    }
}
