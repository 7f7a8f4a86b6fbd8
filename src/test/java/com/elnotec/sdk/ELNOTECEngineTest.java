package com.elnotec.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.elnotec.sdk.actions.ActionManager;
import com.elnotec.sdk.api.ApiClient;
import com.elnotec.sdk.config.LocationConfig;
import com.elnotec.sdk.external.ROXConsts;
import com.elnotec.sdk.location.LocationManager;
import com.elnotec.sdk.location.RoxLocation;
import com.elnotec.sdk.messages.ELNOTECAction;
import com.elnotec.sdk.messages.ELNOTECSignal;
import com.elnotec.sdk.messages.ROXEventInfo;
import com.elnotec.sdk.push.GcmRegistrar;
import com.elnotec.system.ble.BleHelper;
import com.elnotec.system.ble.IBeacon;
import com.elnotec.system.classes.ELNOTECStatusCallback;
import com.elnotec.system.exceptions.IncorrectContextException;
import com.elnotec.system.exceptions.MissingApplicationIdException;
import com.elnotec.system.receivers.GeofenceReceiver;
import com.google.android.gms.location.Geofence;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ELNOTECEngineTest {
    private Application app;
    private final List<String> engineEvents = new ArrayList<>();
    private final ELNOTECEngineListener listener = new ELNOTECEngineListener() {
        @Override
        public void onELNOTECEngineStarted() {
            engineEvents.add("started");
        }

        @Override
        public void onELNOTECEngineStopped() {
            engineEvents.add("stopped");
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInServer.start();
        StandInServer.clearReceived();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ApiClient.API_ROOT_KEY, StandInServer.url() + "/elnotec").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        if (ELNOTECEngine.isELNOTECEngineRunning()) {
            ELNOTECEngine.stop();
        }
    }

    // Starts the engine, playing Android's part: it creates the service it was asked to start and binds it.
    private void start(HashMap<String, Object> options) throws Exception {
        ServiceController<ELNOTECService> controller = Robolectric.buildService(ELNOTECService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ELNOTECService.class), controller.get().onBind(null));
        ELNOTECEngine.startEngineWithOptions(app, "demo-app", options, listener);
        controller.withIntent(shadowOf(app).peekNextStartedService()).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
    }

    // Runs the main looper until the condition holds (the server's answers come from loopj's threads).
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static JSONObject sent(String request) throws Exception {
        String prefix = request + " ";
        for (String received : StandInServer.received()) {
            if (received.startsWith(prefix)) {
                return new JSONObject(received.substring(prefix.length()));
            }
        }
        return null;
    }

    private static JSONObject awaitSent(final String what) throws Exception {
        final String request = "POST /elnotec/devices/" + LocationConfig.deviceId + "/" + what;
        await(() -> sent(request) != null);
        return sent(request);
    }

    @Test
    public void startBindsServiceRegistersDeviceWithMetadataAndStops() throws Exception {
        start(new HashMap<String, Object>());
        assertEquals("demo-app", shadowOf(app).getNextStartedService().getStringExtra("application_id_extra"));
        assertEquals(Collections.singletonList("started"), engineEvents);
        assertTrue(ELNOTECEngine.isELNOTECEngineRunning());

        ELNOTECEngine.addRegistrationMetadata("plan", "gold");
        // a new device registers for push before it registers with the server
        await(() -> !GcmRegistrar.getRegistrationId(app).isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        JSONObject registration = awaitSent("register");
        assertEquals("demo-app", registration.getString("application_id"));
        assertEquals(GcmRegistrar.getRegistrationId(app), registration.getString("device_token"));
        assertEquals("gold", registration.getJSONObject("metadata").getString("plan"));

        ELNOTECEngine.stop();
        assertEquals(Arrays.asList("started", "stopped"), engineEvents);
        assertFalse(ELNOTECEngine.isELNOTECEngineRunning());
    }

    @Test
    public void startRefusesMissingApplicationIdAndNonApplicationContext() throws Exception {
        try {
            ELNOTECEngine.startEngineWithOptions(app, null, null, listener);
            fail();
        } catch (MissingApplicationIdException expected) {
        }
        try {
            ELNOTECEngine.startEngineWithOptions(new ContextWrapper(app), "demo-app", null, listener);
            fail();
        } catch (IncorrectContextException expected) {
        }
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stopBeforeTheServiceIsUpAndAgainDoesNoHarmAndAStartedServiceIsTheInstance() throws Exception {
        ELNOTECService.appContext = null; // Android has not created the service yet
        ELNOTECEngine.startEngineWithOptions(app, "demo-app", null, listener);
        ELNOTECEngine.stop();
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true); // as Android does for a connection not bound
        ELNOTECEngine.stop();
        assertEquals(Collections.singletonList("stopped"), engineEvents);

        ServiceController<ELNOTECService> service = Robolectric.buildService(ELNOTECService.class,
                new Intent().putExtra("application_id_extra", "demo-app")).create().startCommand(0, 1);
        assertSame(service.get(), ELNOTECService.getInstance());
    }

    @Test
    public void activateAndDeactivateLocationStartAndStopUpdates() throws Exception {
        HashMap<String, Object> options = new HashMap<>();
        options.put(ROXConsts.ENGINE_OPTIONS_START_LOCATION_DEACTIVATED, true);
        start(options);
        ShadowLocationManager locations = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        ELNOTECEngine.activateLocation();
        assertEquals(1, locations.getLocationUpdateListeners(android.location.LocationManager.GPS_PROVIDER).size());
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
        assertEquals(48.85, awaitSent("locations").getJSONObject("location").getDouble("lat"), 1e-9);
        RoxLocation location = LocationManager.getInstance().getRoxLocation();
        Parcel parcel = Parcel.obtain();
        location.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RoxLocation unparcelled = RoxLocation.CREATOR.createFromParcel(parcel);
        assertEquals(location.correlationId, unparcelled.correlationId);
        assertEquals(2.35, unparcelled.getLongitude(), 1e-9);

        ELNOTECEngine.deactivateLocation();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertFalse(ELNOTECEngine.isLocationActivated());
    }

    @Test
    public void aliasRoundTripsWithServerAndRefusalReportsFailure() throws Exception {
        start(null);
        final List<String> results = new ArrayList<>();
        ELNOTECStatusCallback callback = new ELNOTECStatusCallback() {
            @Override
            public void onSuccess(String message) {
                results.add("ok " + message);
            }

            @Override
            public void onFailure(String message) {
                results.add("failed " + message);
            }
        };
        ELNOTECEngine.setAlias("bob", callback);
        await(() -> results.size() == 1);
        ELNOTECEngine.setAlias("", callback);
        await(() -> results.size() == 2);
        assertEquals("bob", ELNOTECEngine.getAlias());
        ELNOTECEngine.removeAlias(callback);
        await(() -> results.size() == 3);
        assertEquals(Arrays.asList("ok bob", "failed alias must not be empty", "ok bob"), results);
        assertNull(ELNOTECEngine.getAlias());
    }

    @Test
    public void actionResultGoesOutWithVisitMetadata() throws Exception {
        start(null);
        ELNOTECEngine.addVisitMetadata("screen", "home");
        ROXEventInfo info = new ROXEventInfo(new ELNOTECAction("a1", "c1"), new ELNOTECSignal("s1", "beacon"));
        assertTrue(ELNOTECEngine.registerActionResultWithEventInfo("opened", info));
        assertFalse(ELNOTECEngine.registerActionResultWithEventInfo("opened", new ROXEventInfo(null, null)));

        JSONObject event = awaitSent("events");
        assertEquals("opened", event.getString("outcome"));
        assertEquals("a1", event.getString("action_id"));
        assertEquals("s1", event.getJSONObject("signal").getString("id"));
        assertEquals("home", event.getJSONObject("metadata").getString("screen"));
    }

    @Test
    public void updateEngineOptionsChangesTheOptions() throws Exception {
        start(null);
        HashMap<String, Object> options = new HashMap<>();
        options.put(ROXConsts.ENGINE_OPTIONS_START_LIMIT_AD_TARGETING, true);
        options.put(ROXConsts.ENGINE_OPTIONS_MUTE_LOGGING, true);
        ELNOTECEngine.updateEngineOptions(options);
        assertTrue(LocationConfig.targetingLimited);

        ShadowLog.clear();
        ELNOTECEngine.isELNOTECEngineRunning();
        assertTrue(ShadowLog.getLogsForTag("ELNOTEC").isEmpty());
    }

    @Test
    public void scanListenerGetsCallbacksOnItsOwnLooper() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        start(null);

        final HandlerThread thread = new HandlerThread("scan");
        thread.start();
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch called = new CountDownLatch(2);
        final CountDownLatch set = new CountDownLatch(1);
        final IBeaconScanListener scanListener = new IBeaconScanListener() {
            @Override
            public void onScanStart() {
                calls.add("start " + (Looper.myLooper() == thread.getLooper()));
                called.countDown();
            }

            @Override
            public void onScanStop() {
            }

            @Override
            public void onIBeaconDetected(IBeacon beacon) {
                calls.add("beacon " + beacon.major + "/" + beacon.minor + " " + (Looper.myLooper() == thread.getLooper()));
                called.countDown();
            }
        };
        new Handler(thread.getLooper()).post(() -> {
            ELNOTECEngine.setIBeaconScanListener(scanListener);
            set.countDown();
        });
        assertTrue(set.await(5, TimeUnit.SECONDS));

        // the scanner hands over the advertisements around it when a scan starts
        byte[] advertisement = new byte[27];
        byte[] head = {26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, advertisement, 0, head.length);
        advertisement[23] = 1;  // major 0x0001, minor 0x0002
        advertisement[25] = 2;
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(
                adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(advertisement), -60, 0));
        ELNOTECEngine.activateLocation();
        assertTrue(called.await(5, TimeUnit.SECONDS));
        thread.quit();
        assertEquals(new HashSet<>(Arrays.asList("start true", "beacon 1/2 true")), new HashSet<>(calls));
        BleHelper.release();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void geofenceTransitionsGoToTheAppsOwnReceiverAndStopReleasesIt() throws Exception {
        start(null);
        PendingIntent reports = ReflectionHelpers.getField(LocationManager.getInstance(), "geofencePendingIntent");
        assertEquals(new ComponentName(app, GeofenceReceiver.class), shadowOf(reports).getSavedIntent().getComponent());
        reports.send(app, 0, new Intent().putExtra(ROXConsts.NotifGeoRegionId, "r1")
                .putExtra(GeofenceReceiver.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER));
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singleton("r1"), ActionManager.getInstance().regionReceivers.enteredRegions);

        // after the stop only the manifest's receiver stays, out of other apps' reach
        ELNOTECEngine.stop();
        List<Integer> geofenceReceivers = new ArrayList<>();
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.broadcastReceiver instanceof GeofenceReceiver) {
                geofenceReceivers.add(registered.flags);
            }
        }
        assertEquals(Collections.singletonList(Context.RECEIVER_NOT_EXPORTED), geofenceReceivers);
    }

    @Test
    public void gcmMessagePostsNotificationAndRecordsOpportunity() throws Exception {
        start(null);
        ELNOTECService.handleGcmMessage(new Intent().putExtra(ROXConsts.REMOTE_NOTIF, "{\"message\":\"Sale today\",\"o\":\"42\"}"));

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(25828181);
        assertEquals("Sale today", shadowOf(notification).getContentTitle());
        assertNotNull(notification.getSmallIcon());
        assertEquals(42, awaitSent("events").getInt("opportunity_id"));
    }
}
