package com.belronor.android.weather.ui;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.map.SDKType;

import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * Starts the app as its tests need it: the stand-in server for the outside services, then MasterActivity.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Points the app's services at the stand-in server; call before the app first reads its settings. */
    public static String useStandInServices() throws IOException {
        String url = StandInServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(WSIAppSettingsManager.SERVICES_URL_KEY, url).commit();
        return url;
    }

    /**
     * The map SDK's key check answers a licensed type (weather data, and traffic data if asked) until the returned
     * mock is closed: the project holds no key, so the tests of the map screens begin behind the check.
     */
    public static MockedStatic<SDKType> licenseMapSdk(boolean trafficData) {
        SDKType type = mock(SDKType.class, invocation -> {
            String name = invocation.getMethod().getName();
            return name.equals("isWeatherDataEnabled") || trafficData && name.equals("isTrafficDataEnabled")
                    ? Boolean.TRUE : RETURNS_DEFAULTS.answer(invocation);
        });
        MockedStatic<SDKType> sdkType = mockStatic(SDKType.class);
        sdkType.when(() -> SDKType.getTypeFromKey(any())).thenReturn(type);
        return sdkType;
    }

    public static ActivityController<MasterActivity> startMasterActivity() throws IOException {
        useStandInServices();
        // FileProvider keeps the folders of the first app it served, and each test's app has its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ActivityController<MasterActivity> controller = Robolectric.buildActivity(MasterActivity.class).setup();
        idle();
        return controller;
    }

    /** Gives the device a GPS position (Robolectric's location shadow). */
    public static void giveGpsFix(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper (animations, delayed posts). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Lays the view out at a size that shows all its rows. */
    public static void layOutFully(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 10000);
    }

    /** The texts of the shown text views under the view, in order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /** The shown view under the root whose text is the given one. */
    public static View viewWithText(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
