package com.belronor.android.weather.ui.fragment;

import static com.belronor.android.weather.ui.AppTestSupport.idle;
import static com.belronor.android.weather.ui.AppTestSupport.idleFor;
import static com.belronor.android.weather.ui.AppTestSupport.licenseMapSdk;
import static com.belronor.android.weather.ui.AppTestSupport.shownTexts;
import static com.belronor.android.weather.ui.AppTestSupport.startMasterActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.SDKType;
import com.belronor.android.framework.map.WSIMap;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.MasterActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import standin.StandInServer;

/** The traffic screen (TRAFFIC) and the headline map (HEADLINE_MAP). */
@RunWith(RobolectricTestRunner.class)
public class TrafficScreenTest {

    private static final LatLng ATLANTA = new LatLng(33.749, -84.388);
    private static final int RADAR = 0x1003, ROADS = 0x1004, INCIDENTS = 0x1005, FIND_ME = 0x1006;

    private MasterActivity mActivity;
    private MockedStatic<SDKType> mMapSdk;

    @Before
    public void setUp() throws Exception {
        mMapSdk = licenseMapSdk(true);
        mActivity = startMasterActivity().get();
        StandInServer.clearReceived();
    }

    @After
    public void tearDown() {
        mMapSdk.close();
    }

    @Test
    public void trafficOpensWithTheFlowLayerAndAPinAtTheCurrentLocation() throws Exception {
        openTraffic();
        await(() -> StandInServer.received().contains("GET /tiles/traffic_flow/past"));
        assertEquals("TrafficFlows", currentLayer(2));
        assertEquals(Arrays.asList(ATLANTA), positions(markers()));
        assertEquals(Arrays.asList("Traffic + Radar", "Traffic + Road weather", "Incidents", "Find me"),
                shownTexts(mActivity.findViewById(R.id.traffic_layer_controls_holder)));
    }

    @Test
    public void radarAndRoadWeatherSwitchTheLayerAndExcludeEachOtherAndUncheckingGoesBackToFlow() throws Exception {
        openTraffic();
        tile(RADAR).performClick();
        assertEquals("TrafficFlowsOverRadar", currentLayer(2));
        tile(ROADS).performClick();
        assertEquals("TrafficFlowsOverRoadWeather", currentLayer(2));
        assertFalse(((Checkable) tile(RADAR)).isChecked());
        await(() -> StandInServer.received().contains("GET /tiles/traffic_flow_road_weather/past"));

        tile(ROADS).performClick();
        assertEquals("TrafficFlows", currentLayer(2));
        assertFalse(((Checkable) tile(ROADS)).isChecked());
    }

    @Test
    public void incidentsPutTheServicesIncidentsAroundTheMapCentreOnTheMapAndTakeThemOff() throws Exception {
        openTraffic();
        tile(INCIDENTS).performClick();
        await(() -> markers().size() == 4);
        LatLng centre = map().getCameraPosition().target;
        assertTrue(StandInServer.received().contains(String.format(Locale.US,
                "GET /traffic/incidents?lat=%.5f&lon=%.5f", centre.latitude, centre.longitude)));
        assertTrue(markers().stream().anyMatch(marker -> "Two-car crash blocks the left lane".equals(marker.getTitle())
                && "Accident, Major".equals(marker.getSnippet()) && new LatLng(33.7705, -84.3922).equals(marker.getPosition())));

        // moved elsewhere, the map reads the incidents around its new centre
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(42.3601, -71.0589), 12));
        await(() -> markers().size() == 2
                && markers().stream().anyMatch(marker -> "Stalled truck on the right shoulder".equals(marker.getTitle())));

        tile(INCIDENTS).performClick();
        assertEquals(Arrays.asList(ATLANTA), positions(markers()));
    }

    @Test
    public void aMapSdkTypeWithoutTrafficDataGetsNoFlowLayerAndNoIncidents() throws Exception {
        mMapSdk.close();
        mMapSdk = licenseMapSdk(false);
        openTraffic();
        tile(INCIDENTS).performClick();
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList(ATLANTA), positions(markers()));
        assertFalse(StandInServer.received().toString(),
                StandInServer.received().stream().anyMatch(request -> request.startsWith("GET /traffic/")));
        assertFalse(StandInServer.received().contains("GET /tiles/traffic_flow/past"));
    }

    @Test
    public void findMeAsksForThePermissionThenMovesTheCameraToTheGpsPosition() throws Exception {
        openTraffic();
        // with no kept centre the screen finds the user at once: the permission is asked for, and refused
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertNotNull(request);
        mActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idleFor(20);
        assertNotNull(mActivity.getNavigator().getDialog(10047));
        // refused, the map stays on the current location
        assertEquals(ATLANTA, map().getCameraPosition().target);

        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7128);
        fix.setLongitude(-74.006);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        tile(FIND_ME).performClick();
        LatLng gps = new LatLng(40.7128, -74.006);
        await(() -> gps.equals(map().getCameraPosition().target));
        assertEquals(12f, map().getCameraPosition().zoom, 0f);
        assertEquals(Arrays.asList(gps), positions(markers()));
    }

    @Test
    public void zoomAndCentreAreKeptWhenTheScreenIsLeftAndRestoredWhenItComesBack() throws Exception {
        openTraffic();
        LatLng boston = new LatLng(42.3601, -71.0589);
        map().animateCamera(CameraUpdateFactory.newLatLngZoom(boston, 10), 1, null);
        mActivity.getNavigator().navigateTo(DestinationEndPoint.FEEDBACK, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        idle();

        // another start of the app makes new maps: only the kept settings bring the place back
        mActivity = startMasterActivity().get();
        openTraffic();
        await(() -> boston.equals(map().getCameraPosition().target));
        assertEquals(10f, map().getCameraPosition().zoom, 0f);
    }

    @Test
    public void headlineMapShowsTheHeadlinesFirstKnownLayerAroundItsPointAndBackReturns() throws Exception {
        mActivity.getNavigator().navigateTo(DestinationEndPoint.FEEDBACK, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        Bundle args = new Bundle();
        args.putStringArrayList("headline_item_raster_overlays", new ArrayList<>(Arrays.asList("Lightning", "Satellite")));
        args.putDouble("headline_item_latidue", 35.2);
        args.putDouble("headline_item_longitude", -97.4);
        args.putDouble("headline_item_radius_degrees", 2);
        mActivity.getNavigator().navigateTo(DestinationEndPoint.HEADLINE_MAP, args, Navigator.NavigationAction.INLINE_HOME_HEADLINE);
        await(() -> map() != null && map().isReady() && new LatLng(35.2, -97.4).equals(map().getCameraPosition().target));
        assertEquals("Satellite", currentLayer(3));
        // the 4 degrees wide circle fits the 320 x 470 screen from zoom 6 (a 256 pixels wide world at zoom 0)
        assertEquals(6f, map().getCameraPosition().zoom, 0f);
        View topBar = mActivity.findViewById(R.id.fragment_headline_map_top_bar);
        assertEquals(View.VISIBLE, topBar.getVisibility());
        assertEquals("Atlanta", ((TextView) mActivity.findViewById(R.id.fragment_headline_map_top_bar_location_label)).getText());

        mActivity.findViewById(R.id.fragment_headline_map_top_bar_back).performClick();
        idle();
        assertEquals(DestinationEndPoint.FEEDBACK, mActivity.getNavigator().getCurrentDestination());
        assertEquals(1, WSIApp.from(mActivity).getSettingsManager().getSettingsMode());
    }

    // ------------------------------------------------------------------

    private void openTraffic() throws Exception {
        mActivity.getNavigator().navigateTo(DestinationEndPoint.TRAFFIC, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        await(() -> map() != null && map().isReady() && !markers().isEmpty());
    }

    private View tile(int id) {
        return mActivity.findViewById(id);
    }

    private String currentLayer(int mode) {
        return WSIApp.from(mActivity).getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class, mode)
                .getCurrentLayer().getLayerID().getLayerIdentifier();
    }

    private WSIMap map() {
        WSIMapAuxiliaryFragment map = (WSIMapAuxiliaryFragment) mActivity.getSupportFragmentManager()
                .findFragmentById(R.id.root_content).getChildFragmentManager().findFragmentByTag("wsi_map_auixiliary_fragment");
        return map == null ? null : map.getWSIMap();
    }

    private List<Marker> markers() {
        GoogleMap[] googleMap = new GoogleMap[1];
        ViewGroup mapViewHolder = (ViewGroup) mActivity.findViewById(R.id.map_view_holder);
        ((MapView) ((ViewGroup) mapViewHolder.getChildAt(0)).getChildAt(0)).getMapAsync(map -> googleMap[0] = map);
        idle();
        return googleMap[0].getMarkers();
    }

    private static List<LatLng> positions(List<Marker> markers) {
        return markers.stream().map(Marker::getPosition).collect(Collectors.toList());
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
