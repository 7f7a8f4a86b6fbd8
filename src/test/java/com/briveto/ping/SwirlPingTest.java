package com.briveto.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.garrotor.advert.config.SwirlConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.ExecutorService;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SwirlPingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;
    private ShadowBluetoothLeScanner scanner;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.clearReceived();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("com.briveto.ping_url", StandInServer.url() + "/ping").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        scanner = shadowOf(adapter.getBluetoothLeScanner());
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void startPingsEachStrongBeaconOnceAndSchedulesTheNextStart() throws Exception {
        scanner.addScanResult(beacon(1, -60));
        scanner.addScanResult(beacon(2, -95)); // weaker than the threshold
        ServiceController<SwirlPing> service = start(new SwirlConfig("app1", 3600000, 300, 120000, -90), "user 1");
        ScanCallback callback = scanner.getScanCallbacks().iterator().next();
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon(1, -70)); // seen again within the ping rate
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon(3, -80));

        List<String> pings = waitFor(2);
        assertEquals(2, pings.size());
        assertTrue(pings.get(0), pings.get(0).startsWith("GET /ping?app=app1&user=user 1&label=weather&beacon=urn:securecast:181;1;"));
        assertTrue(pings.get(0), pings.get(0).endsWith("&rssi=-60"));
        assertTrue(pings.get(1), pings.get(1).contains("beacon=urn:securecast:181;3;") && pings.get(1).endsWith("&rssi=-80"));

        // the scan ends after the scan interval, and the next start comes after the wakeup interval
        for (int i = 0; i < 50 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(100);
        }
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 120000, next.getTriggerAtMs());
        assertEquals(SwirlPing.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(ReflectionHelpers.<ExecutorService>getField(service.get(), "scheduler").isShutdown());
    }

    @Test
    public void stopEndsTheScanAndTheSchedule() {
        ShadowPowerManager power = shadowOf(app.getSystemService(PowerManager.class));
        power.setIsPowerSaveMode(true);
        SwirlConfig config = new SwirlConfig("app1", 3600000, 60000, 120000, -90);
        SwirlPing.start(app, config, "user1", null);
        // in power save mode, only a later start, at twice the wakeup interval
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(SystemClock.elapsedRealtime() + 240000, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        power.setIsPowerSaveMode(false);
        ServiceController<SwirlPing> service = start(config, "user1");
        assertEquals(1, scanner.getScanCallbacks().size());
        SwirlPing.stop(app);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(scanner.getScanCallbacks().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    private ServiceController<SwirlPing> start(SwirlConfig config, String userId) {
        SwirlPing.start(app, config, userId, "weather");
        return Robolectric.buildService(SwirlPing.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** An advertisement of the beacon service with its manufacturer data: id, then 16 bytes. */
    private ScanResult beacon(int id, int rssi) {
        byte[] record = new byte[31];
        byte[] head = {2, 1, 6, 3, 3, (byte) 0xEB, (byte) 0xFE, 23, (byte) 0xFF, (byte) 0xB5, 0, (byte) id};
        System.arraycopy(head, 0, record, 0, head.length);
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, record));
        return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:5" + id), scanRecord, rssi, id);
    }

    private static List<String> waitFor(int count) throws Exception {
        for (int i = 0; i < 50 && StandInServer.received().size() < count; i++) {
            Thread.sleep(100);
        }
        List<String> pings = StandInServer.received();
        for (int i = 0; i < pings.size(); i++) {
            pings.set(i, URLDecoder.decode(pings.get(i), "UTF-8"));
        }
        return pings;
    }
}
