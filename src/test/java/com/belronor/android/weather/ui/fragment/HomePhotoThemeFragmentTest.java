package com.belronor.android.weather.ui.fragment;

import static com.belronor.android.weather.ui.AppTestSupport.idle;
import static com.belronor.android.weather.ui.AppTestSupport.idleFor;
import static com.belronor.android.weather.ui.AppTestSupport.shownTexts;
import static com.belronor.android.weather.ui.AppTestSupport.startMasterActivity;
import static com.belronor.android.weather.ui.AppTestSupport.useStandInServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.MasterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomePhotoThemeFragmentTest {

    @Test
    public void homeShowsTheCurrentConditionsOfTheCurrentLocation() throws Exception {
        MasterActivity activity = startMasterActivity().get();
        assertEquals(DestinationEndPoint.HOME, activity.getNavigator().getCurrentDestination());
        waitForTemperature(activity, "72°");

        assertEquals(Arrays.asList("72°", "Partly Cloudy", "Feels like 74°"),
                shownTexts(activity.findViewById(R.id.photo_weather_bar)));
        assertTrue(StandInServer.received().contains("GET /weather?lat=33.7490&lon=-84.3880"));
    }

    @Test
    public void swipingShowsTheDailyThenTheHourlyPageAndReportsThem() throws Exception {
        MasterActivity activity = startMasterActivity().get();
        waitForTemperature(activity, "72°");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.photo_view_pager);

        pager.setCurrentItem(1);
        idle();
        assertEquals(1, pager.getCurrentItem());
        List<String> days = shownTexts(activity.findViewById(R.id.photo_weather_bar_daily));
        assertEquals(10, days.size());
        assertEquals("78° / 61°", days.get(1));
        pager.setCurrentItem(2);
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(12, shownTexts(activity.findViewById(R.id.photo_weather_bar_hourly)).size());

        assertTrue(analytics().containsAll(Arrays.asList("page DAILY PANEL_VIEW", "page HOURLY PANEL_VIEW")));
    }

    @Test
    public void changingTheCurrentLocationRefreshesTheWeather() throws Exception {
        MasterActivity activity = startMasterActivity().get();
        waitForTemperature(activity, "72°");
        WSIAppLocationsSettings locations = WSIApp.from(activity).getSettingsManager().getSettings(WSIAppLocationsSettings.class);

        locations.setStationaryLocationAsCurrent(locations.getStationaryLocations().get(1));
        waitForTemperature(activity, "54°");
        assertEquals(Arrays.asList("54°", "Light Rain", "Feels like 50°"),
                shownTexts(activity.findViewById(R.id.photo_weather_bar)));
    }

    @Test
    public void shareHandsAnImageOfTheScreenToAShareIntent() throws Exception {
        MasterActivity activity = startMasterActivity().get();
        waitForTemperature(activity, "72°");
        activity.findViewById(R.id.share_button).performClick();
        idle();

        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(image));
        assertEquals(activity.findViewById(R.id.root_content).getWidth(), bitmap.getWidth());
        assertNull(activity.getNavigator().getDialog(10035));
        assertTrue(analytics().contains("SHARE"));
    }

    @Test
    public void shareWithoutMediaPermissionShowsTheRefusalDialog() throws Exception {
        MasterActivity activity = startMasterActivity().get();
        waitForTemperature(activity, "72°");
        // a device that asks for the media permission (before Android 10)
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            activity.findViewById(R.id.share_button).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            idleFor(10);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        assertNotNull(activity.getNavigator().getDialog(10048));
        assertFalse(analytics().contains("SHARE"));
    }

    @Test
    public void aServiceThatIsDownLeavesTheBarsEmpty() throws Exception {
        useStandInServices();
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(WSIAppSettingsManager.SERVICES_URL_KEY, "http://localhost:" + deadPort).commit();
        final MasterActivity activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowLog.getLogsForTag("HomePhotoThemeFragment").isEmpty();
            }
        });
        idle();

        assertEquals(DestinationEndPoint.HOME, activity.getNavigator().getCurrentDestination());
        assertTrue(shownTexts(activity.findViewById(R.id.photo_view_pager)).isEmpty());
    }

    private static List<String> analytics() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void waitForTemperature(final MasterActivity activity, final String temperature) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return temperature.equals(((TextView) activity.findViewById(R.id.photo_weather_bar_temperature)).getText().toString());
            }
        });
        assertEquals(temperature, ((TextView) activity.findViewById(R.id.photo_weather_bar_temperature)).getText().toString());
    }

    /** Idles the main looper until the condition holds, while the weather loads in the background. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
