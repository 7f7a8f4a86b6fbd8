package com.elnotec.sdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.elnotec.sdk.actions.SignalDescriptor;
import com.elnotec.sdk.config.LocationConfig;
import com.elnotec.sdk.events.EventHub;
import com.elnotec.sdk.external.ROXConsts;
import com.elnotec.sdk.location.LocationManager;
import com.elnotec.sdk.messages.ROXEventInfo;
import com.elnotec.sdk.messages.ELNOTECAction;
import com.elnotec.sdk.messages.ELNOTECSignal;
import com.elnotec.system.ble.BleHelper;
import com.elnotec.system.classes.OptionsReader;
import com.elnotec.system.classes.ELNOTECStatusCallback;
import com.elnotec.system.exceptions.GooglePlayServicesMissingException;
import com.elnotec.system.exceptions.IncorrectContextException;
import com.elnotec.system.exceptions.MissingApplicationIdException;
import com.elnotec.system.exceptions.ELNOTECEngineNotRunningException;
import com.elnotec.system.logging.Logger;

import java.util.HashMap;

/**
 * Static entry point to interact with ELNOTEC functionalities.
 */
public class ELNOTECEngine {
    private static GoogleApiAvailability playServices = GoogleApiAvailability.getInstance();

    @Nullable
    private static ELNOTECService service;
    private static Context context;
    private static BeaconScanDispatcher beaconScanListener;
    private static ELNOTECEngineListener engineListener;
    @Nullable
    private static FragmentActivity notificationActivity;

    @NonNull
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, @NonNull IBinder binder) {
            if (binder instanceof ELNOTECService.ServiceBinder) {
                service = ((ELNOTECService.ServiceBinder) binder).getService();
                ELNOTECService.instance = service;

                if (service != null) {
                    service.setScanListener(beaconScanListener);
                }

                Logger.info("ELNOTEC Service Connected");
                Logger.info("ELNOTEC Service Connection, calling ELNOTECEngineListener.onELNOTECEngineStarted()");

                if (engineListener != null) {
                    engineListener.onELNOTECEngineStarted();
                }
                if (notificationActivity != null) {
                    ELNOTECService.setNotificationActivity(notificationActivity);
                    notificationActivity = null;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (service != null) {
                service.setScanListener(null);
            }
            service = null;

            Logger.info("ELNOTEC Service Disconnected");
            if (engineListener != null) {
                engineListener.onELNOTECEngineStopped();
            }
        }
    };

    /**
     * Starts the ELNOTEC Engine with the optional parameters.
     *
     * @param context The global application instance. This method checks if the context is of type <code>Application</code>
     * @param applicationId The application id to use, or null to use the one from the manifest
     * @param options Map of engine options. Options should be stored in a HashMap
     * @param listener Listener notified when the engine starts or stops
     */
    public static void startEngineWithOptions(Context context, String applicationId, HashMap<String, Object> options, ELNOTECEngineListener listener) throws MissingApplicationIdException, IncorrectContextException, GooglePlayServicesMissingException {
        Logger.muteLogging = (Boolean) (new OptionsReader(options).get(ROXConsts.ENGINE_OPTIONS_MUTE_LOGGING, false));
        if (!(context instanceof Application)) {
            throw new IncorrectContextException();
        }
        if (applicationId == null && LocationConfig.manifestApplicationId(context) == null) {
            throw new MissingApplicationIdException();
        }

        Logger.debug("ELNOTECEngine start called, if you're seeing this, we're in debug mode");

        servicesAvailable(context);

        ELNOTECEngine.engineListener = listener;
        Intent elnotecServiceIntent = new Intent(context, ELNOTECService.class);
        elnotecServiceIntent.putExtra("options_extra", options);
        elnotecServiceIntent.putExtra("application_id_extra", applicationId);
        context.startService(elnotecServiceIntent);
        ELNOTECEngine.context = context;

        boolean service_bind_result = context.bindService(elnotecServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        Logger.debug("SERVICE DID BIND: " + service_bind_result);
    }

    /**
     * @return The version number of ELNOTECEngine
     */
    public static String getSDKVersion() {
        return "2.0.45";
    }

    /**
     * Gets current state of ELNOTECEngine
     *
     * @return True if engine is running, false otherwise
     */
    public static boolean isELNOTECEngineRunning() {
        boolean isRunning = service != null;
        Logger.info("ELNOTEC running: " + isRunning);

        return isRunning;
    }

    /**
     * Activates location services.
     * Will not activate if engine is not running.
     */
    public static void activateLocation() {
        if (ELNOTECEngine.service != null) {

            ELNOTECService service = ELNOTECEngine.service;

            Logger.info("Location activate called");

            LocationConfig.locationActivated = true;
            LocationManager.getInstance().startUpdatingLocation();

            if (BleHelper.isBleSupported(service)) {
                try {
                    BleHelper.getInstance().startScanning();
                } catch (Exception e) {
                    Logger.error("activateLocation", e);
                }
            }
        } else {
            Logger.info("Activate location called, but ELNOTEC Service does not exist");
        }
    }

    /**
     * Stops location updates and marks location as deactivated.
     * Will not deactivate if engine is not running.
     */
    public static void deactivateLocation() {
        if (ELNOTECEngine.service != null) {
            ELNOTECService.deactivateLocation();
        } else {
            Logger.info("Activate location called, but ELNOTEC Service does not exist");
        }
    }

    /**
     * Returns whether or not location is currently activated.
     *
     * @return State of location access
     */
    public static boolean isLocationActivated() {
        boolean locationActivated = LocationConfig.locationActivated;
        Logger.info("Location is activated: " + Boolean.toString(locationActivated));
        return locationActivated;
    }

    /**
     * Sets a global alias for the device.
     *
     * @param alias    The desired alias.
     * @param callback Callback with success status.
     */
    public static void setAlias(String alias, ELNOTECStatusCallback callback) throws ELNOTECEngineNotRunningException {
        ensureEngineRunning();
        ELNOTECService.setAlias(alias, callback);
    }

    /**
     * Removes global alias for the device.
     *
     * @param callback Callback with success status.
     */
    public static void removeAlias(ELNOTECStatusCallback callback) throws ELNOTECEngineNotRunningException {
        ensureEngineRunning();
        ELNOTECService.removeAlias(callback);
    }

    /**
     * Registers an activity to use as default activity in notification
     */
    public static void registerNotificationActivity(FragmentActivity activity) {
        try {
            ensureEngineRunning();
            ELNOTECService.setNotificationActivity(activity);
        } catch (ELNOTECEngineNotRunningException e) {
            notificationActivity = activity;
        }
    }

    /**
     * Unregisters notification activity
     */
    public static void unregisterNotificationActivity() {
        try {
            ensureEngineRunning();
            ELNOTECService.setNotificationActivity(null);
        }
        catch (ELNOTECEngineNotRunningException e) {
            notificationActivity = null;
        }
    }

    /**
     * Returns the active global alias of this device
     *
     * @return The active alias or null if none is active.
     */
    public static String getAlias() throws ELNOTECEngineNotRunningException {
        ensureEngineRunning();

        return service != null ? ELNOTECService.getAlias() : null;
    }

    /**
     * Add metadata to all future visit events.
     *
     * @param key    :String
     * @param object :Object
     */
    public static void addVisitMetadata(String key, Object object) throws ELNOTECEngineNotRunningException {
        if (service != null) {
            ELNOTECService.addVisitMetadata(key, object);
        }
    }

    /**
     * Add metadata to all future visit events.
     *
     * @param map Metadata
     */
    public static void addVisitMetadataHashmap(HashMap<String, Object> map) throws ELNOTECEngineNotRunningException {
        if (service != null) {
            ELNOTECService.addVisitMetadataMap(map);
        }
    }

    /**
     * Adds metadata to registrations with ELNOTEC.
     *
     * @param key    : String
     * @param object : Object
     */
    public static void addRegistrationMetadata(String key, Object object) throws ELNOTECEngineNotRunningException {
        if (service != null) {
            ELNOTECService.addRegistrationMetadata(key, object);
        }
    }

    /**
     * Update options during the engine's runtime.
     *
     * @param options options should be stored in a HashMap
     */
    public static void updateEngineOptions(HashMap<String, Object> options) {
        if (service != null) {
            try {
                ELNOTECService.updateEngineOptions(options);
            } catch (MissingApplicationIdException e) {
                Logger.error("You've tried to update engine options but the ELNOTECEngine is not running, please use startEngine", e);
            }
        }
    }

    /**
     * Registers the result of an action in ELNOTEC.
     *
     * @param outcome      the result of the action
     * @param roxEventInfo the event holding the action and its signal
     * @return false if the event has no action, true otherwise
     */
    public static boolean registerActionResultWithEventInfo(String outcome, ROXEventInfo roxEventInfo) {
        ELNOTECAction action = roxEventInfo.getELNOTECAction();

        // There is no action, do not proceed
        if (action == null) {
            return false;
        }

        ELNOTECSignal signal = roxEventInfo.getELNOTECSignal();
        SignalDescriptor descriptor = new SignalDescriptor(signal.getId(), signal.getTypeDescription());

        EventHub.getInstance().getRecorder().recordAction(outcome, action.getId(), action.getCorrelationId(), descriptor, true);

        return true;
    }

    /**
     * Stops the ELNOTEC engine
     */
    public static void stop() {
        Logger.debug("FULL STOP OF ELNOTEC");

        if (null != ELNOTECEngine.beaconScanListener) {
            ELNOTECEngine.beaconScanListener.dispose();
            ELNOTECEngine.beaconScanListener = null;
        }

        // Not started, or stopped already
        if (context == null) {
            return;
        }
        ELNOTECService.fullStop();
        context.unbindService(serviceConnection);
        context = null;
        if (ELNOTECEngine.service != null) {
            ELNOTECEngine.service.setScanListener(null);
            ELNOTECEngine.service.stopSelf();
        }
        ELNOTECEngine.service = null;

        if (engineListener != null) {
            engineListener.onELNOTECEngineStopped();
        }

    }

    private static void ensureEngineRunning() throws ELNOTECEngineNotRunningException {
        if (service == null) {
            throw new ELNOTECEngineNotRunningException();
        }
    }

    public static void setIBeaconScanListener(@Nullable IBeaconScanListener scanListener) {
        if (scanListener != null) {
            if (null != beaconScanListener) {
                beaconScanListener.dispose();
            }
            beaconScanListener = new BeaconScanDispatcher(scanListener, Looper.myLooper());
        } else {
            if (null != beaconScanListener) {
                beaconScanListener.dispose();
            }
            beaconScanListener = null;
        }
        if (service != null) {
            service.setScanListener(beaconScanListener);
        }
    }

    public static void servicesAvailable(Context context) throws GooglePlayServicesMissingException {
        final int googlePlayServicesAvailable = playServices.isGooglePlayServicesAvailable(context);

        if (googlePlayServicesAvailable != ConnectionResult.SUCCESS) {
            Logger.warn("Error connecting to google play services:" + googlePlayServicesAvailable);
            throw new GooglePlayServicesMissingException();
        }
    }

}
