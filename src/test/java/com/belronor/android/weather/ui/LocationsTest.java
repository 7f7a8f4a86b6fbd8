package com.belronor.android.weather.ui;

import static com.belronor.android.weather.ui.AppTestSupport.idle;
import static com.belronor.android.weather.ui.AppTestSupport.idleFor;
import static com.belronor.android.weather.ui.AppTestSupport.layOutFully;
import static com.belronor.android.weather.ui.AppTestSupport.licenseMapSdk;
import static com.belronor.android.weather.ui.AppTestSupport.shownTexts;
import static com.belronor.android.weather.ui.AppTestSupport.startMasterActivity;
import static com.belronor.android.weather.ui.AppTestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppConsoleSettings;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.SDKType;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.fragment.locationfragments.LocationMenuDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

    @Test
    public void searchListsTheServicesMatchesAndOtherwiseReopensTheKeyboard() throws Exception {
        MasterActivity activity = startMasterActivity().get();
        TextView box = openSearch(activity);
        assertEquals(Arrays.asList("Bossier City, LA, US", "Boston, MA, US"), search(activity, box, "bos"));
        assertFalse(keyboardShown(activity));

        // a tap on a row while the next letter replaces the results picks nothing
        box.setText("bost");
        viewWithText(activity.findViewById(R.id.new_location_list), "Boston, MA, US").performClick();
        settle();
        assertEquals(DestinationEndPoint.LOCATION_SEARCH, activity.getNavigator().getCurrentDestination());

        assertEquals(Collections.emptyList(), search(activity, box, "Zanzibar"));
        assertTrue(keyboardShown(activity));

        activity.findViewById(R.id.location_item_edit_field_clear_btn).performClick();
        settle();
        assertEquals("", box.getText().toString());
        assertEquals(Collections.emptyList(), shownTexts(activity.findViewById(R.id.new_location_list)));
    }

    @Test
    public void searchWithTheServiceDownListsNothing() throws Exception {
        String url = AppTestSupport.useStandInServices();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(WSIAppSettingsManager.SERVICES_URL_KEY, url + "/down").commit();
        MasterActivity activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        TextView box = openSearch(activity);
        assertEquals(Collections.emptyList(), search(activity, box, "bos"));
        assertTrue(keyboardShown(activity));
    }

    @Test
    public void pickedResultIsPinpointedNamedAndMadeCurrent() throws Exception {
        try (MockedStatic<SDKType> mapSdk = licenseMapSdk(false)) {
            MasterActivity activity = startMasterActivity().get();
            TextView box = openSearch(activity);
            search(activity, box, "seattle");
            viewWithText(activity.findViewById(R.id.new_location_list), "Seattle, WA, US").performClick();
            idle();
            assertEquals(DestinationEndPoint.LOCATION_NICKNAME, activity.getNavigator().getCurrentDestination());

            // the user moves the map south: the location takes the place the service finds there
            WSIMapView map = (WSIMapView) ((ViewGroup) activity.findViewById(R.id.location_nickname_map_holder)).getChildAt(0);
            map.getWSIMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.5, -122.6), 14));
            settle();
            assertEquals("Portland, OR, US", ((TextView) activity.findViewById(R.id.location_nickname_city)).getText().toString());

            TextView nickname = (TextView) activity.findViewById(R.id.location_nickname_edit_field);
            nickname.setText("Boston");
            activity.findViewById(R.id.configuration_screen_header_done_btn).performClick();
            idle();
            assertNotNull(activity.getNavigator().getDialog(10037));

            nickname.setText("Office");
            activity.findViewById(R.id.configuration_screen_header_done_btn).performClick();
            idle();
            assertEquals(DestinationEndPoint.LOCATIONS, activity.getNavigator().getCurrentDestination());
            assertEquals("Office", title(activity));
            assertEquals(Arrays.asList("Follow Me", "Office", "Portland, OR, US", "Atlanta", "Atlanta, GA, US", "Boston",
                    "Boston, MA, US"), drawerLocationRows(activity));
            assertEquals(-122.6, storedLocations().getCurrentLocation().getGeoPoint().longitude, 1e-9);
        }
    }

    @Test
    public void editOpensThePinpointScreenToRename() throws Exception {
        try (MockedStatic<SDKType> mapSdk = licenseMapSdk(false)) {
            MasterActivity activity = startMasterActivity().get();
            RecyclerView list = openLocations(activity);
            list.getChildAt(2).findViewById(R.id.location_screen_edit_location_btn).performClick();
            idle();
            assertEquals(Arrays.asList("Edit Location", "Boston, MA, US"), Arrays.asList(
                    ((TextView) activity.findViewById(R.id.locations_title)).getText().toString(),
                    ((TextView) activity.findViewById(R.id.location_nickname_city)).getText().toString()));

            ((TextView) activity.findViewById(R.id.location_nickname_edit_field)).setText("Home");
            activity.findViewById(R.id.configuration_screen_header_done_btn).performClick();
            idle();
            list = (RecyclerView) activity.findViewById(R.id.locations_list);
            layOutFully(list);
            assertEquals(Arrays.asList("Current Location", "Atlanta", "Atlanta, GA, US", "Home", "Boston, MA, US"), shownTexts(list));
            assertEquals("Home", storedLocations().getStationaryLocations().get(1).getShortDescription());
        }
    }

    @Test
    public void swipeDeleteRemovesALocationButNotTheLastOne() throws Exception {
        MasterActivity activity = startMasterActivity().get();
        RecyclerView list = openLocations(activity);
        assertEquals(Arrays.asList("Current Location", "Atlanta", "Atlanta, GA, US", "Boston", "Boston, MA, US"), shownTexts(list));

        // a double tap deletes the one row
        View delete = list.getChildAt(1).findViewById(R.id.location_screen_delete_location_btn);
        delete.performClick();
        delete.performClick();
        idle();
        layOutFully(list);
        assertEquals(Arrays.asList("Current Location", "Boston", "Boston, MA, US"), shownTexts(list));
        assertEquals("Boston", title(activity));
        assertEquals(Arrays.asList("Follow Me", "Boston", "Boston, MA, US"), drawerLocationRows(activity));

        list.getChildAt(1).findViewById(R.id.location_screen_delete_location_btn).performClick();
        idle();
        assertNotNull(activity.getNavigator().getDialog(10044));
        assertEquals(1, storedLocations().getStationaryLocations().size());
    }

    @Test
    public void dragReordersTheLocationsForGood() throws Exception {
        MasterActivity activity = startMasterActivity().get();
        RecyclerView list = openLocations(activity);
        View atlanta = list.getChildAt(1);
        int x = 300;
        int y = atlanta.getTop() + atlanta.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idleFor(1000);
        for (int step = 1; step <= 4; step++) {
            y += atlanta.getHeight() / 2;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            layOutFully(list);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idleFor(1000);
        layOutFully(list);
        assertEquals(Arrays.asList("Current Location", "Boston", "Boston, MA, US", "Atlanta", "Atlanta, GA, US"), shownTexts(list));
        assertEquals(Arrays.asList("Follow Me", "Boston", "Boston, MA, US", "Atlanta", "Atlanta, GA, US"), drawerLocationRows(activity));
        assertEquals("Boston", storedLocations().getStationaryLocations().get(0).getShortDescription());

        // the dragged row goes: a long press on the one left moves nothing
        list.getChildAt(2).findViewById(R.id.location_screen_delete_location_btn).performClick();
        idle();
        layOutFully(list);
        y = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2;
        down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idleFor(1000);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 40, 0));
        idleFor(1000);
        assertEquals("Boston", storedLocations().getStationaryLocations().get(0).getShortDescription());
    }

    @Test
    public void followMeWithLocationPermissionMakesTheGpsPositionCurrent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.giveGpsFix(47.6062, -122.3321);
        final MasterActivity activity = startMasterActivity().get();
        RecyclerView list = openLocations(activity);

        // the user allows the location at the switch's prompt
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        list.findViewById(R.id.switch_follow_me).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "47.606, -122.332".equals(title(activity));
            }
        });
        assertTrue(storedLocations().isGPSLocationSetAsCurrent());
        layOutFully(list);
        assertEquals(Arrays.asList("Current Location", "47.606, -122.332"), shownTexts(list.getChildAt(0)));
    }

    @Test
    public void quickSwitcherMakesAnotherLocationCurrent() throws Exception {
        ActivityController<MasterActivity> controller = startMasterActivity();
        LocationMenuDialog.newInstance(100).show(controller.get().getSupportFragmentManager(), "menu");
        idle();
        controller.recreate();
        idle();

        DialogFragment menu = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("menu");
        View list = menu.getView().findViewById(R.id.locations_list);
        layOutFully(list);
        assertEquals(Arrays.asList("Current Location", "Atlanta", "Atlanta, GA, US", "Boston", "Boston, MA, US"), shownTexts(list));
        ((View) viewWithText(list, "Boston").getParent().getParent()).performClick();
        idle();
        assertEquals("Boston", title(controller.get()));
        assertFalse(menu.isAdded());
    }

    @Test
    public void typingWsiConsoleTurnsTheConsoleOn() throws Exception {
        MasterActivity activity = startMasterActivity().get();
        TextView box = openSearch(activity);
        assertFalse(AppConfigInfo.isDebugConsole());
        box.setText("wsi.console");
        settle();
        assertTrue(AppConfigInfo.isDebugConsole());
        assertTrue(StandInServer.received().toString(), !StandInServer.received().toString().contains("wsi."));
        activity.getWSIApp().getSettingsManager().getSettings(WSIAppConsoleSettings.class).setEnabled(false);
    }

    private static RecyclerView openLocations(MasterActivity activity) {
        activity.getNavigator().navigateTo(DestinationEndPoint.LOCATIONS, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.locations_list);
        layOutFully(list);
        return list;
    }

    private static TextView openSearch(MasterActivity activity) {
        openLocations(activity);
        activity.findViewById(R.id.btn_add_location).performClick();
        idle();
        return (TextView) activity.findViewById(R.id.location_search_box);
    }

    /** Searches with the search button, as the user does, and gives the results shown. */
    private static List<String> search(MasterActivity activity, TextView box, String query) throws Exception {
        box.setText(query);
        activity.findViewById(R.id.location_search_button).performClick();
        settle();
        View list = activity.findViewById(R.id.new_location_list);
        layOutFully(list);
        return shownTexts(list);
    }

    private static boolean keyboardShown(MasterActivity activity) {
        return shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    private static String title(MasterActivity activity) {
        return ((TextView) activity.findViewById(R.id.top_bar_title)).getText().toString();
    }

    private static List<String> drawerLocationRows(MasterActivity activity) {
        MasterActivityTest.openDrawer(activity);
        View drawer = activity.findViewById(R.id.navigation_drawer_list);
        layOutFully(drawer);
        List<String> rows = shownTexts(drawer);
        return rows.subList(rows.indexOf("Follow Me"), rows.size());
    }

    private static WSIAppLocationsSettings storedLocations() {
        return new WSIAppSettingsManager(RuntimeEnvironment.getApplication()).getSettings(WSIAppLocationsSettings.class);
    }

    /** Lets the background tasks (location searches) finish and hand their results to the UI. */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            idle();
            Thread.sleep(50);
        } while (pool.getActiveCount() > 0);
        idle();
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void followMeAgainAfterAFixThatNeverCameAsksTheProviderOnNow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final MasterActivity activity = startMasterActivity().get();
        // indoors: the satellites give no fix
        MasterActivityTest.clickDrawerRow(activity, "Follow Me");

        // the user turns satellite positioning off and follows again on the network's
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MasterActivityTest.clickDrawerRow(activity, "Follow Me");
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(47.6062);
        fix.setLongitude(-122.3321);
        shadowOf(locationManager).simulateLocation(fix);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "47.606, -122.332".equals(title(activity));
            }
        });
    }
}
