package com.garrotor.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.garrotor.advert.LocationDialogHandler.LocationDialogResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationDialogHandlerTest {

    private final List<LocationDialogResult> results = new ArrayList<>();
    private Activity activity;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        locations = shadowOf(activity.getSystemService(LocationManager.class));
    }

    @Test
    public void settingsThatNeedAChangeAskForTheResolution() {
        // with the fine location permission, high accuracy is asked for: GPS, which is off
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        show();

        assertEquals(Collections.singletonList(LocationDialogResult.SETTINGS_REQUEST_MADE), results);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
        assertEquals(909090, request.requestCode);
    }

    @Test
    public void settingsThatCannotChangeReportAnError() {
        // without it, low power: the network provider, which this device lacks
        locations.removeProvider(LocationManager.NETWORK_PROVIDER);
        show();

        assertEquals(Collections.singletonList(LocationDialogResult.SETTINGS_ERROR), results);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private void show() {
        new LocationDialogHandler().showLocationDialog(activity, new LocationDialogCallback() {
            @Override
            public void locationDialogResult(LocationDialogResult result) {
                results.add(result);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}
