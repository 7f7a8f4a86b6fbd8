package com.briveto.ping;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.SparseArray;

import com.garrotor.advert.config.SwirlConfig;
import com.garrotor.advert.adattribution.AlarmScheduler;
import com.garrotor.advert.adattribution.BeaconReporter;
import com.garrotor.advert.adattribution.BeaconSupport;
import com.garrotor.advert.internal.DeviceState;
import com.garrotor.advert.internal.ConnectionFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SwirlPing extends Service {
    private static final ParcelUuid serviceUuid = ParcelUuid.fromString("0000FEEB-0000-1000-8000-00805F9B34FB");

    /**
     * Static so start and stop can check state without a bound instance. Set in onCreate, and
     * cleared by shutdown and onDestroy.
     */
    private static boolean running = false;

    private String applicationId;
    private String userId;
    private String label;
    /**
     * Also the expiry window for detected beacons. A beacon is reported again only once more than
     * this many milliseconds have passed since its recorded timestamp.
     */
    private int pingRate = 300000; // 5 minutes
    /**
     * Results weaker than this RSSI (dBm) are dropped in onScanResult before any work is queued.
     */
    private int rssiThreshold = -90;
    private int wakeupInterval;
    /**
     * Loaded lazily by loadDetectedBeacons. Null means not loaded yet, which also makes
     * persistDetected do nothing.
     */
    private Map<String, Long> detectedBeacons = null;
    private BluetoothLeScanner leScanner = null;
    private ScanCallback scanCallback = null;
    private ScheduledExecutorService scheduler;
    /**
     * Zero means no scan is in progress. This keeps startScanning from issuing a second startScan,
     * and stopScanning from stopping a scan that never started. Guarded by this.
     */
    private long scanStartTime = 0;

    /**
     * Whether the ping service is currently running.
     *
     * @return true: running, false: not running
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Start the ping service.
     *
     * @param app the Application to use as a context
     * @param adConfig ads config, contains the ping configuration
     * @param userId app user ID, must be unique per-user
     * @param label application audience label
     */
    public static void start(Application app, @NonNull SwirlConfig adConfig, String userId, String label) {
        // In power save mode the service is not started at all; only an alarm is set, at twice the
        // configured wakeup interval.
        if (DeviceState.isPowerSaveMode(app)) {
            // Only schedule a later wakeup, with a doubled interval
            if (BeaconSupport.isAvailable()) {
                AlarmScheduler.schedule(app, null, adConfig.getWakeupInterval() * 2, "start_swirl", 60000);
            }
        }
        else {
            try {
                app.startService(new Intent(app, SwirlPing.class)
                                .putExtra("com.briveto.application_id", adConfig.getApplicationId())
                                .putExtra("com.briveto.user_id", userId)
                                .putExtra("com.briveto.label", label == null ? "" : label)
                                .putExtra("SwirlPing.pingRate", adConfig.getPingRate())
                                .putExtra("SwirlPing.scanInterval", adConfig.getScanInterval())
                                .putExtra("SwirlPing.wakeupInterval", adConfig.getWakeupInterval())
                                .putExtra("SwirlPing.getDefaultPingThreshold", adConfig.getPingThreshold()));
            }
            catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Stop the ping service.
     *
     * @param app the Application to use as a context
     */
    public static void stop(Application app) {
        // Skips the stop intent when not running, because startService would otherwise create the
        // service only to stop it.
        if (isRunning()) {
            try {
                app.startService(new Intent(app, SwirlPing.class)
                        .putExtra("com.briveto.service.STOP", true));
            }
            catch (Exception e) {
                // Ignored
            }
        }
    }

    @Override
    public void onCreate() {
        running = true;
        // Used internally to process scan results
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    private void handleIntent(Intent intent) {
        if(intent != null && BeaconSupport.isAvailable() && DeviceState.canScanForBeacons(getApplicationContext())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                applicationId = extras.getString("com.briveto.application_id", null);
                userId = extras.getString("com.briveto.user_id", null);
                // Read before the ID check so the fallback scheduleWakeup calls below use the
                // configured interval. All interval extras are in milliseconds.
                wakeupInterval = extras.getInt("SwirlPing.wakeupInterval", 120000);
                if (applicationId != null && userId != null) {
                    label = extras.getString("com.briveto.label", "");
                    pingRate = extras.getInt("SwirlPing.pingRate", 300000);
                    rssiThreshold = extras.getInt("SwirlPing.getDefaultPingThreshold", -90);
                    int scanInterval = extras.getInt("SwirlPing.scanInterval", 20000);
                    // The scan ends itself: after scanInterval ms the task stops the service and
                    // arms the next wakeup. If scanning could not start (no enabled adapter, or a
                    // scan already active), nothing is scheduled here.
                    if (startScanning()) {
                        // Scrub out tracked beacons which have expired
                        pruneExpired();
                        // cancelAlarm calls shutdownNow, which leaves the executor unusable if
                        // this same instance receives another start.
                        if (scheduler.isShutdown()) {
                            scheduler = Executors.newSingleThreadScheduledExecutor();
                        }
                        scheduler.schedule(new Runnable() {
                            @Override
                            public void run() {
                                shutdown();
                                scheduleWakeup();
                            }
                        }, scanInterval, TimeUnit.MILLISECONDS);
                    }
                } else {
                    // Missing application ID or user ID (or both)
                    scheduleWakeup();
                    cancelAlarm(intent);
                }
            } else {
                // Missing extras
                scheduleWakeup();
                cancelAlarm(intent);
            }
        }
        else {
            // Beacons are unsupported or scanning is not allowed right now, so stop and retry at
            // the next wakeup.
            shutdown();
            scheduleWakeup();
        }
    }

    private void scheduleWakeup() {
        // The wakeup interval is doubled in power save mode
        if (BeaconSupport.isAvailable()) {
            // Example: a wakeupInterval of 120000 ms becomes a 240000 ms delay in power save mode.
            int delay = wakeupInterval;
            if (DeviceState.isPowerSaveMode(getApplicationContext()))
                delay = delay * 2;
            AlarmScheduler.schedule(getApplication(), null, delay, "start_swirl", 60000);
        }
    }

    /**
     * AlarmManager.cancel removes only alarms whose PendingIntent matches this one in component
     * and action. The executor is always shut down and the service stopped, even for a null
     * intent.
     */
    private void cancelAlarm(@Nullable Intent intent) {
        if (intent != null) {
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.cancel(PendingIntent.getService(this, 0, new Intent(this, SwirlPing.class).setAction("start_swirl"), PendingIntent.FLAG_IMMUTABLE));
            }
        }
        scheduler.shutdownNow();
        shutdown();
    }

    /**
     * stopSelf is asynchronous; onDestroy later stops the scan and persists detections.
     */
    private void shutdown() {
        stopSelf();
        running = false;
    }

    @Override
    public int onStartCommand(@Nullable final Intent intent, int flags, int startId) {
        if(DeviceState.isPowerSaveMode(getApplicationContext())) {
            scheduleWakeup();
            cancelAlarm(intent);
        }
        else if (intent == null || intent.getBooleanExtra("com.briveto.service.STOP", false)) {
            if (intent == null) {
                // We received a null intent; start the beacon scan again after a delay
                scheduleWakeup();
            }
            cancelAlarm(intent);
        } else {
            handleIntent(intent);
        }

        // Not sticky: a killed service is not restarted by the system, only by the scheduled
        // alarm.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releaseResources();
        scheduler.shutdown();
        running = false;
    }

    private void releaseResources() {
        stopScanning();
        persistDetected();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Rewrites the whole preference file from the in-memory map, clearing it before putting every
     * entry.
     */
    private void persistDetected() {
        if (detectedBeacons != null) {
            // Clear out any previous list
            getSharedPreferences("com.briveto.detected", MODE_PRIVATE).edit().clear().apply();

            // Persist the new list
            SharedPreferences.Editor editor = getSharedPreferences("com.briveto.detected", MODE_PRIVATE).edit();
            for (Map.Entry<String, Long> beacon : detectedBeacons.entrySet())
                editor.putLong(beacon.getKey(), beacon.getValue());
            editor.apply();
        }
    }

    /**
     * Drops entries older than pingRate from both the map and, synchronously, from preferences. A
     * stored value that is not a Long ends loading, keeping whatever was read so far.
     */
    private Map<String, Long> loadDetectedBeacons() {
        if (detectedBeacons == null) {
            // Load saved beacons
            detectedBeacons = new HashMap<>();
            try {
                for (Map.Entry<String, ?> savedEntry : getSharedPreferences("com.briveto.detected", MODE_PRIVATE).getAll().entrySet())
                    detectedBeacons.put(savedEntry.getKey(), (Long) savedEntry.getValue());
            }
            catch (Exception ignored) {
                // Ignored
            }
        }

        // Cull out any expired beacons
        List<Map.Entry<String, ?>> expired = new ArrayList<>();
        Map<String, Long> newDetectedBeacons = new HashMap<>();

        // Check each beacon against the ping rate.
        for (Map.Entry<String, Long> beacon : detectedBeacons.entrySet()) {
            // Example: with pingRate 300000, a beacon stamped 299000 ms ago is kept; at 301000 ms
            // it expires and can be reported again.
            if (System.currentTimeMillis() - beacon.getValue() <= pingRate) {
                // Beacon is still valid
                newDetectedBeacons.put(beacon.getKey(), beacon.getValue());
            }
            else {
                // Beacon has expired
                expired.add(beacon);
            }
        }

        // Set the new detected beacons and remove the preferences which we no longer need to track
        detectedBeacons = newDetectedBeacons;
        removePrefs(expired);
        expired.clear();

        return detectedBeacons;
    }

    private void sendBeacon(Beacon beacon) {
        final URL url;
        HttpURLConnection conn = null;
        try {
            // The timestamp is sent in seconds with millisecond decimals, so 1500 ms becomes
            // 1.500. applicationId is inserted as is, so it must already be URL-safe.
            url = new URL(String.format(Locale.US, "%s?app=%s&user=%s&label=%s&beacon=%s&timestamp=%.3f&rssi=%d",
                    PreferenceManager.getDefaultSharedPreferences(this).getString("com.briveto.ping_url", "https://ping.beacon-service.example/beacon"),
                    applicationId,
                    Uri.encode(userId),
                    Uri.encode(label),
                    Uri.encode(beacon.urn),
                    beacon.timestamp / 1000.,
                    beacon.rssi));

            conn = (HttpURLConnection) ConnectionFactory.open(url, 32);
            // Reading the response code sends the request; the body is never read. A failed send
            // still leaves the beacon marked as detected.
            conn.getResponseCode();
        }
        catch (Exception ignored) {
            // Ignored; we can't do anything about parsing or network errors
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Runs on the scheduler thread. The beacon is marked before sending, so a failed send is not
     * retried until the entry expires.
     */
    private void handleBeacon(Beacon beacon) {
        // Prevent repeated detection prior to pingRate timeout
        Map<String, Long> detectedBeacons = loadDetectedBeacons();
        if (detectedBeacons.get(beacon.urn) == null) {
            detectedBeacons.put(beacon.urn, beacon.timestamp);

            sendBeacon(beacon);
            BeaconReporter.report(this, beacon.urn, String.valueOf(beacon.rssi));
        }
    }

    private void pruneExpired() {
        List<Map.Entry<String, ?>> expired = new ArrayList<>();

        try {
            for (Map.Entry<String, ?> savedEntry : getSharedPreferences("com.briveto.detected", MODE_PRIVATE).getAll().entrySet()) {
                // Same expiry rule as loadDetectedBeacons, but applied only to stored preferences.
                // The in-memory map is pruned on its next load.
                if (System.currentTimeMillis() - (Long) savedEntry.getValue() > pingRate) {
                    // Beacon has expired
                    expired.add(savedEntry);
                }
            }
            removePrefs(expired);
        }
        catch (Exception ignored) {
            // Ignored
        }
        expired.clear();
    }

    @SuppressLint("ApplySharedPref")
    private void removePrefs(List<Map.Entry<String, ?>> prefs) {

        SharedPreferences.Editor editor = getSharedPreferences("com.briveto.detected", MODE_PRIVATE).edit();
        for (Map.Entry<String, ?> pref : prefs)
            editor.remove(pref.getKey());

        // Written synchronously
        editor.commit();
    }

    @Nullable
    private BluetoothLeScanner getLeScanner() {
        // Cached once found. It stays null while Bluetooth is off, so each call retries.
        if (leScanner == null) {
            BluetoothManager btManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (btManager != null) {
                BluetoothAdapter adapter = btManager.getAdapter();
                if (adapter != null && adapter.isEnabled()) {
                    leScanner = adapter.getBluetoothLeScanner();
                }
            }
        }
        return leScanner;
    }

    private ScanCallback getScanCallback() {
        if (scanCallback == null) {
            scanCallback = new ScanCallback() {
                @Override public void onScanResult(int callbackType, final ScanResult result) {

                    // Reject anything less than rssi threshold
                    if (result.getRssi() < rssiThreshold)
                        return;

                    try {
                        // Parsing runs on the single scheduler thread, which also serializes
                        // access to detectedBeacons. execute throws once the executor is shut
                        // down, and such results are dropped.
                        scheduler.execute(new Runnable() {
                            @Override public void run() {
                                ScanRecord scanRecord = result.getScanRecord();
                                if (scanRecord == null)
                                    return;

                                // Extract manufacturer specific data
                                SparseArray<byte[]> manufacturerData = scanRecord.getManufacturerSpecificData();
                                if (manufacturerData == null)
                                    return;

                                if (manufacturerData.keyAt(0) != 0xb5 && !scanRecord.getServiceUuids().contains(serviceUuid))
                                    return;

                                // The payload holds a 4-byte little-endian identifier read as
                                // unsigned, followed by 16 bytes that are Base64-encoded. Example:
                                // leading bytes 01 00 00 00 give identifier 1. bb.position() is 4
                                // after getInt, so encoding starts right after the identifier.
                                ByteBuffer bb = ByteBuffer.wrap(manufacturerData.valueAt(0)).order(ByteOrder.LITTLE_ENDIAN);

                                // Create the beacon from the record which has been detected
                                handleBeacon(new Beacon(manufacturerData.keyAt(0), bb.getInt() & 0xffffffffL, Base64.encodeToString(bb.array(), bb.position(), 16, Base64.NO_WRAP), result.getRssi()));
                            }
                        });
                    }
                    catch (Exception ignored) {
                        // Ignored
                    }
                }
                @Override public void onScanFailed(int errorCode) {}
            };
        }

        return scanCallback;
    }

    private Boolean startScanning() {
        Boolean started = false;

        synchronized (this) {
            if (getLeScanner() != null && scanStartTime == 0) {
                try {
                    List<ScanFilter> filters = new ArrayList<>();
                    // The scan filter matches on the service UUID; the callback then checks each
                    // record again.
                    filters.add(new ScanFilter.Builder().setServiceUuid(serviceUuid).build());
                    ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();

                    // Set before startScan so a concurrent stopScanning sees the scan as active.
                    // It is reset if startScan throws.
                    scanStartTime = System.currentTimeMillis();
                    leScanner.startScan(filters, scanSettings, getScanCallback());

                    started = true;
                }
                catch (Exception e) {
                    // Don't crash the hosting app
                    scanStartTime = 0;
                }
            }
        }
        return started;
    }

    private void stopScanning() {
        synchronized (this) {
            try {
                if (leScanner != null && scanStartTime != 0) {
                    // Must pass the same callback instance that started the scan; getScanCallback
                    // returns the cached one.
                    leScanner.stopScan(getScanCallback());
                    scanStartTime = 0;
                }
            }
            catch (Exception e) {
                // We'll just leak if this fails.
            }
        }
    }

    private static class Beacon {
        public final String urn;
        public final long timestamp;
        public final int rssi;

        public Beacon(int manufacturerID, long identifier, String base64data, int rssi) {
            // The URN is both the dedupe key and the preference key. Example: manufacturer 1,
            // identifier 7 and data "AAAA" give "urn:securecast:1;7;AAAA".
            this.urn = String.format(Locale.US, "urn:securecast:%d;%d;%s", manufacturerID, identifier, base64data);
            this.timestamp = System.currentTimeMillis();
            this.rssi = rssi;
        }

        /**
         * Equality and hash use only urn, ignoring timestamp and rssi.
         */
        @Override public boolean equals(Object obj) {
            return this == obj || obj instanceof Beacon && urn.equals(((Beacon) obj).urn);
        }

        @Override public int hashCode() {
            return urn.hashCode();
        }
    }
}
