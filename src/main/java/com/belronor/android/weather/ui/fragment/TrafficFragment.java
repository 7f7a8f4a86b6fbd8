/*
 * Shows a traffic map screen with a bar of four square controls: traffic over radar, traffic over
 * road weather, incidents, and a find-me button. initializeContent builds the bar and pushes the
 * traffic settings mode, which onDestroyView pops. doStartFragment adds a child map fragment, and
 * its ready callback (initFragmentMap) switches the map to the traffic type, drops a location pin
 * and places the camera. doPerformHide and doStopFragment save the camera zoom and target into the
 * traffic settings so the next start can restore them. doStopFragment also puts back the map type
 * captured at start and removes the map fragment.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belronor.android.framework.app.settings.WSIAppSettingsMode;
import com.belronor.android.framework.app.settings.WSIAppTrafficSettings;
import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.skin.SkinTraffic;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.ApplicationRootView;
import com.belronor.android.framework.app.ui.CheckableRelativeLayout;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WeatherAppFragmentWithMap;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.map.WSIMap;
import com.belronor.android.framework.map.WSIMapType;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.PermissionUtils;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.ApplicationRootViewHolder;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;

import java.util.Set;

public class TrafficFragment extends WeatherAppFragmentWithMap implements CheckableRelativeLayout.OnCheckedChangeListener,
                                                                          WSIMapAuxiliaryFragment.OnWSIAppMapViewReadyCallback
{

   /**
    * The four control IDs share the 1 << 12 bit and differ in the low bits. initTrafficControl
    * assigns them to the inflated controls, and every later findViewById uses them.
    */
   @IdRes
   private static final int TRAFFIC_RADAR_ID = 1 << 12 | 0x0003;

   @IdRes
   private static final int TRAFFIC_ROADS_ID = 1 << 12 | 0x0004;

   @IdRes
   private static final int TRAFFIC_INCIDENTS_ID = 1 << 12 | 0x0005;

   @IdRes
   private static final int TRAFFIC_FIND_ME_ID = 1 << 12 | 0x0006;

   /**
    * Fallback zoom used by getMapZoomLevel when the saved zoom is below 8.
    */
   private final static int MAP_ZOOM_STREET_LEVEL = 12;

   /**
    * Created in doStartFragment and nulled in doStopFragment. Map work is guarded by a null check
    * or by isMapFragmentInitialized.
    */
   private WSIMapAuxiliaryFragment mMapFragment = null;
   /**
    * The location pin this fragment last added. Before a new pin replaces it, it is passed to
    * removePinIfNeeded, and doStopFragment removes it.
    */
   private Marker mPinMarker = null;
   private WSIAppTrafficSettings mTrafficSettings;
   private WSIAppLocationsSettings mLocationSettings;
   private WSIMapRasterLayerOverlaySettings mRasterLayerOverlaySettings;
   /**
    * One-shot flag. The automatic find-me click from initFragmentMap sets it, so the camera uses
    * the saved or default zoom instead of the current one. It is cleared when consumed.
    */
   private boolean mUseDefaultZoomLevel;
   /**
    * The map type in effect before this screen changed it. It is captured only while still NONE,
    * and doStopFragment restores it only if it was captured.
    */
   private WSIMapType mMapTypeSaved = WSIMapType.NONE;

   private final static WSIMapType TRAFFIC_MAP_TYPE = WSIMapType.NORMAL;
   private static final int SETTINGS_MODE = WSIAppSettingsMode.MODE_TRAFFIC;

   /**
    * The host activity, cast in onAttach. The host must implement ApplicationRootViewHolder, or
    * the cast throws.
    */
   private ApplicationRootViewHolder mRootViewProvider;

   @Override
   public void onStop()
   {
      super.onStop();
      // Turns the location settings' camera-update flag back on when the screen stops. onStart
      // turns it off while this screen manages the camera itself.
      mLocationSettings.setUpdateMapCameraPossition(true);
   }

   @Override
   public void onStart()
   {
      super.onStart();
      mLocationSettings.setUpdateMapCameraPossition(false);
   }

   @Override
   public void onAttach(Context context)
   {
      super.onAttach(context);
      mRootViewProvider = (ApplicationRootViewHolder)context;
   }

   @Override
   public void onResume()
   {
      super.onResume();
      // Reapplies the same legend alignment that initFragmentMap sets, so it holds after a resume.
      if(mMapFragment != null)
         mMapFragment.setLegendAlignPatern(false, false, false, true);
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);
      // Rebuilds the screen on a configuration change by popping this entry and navigating to
      // TRAFFIC again. The control sizes and map state are set up again from scratch.
      mComponentsProvider.getNavigator().popBackStack();
      mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.TRAFFIC, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
   }

   @Override
   protected DestinationEndPoint getScreenId()
   {
      return DestinationEndPoint.TRAFFIC;
   }

   @Override
   protected int getLayout()
   {
      return R.layout.fragment_traffic;
   }

   @Override
   protected void initializeContent(LayoutInflater inflater, final View content)
   {
      super.initializeContent(inflater,content);
      // The page layout is attached into content. The controls are looked up under it, so later
      // steps depend on this inflate coming first.
      inflater.inflate(R.layout.fragment_traffic_page,(ViewGroup) content, true);
      // Pushing the traffic mode before the getSettings calls below means they are fetched under
      // that mode. onDestroyView pops it, and the two calls must stay paired.
      mWsiApp.getSettingsManager().pushSettingsMode(SETTINGS_MODE);
      mTrafficSettings = mWsiApp.getSettingsManager().getSettings(WSIAppTrafficSettings.class);
      mRasterLayerOverlaySettings = mWsiApp.getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class);
      mLocationSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
      // The control bar must be built first, because it assigns the TRAFFIC_*_ID ids that
      // initCheckedLayoutSize looks up.
      initTrafficLayerControlBar(content);
      initCheckedLayoutSize(content);
      // The video traffic link gets a click handler only when the traffic settings report mrss
      // settings initialized. Otherwise the view is left without a listener.
      if(mTrafficSettings.mrssSettingsInititalized())
      {
         content.findViewById(R.id.open_video_traffic_page).setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.VIDEO_TRAFFIC, null, Navigator.NavigationAction
                     .OPEN_VIA_PAGE);
            }
         });
      }
   }

   @Override
   public void onDestroyView()
   {
      // Pops the mode pushed in initializeContent.
      mWsiApp.getSettingsManager().popSettingsMode();

      ((ViewGroup)getView()).removeAllViews();

      // Dropping the settings references after the view is gone means any later use of them here
      // throws, rather than reading stale settings.
      mTrafficSettings = null;
      mLocationSettings = null;
      mRasterLayerOverlaySettings = null;
      mPinMarker = null;
      super.onDestroyView();
   }

   @Override
   public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);
      // Runs after initializeContent has built the controls, so their check states can be restored
      // from settings.
      initTrafficMapLayer();
   }

   @Override
   protected void doStartFragment()
   {
      Set<DestinationEndPoint> destinationWithMap = mWsiApp.getSettingsManager().getSettings(
            WSIAppUiSettings.class).getUITheme().getDestinationsWithMap();
      DestinationEndPoint curDestination = mComponentsProvider.getNavigator().getCurrentDestination();
      // The map is added only when this screen is the current destination, or when the current
      // destination is not one that has its own map. In any other case the view stays as it was
      // and no map fragment is created.
      if((curDestination == getScreenId()) || (!destinationWithMap.contains(curDestination)))
      {
         mFragmentView.setVisibility(View.VISIBLE);
         mMapFragment = WSIMapAuxiliaryFragment.addMapFragment(getChildFragmentManager(), R.id.traffic_map_view_container,
               getScreenId(), SETTINGS_MODE);
         // The map is configured only when it reports ready, via onAppMapReady.
         mMapFragment.setOnAppMapReadyCallback(this);
         mMapFragment.setMapControlBarVisibility(View.GONE);
      }
   }

   @Override
   protected void doStopFragment()
   {
      mFragmentView.setVisibility(View.GONE);
      // Clears the root view's top control-bar overlap flag for the next screen.
      mRootViewProvider.getRootView().setContentHolderOverlappedByControlBarHolder(ApplicationRootView.CONTROL_BAR_HOLDER_TOP,false);
      // The camera can be null before the map has laid out, so zoom and target are saved only when
      // a position exists.
      if(isMapFragmentInitialized() && (mMapFragment.getWSIMap().getCameraPosition() != null))
      {
         float currentMapZoom = mMapFragment.getWSIMap().getCameraPosition().zoom;
         mTrafficSettings.saveMapZoomLevel(currentMapZoom);
         mTrafficSettings.saveMapLatLng(LocationUtils.newLatLng(mMapFragment.getWSIMap().getCameraPosition().target));
      }
      // The pin is removed before the map is handed back, so it does not remain on a shared map.
      removePinIfNeeded(mPinMarker);
      if(isMapFragmentInitialized())
      {
         // Undoes initFragmentMap's changes: the saved map type, the flow overlay and the location
         // pin visibility.
         if(mMapTypeSaved != WSIMapType.NONE)
         {
            mMapFragment.getWSIMap().setMapType(mMapTypeSaved);
            mTrafficSettings.setTrafficFlowOverlayEnabled(false);
         }
         mMapFragment.getWSIMap().setMapLocationPinVisibility(true);
      }
      // The callback is detached before removal, so a map-ready event arriving after this point
      // cannot reach this fragment.
      if(mMapFragment != null)
         mMapFragment.setOnAppMapReadyCallback(null);
      WSIMapAuxiliaryFragment.removeMapFragment(getActivity(), getChildFragmentManager(), mMapFragment);
      mMapFragment = null;
   }

   @Override
   protected WeatherViewAdapter initWeatherViewAdapter(View content)
   {
      // This screen has no weather adapter and receives no weather updates.
      return null;
   }

   @Override
   protected boolean isWeatherUpdatesEnabled()
   {
      return false;
   }

   @Override
   protected void initDialogBuilders()
   {
      super.initDialogBuilders();
      WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity()).initDialogFragmentBuilders(getScreenId());
      // Registers the GPS warning dialog under id 10041. The find-me handler shows it by that same
      // id.
      mComponentsProvider.getNavigator().addDialogBuilder(createGPSWarningDialog(), 10041, getScreenId());
   }

   @Override
   protected void doPerformHide()
   {
      // Saves the camera the same way doStopFragment does, but leaves the map in place.
      if(isMapFragmentInitialized() && (mMapFragment.getWSIMap().getCameraPosition() != null))
      {
         float currentMapZoom = mMapFragment.getWSIMap().getCameraPosition().zoom;
         mTrafficSettings.saveMapZoomLevel(currentMapZoom);
         mTrafficSettings.saveMapLatLng(new LatLng(mMapFragment.getWSIMap().getCameraPosition().target.latitude,
                 mMapFragment.getWSIMap().getCameraPosition().target.longitude));
      }
   }

   @Override
   public void onAppMapReady(WSIMapAuxiliaryFragment mapFragment, WSIMapView wsiMapView)
   {
      initFragmentMap();
   }

   @Override
   public void onCheckedChanged(CheckableRelativeLayout layout, boolean value)
   {
      Layer selectedLayer = null;

      switch(layout.getId())
      {
         case TRAFFIC_INCIDENTS_ID:
            // Incidents only toggle an overlay and do not change the raster layer, so
            // selectedLayer stays null and the analytics call below is skipped.
            mTrafficSettings.setTrafficIncidentOverlayEnabled(value);
            mWsiApp.getAnalyticsProvider().onLayerSelection("Incident", value);
            break;

         case TRAFFIC_RADAR_ID:
            // Radar and roads are exclusive. Checking one unchecks the other and selects its
            // combined layer. Unchecking falls back to the plain flow layer.
            if(value)
            {
               ((CheckableRelativeLayout)getView().findViewById(TRAFFIC_ROADS_ID)).setChecked(false);
               selectedLayer = mTrafficSettings.getTrafficFlowAndRadarLayer(mRasterLayerOverlaySettings);
            }
            else
            {
               selectedLayer= mTrafficSettings.getTrafficFlowLayer(mRasterLayerOverlaySettings);
            }
            mRasterLayerOverlaySettings.setCurrentMapLayer(selectedLayer);
            break;

         case TRAFFIC_ROADS_ID:
            if(value)
            {
               ((CheckableRelativeLayout)getView().findViewById(TRAFFIC_RADAR_ID)).setChecked(false);
               selectedLayer = mTrafficSettings.getTrafficFlowAndRoadsLayer(mRasterLayerOverlaySettings);
            }
            else
            {
               selectedLayer = mTrafficSettings.getTrafficFlowLayer(mRasterLayerOverlaySettings);
            }
            mRasterLayerOverlaySettings.setCurrentMapLayer(selectedLayer);
            break;
      }

      // Analytics always report the resulting layer as selected, including the plain flow layer
      // after an uncheck.
      if(selectedLayer != null)
         mWsiApp.getAnalyticsProvider().onLayerSelection(selectedLayer.getName(getContext()), true);
   }

   private void initTrafficMapLayer()
   {
      View rootView = getView();
      // Maps the current raster layer's identifier back to a checked control. Identifier matching
      // ignores case, and any other identifier leaves both radar and roads unchecked.
      Layer layer = mRasterLayerOverlaySettings.getCurrentLayer();
      if(layer != null)
      {
         String currentLayerId = layer.getLayerID().getLayerIdentifier();
         if ("TrafficFlowsOverRadar".equalsIgnoreCase(currentLayerId))
            ((CheckableRelativeLayout)rootView.findViewById(TRAFFIC_RADAR_ID)).setChecked(true);
         else if ("TrafficFlowsOverRoadWeather".equalsIgnoreCase(currentLayerId))
            ((CheckableRelativeLayout)rootView.findViewById(TRAFFIC_ROADS_ID)).setChecked(true);
      }
      ((CheckableRelativeLayout)rootView.findViewById(TRAFFIC_INCIDENTS_ID)).setChecked(mTrafficSettings.isTrafficIncidentOverlayEnabled());
   }

   private void initCheckedLayoutSize(View view)
   {
      int minItemWidht = getResources().getDimensionPixelSize(R.dimen.settings_screen_checkable_item_width);
      int maxItemWidht = getResources().getDimensionPixelSize(R.dimen.settings_screen_checkable_item_max_width);
      Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      // Uses the shorter screen side, so the result does not depend on orientation.
      int containerWidth = Math.min(size.x, size.y);
      // item size derived from the shorter screen side, clamped to the min/max dimensions
      int itemSizeCandidate = (int)((containerWidth/4.9));
      int itemSize = Math.max(minItemWidht , itemSizeCandidate);
      itemSize = Math.min(itemSize, maxItemWidht);
      // The cast requires the control's parent to be a LinearLayout. The same params instance goes
      // to all four controls, so they share one object and one size.
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.findViewById(TRAFFIC_RADAR_ID).getLayoutParams();
      lp.width = itemSize;
      lp.height = itemSize;
      view.findViewById(TRAFFIC_RADAR_ID).setLayoutParams(lp);
      view.findViewById(TRAFFIC_ROADS_ID).setLayoutParams(lp);
      view.findViewById(TRAFFIC_INCIDENTS_ID).setLayoutParams(lp);
      view.findViewById(TRAFFIC_FIND_ME_ID).setLayoutParams(lp);
   }

   private void initFragmentMap()
   {
      // Both the map and the view must exist. Otherwise the method only logs and changes nothing.
      if(isMapFragmentInitialized() && (getView() != null))
      {
         mMapFragment.setLegendAlignPatern(false, false, false, true);

         if ((mMapFragment.getWSIMap() != null) && (mMapTypeSaved == WSIMapType.NONE))
         {
            mMapTypeSaved = mMapFragment.getWSIMap().getMapType();
         }

         // The type is forced after the original was captured above, so doStopFragment can restore
         // it.
         mMapFragment.getWSIMap().setMapType(TRAFFIC_MAP_TYPE);
         mMapFragment.getWSIMap().setMapLocationPinVisibility(false);

         Pair<LatLng, Boolean> locationPair = mTrafficSettings.getMapLatLng();
         if (mLocationSettings.getCurrentLocation() != null)
         {
            WSILocation currentLocation = mLocationSettings.getCurrentLocation();
            // The current location gets a pin whose icon shows whether GPS is the current source.
            mPinMarker = addPin(currentLocation.getGeoPoint(), mLocationSettings.isGPSLocationSetAsCurrent() ?
                  R.drawable.pinhead : R.drawable.currently_selected_location);
         }
         // The flow overlay is enabled on every map ready, and doStopFragment disables it only
         // when the map type was captured.
         mTrafficSettings.setTrafficFlowOverlayEnabled(true);
         // A null pair means no saved camera position. In that case, a find-me click is posted
         // with the default-zoom flag set. Posting defers the click until the view's message queue
         // runs it, after this setup returns.
         if(locationPair == null)
         {
            getView().findViewById(TRAFFIC_FIND_ME_ID).post(new Runnable()
            {
               @Override
               public void run()
               {
                  mUseDefaultZoomLevel = true;
                  getView().findViewById(TRAFFIC_FIND_ME_ID).performClick();
               }
            });
         }
         else
         {
            // When the pair's boolean is true, the saved point replaces the current-location pin
            // with a pinhead.
            if(locationPair.second)
            {
               removePinIfNeeded(mPinMarker);
               mPinMarker = addPin(locationPair.first, R.drawable.pinhead);
            }
            // The zoom is rounded, so a saved 10.6 becomes 11.
            mMapFragment.initMapCameraPosition(locationPair.first, Math.round(getMapZoomLevel()));
         }
      }
      else
      {
         ALog.e.tagMsg(this,"should never get here !!!!"," view=", getView()," mapFrag=",mMapFragment);
      }
   }

   private float getMapZoomLevel()
   {
      // Saved zooms below 8 fall back to 12, and higher values are returned unchanged. For
      // example, 5.0 gives 12, and 10.5 gives 10.5.
      float zoomLevel = mTrafficSettings.getMapZoomLevel();
      if(zoomLevel < 8.0f)
      {
         zoomLevel = MAP_ZOOM_STREET_LEVEL;
      }
      return (zoomLevel);
   }

   private boolean isMapFragmentInitialized()
   {
      // Both the child fragment and its WSIMap must exist, and the map is only available once
      // ready.
      return ((mMapFragment != null) && (mMapFragment.getWSIMap() != null));
   }

   private void initTrafficLayerControlBar(View rootView)
   {
      ViewGroup controlsHolder = (ViewGroup) rootView.findViewById(R.id.traffic_layer_controls_holder);
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      View view = null;

      // Each item is inflated from the same layout, so all four share R.id.traffic_layer_control
      // until initTrafficControl renames it.
      view = inflater.inflate(R.layout.traffic_layer_control_item, null);
      initTrafficControl(view, TRAFFIC_RADAR_ID, R.string.wsi_LayerTrafficAndRadar, R.drawable.mapsettingsiconprecipradar,
            this);
      controlsHolder.addView(view);

      view = inflater.inflate(R.layout.traffic_layer_control_item, null);
      initTrafficControl(view, TRAFFIC_ROADS_ID, R.string.wsi_LayerTrafficAndRoadWeather, R.drawable.mapsettingsiconroadwxindex,
            this);
      controlsHolder.addView(view);

      view = inflater.inflate(R.layout.traffic_layer_control_item, null);
      initTrafficControl(view, TRAFFIC_INCIDENTS_ID, R.string.wsi_OverlayTrafficIncidents,
            R.drawable.mapsettingsicontrafficincident, this);
      controlsHolder.addView(view);

      view = inflater.inflate(R.layout.traffic_layer_control_item, null);
      // Find-me gets no checked listener, so onCheckedChanged never handles it. It acts through
      // the click listener below instead.
      initTrafficControl(view, TRAFFIC_FIND_ME_ID, R.string.traffic_find_me, R.drawable.trafficlayersfindme, null);
      controlsHolder.addView(view);
      view.findViewById(TRAFFIC_FIND_ME_ID).setOnClickListener(new View.OnClickListener()
      {

         @Override
         public void onClick(View v)
         {
            ((CheckableRelativeLayout)v).setChecked(false);
            // Checks proceed in order: permission, then provider availability. Only after both
            // pass is the camera moved.
            boolean isGPSAvailable = LocationUtils.isAnyLocationProviderEnabled(mWsiApp);
            boolean isGPSPermited = true;
            // Permission is checked at runtime only when doCheckPermissions is true. Otherwise it
            // is treated as granted.
            if (PermissionUtils.doCheckPermissions())
               isGPSPermited = PermissionUtils.isLocationPermissionsGranted(getContext());

            if (!isGPSPermited)
            {
               // Request code 122 is the code onRequestPermissionsResult handles.
               PermissionUtils.checkLocationPermissions(TrafficFragment.this, 122);
            }
            else if (!isGPSAvailable)
            {
               mComponentsProvider.getNavigator().showDialog(10036);
            }
            else if (!LocationUtils.isAnyLocationProviderEnabled(mWsiApp))
            {
               mComponentsProvider.getNavigator().showDialog(10041);
            }
            else if(mMapFragment != null)
            {
               float zoomLevel = getMapZoomLevel();
               // A manual click keeps the current camera zoom, raised to at least getMapZoomLevel.
               // For example, camera 9 with a saved zoom of 10 gives 10. The automatic click uses
               // getMapZoomLevel directly and clears the flag.
               if(!mUseDefaultZoomLevel && isMapFragmentInitialized()  && (mMapFragment.getWSIMap().getCameraPosition() != null))
               {
                  zoomLevel = mMapFragment.getWSIMap().getCameraPosition().zoom;
                  if(zoomLevel < getMapZoomLevel())
                  {
                     zoomLevel = getMapZoomLevel();
                  }
               }
               else
               {
                  mUseDefaultZoomLevel = false;
               }
               mMapFragment.moveCameraToCurrentLocation(zoomLevel, new WSIMapAuxiliaryFragment
                     .CurrentLocationResolvedCallback()
               {
                  @Override
                  public void onCurrentLocationResolved()
                  {
                     // Settings are re-read inside the callback, and a pin is placed only if a GPS
                     // location resolved.
                     WSIAppLocationsSettings locationsSettings = mWsiApp.getSettingsManager()
                           .getSettings(WSIAppLocationsSettings.class);
                     if (locationsSettings.getGPSLocation() != null)
                     {
                        removePinIfNeeded(mPinMarker);
                        mPinMarker = addPin(locationsSettings.getGPSLocation().getGeoPoint(), R.drawable.pinhead);
                     }
                  }
               });
            }
         }
      });

      SkinTraffic skinTraffic = mWsiApp.getSettingsManager().getSettings(WeatherAppSkinSettings.class)
            .getTrafficSkin();

      if (skinTraffic != null)
      {
         // A skin color of 0 is treated as unset, so the layout defaults are kept.
         if (skinTraffic.controls.color != 0)
         {
            controlsHolder.setBackgroundColor(skinTraffic.controls.color);
         }
         if(skinTraffic.controls.separatorColor != 0)
         {
            View separator = rootView.findViewById(R.id.traffic_layer_control_bar_separator);
            separator.setBackgroundColor(skinTraffic.controls.separatorColor);
         }
      }
   }

   /**
    * Fills in an item's text and icon and attaches the listener (null for find-me).
    */
   private void initTrafficControl(View view, int id, int titleID, int drawableId, CheckableRelativeLayout.OnCheckedChangeListener
         onCheckedChangeListener)
   {
      ((TextView)view .findViewById(R.id.traffic_layer_control_item_text)).setText(titleID);
      ((ImageView)view.findViewById(R.id.traffic_layer_control_item_image)).setImageResource(drawableId);
      ((CheckableRelativeLayout)view.findViewById(R.id.traffic_layer_control)).setOnCheckedChangeListener(onCheckedChangeListener);
      // Renaming the id must come after the R.id lookups above, because afterward the control is
      // found only by the passed id.
      view.findViewById(R.id.traffic_layer_control).setId(id);
   }

   private DialogFragmentBuilder createGPSWarningDialog()
   {
      // Built with id 10041, matching the registration in initDialogBuilders.
      AlertDialogFragmentBuilder builder = DialogBuildersFactory.createAlertDialogFragmentBuilder(getActivity(),
            mComponentsProvider.getNavigator(), 10041);
      builder.setMinSize(
            mWsiApp.getResources().getDimensionPixelSize(R.dimen.confirm_exit_dialog_width),
            mWsiApp.getResources().getDimensionPixelSize(R.dimen.confirm_exit_dialog_height));
      builder.setTitle(R.string.traffic_gps_warning_title);
      builder.setMessage(R.string.traffic_gps_warning_message);
      builder.setCancelable(true);
      builder.setPositiveButton(R.string.button_ok, new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // The OK button opens the system location source settings.
            getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
         }
      });
      builder.setNegativeButton(R.string.button_cancel, new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
         }
      });

      return builder;
   }

   @Override
   public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
   {
      // An empty result array is ignored.
      if(grantResults.length > 0)
      {
         switch (requestCode)
         {
            case 122:
               if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
               {
                  // The 10 ms delay posts dialog 10047 to the current thread's looper instead of
                  // showing it inside this callback.
                  new Handler().postDelayed(new Runnable()
                  {
                     @Override
                     public void run()
                     {
                        mComponentsProvider.getNavigator().showDialog(10047);
                     }
                  }, 10);
               }
               else if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
               {
                  if (mMapFragment != null)
                  {
                     float zoomLevel = getMapZoomLevel();
                     // Like the find-me click, but it uses the current camera zoom without raising
                     // it to at least getMapZoomLevel.
                     if (!mUseDefaultZoomLevel && isMapFragmentInitialized())
                        zoomLevel = mMapFragment.getWSIMap().getCameraPosition().zoom;
                     else
                        mUseDefaultZoomLevel = false;

                     mMapFragment.moveCameraToCurrentLocation(zoomLevel, new WSIMapAuxiliaryFragment.CurrentLocationResolvedCallback()
                     {
                        @Override
                        public void onCurrentLocationResolved()
                        {
                           WSIAppLocationsSettings locationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
                           if (locationsSettings.getGPSLocation() != null)
                           {
                              removePinIfNeeded(mPinMarker);
                              mPinMarker = addPin(locationsSettings.getGPSLocation().getGeoPoint(), R.drawable.pinhead);
                           }
                        }
                     });
                  }
               }
               break;
         }
      }
   }

   private Marker addPin(LatLng position, int bitmapRes)
   {
      // Requires mMapFragment and its map to exist. The 0.5 anchor centers the icon on the
      // position.
      WSIMap map = mMapFragment.getWSIMap();
      return map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(position)
            .icon(BitmapDescriptorFactory.fromResource(bitmapRes)));
   }

   private void removePinIfNeeded(Marker marker)
   {
      // Accepts null, so callers can pass mPinMarker before any pin exists.
      if(marker != null)
         marker.remove();
   }
}
