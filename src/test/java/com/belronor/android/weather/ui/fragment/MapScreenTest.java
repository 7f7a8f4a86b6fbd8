package com.belronor.android.weather.ui.fragment;

import static com.belronor.android.weather.ui.AppTestSupport.idle;
import static com.belronor.android.weather.ui.AppTestSupport.idleFor;
import static com.belronor.android.weather.ui.AppTestSupport.licenseMapSdk;
import static com.belronor.android.weather.ui.AppTestSupport.startMasterActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.SDKType;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.AppTestSupport;
import com.belronor.android.weather.ui.MasterActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    private static final LatLng ATLANTA = new LatLng(33.749, -84.388);

    private MasterActivity mActivity;
    private MockedStatic<SDKType> mMapSdk;

    @Before
    public void setUp() throws Exception {
        mMapSdk = licenseMapSdk(false);
        mActivity = startMasterActivity().get();
        StandInServer.clearReceived();
    }

    @After
    public void tearDown() {
        mMapSdk.closeOnDemand();
    }

    @Test
    public void withoutTheMapSdksKeyTheMapScreenIsRefused() {
        mMapSdk.close();
        assertThrows(MissingResourceException.class, () -> {
            mActivity.getNavigator().navigateTo(DestinationEndPoint.MAP, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
            idle();
        });
    }

    @Test
    public void mapOpensOnTheCurrentLocationOrTheGivenOneWithItsLayerFrame() throws Exception {
        long before = System.currentTimeMillis();
        openMap(null);
        assertEquals(ATLANTA, camera().target);
        assertTrue(StandInServer.received().contains("GET /tiles/radar/past"));
        // the newest radar frame, at Atlanta's time
        assertTrue(frameLabel(), newestFrameLabels(before, "America/New_York").contains(frameLabel()));

        Bundle args = new Bundle();
        args.putParcelable("map_default_location", new WSILocation("US/MA/Boston", "Boston", "MA", "US", 42.3601, -71.0589));
        args.putInt("map_default_zoom_level", 9);
        openMap(args);
        assertEquals(new LatLng(42.3601, -71.0589), camera().target);
        assertEquals(9f, camera().zoom, 0f);
    }

    @Test
    public void frameLabelShowsTheFrameAtTheLocalTimeOfTheCurrentLocationsZone() throws Exception {
        // Adelaide's time is half an hour off the whole hours from UTC
        WSIAppLocationsSettings locations = WSIApp.from(mActivity).getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        WSILocation adelaide = new WSILocation("AU/SA/Adelaide", "Adelaide", "SA", "AU", -34.9285, 138.6007);
        locations.addStationaryLocation(adelaide);
        locations.setStationaryLocationAsCurrent(adelaide);
        long before = System.currentTimeMillis();
        openMap(null);
        assertTrue(frameLabel(), newestFrameLabels(before, "Australia/Adelaide").contains(frameLabel()));
    }

    @Test
    public void layerPickerListsTheLayersAndTheChosenOneIsTheMapsWithItsWarningUntilNotWanted() throws Exception {
        openMap(null);
        mActivity.findViewById(R.id.layer_button).performClick();
        assertEquals(DestinationEndPoint.SETTINGS_MAP_LAYERS, mActivity.getNavigator().getCurrentDestination());
        GridView grid = (GridView) mActivity.findViewById(R.id.fragment_map_layers_settings_raster_layers_container);
        assertEquals(3, grid.getCount());
        assertEquals("Future Radar", ((Layer) grid.getItemAtPosition(1)).getName(mActivity));

        chooseLayer(1);
        AlertDialog warning = dialog(R.id.DIALOG_SETTINGS_LAYER_WARNING);
        assertTrue(shownText(warning, "Future radar is a weather model"));
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("RadarForecast", rasterSettings().getCurrentLayer().getLayerID().getLayerIdentifier());

        chooseLayer(0);
        chooseLayer(1);
        warning = dialog(R.id.DIALOG_SETTINGS_LAYER_WARNING);
        mActivity.getNavigator().getDialog(R.id.DIALOG_SETTINGS_LAYER_WARNING).asWarningDialogFragment()
                .getCheckedTextView().performClick();
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        chooseLayer(0);
        chooseLayer(1);
        assertNull(mActivity.getNavigator().getDialog(R.id.DIALOG_SETTINGS_LAYER_WARNING));

        mActivity.getNavigator().popBackStack();
        await(() -> StandInServer.received().contains("GET /tiles/radar_forecast/past") && !frameLabel().startsWith("-"));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.layer_display_mode_future).getVisibility());
    }

    @Test
    public void playLoopsTheFramesAndPauseStopsOnOne() throws Exception {
        openMap(null);
        mActivity.findViewById(R.id.looping_button).performClick();
        Set<String> labels = new HashSet<>();
        for (int i = 0; i < 7; i++) {
            idleFor(500);
            labels.add(frameLabel());
        }
        // the radar loop spreads 7 frames over its last hour
        assertEquals(7, labels.size());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.share_button).getVisibility());

        mActivity.findViewById(R.id.looping_button).performClick();
        String stoppedOn = frameLabel();
        idleFor(2000);
        assertEquals(stoppedOn, frameLabel());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.share_button).getVisibility());
    }

    @Test
    public void pastAndFutureSwitchTheFramesOfALayerWithAFuture() throws Exception {
        openMap(null);
        assertEquals(View.GONE, mActivity.findViewById(R.id.layer_display_mode_future).getVisibility());

        mActivity.getNavigator().navigateTo(DestinationEndPoint.FEEDBACK, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        rasterSettings().setCurrentMapLayer(rasterSettings().getMapLayers().get("RadarForecast"));
        openMap(null);
        assertEquals(60, timeScrub().getMax());
        String past = frameLabel();
        mActivity.findViewById(R.id.layer_display_mode_future).performClick();
        await(() -> StandInServer.received().contains("GET /tiles/radar_forecast/future") && timeScrub().getMax() == 50);
        assertNotEquals(past, frameLabel());

        mActivity.findViewById(R.id.layer_display_mode_past).performClick();
        await(() -> timeScrub().getMax() == 60);
        assertEquals(past, frameLabel());
    }

    @Test
    public void legendToggleIsRemembered() throws Exception {
        openMap(null);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.legend_image).getVisibility());
        mActivity.findViewById(R.id.legend_button).performClick();
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.legend_image).getVisibility());

        mActivity.getNavigator().navigateTo(DestinationEndPoint.FEEDBACK, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        openMap(null);
        assertFalse(((android.widget.ToggleButton) mActivity.findViewById(R.id.legend_button)).isChecked());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.legend_image).getVisibility());
    }

    @Test
    public void currentLocationButtonRecentresOnTheDevicesPosition() throws Exception {
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7128);
        fix.setLongitude(-74.006);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        openMap(null);

        mActivity.findViewById(R.id.current_location).performClick();
        await(() -> camera().zoom == 14f);
        assertEquals(new LatLng(40.7128, -74.006), camera().target);
    }

    @Test
    public void shareMakesAnImageOfTheMap() throws Exception {
        openMap(null);
        mActivity.findViewById(R.id.share_button).performClick();
        idle();

        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        Bitmap image = BitmapFactory.decodeFile(new File(mActivity.getCacheDir(), "snapshots/snapshot.png").getPath());
        View map = mActivity.findViewById(R.id.map_view_holder);
        assertEquals(map.getWidth(), image.getWidth());
        assertEquals(map.getHeight(), image.getHeight());
    }

    @Test
    public void mapPageShowsItsBannerAdAndItsVideoAd() throws Exception {
        openMap(null);
        await(() -> mActivity.findViewById(R.id.fragment_video_ad_content).getVisibility() == View.VISIBLE);
        View banner = mActivity.findViewById(R.id.ads_holder);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Collections.singletonList("Ad"), AppTestSupport.shownTexts(banner));
    }

    @Test
    public void failedFetchOfFrameTimesShowsTheRetryDialogAndRetryFetchesAgain() throws Exception {
        openMap(null);
        rasterSettings().setCurrentMapLayer(new Layer(mActivity, new JSONObject("{\"id\": \"Lightning\", \"definition\": \"lightning\"}")));
        await(() -> mActivity.getNavigator().getDialog(10001) != null);
        dialog(10001).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        await(() -> StandInServer.received().stream().filter("GET /tiles/lightning/past"::equals).count() == 2
                && mActivity.getNavigator().getDialog(10001) != null);
    }

    @Test
    public void withoutPlayServicesTheMapScreenSaysSoShowsNoMapAndStillTurnsAndLocates() throws Exception {
        GoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
        try {
            mActivity.getNavigator().navigateTo(DestinationEndPoint.MAP, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
            idle();
            assertEquals(0, ((android.view.ViewGroup) mActivity.findViewById(R.id.map_view_holder)).getChildCount());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            RuntimeEnvironment.setQualifiers("+land");
            mActivity.onConfigurationChanged(mActivity.getResources().getConfiguration());
            idle();
            assertEquals(View.VISIBLE, timeScrub().getVisibility());

            shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            AppTestSupport.giveGpsFix(40.7128, -74.006);
            mActivity.findViewById(R.id.current_location).performClick();
            // the fix is found, and the screen without a map takes it
            await(() -> WSIApp.from(mActivity).getSettingsManager().getSettings(WSIAppLocationsSettings.class)
                    .getGPSLocation() != null);
            idle();
        } finally {
            GoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
        }
    }

    @Test
    public void loopingMapGoesOnThroughALayerItsSdkTypeDoesNotOpen() throws Exception {
        openMap(null);
        mActivity.findViewById(R.id.looping_button).performClick();
        idleFor(500);
        // the SDK type of these tests opens no traffic data: the map shows no layer, and the loop waits for one
        rasterSettings().setCurrentMapLayer(new Layer(mActivity, new JSONObject("{\"id\": \"TrafficFlows\", \"definition\": \"traffic_flow\"}")));
        idleFor(2000);
        rasterSettings().setCurrentMapLayer(rasterSettings().getMapLayers().get("Radar"));
        Set<String> labels = new HashSet<>();
        await(() -> {
            idleFor(500);
            labels.add(frameLabel());
            return labels.size() > 2;
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mapScreenDrawsTheBaseMapAgainWhenItComesBack() throws Exception {
        openMap(null);
        mActivity.getNavigator().navigateTo(DestinationEndPoint.FEEDBACK, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        openMap(null);
        View map = mActivity.findViewById(R.id.map_view_holder);
        Bitmap picture = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(picture));
        // the normal map's colour
        assertEquals(0xFFE8E4D8, picture.getPixel(1, 1));
    }

    // ------------------------------------------------------------------

    private void openMap(Bundle args) throws Exception {
        mActivity.getNavigator().navigateTo(DestinationEndPoint.MAP, args, Navigator.NavigationAction.OPEN_VIA_PAGE);
        await(() -> camera() != null && !frameLabel().startsWith("-"));
    }

    /** The labels of the newest radar frame (one every 5 minutes) from the given time to now, at the zone's time. */
    private static Set<String> newestFrameLabels(long from, String zone) {
        SimpleDateFormat localTime = new SimpleDateFormat("h:mm a", Locale.US);
        localTime.setTimeZone(TimeZone.getTimeZone(zone));
        Set<String> newest = new HashSet<>();
        for (long time : new long[] {from, System.currentTimeMillis()}) {
            newest.add(localTime.format(new Date(time / 300000 * 300000)));
        }
        return newest;
    }

    private void chooseLayer(int position) {
        GridView grid = (GridView) mActivity.findViewById(R.id.fragment_map_layers_settings_raster_layers_container);
        grid.performItemClick(null, position, 0);
        idle();
    }

    private WSIMapRasterLayerOverlaySettings rasterSettings() {
        return WSIApp.from(mActivity).getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class, 1);
    }

    private CameraPosition camera() {
        WSIMapAuxiliaryFragment map = (WSIMapAuxiliaryFragment) mActivity.getSupportFragmentManager()
                .findFragmentById(R.id.root_content).getChildFragmentManager().findFragmentByTag("wsi_map_auixiliary_fragment");
        return map == null || map.getWSIMap() == null ? null : map.getWSIMap().getCameraPosition();
    }

    private String frameLabel() {
        return ((TextView) mActivity.findViewById(R.id.current_time_lable)).getText().toString();
    }

    private android.widget.SeekBar timeScrub() {
        return (android.widget.SeekBar) mActivity.findViewById(R.id.map_control_bar_time_scrub);
    }

    private AlertDialog dialog(int id) {
        return (AlertDialog) mActivity.getNavigator().getDialog(id).getDialog();
    }

    private static boolean shownText(AlertDialog dialog, String start) {
        return AppTestSupport.shownTexts(dialog.getWindow().getDecorView()).stream()
                .anyMatch(text -> text.startsWith(start));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void layerPickerLeavesTheCheckOnTheMapsLayerWhenALayerThatCantBeShownIsTapped() throws Exception {
        // a layer of the configuration without an id can't be shown
        WSIAppSettingsManager settingsManager = WSIApp.from(mActivity).getSettingsManager();
        ReflectionHelpers.<JSONObject>getField(settingsManager, "mConfig").getJSONObject("WSIMapRasterLayerOverlaySettings")
                .getJSONArray("layers").put(new JSONObject("{\"definition\": \"lightning\", \"name\": \"Lightning\"}"));
        ReflectionHelpers.<Map<?, ?>>getField(settingsManager, "mSettings").remove(WSIMapRasterLayerOverlaySettings.class.getName() + "#1");
        mActivity.getNavigator().navigateTo(DestinationEndPoint.SETTINGS_MAP_LAYERS, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        idle();
        GridView grid = (GridView) mActivity.findViewById(R.id.fragment_map_layers_settings_raster_layers_container);
        assertEquals("Lightning", ((Layer) grid.getItemAtPosition(3)).getName(mActivity));

        chooseLayer(3);
        assertEquals("Radar", rasterSettings().getCurrentLayer().getLayerID().getLayerIdentifier());
        assertTrue(((Checkable) grid.getChildAt(0)).isChecked());
        assertFalse(((Checkable) grid.getChildAt(3)).isChecked());
    }
}
