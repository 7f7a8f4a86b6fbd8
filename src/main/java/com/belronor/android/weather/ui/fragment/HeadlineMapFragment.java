/*
 * Shows a headline item's map in a child map fragment, under a top bar that holds the current
 * location name and a back control. The fragment listens for current-location changes from view
 * creation until the view is destroyed, and writes each new location into the bar. The
 * mStarted/mStopped pair guards the start and stop helpers, so paired lifecycle callbacks add or
 * remove the child map once per cycle. When shown, it pushes the headlines settings mode and, if
 * the map is started, applies the raster ids, radius and center from the arguments. Hiding pops
 * that mode again.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.app.settings.WSIAppSettingsMode;
import com.belronor.android.framework.app.settings.location.CurrentLocationChangeListener;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.skin.SkinHeader;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;

import java.util.List;

/**
 * Fragment to show map related info specified in headline item.
 */
public class HeadlineMapFragment extends WSIAppFragment implements CurrentLocationChangeListener, View.OnClickListener {

    /**
     * Set by doStartFragment to the child map it adds; doStopFragment removes this same instance
     * and initHeadlineLayersSettings positions its camera.
     */
    private WSIMapAuxiliaryFragment mMapFragment = null;
    /**
     * Radius from the arguments, in degrees; when positive, twice this value is the span that
     * calculateZoom fits to the screen.
     */
    private double mRadiusDegrees = 0;
    /**
     * Center read from the arguments; a latitude and longitude that are both exactly 0 count as no
     * center.
     */
    private double mLatitude = 0;
    private double mLongitude = 0;

    private TextView mCurLocationLabel;
    private View mTopBarHolder;

    /**
     * The start and stop helpers always flip these together, so the first onStart/onResume after a
     * stop adds the map and the later one in the same cycle does nothing; the same holds for
     * onPause/onStop.
     */
    private boolean mStarted;
    private boolean mStopped;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Paired with the unregister in onDestroyView, so the listener lives exactly as long as
        // this view.
        mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class)
                .registerCurrentLocationChangeListener(this, true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        startFragmentIfNecessary();
    }

    @Override
    public void onResume() {
        super.onResume();
        startFragmentIfNecessary();
    }

    @Override
    public void onPause() {
        // Stops before the base pause; onStop repeats the call, but the guard makes the second one
        // a no-op.
        stopFragmentIfNecessary();
        super.onPause();
    }

    @Override
    public void onStop() {
        stopFragmentIfNecessary();
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the top bar visibility for the new orientation before the base class handles
        // the change.
        layoutForScreenOrientation(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class)
                .unregisterCurrentLocationChangeListener(this);
        super.onDestroyView();
    }

    @Override
    protected void doPerformShow() {
        // The mode pushed here is popped in doPerformHide, so show and hide must stay balanced.
        mWsiApp.getSettingsManager().pushSettingsMode(WSIAppSettingsMode.MODE_HEADLINES);
        // Arguments are applied only once the child map exists, because initHeadlineLayersSettings
        // calls into mMapFragment.
        if (mStarted) {
            initHeadlineLayersSettings(getArguments());
        }
    }

    @Override
    protected void doPerformHide() {
        mWsiApp.getSettingsManager().popSettingsMode();
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);

        mTopBarHolder = content.findViewById(R.id.fragment_headline_map_top_bar);
        // Kept invisible until layoutForScreenOrientation makes it visible in portrait or gone in
        // landscape.
        mTopBarHolder.setVisibility(View.INVISIBLE);

        final SkinHeader skinHeader = getScreenId().getHeaderSkinSettings(
                mWsiApp.getSettingsManager().getSettings(WeatherAppSkinSettings.class));
        // Without a header skin for this screen, the bar and separator keep the colours from the
        // layout.
        if (skinHeader != null) {
            mTopBarHolder.setBackgroundColor(skinHeader.color);

            final View topBarSeparator = content.findViewById(R.id.fragment_headline_map_top_bar_separator);
            topBarSeparator.setBackgroundColor(skinHeader.separatorColor);
        }

        mCurLocationLabel = (TextView) content.findViewById(R.id.fragment_headline_map_top_bar_location_label);

        content.findViewById(R.id.fragment_headline_map_top_bar_back).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_headline_map;
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.HEADLINE_MAP;
    }

    @Override
    public void onCurrentLocationChanged(WSILocation location) {
        // A null location leaves the previous label text in place.
        if (location != null) {
            mCurLocationLabel.setText(location.getShortDescription());
        }
    }

    @Override
    public void onClick(View v) {
        // The back control is the only view given this listener, so every click pops the back
        // stack.
        mComponentsProvider.getNavigator().popBackStack();
    }

    private void startFragmentIfNecessary() {
        if (!mStarted) {
            doStartFragment();
            mStarted = true;
            mStopped = false;
        }
    }

    private void stopFragmentIfNecessary() {
        if (!mStopped) {
            doStopFragment();
            mStopped = true;
            mStarted = false;
        }
    }

    private void doStartFragment() {
        mMapFragment = WSIMapAuxiliaryFragment.addMapFragment(getChildFragmentManager(),
                R.id.fragment_headline_map_content, getScreenId(), WSIAppSettingsMode.MODE_HEADLINES);
        if (mMapFragment.getWSIMap() != null) {
        }
        // Applies the current orientation at start, since onConfigurationChanged only covers later
        // changes.
        layoutForScreenOrientation(getResources().getConfiguration().orientation);
    }

    private void doStopFragment() {
        WSIMapAuxiliaryFragment.removeMapFragment(getActivity(), getChildFragmentManager(), mMapFragment);
    }

    private void layoutForScreenOrientation(int screenOrientation) {
        switch (screenOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                ALog.d.tagMsg(getClass().getSimpleName(), "onConfigurationChanged: " + "ORIENTATION_PORTRAIT");
                mTopBarHolder.setVisibility(View.VISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                ALog.d.tagMsg(getClass().getSimpleName(), "onConfigurationChanged: " + "ORIENTATION_LANDSCAPE");
                mTopBarHolder.setVisibility(View.GONE);
                break;
            // Other orientation values, such as undefined, leave the top bar as it is.
            default:
                // do nothing
        }
    }

    private void initHeadlineLayersSettings(Bundle args) {
        // Bundle returns null for a missing key; initRasterLayers skips null lists.
        List<String> borderlessRasters = args.getStringArrayList("headline_item_raster_overlays");
        initRasterLayers(borderlessRasters);

        List<String> geoOverlays = args.getStringArrayList("headline_item_geo_overlays");
        initGeoOverlays(geoOverlays);

        // -1 and null are what reach initMapCameraPosition when the arguments give no radius or
        // location.
        int zoom = -1;
        LatLng center = null;

        mRadiusDegrees = args.getDouble("headline_item_radius_degrees", 0d);
        if (mRadiusDegrees > 0) {
            // Uses the whole display's pixel size, not the size of the map view.
            final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            final int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            zoom = calculateZoom(2 * mRadiusDegrees,
                    screenWidth,
                    screenHeight);
        }
        mLatitude = args.getDouble("headline_item_latidue", 0d);
        mLongitude = args.getDouble("headline_item_longitude", 0d);
        // Only the exact pair 0,0 is treated as absent; a point on the equator with a nonzero
        // longitude still counts.
        if (mLatitude != 0d || mLongitude != 0d) {
            center = new LatLng(mLatitude, mLongitude);
        }

        mMapFragment.initMapCameraPosition(center, zoom);
    }

    /**
     * Assumes a 256-pixel world at zoom 0 that doubles at each level, and returns the largest
     * whole level at which the diameter fits both axes, capped at 21. Example: radius 5, so
     * diameter 10, on a 1080x1920 screen gives lat 1920/256/(10/180)=135, log2 about 7.08; lon
     * 1080/256/(10/360)=151.9, log2 about 7.25; the minimum 7.08 rounds to 7.
     */
    private static int calculateZoom(double diameterDegree, int width, int height) {
        //The optimal zoom level, when the full diameter fits in the map view.
        //Latitudes span from -90 to +90.
        double latZoom = diameterDegree / 180d;
        //Longitudes from -180 to +180.
        double lonZoom = diameterDegree / 360d;
        //As at zoom = 0, the whole 256 x 256 earth is seen. So divide appropriately.
        latZoom = height / 256d / latZoom;
        lonZoom = width / 256d / lonZoom;
        //Basic log2math. Use min, so that the whole circle is visible.
        latZoom = Math.log(latZoom) / Math.log(2);
        lonZoom = Math.log(lonZoom) / Math.log(2);
        // Because the value is rounded rather than floored, a fit of 7.5 or more becomes 8.
        double zoom = Math.min(Math.min(latZoom, lonZoom), 21f);
        return (int) Math.round(zoom);
    }

    private void initRasterLayers(List<String> rasterIds) {
        if (rasterIds != null) {
            WSIMapRasterLayerOverlaySettings mapRasterLayersOverlaySettings =
                    mWsiApp.getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class);

            // Makes current the first layer in the key set's iteration order whose id is in the
            // list; later matches are ignored, so only one layer is chosen.
            for (String layerDefinitionId : mapRasterLayersOverlaySettings.getMapLayers().keySet()) {
                if (rasterIds.contains(layerDefinitionId)) {
                    mapRasterLayersOverlaySettings.setCurrentMapLayer(
                            mapRasterLayersOverlaySettings.getMapLayers().get(layerDefinitionId));
                    break;
                }
            }
        }
    }

    private void initGeoOverlays(List<String> overlayIds) {
        // A null list leaves the geo overlay settings untouched.
        if (overlayIds != null) {
            WSIMapGeoDataOverlaySettings geoOverlaySettings =
                    mWsiApp.getSettingsManager().getSettings(WSIMapGeoDataOverlaySettings.class);
            //@todo: set geo overlays /layers selection
        }
    }

}
