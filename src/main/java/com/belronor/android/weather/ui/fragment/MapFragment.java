/*
 * Standalone weather map screen that hosts a child map fragment. The map is added only when the
 * current destination is this map screen or is not in the theme's set of screens that already have
 * a map. On start it adds the child map in weather settings mode, then lays out by orientation. In
 * portrait the top control bar overlaps the content and the map is pushed down by the bar's
 * height; in landscape the margins are zero. Stop hides the view, clears that overlap and removes
 * the child map; showing applies the default location and zoom from the arguments when a map
 * exists.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.app.settings.WSIAppSettingsMode;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.ApplicationRootView;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.fragment.WeatherAppFragmentWithMap;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.ApplicationRootViewHolder;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;

import java.util.Set;

public class MapFragment extends WeatherAppFragmentWithMap {

    private WSIMapAuxiliaryFragment mMapFragment = null;

    /**
     * Set in onAttach and cleared in onDetach, so root-view calls only work while the fragment is
     * attached.
     */
    private ApplicationRootViewHolder mRootViewProvider;
    
    @Override
    public void onAttach(Context activity){
    	super.onAttach(activity);
    	
    	mRootViewProvider = (ApplicationRootViewHolder) activity;
    }

    @Override
    public void onDetach() {
        mRootViewProvider = null;
        super.onDetach();
    }
  
    @Override
    protected void doPerformShow() {

        // When start decided not to add a map, showing does nothing.
        if (mMapFragment != null) {
            initDefaultMapSettings(getArguments());
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation layout runs only while the fragment is visible.
        if (isVisible()) {
            layoutForScreenOrientation(newConfig.orientation);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_standalone_map;
    }

    @Override
    protected void initDialogBuilders() {
        super.initDialogBuilders();
        WSIMasterActivityDialogProvider
                .getInstance(mWsiApp, mComponentsProvider, getActivity())
                .initDialogFragmentBuilders(getScreenId());
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.MAP;
    }

    @Override
    protected boolean isWeatherUpdatesEnabled() {
        return false;
    }

    @Override
    protected WeatherViewAdapter initWeatherViewAdapter(View content) {
        return null;
    }

    @Override
    protected void doStartFragment() {
        final Set<DestinationEndPoint> screensWithStandaloneMap =
                mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class)
                .getUITheme().getDestinationsWithMap();
        
        // don't show the Map Fragment if the current destination is a screen w/ Map already
        DestinationEndPoint curDestination = mComponentsProvider.getNavigator().getCurrentDestination();        
        // Example: if the navigator is on MAP, the map is added; if it is on another screen listed
        // in the set, nothing is added and the view keeps its current visibility; if the screen is
        // not listed, the map is added.
        if (curDestination == getScreenId() || !screensWithStandaloneMap.contains(curDestination)) {
            // Undoes the GONE set by doStopFragment.
            mFragmentView.setVisibility(View.VISIBLE);
            
            mMapFragment = WSIMapAuxiliaryFragment.addMapFragment(getChildFragmentManager(),
                    R.id.fragment_standalone_map_root, getScreenId(), WSIAppSettingsMode.MODE_WEATHER);

            layoutForScreenOrientation(getResources().getConfiguration().orientation);
        }
    }

    @Override
    protected void doStopFragment() {
        mFragmentView.setVisibility(View.GONE);
        // Clears the top-bar overlap that the portrait layout turns on.
        mRootViewProvider.getRootView()
                .setContentHolderOverlappedByControlBarHolder(ApplicationRootView.CONTROL_BAR_HOLDER_TOP, false);
        
        WSIMapAuxiliaryFragment.removeMapFragment(getActivity(), getChildFragmentManager(), mMapFragment);
        // Nulled so that doPerformShow skips the arguments until the next start adds a map.
        mMapFragment = null;
    }

    private void layoutForScreenOrientation(int screenOrientation) {
        switch (screenOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                ALog.d.tagMsg(getClass().getSimpleName(), "onConfigurationChanged: " + "ORIENTATION_PORTRAIT");
                applyMapViewMargins();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                ALog.d.tagMsg(getClass().getSimpleName(), "onConfigurationChanged: " + "ORIENTATION_LANDSCAPE");
                // Landscape clears all map margins and leaves the overlap setting unchanged.
                mMapFragment.setMapViewMargin(0, 0, 0, 0);
                break;
            default:
                // do nothing
        }
    }
    
    private void applyMapViewMargins() {
    	final ApplicationRootView rootView = mRootViewProvider.getRootView();
    	rootView.setContentHolderOverlappedByControlBarHolder(ApplicationRootView.CONTROL_BAR_HOLDER_TOP, true);

    	final ViewGroup topController = rootView.getControlBarHolder(ApplicationRootView.CONTROL_BAR_HOLDER_TOP); 
        // Falls back to 0 when there is no top holder; getHeight is also 0 if the bar has not been
        // laid out yet.
        final int mapViewTopMargin = topController != null ? topController.getHeight() : 0;
        mMapFragment.setMapViewMargin(0, mapViewTopMargin, 0, 0);
    }

    private void initDefaultMapSettings(Bundle args) {
        final WSILocation location = args.getParcelable("map_default_location");
        // The zoom defaults to -1 when absent, and a missing location gives a null center; both
        // are passed on to the child map.
        final int zoom = args.getInt("map_default_zoom_level", -1);
        if (mMapFragment != null) {
            LatLng center = location != null ? location.getGeoPoint() : null;
            mMapFragment.initMapCameraPosition(center, zoom);
        }
    }

}
