/*
 * Hosts the weather map inside an Android support Fragment and wires the on-map controls, banner
 * and video ads, failure dialogs and screenshot sharing around it. The map view is borrowed from
 * the host activity in initMap, and the controls are bound to their views in onCreateView.
 * Settings, location and map callbacks then keep the controls in sync. Public visibility setters
 * post messages to mUiHandler, and handleMessage applies them later to views found by id. Sharing
 * runs from the share button through the permission check to the snapshot manager, then
 * prepareForSnapshot, the map bitmap, the share intent and restoreElementState.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.advertising.AdProviderBuilder;
import com.belronor.android.framework.app.advertising.AdViewController;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.analytics.DataMonitorAnalytics;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsMode;
import com.belronor.android.framework.app.settings.WSIAppSocialNetworkSettings;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.settings.location.CurrentLocationChangeListener;
import com.belronor.android.framework.app.settings.location.GPSLocationStateListener;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.skin.SkinMap;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.snapshot.OnSnapshotElementPreparedCallback;
import com.belronor.android.framework.app.snapshot.OnSnapshotReadyCallback;
import com.belronor.android.framework.app.snapshot.PreparedSnapshotElement;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIMapViewHolder;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.map.WSIMap;
import com.belronor.android.framework.map.WSIMapGeoOverlay;
import com.belronor.android.framework.map.WSIMapRasterLayerDataDisplayMode;
import com.belronor.android.framework.map.WSIMapRasterLayerTimeDisplayMode;
import com.belronor.android.framework.map.WSIMapType;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.WSIMapViewDelegate;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerLoopTimes;
import com.belronor.android.framework.map.settings.measurementunits.DistanceUnit;
import com.belronor.android.framework.map.settings.measurementunits.HeightUnit;
import com.belronor.android.framework.map.settings.measurementunits.OnMeasurementUnitsChangedListener;
import com.belronor.android.framework.map.settings.measurementunits.PressureUnit;
import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDataDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTimeDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.OnRasterLayerSettingsChangedListener;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.map.settings.skin.OnWSIMapSkinSettingsChangedListener;
import com.belronor.android.framework.map.settings.skin.WSIMapSkinSettings;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.PermissionUtils;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.ShareUtils;
import com.belronor.android.framework.utils.TimeZoneMapper;
import com.belronor.android.framework.utils.UIUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.framework.utils.widget.ControllableSeekBar;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.ApplicationRootViewHolder;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.weather.ui.videoplayer.WSIVideoPlayerTextureView;
import com.belronor.android.weather.ui.videoplayer.WSIVideoPlayerWithAdPlayback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * One instance serves as map delegate, settings listener, location listener, snapshot element,
 * handler callback and map-ready callback. All those paths read the same view fields, which
 * onDestroyView sets to null, so a callback that arrives after that point meets null views.
 */
public class WSIMapAuxiliaryFragment extends Fragment implements WSIMapViewDelegate, OnRasterLayerSettingsChangedListener,
                                                            OnMeasurementUnitsChangedListener,
                                                            Handler.Callback, ViewTreeObserver.OnGlobalLayoutListener,
                                                            CurrentLocationChangeListener,
                                                            PreparedSnapshotElement, OnSnapshotReadyCallback,
                                                            GPSLocationStateListener, OnWSIMapSkinSettingsChangedListener,
                                                            GoogleMap.SnapshotReadyCallback, OnMapReadyCallback {
    /**
     * Invoked from onMapReady after camera positioning and callout margins are applied, handing
     * the caller the ready map view together with this fragment.
     */
    public static interface OnWSIAppMapViewReadyCallback {
        void onAppMapReady(WSIMapAuxiliaryFragment wsiAppMapFragment, WSIMapView mapView);
    }

    private static final String TAG = WSIMapAuxiliaryFragment.class.getSimpleName();
    /**
     * addMapFragment looks the fragment up and adds it under this tag, so the manager reuses one
     * tagged instance instead of stacking new ones.
     */
    private static final String FRAGMENT_TAG = "wsi_map_auixiliary_fragment";

    /**
     * onMapReady treats a camera target equal to this point as a camera that was never positioned,
     * and then centres on the saved current location.
     */
    private static final LatLng MAP_ZERO_POINT = new LatLng(0.0d, 0.0d);
    /**
     * Zoom used by onMapReady when no positive pending zoom was stored.
     */
    private static final int MAP_ZOOM_DEFAULT_LEVEL = 6;

    /**
     * Message codes handled in handleMessage; the remove code is the take code plus one, i.e. 4,
     * so the two never collide.
     */
    private static final int MSG_TAKE_MAP_SNAPSHOT = 3;
    private static final int MSG_REMOVE_MAP_SNAPSHOT = MSG_TAKE_MAP_SNAPSHOT + 1;

    /**
     * Each visibility code carries the requested View visibility in arg1, and handleMessage
     * applies it to the views that code names.
     */
    private static final int MSG_MAP_LEGEND_VISIBILITY_STATE = 0x1200;
    private static final int MSG_MAP_CONTROL_BAR_VISIBILITY_STATE = 0x1201;
    private static final int MSG_MAP_CONTROL_BAR_LAYER_BUTTON_VISIBILITY_STATE = 0x1202;
    private static final int MSG_MAP_PAST_FUTURE_LAYER_VISIBILITY_STATE = 0x1203;
    private static final int MSG_MAP_PLAY_CONTROLS_VISIBILITY_STATE = 0x1204;
    private static final int MSG_MAP_CURRENT_LOCATION_VISIBILITY_STATE = 0x1205;
    /**
     * Zoom passed by the current-location button, giving a closer view than the default map zoom.
     */
    private static final int MAP_ZOOM_STREET_LEVEL = 14;

    /**
     * The time scrub works in tenths of a frame, so its range is (frames - 1) * 10; for example, 8
     * frames gives max 70 and frame 3 gives progress 30.
     */
    private static final int TILE_TIME_SCRUB_PROGRESS_SCALE = 10;

    /**
     * Milliseconds to wait before acting on a permission result, applied through a main-looper
     * handler.
     */
    protected static final long PERMISSION_DIALOG_DELAY_DURATION = 10L;
    /**
     * Request code sent with the media permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final byte PERMISSION_REQUEST_MEDIA_PHOTO = 0x34;

    /**
     * Bound to the looper of the thread that builds the fragment, with this fragment as its
     * Callback, so every posted message ends in handleMessage; onDestroyView clears whatever is
     * still queued.
     */
    private final Handler mUiHandler = new Handler(this);
    /**
     * Assigned in onAttach, and also by removeMapFragment so that doStopFragment can reach the
     * settings manager.
     */
    protected WSIApp mWsiApp;
    /**
     * Host activity cast in onAttach; it supplies the map view and handles Google Play Services
     * errors.
     */
    private WSIMapViewHolder mMapViewHolder;
    protected WSIAppComponentsProvider mComponentsProvider;

    /**
     * Created in onAttach from one of two timestamp pattern resources; its time zone is reset to
     * the current location's zone for each frame shown.
     */
    private SimpleDateFormat mCurrentTileTimeFormatter;

    private TextView mCurrentTileTimeText;
    private ImageView mLegendImage;
    private ToggleButton mLegendButton;
    private View mLegendHolder;
    private View mFullScreenButton;

    private View mControllsHolder;
    /**
     * Last data display mode reported by the map; updateLoopingButton checks the looping toggle
     * only when it equals LOOPING, so the toggle stays unchecked while this is null.
     */
    private WSIMapRasterLayerDataDisplayMode mCurrentLayerDataDisplayMode;
    private ToggleButton mLoopingToggle;
    private ImageView mMapViewSnapShotHolder;
    private ViewGroup mAdHolder;
    /**
     * Created only when a video ad is configured for the MAP destination; onDestroy destroys its
     * ads manager if one exists.
     */
    private VideoPlayerController mVPController;

    private ToggleButton mPastDisplayModeToggle;
    private View mPastFutureDivider;
    private ToggleButton mFutureDisplayModeToggle;
    /**
     * Set in onCreateView and onConfigurationChanged, and read by initAds and
     * setVideoAdPlayerWidth for visibility and alignment.
     */
    private boolean mIsLandscape;
    private View mLayerButton;
    private ControllableSeekBar mTilesTimeScrub;

    private ApplicationRootViewHolder mRootViewProvider;
    private WSIMapView mMapView;
    private WSIMap mWsiMap;

    /**
     * Set by prepareForSnapshot and notified once the map bitmap is in place;
     * MSG_REMOVE_MAP_SNAPSHOT clears it.
     */
    private OnSnapshotElementPreparedCallback mSnapShotNotificationCallback;
    /**
     * Camera target waiting for the map to become ready; initMapCameraPosition stores it, and
     * onMapReady consumes it and resets it to null.
     */
    private LatLng mReadyLatLng;
    /**
     * Pending zoom paired with mReadyLatLng; -1 means none, and onMapReady falls back to
     * MAP_ZOOM_DEFAULT_LEVEL for any value that is not positive.
     */
    private int mReadyZoomLevel = -1;
    /**
     * Destination this map serves; addMapFragment rejects INVALID. It controls the full-screen
     * button, dialog builder registration, video ads and the share analytics tag.
     */
    private DestinationEndPoint mDestinationEndPoint = DestinationEndPoint.INVALID;

    OnWSIAppMapViewReadyCallback mOnWSIAppMapViewReadyCallback;

    /**
     * Retry action of the tile failure dialog: it asks the map to reload the raster layer, and
     * does nothing once the map reference has been released.
     */
    private View.OnClickListener mTileUpdateFailedDialogOnPositiveBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mWsiMap != null) {
                mWsiMap.invalidateRasterLayer();
            }
        }
    };

    /**
     * Retry action of the geo overlay failure dialog: it asks the map to reload geo overlays, and
     * does nothing without a map.
     */
    private View.OnClickListener mGeoDataUpdateFailedDialogOnPositiveBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mWsiMap != null) {
                mWsiMap.invalidateGeoOverlays();
            }
        }
    };

    /**
     * Inflated view kept across onDestroyView and onCreateView and cleared only in onDestroy, so a
     * rebuilt view hierarchy reuses the same inflated tree.
     */
    protected View mFragmentView;
    /**
     * Requested control margins are stored so that onCreateView can apply them when
     * setMapViewMargin ran before the view existed.
     */
    private int mMarginTop = 0;
    private int mMarginBottom = 0;
    private int mMarginLeft = 0;
    private int mMarginRight = 0;
    private WSIVideoPlayerWithAdPlayback mWsiVideoPlayerWithAdPlayback;
    /**
     * Zoom for the pending GPS camera move; moveCameraToGPSLocation changes zoom only when this
     * value is greater than 0.
     */
    private float mZoomLevel = -1;
    /**
     * Notified once when a GPS fix arrives, and dropped without a call when obtaining the fix
     * fails.
     */
    private CurrentLocationResolvedCallback mCurrentLocationResolvedCallback;
    /**
     * Set by initAds when the page configuration places the ad at position 2; it decides banner
     * visibility in portrait.
     */
    private boolean mHasBottomAd;
    /**
     * Settings mode passed to most settings lookups; addMapFragment sets it before the transaction
     * commits.
     */
    private int mSettingsMode = WSIAppSettingsMode.MODE_WEATHER;

    /**
     * Values persisted under the legend preference key; updateLegendToggle reads SHOW when nothing
     * has been stored yet.
     */
    private static final int MAP_LEGEND_HIDE = 0x1;
    private static final int MAP_LEGEND_SHOW = 0x2;

    /**
     * Makes the video ad player visible when playback starts, and on end or error fades it out
     * while sliding it right. Afterwards it hides the player and restores its alpha and position
     * for the next ad.
     */
    VideoAdPlayer.VideoAdPlayerCallback mVideoAdPlayerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {

        // mStartPosition is the player's X before the exit animation, restored by finish;
        // mAnimationPosition is the parent's right edge captured in onPlay.
        private float mStartPosition;
        private float mAnimationPosition;

        private final int ANIMATION_DURATION = 600;
        private final int ANIMATION_DELAY = 200;

        @Override
        public void onPlay() {
            // The right edge is captured only when the player goes from hidden to visible, so
            // later plays while it is already visible keep the earlier value.
            if (mWsiVideoPlayerWithAdPlayback.getVisibility() != View.VISIBLE) {
                mWsiVideoPlayerWithAdPlayback.setVisibility(View.VISIBLE);
                mAnimationPosition = ((View) (mWsiVideoPlayerWithAdPlayback.getParent())).getRight();
            }
        }

        @Override
        public void onEnded() {
            mStartPosition = mWsiVideoPlayerWithAdPlayback.getX();
            // After a 200 ms delay the player fades to alpha 0 over 600 ms while moving to twice
            // the parent's right edge; for example, a right edge of 1080 gives a target x of 2160.
            ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(mWsiVideoPlayerWithAdPlayback)
                    .setDuration(ANIMATION_DURATION)
                    .alpha(0)
                    .x(mAnimationPosition * 2)
                    .setListener(animatorListener)
                    .setStartDelay(ANIMATION_DELAY);
            animatorCompat.start();
        }

        @Override
        public void onError() {
            // Error exit uses the same animation as a normal end, so a failed ad leaves the screen
            // the same way.
            mStartPosition = mWsiVideoPlayerWithAdPlayback.getX();
            ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(mWsiVideoPlayerWithAdPlayback)
                    .setDuration(ANIMATION_DURATION)
                    .alpha(0)
                    .x(mAnimationPosition * 2)
                    .setListener(animatorListener)
                    .setStartDelay(ANIMATION_DELAY);
            animatorCompat.start();
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onVolumeChanged(int volume) {

        }

        // End and cancel both run finish, so an interrupted animation still leaves the player
        // hidden, opaque and back at its starting X.
        final ViewPropertyAnimatorListener animatorListener = new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
            }

            @Override
            public void onAnimationEnd(View view) {
                finish();
            }

            @Override
            public void onAnimationCancel(View view) {
                finish();
            }

            private void finish() {
                mWsiVideoPlayerWithAdPlayback.setVisibility(View.GONE);
                mWsiVideoPlayerWithAdPlayback.setAlpha(1f);
                mWsiVideoPlayerWithAdPlayback.setX(mStartPosition);
            }
        };
    };

    /**
     * Guard that makes doStartFragment and doStopFragment idempotent, because onStart and onResume
     * both start, and onPause and onStop both stop.
     */
    private boolean mStarted = false;

    /**
     * Reuses the tagged fragment when one exists. A detached fragment with the same settings mode
     * is re-attached with its state kept. An added fragment is removed and replaced by a fresh
     * instance carrying the new mode and destination. Any other case replaces the container's
     * content with the found or new fragment. The commit is asynchronous and may be dropped if
     * state was already saved, so the returned fragment has no view yet.
     */
    public static WSIMapAuxiliaryFragment addMapFragment(
            FragmentManager uiFragmentManager, int fragmentViewHolder, DestinationEndPoint destinationEndPoint, int settingsMode) {
        WSIMapAuxiliaryFragment mapFragment = (WSIMapAuxiliaryFragment)uiFragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (mapFragment == null) {
            mapFragment = new WSIMapAuxiliaryFragment();
        }
        // Validation runs after the lookup but before any transaction begins, so an INVALID
        // destination leaves the fragment manager untouched.
        if (destinationEndPoint == DestinationEndPoint.INVALID) {
            throw new IllegalStateException("Destination end point can't be " + DestinationEndPoint.INVALID);
        }
        mapFragment.mDestinationEndPoint = destinationEndPoint;
        FragmentTransaction trans = uiFragmentManager.beginTransaction();
        // The same-mode check stops a detached fragment built for another settings mode from being
        // re-attached with the wrong listeners and settings.
        if (mapFragment.isDetached() && mapFragment.mSettingsMode == settingsMode) {
            trans.attach(mapFragment);
        } else if (mapFragment.isAdded()) {
            trans.remove(mapFragment);
            mapFragment = new WSIMapAuxiliaryFragment();
            mapFragment.mSettingsMode = settingsMode;
            mapFragment.mDestinationEndPoint = destinationEndPoint;
            trans.add(fragmentViewHolder, mapFragment, FRAGMENT_TAG);
        } else {
            mapFragment.mSettingsMode = settingsMode;
            trans.replace(fragmentViewHolder, mapFragment, FRAGMENT_TAG);
        }
        trans.commitAllowingStateLoss();
        return mapFragment;
    }

    /**
     * Stops the fragment at once, which unregisters its listeners and hides its view, before
     * scheduling removal, so no settings callbacks reach it while the transaction is pending. A
     * null fragment is only logged.
     */
    public static void removeMapFragment(FragmentActivity activity,
                                          FragmentManager fragmentManager,
                                          WSIMapAuxiliaryFragment fragment) {
        if (fragment == null) {
            ALog.w.tagMsg(TAG, "removeMapFragment :: fragment is null");
        } else {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            // doStopFragment reads settings through mWsiApp, so the application is set from the
            // activity before stopping.
            fragment.mWsiApp = (WSIApp)activity.getApplicationContext();
            fragment.stopFragmentIfNecessary();
            trans.remove(fragment);
            trans.commitAllowingStateLoss();
        }
    }

    /**
     * Passing null always clears the callback, and setting the same callback again is accepted; a
     * different non-null callback while one is already set throws IllegalStateException.
     */
    public void setOnAppMapReadyCallback(OnWSIAppMapViewReadyCallback onWSIAppMapViewReadyCallback) {
        if (onWSIAppMapViewReadyCallback != null &&
                mOnWSIAppMapViewReadyCallback != null &&
                mOnWSIAppMapViewReadyCallback != onWSIAppMapViewReadyCallback) {
            throw new IllegalStateException("callback already set");
        }
        mOnWSIAppMapViewReadyCallback = onWSIAppMapViewReadyCallback;
    }

    /**
     * Stores the margins and applies them to the controls holder when it exists. Before
     * onCreateView the values are only kept, and onCreateView applies them later. The holder's
     * layout params must be RelativeLayout params.
     */
    public void setMapViewMargin(int left, int top, int right, int bottom) {
        mMarginLeft = left;
        mMarginRight = right;
        mMarginTop = top;
        mMarginBottom = bottom;
        if(mControllsHolder != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mControllsHolder.getLayoutParams();
            layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
            mControllsHolder.setLayoutParams(layoutParams);
        }
    }

    /**
     * Padding is applied only when the map view reports ready, and the values are not stored, so a
     * call made earlier has no effect.
     */
    public void setMapViewPadding(int left, int top, int right, int bottom) {
        if (WSIMapView.isReady(mMapView)) {
            mMapView.getWSIMap().setMapPadding(left, top, right, bottom);
        }
    }

    /**
     * Set views alignment new paternt for legend button.
     * @param alignParentLeft     true - this view will be left-aligned.
     * @param alignParentTop      true - this view will be top-aligned.
     * @param alignParentRight    true - this view will be right-aligned.
     * @param alignParentBottom   true - this view will be bottom-aligned.
     */
    public void setLegendAlignPatern(boolean alignParentLeft, boolean alignParentTop, boolean alignParentRight, boolean alignParentBottom) {
        // Needs mControllsHolder, so this must run after onCreateView. Passing 0 to addRule
        // removes a rule. The params are changed in place and take effect at the next layout pass.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mControllsHolder.findViewById(R.id.legend_holder).getLayoutParams();
        if( alignParentLeft){
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }else{
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        }
        if( alignParentTop){
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        }
        if( alignParentRight){
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }else{
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }
        if( alignParentBottom){
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }else{
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        }
    }

    /**
     * @return current legend offset
     */
    public Point getLegendOffset() {
        // Returns (0, 0) unless the legend button is visible, in which case it returns the
        // button's size in pixels; before the first layout that size is also 0 by 0.
        Point point = new Point(0, 0);
        if(mLegendButton.getVisibility() == View.VISIBLE) {
            point.set(mLegendButton.getWidth(), mLegendButton.getHeight());
        }
        return point;
    }

    public WSIMap getWSIMap() {
        return mWsiMap;
    }

    /**
     * Moves camera to the GPS location once it is obtained.
     * @param zoomLevel Zoom level to apply; set to 0 if the zoom should not change
     * @param callback Callback which will notify when current location was resolved, can be null
     */
    public void moveCameraToCurrentLocation(float zoomLevel, CurrentLocationResolvedCallback callback) {
        // Stores the zoom and callback, registers for GPS state, then asks for a location update.
        // The answer arrives in onGPSLocationObtained or onGPSLocationFailedObtain, which
        // unregister and move the camera. A second call before the answer overwrites both stored
        // values. Requires onAttach to have run.
        mZoomLevel = zoomLevel;
        mCurrentLocationResolvedCallback = callback;
        mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class, mSettingsMode).registerGPSLocationStateListener(this,
                false);
        mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class, mSettingsMode).checkUpdateGPSLocation(true);    }

    public void setLegendHolderVisibility(int visibility){
        // Posted instead of applied at once, so the change lands on the handler's thread later; if
        // the view is gone by then, handleMessage ignores it.
        Message msg = Message.obtain(mUiHandler, MSG_MAP_LEGEND_VISIBILITY_STATE, visibility, 0);
        mUiHandler.sendMessage(msg);
    }

    public void setMapControlBarVisibility(int visibility){
        Message msg = Message.obtain(mUiHandler, MSG_MAP_CONTROL_BAR_VISIBILITY_STATE, visibility, 0);
        mUiHandler.sendMessage(msg);
    }

    public void setLayerButtonVisibility(int visibility){
        Message msg = Message.obtain(mUiHandler, MSG_MAP_CONTROL_BAR_LAYER_BUTTON_VISIBILITY_STATE, visibility, 0);
        mUiHandler.sendMessage(msg);
    }

    public void setPastFutureLayerVisibility(int visibility){
        Message msg = Message.obtain(mUiHandler, MSG_MAP_PAST_FUTURE_LAYER_VISIBILITY_STATE, visibility, 0);
        mUiHandler.sendMessage(msg);
    }

    /**
     * Handled as one group: the looping button, the time scrub and the current time label all
     * receive the same visibility.
     */
    public void setPlayControlsVisibility(int visibility){
        Message msg = Message.obtain(mUiHandler, MSG_MAP_PLAY_CONTROLS_VISIBILITY_STATE, visibility, 0);
        mUiHandler.sendMessage(msg);
    }

    public void setCurrentLocationButtonVisibility(int visibility){
        Message msg = Message.obtain(mUiHandler, MSG_MAP_CURRENT_LOCATION_VISIBILITY_STATE, visibility, 0);
        mUiHandler.sendMessage(msg);
    }

    /**
     * Sets only the left and top margins and resets right and bottom to 0; before onCreateView or
     * after onDestroyView the button is null and nothing happens.
     */
    public void setFullScreenMargin(int leftMargin, int topMargin){
        if(mFullScreenButton != null){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mFullScreenButton.getLayoutParams();
            layoutParams.setMargins(leftMargin, topMargin, 0, 0);
            mFullScreenButton.requestLayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme picks the layout only on first inflation; because mFragmentView is reused, a
        // later theme change does not reinflate it.
        final boolean isClassic = mWsiApp.getUITheme() == UITheme.CLASSIC;
        if(mFragmentView == null) {
            mFragmentView = inflater.inflate(isClassic ? R.layout.fragment_map_classic : R.layout.fragment_map, container, false);
        }
        // A reused view may still belong to the previous container, and Android throws when a
        // child with a parent is added elsewhere, so it is detached first.
        if(mFragmentView != null && mFragmentView.getParent() != null ) {
            ((ViewGroup)mFragmentView.getParent()).removeView(mFragmentView);
        }
        mIsLandscape = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;

        // Initialization order matters: the controls holder must be found before setMapViewMargin
        // runs, and initMap creates the time scrub that the looping toggle's listener uses later.
        mCurrentTileTimeText = (TextView)mFragmentView.findViewById(R.id.current_time_lable);

        mControllsHolder = mFragmentView.findViewById(R.id.fragment_map_controls_holder);
        initLegendToggle(mFragmentView);
        initLoopingToggle(mFragmentView);
        initPastFutureButtons(mFragmentView);
        initMapLayersSettingsButton(mFragmentView);
        initMapShareButton(mFragmentView);
        initCurrentLocationButton(mFragmentView);
        initAds(mFragmentView);
        initVideoAds(mFragmentView);

        // Attaches the host's map view and sets up the time scrub; mMapView stays null when Google
        // Play Services is unavailable.
        initMap(mFragmentView, savedInstanceState);

        // Reapplies margins stored by any setMapViewMargin call made before the view existed.
        setMapViewMargin(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
        // With a skin footer, the controls bar takes the footer colour, and the divider takes the
        // separator colour only in the classic theme; otherwise it is transparent.
        WeatherAppSkinSettings settings = mWsiApp.getSettingsManager().getSettings(WeatherAppSkinSettings.class, mSettingsMode);
        if(settings != null){
            SkinMap skinMap = settings.getMapSkin();
            if(skinMap.footer != null) {
                View mapControlsHolder = mFragmentView.findViewById(R.id.map_controls_holder);
                mapControlsHolder.setBackgroundColor(skinMap.footer.color);

                View mapDivider = mFragmentView.findViewById(R.id.map_controls_divider);
                mapDivider.setBackgroundColor(isClassic ? skinMap.footer.separatorColor : Color.TRANSPARENT);
            }

            // Classic theme only: the layer button loses its background and the full-screen button
            // gets a chance to show, subject to the destination and orientation checks in
            // setVisibilityForFullScreenButton.
            UITheme uiTheme = mWsiApp.getUITheme();
            if (UITheme.CLASSIC == uiTheme) {
                mLayerButton.setBackgroundColor(Color.TRANSPARENT);
                setVisibilityForFullScreenButton(View.VISIBLE);
            }
        }

        // This check reads the theme from the UI settings of this settings mode rather than from
        // the application.
        UITheme uiTheme = mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class, mSettingsMode).getUITheme();
        switch (uiTheme) {
            case CLASSIC:
                removeBGForPlayControls(mFragmentView);
                break;
            default:
                break;
        }

        return mFragmentView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Portrait hides the scrub, offers the full-screen button, shows the banner only when a
        // bottom ad exists, and centres the video player at 50% width. Landscape shows the scrub
        // only for a layer that loops, hides the full-screen button and the banner, and
        // right-aligns the player at 34%.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                ALog.d.tagMsg(this.getClass().getSimpleName(), "onConfigurationChanged: ORIENTATION_PORTRAIT");
                mTilesTimeScrub.setVisibility(View.GONE);

                setVisibilityForFullScreenButton(View.VISIBLE);

                if (mAdHolder != null) {
                    mAdHolder.setVisibility(mHasBottomAd ? View.VISIBLE : View.GONE);
                }

                // mIsLandscape must be updated before setVideoAdPlayerWidth, because that method
                // reads it to choose the alignment.
                mIsLandscape = false;
                setVideoAdPlayerWidth(0.5f);

                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                ALog.d.tagMsg(this.getClass().getSimpleName(), "onConfigurationChanged: ORIENTATION_LANDSCAPE");
                Layer layer = mWsiApp.getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class, mSettingsMode)
                        .getCurrentLayer();
                if (layer != null && layer.isShowLoop()) {
                    mTilesTimeScrub.setVisibility(View.VISIBLE);
                }
                setVisibilityForFullScreenButton(View.GONE);
                if (mAdHolder != null) {
                    mAdHolder.setVisibility(View.GONE);
                }

                mIsLandscape = true;
                setVideoAdPlayerWidth(0.34f);

                break;
        }

        super.onConfigurationChanged(newConfig);

        setMapAttributionPosition();
    }

    @Override
    public void onDestroyView() {
        // Removes every pending message before the view fields are nulled below, so handleMessage
        // never runs against released views.
        mUiHandler.removeMessages(MSG_TAKE_MAP_SNAPSHOT);
        mUiHandler.removeMessages(MSG_REMOVE_MAP_SNAPSHOT);
        mUiHandler.removeMessages(MSG_MAP_LEGEND_VISIBILITY_STATE);
        mUiHandler.removeMessages(MSG_MAP_CONTROL_BAR_VISIBILITY_STATE);
        mUiHandler.removeMessages(MSG_MAP_CONTROL_BAR_LAYER_BUTTON_VISIBILITY_STATE);
        mUiHandler.removeMessages(MSG_MAP_PAST_FUTURE_LAYER_VISIBILITY_STATE);
        mUiHandler.removeMessages(MSG_MAP_PLAY_CONTROLS_VISIBILITY_STATE);
        mUiHandler.removeMessages(MSG_MAP_CURRENT_LOCATION_VISIBILITY_STATE);
        mUiHandler.removeCallbacksAndMessages(null);

        mLoopingToggle.setOnCheckedChangeListener(null);
        mLayerButton.setOnClickListener(null);

        // The layout listener is removed before mFragmentView is kept for reuse, so it does not
        // fire on this fragment while no view is shown.
        UIUtils.removeOnGlobalLayoutListener(mFragmentView, this, true);
        mFragmentView.getViewTreeObserver().dispatchOnGlobalLayout();
        if(mWsiMap != null){
            mWsiMap = null;
        }
        // Clears the delegate and ready callback and detaches the map view from its holder, so the
        // view supplied by the host no longer calls back here and can be given to another parent.
        if (mMapView != null) {
            mMapView.setDelegate(null);
            mMapView.setOnMapReadyCallback(null);

            if (mMapView.getParent() != null) {
                ((ViewGroup) mMapView.getParent()).removeView(mMapView);
            }

            mMapView = null;
        }

        // View references are dropped, but mFragmentView is kept; onCreateView binds them again
        // from the cached tree.
        mFullScreenButton = null;
        mLoopingToggle = null;
        mLayerButton = null;
        mMapViewSnapShotHolder = null;
        mAdHolder = null;
        mPastDisplayModeToggle = null;
        mPastFutureDivider = null;
        mFutureDisplayModeToggle = null;
        mCurrentTileTimeText = null;
        mTilesTimeScrub = null;
        mLegendImage = null;
        mLegendButton = null;

        // Share and current-location listeners are cleared through the cached view, which is still
        // non-null at this point.
        View shareButton = mFragmentView.findViewById(R.id.share_button);
        shareButton.setOnClickListener(null);

        View positionButton = mFragmentView.findViewById(R.id.current_location);
        positionButton.setOnClickListener(null);

        // Ends any GPS request still pending from moveCameraToCurrentLocation, so its result
        // cannot move a camera that no longer exists.
        mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class, mSettingsMode).unregisterGPSLocationStateListener(this);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement WSIMapViewHolder, WSIAppComponentsProvider and
        // ApplicationRootViewHolder; otherwise these casts throw ClassCastException.
        mWsiApp = (WSIApp)context.getApplicationContext();
        mMapViewHolder = (WSIMapViewHolder)context;
        mComponentsProvider = (WSIAppComponentsProvider)context;
        mRootViewProvider = (ApplicationRootViewHolder) context;
        mCurrentTileTimeFormatter = new SimpleDateFormat(DateTimeHelper.chooseFormat(R.string.map_tile_timestamp_pattern, R.string.map_tile_timestamp_pattern_h24, context));
    }

    @Override
    public void onDetach() {
        // Retry listeners are nulled on detach; dialog builders created after this point would get
        // a null positive action.
        mTileUpdateFailedDialogOnPositiveBtnClickListener = null;
        mGeoDataUpdateFailedDialogOnPositiveBtnClickListener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are registered before the map view starts; doStartFragment needs
        // mFragmentView, so onCreateView must have run first.
        startFragmentIfNecessary();
        if(mMapView != null) {
            mMapView.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start call is repeated here, but mStarted makes it a no-op after onStart. Zoom
        // controls are checked again whenever the map view is present.
        startFragmentIfNecessary();
        if(mMapView != null) {
            mMapView.onResume();

            if (mFragmentView != null) {
                initZoomControlls(mFragmentView);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping unregisters listeners, and the queued removal clears any snapshot bitmap left
        // over the map while the fragment is not visible.
        stopFragmentIfNecessary();
        mUiHandler.sendEmptyMessage(MSG_REMOVE_MAP_SNAPSHOT);
        if(mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopFragmentIfNecessary();
        if(mMapView != null) {
            mMapView.onStop();
        }
    }

    /**
     * Unhooks the video callback, releases the ad manager, and drops the cached view so the next
     * onCreateView inflates a fresh one.
     */
    @Override
    public void onDestroy() {
        if (mWsiVideoPlayerWithAdPlayback != null) {
            mWsiVideoPlayerWithAdPlayback.removeCallback(mVideoAdPlayerCallback);
        }

        if (mVPController != null && mVPController.getAdsManager() != null) {
            mVPController.getAdsManager().destroy();
        }

        mFragmentView = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state is saved only for a map view that reports ready.
        if(mMapView != null && mMapView.isReady()) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public boolean onShowGeoCalloutView(View view, GeoDataType geoDataType) {
        boolean handled = true;
        mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.OVERLAY_OPEN_CALLOUT,
                geoDataType.name());
        if (GeoDataType.TRAFFIC_INCIDENT == geoDataType) {
            mRootViewProvider.getRootView().addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onDismissGeoCalloutView() {
    }

    @Override
    public void onActiveRasterLayerTilesFrameChanged(int frame, int framesCount, long frameTimeUTC) {
        ALog.d.tagMsg(this, "onActiveRasterLayerTilesFrameChanged :: frame = ", frame,
                "; framesCount = ", framesCount,
                "; frameTime = ", frameTimeUTC
        );

        // The scrub is reset only when the unscaled max or frame differs. With 8 frames and a drag
        // to progress 35, 35 / 10 = 3 equals frame 3, so the user's position is left alone.
        if ((framesCount - 1) != mTilesTimeScrub.getMax() / TILE_TIME_SCRUB_PROGRESS_SCALE ||
                frame != mTilesTimeScrub.getProgress() / TILE_TIME_SCRUB_PROGRESS_SCALE) {
            mTilesTimeScrub.setMax((framesCount - 1) * TILE_TIME_SCRUB_PROGRESS_SCALE);
            mTilesTimeScrub.setProgress(frame * TILE_TIME_SCRUB_PROGRESS_SCALE);
        }

        // A frame time of 0 means no timestamp, and the placeholder text is shown instead of a
        // formatted time.
        if (0 != frameTimeUTC) {
            WSILocation currentLocation = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class, mSettingsMode).
                    getCurrentLocation();
            if (currentLocation != null) {
                // The zone comes from the current location's latitude and longitude, so the time
                // label shows that place's local time. Without a current location, the formatter
                // keeps its previous zone.
                TimeZone timeZone = TimeZone.getTimeZone(TimeZoneMapper.latLngToTimezoneID(currentLocation.getGeoPoint().latitude, currentLocation.getGeoPoint().longitude));
                mCurrentTileTimeFormatter.setTimeZone(timeZone);
            }
            mCurrentTileTimeText.setText(mCurrentTileTimeFormatter.format(new Date(frameTimeUTC)));
        } else {
            mCurrentTileTimeText.setText(R.string.no_current_time_text);
            DataMonitorAnalytics.success(DataMonitorAnalytics.ACTION_TESSERA, "Raster");
        }
    }

    @Override
    public void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode mode) {
        ALog.d.tagMsg(this, "onActiveRasterLayerDataDisplayModeChanged :: mode = " + mode);
        mCurrentLayerDataDisplayMode = mode;
        Layer layer = mWsiApp.getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class).getCurrentLayer();
        updateLoopingButton(layer);
    }

    @Override
    public void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode mode) {
        ALog.d.tagMsg(this, "onActiveRasterLayerTimeDisplayModeChanged :: mode = " + mode);
    }

    @Override
    public void onActveRasterLayerLoopTimesChanged(RasterLayerLoopTimes loopTimes) {
    }

    @Override
    public void onGeoOverlayUpdated(final WSIMapGeoOverlay geoOverlay) {
        mComponentsProvider.getNavigator().dismissDialog(10002);
        DataMonitorAnalytics.success(DataMonitorAnalytics.ACTION_TESSERA, "Overlay");
    }

    @Override
    public void onGeoOverlayUpdateFailed(final WSIMapGeoOverlay geoOverlay) {
        showGeoDataUpdatedFaildedDialog();
        mWsiApp.getAnalyticsProvider().onError(TAG,
                geoOverlay.getName(), null);
        DataMonitorAnalytics.failures(DataMonitorAnalytics.ACTION_TESSERA, "Overlay", 1);
    }

    @Override
    public void onActiveRasterLayerTilesUpdateFailed(String failedServiceId) {
        showTilesUpdatedFailedDialog();
        mWsiApp.getAnalyticsProvider().onError(TAG,
                "Raster", null);
        DataMonitorAnalytics.failures(DataMonitorAnalytics.ACTION_TESSERA, "Raster", 1);
    }

    @Override
    public void onRasterLayerSettingsChanged(RasterLayerSettings rasterLayerSettings) {
        ALog.d.tagMsg(TAG, "onRasterLayerSettingsChanged :: settings " + rasterLayerSettings);
        updateMapControls(rasterLayerSettings);
    }

    @Override
    public void onSpeedUnitChanged(SpeedUnit speedUnit) {
        doOnMeasurementUnitsChanged();
    }

    @Override
    public void onTemperatureUnitChanged(TemperatureUnit temperatureUnit) {
        doOnMeasurementUnitsChanged();
    }

    @Override
    public void onDistanceUnitChanged(DistanceUnit distanceUnit) {
    }

    @Override
    public void onHeightUnitChanged(HeightUnit heightUnit) {
    }

    @Override
    public void onPressureUnitChanged(PressureUnit pressureUnit) {
    }

    @Override
    public void onCurrentLocationChanged(WSILocation currentLocation) {
    }

    @Override
    public void onWSIMapMapViewTypeChanged(WSIMapType mapViewType) {
    }

    @Override
    public void onGlobalLayout() {
        if (mMapView != null && mLegendImage != null) {
            setLegendImageGlobalLayoutListener();
        }
    }

    @Override
    public void onSnapshotStart() {
        ALog.d.tagMsg(this, "onSnapshotStart");
    }

    @Override
    public void onSnapshotReady(Uri snapshotUri) {
        ALog.d.tagMsg(this, "onSnapshotReady :: URI = " + snapshotUri);
        WSIAppSocialNetworkSettings socialNetworkSettings = mWsiApp.getSettingsManager().
                getSettings(WSIAppSocialNetworkSettings.class, mSettingsMode);
        ShareUtils.share(
                getActivity(),
                null,
                socialNetworkSettings.getSocialActivitySignature(),
                snapshotUri,
                socialNetworkSettings.isFacebookInitialized());
    }

    @Override
    public void onSnashotCancel() {
        ALog.d.tagMsg(this, "onSnapshotCancel");
    }

    @Override
    public void onSnapshotFailed() {
        ALog.d.tagMsg(this, "onSnapshotFailed");
    }

    @Override
    public void prepareForSnapshot(OnSnapshotElementPreparedCallback notificationCallback) {
        mSnapShotNotificationCallback = notificationCallback;
        mUiHandler.sendEmptyMessage(MSG_TAKE_MAP_SNAPSHOT);
    }

    @Override
    public void restoreElementState() {
        mUiHandler.sendEmptyMessage(MSG_REMOVE_MAP_SNAPSHOT);
    }

    @Override
    public void onSnapshotReady(Bitmap bitmap){
        mMapViewSnapShotHolder.setImageBitmap(bitmap);
        if (mSnapShotNotificationCallback != null) {
            mSnapShotNotificationCallback.onSnapshotElementPrepared();
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case MSG_TAKE_MAP_SNAPSHOT:
                if (mMapView != null) {
                    mWsiMap.snapshot(this, null);
                }
                break;
            case MSG_REMOVE_MAP_SNAPSHOT:
                // Clearing the callback here stops a late map bitmap from notifying a snapshot
                // that has already ended.
                mSnapShotNotificationCallback = null;
                mMapViewSnapShotHolder.setImageBitmap(null);
                break;
            case MSG_MAP_LEGEND_VISIBILITY_STATE:
                if (mFragmentView != null) {
                    mFragmentView.findViewById(R.id.legend_holder).setVisibility(msg.arg1);
                }
                break;
            case MSG_MAP_CONTROL_BAR_VISIBILITY_STATE:
                if (mFragmentView != null) {
                    mFragmentView.findViewById(R.id.map_controls_bar).setVisibility(msg.arg1);
                }
                break;
            case MSG_MAP_CONTROL_BAR_LAYER_BUTTON_VISIBILITY_STATE:
                if(mFragmentView != null){
                    mFragmentView.findViewById(R.id.layer_button).setVisibility(msg.arg1);
                }
                break;
            case MSG_MAP_PAST_FUTURE_LAYER_VISIBILITY_STATE:
                if(mFragmentView != null){
                    mFragmentView.findViewById(R.id.past_future_holder).setVisibility(msg.arg1);
                }
                break;
            case MSG_MAP_PLAY_CONTROLS_VISIBILITY_STATE:
                if(mFragmentView != null){
                    mFragmentView.findViewById(R.id.looping_button).setVisibility(msg.arg1);
                    mFragmentView.findViewById(R.id.map_control_bar_time_scrub).setVisibility(msg.arg1);
                    mFragmentView.findViewById(R.id.current_time_lable).setVisibility(msg.arg1);
                }
                break;
            case MSG_MAP_CURRENT_LOCATION_VISIBILITY_STATE:
                if(mFragmentView != null){
                    mFragmentView.findViewById(R.id.current_location).setVisibility(msg.arg1);
                }
                break;
            default:
                ALog.w.tagMsg(this, "handleMessage :: unknown msg; msg = ", msg.what);
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void onGPSLocationPreGet(boolean isGPSSelected) {

    }

    @Override
    public void onGPSLocationFailedObtain(boolean isGPSSelected) {
        mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class, mSettingsMode).unregisterGPSLocationStateListener(this);
        mCurrentLocationResolvedCallback = null;
        moveCameraToGPSLocation(mZoomLevel);
    }

    @Override
    public void onGPSLocationObtained(boolean isGPSSelected) {
        mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class, mSettingsMode).unregisterGPSLocationStateListener(this);
        if(mCurrentLocationResolvedCallback != null) {
            mCurrentLocationResolvedCallback.onCurrentLocationResolved();
            mCurrentLocationResolvedCallback = null;
        }

        moveCameraToGPSLocation(mZoomLevel);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (mMapView != null) {
            mWsiMap = mMapView.getWSIMap();
            if(mWsiApp != null) {
                mLoopingToggle.setEnabled(true);
                mLayerButton.setEnabled(true);

                mWsiMap.setRotateGesturesEnabled(false);
                setMapAttributionPosition();

                if(mReadyLatLng == null){
                    WSIAppLocationsSettings appLocSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class, mSettingsMode);
                    if(appLocSettings != null &&
                            appLocSettings.getCurrentLocation() != null &&
                            mWsiMap.getCameraPosition().target.equals(MAP_ZERO_POINT)){
                        mReadyLatLng = appLocSettings.getCurrentLocation().getGeoPoint();
                    }
                }
                if(mReadyLatLng != null){
                    LatLng cameraPos = mReadyLatLng;
                    // A pending zoom above 0 is used, otherwise 6. The animation lasts 1 ms, so
                    // the camera jumps almost at once, and the pending state is cleared
                    // afterwards.
                    CameraUpdate update = mReadyZoomLevel > 0 ?
                            CameraUpdateFactory.newLatLngZoom(cameraPos, mReadyZoomLevel) :
                            CameraUpdateFactory.newLatLngZoom(cameraPos, MAP_ZOOM_DEFAULT_LEVEL);
                    mWsiMap.animateCamera(update, 1, null);

                    mReadyZoomLevel = -1;
                    mReadyLatLng = null;
                }

                View mapcontrols = mFragmentView.findViewById(R.id.map_controls_bar);
                View legendHolder = mFragmentView.findViewById(R.id.legend_holder);
                int topMargin = 0;
                // Classic theme keeps callouts above both the controls bar and the legend. Other
                // themes put the legend height plus the top control bar height on top, for example
                // 120 + 56 = 176 px. Heights are 0 if layout has not happened yet.
                int botMargin = mapcontrols.getHeight();
                if(mWsiApp.getUITheme() == UITheme.CLASSIC) {
                    botMargin += legendHolder.getHeight();
                } else {
                    topMargin = legendHolder.getHeight() +
                            (int)getContext().getResources().getDimension(R.dimen.master_layout_top_control_bar_height);
                }
                setCalloutDialogMargin(0, topMargin, 0, botMargin);

                if (mOnWSIAppMapViewReadyCallback != null) {
                    ALog.d.tagMsg(this, "AppMapReady calling ", mOnWSIAppMapViewReadyCallback);
                    mOnWSIAppMapViewReadyCallback.onAppMapReady(this, mMapView);
                }
            }
        }
    }

    private void setMapAttributionPosition() {
        if (mWsiApp != null) {
            int attributionBotDp = mWsiApp.getUITheme() == UITheme.CLASSIC ? 80 : 50;
            attributionBotDp += mComponentsProvider.getNavigator().getCurrentDestination() == DestinationEndPoint.TRAFFIC ?
                            mWsiApp.getUITheme() == UITheme.CLASSIC ? -30 : -10 : 0;
            int adAttributionBotDp = attributionBotDp + (mHasBottomAd && mAdHolder != null
                                                        && mAdHolder.getVisibility() == View.VISIBLE ? 50 : 0);
        }
    }

    /**
     * Acts only in the classic theme. The button shows only when VISIBLE is requested, the
     * destination is HOME and the device is in portrait. Its click closes any callout and
     * navigates to the full MAP destination; the listener is set again each time the button
     * qualifies.
     */
    private void setVisibilityForFullScreenButton(int visibility){
        UITheme uiTheme = mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class, mSettingsMode).getUITheme();
        //Toggle fullscreen button visibility when necessary
        if (UITheme.CLASSIC == uiTheme) {
            boolean showFullScreenButton = mDestinationEndPoint == DestinationEndPoint.HOME &&
                    Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation;
            mFullScreenButton.setVisibility(!showFullScreenButton || visibility != View.VISIBLE ? View.GONE : View.VISIBLE);
            if (showFullScreenButton) {
                mFullScreenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMapView != null) {
                            mMapView.getWSIMap().dismissMapGeoCallout(false);
                        }
                        mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.MAP, null, Navigator.NavigationAction.CLICK_VIA_MAP);
                    }
                });
            }
        }
    }

    /**
     * Returns true after animating to the stored GPS point. A zoom above 0 zooms there; 0 or less
     * keeps the current zoom. It returns false when there is no map or no GPS point.
     */
    private boolean moveCameraToGPSLocation(float zoomLevel) {
        boolean result = false;
        WSIAppLocationsSettings locationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class, mSettingsMode);
        if (mWsiMap != null && locationsSettings.getGPSLocation() != null && locationsSettings.getGPSLocation().getGeoPoint() != null) {
            CameraUpdate cameraUpdate;
            if (zoomLevel > 0) {
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(locationsSettings.getGPSLocation().getGeoPoint(), zoomLevel);
            } else {
                cameraUpdate = CameraUpdateFactory.newLatLng(locationsSettings.getGPSLocation().getGeoPoint());
            }
            mWsiMap.animateCamera(cameraUpdate, 1, null);
            result = true;
        }
        return result;
    }

    /**
     * Registers the two failure dialog builders for this destination; showDialog and dismissDialog
     * later use the same ids. Runs on each start, and addDialogBuilder receives the builders again
     * each time.
     */
    private void initDialogBuilders() {
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity()).initDialogFragmentBuilders(mDestinationEndPoint);

        mComponentsProvider.getNavigator().addDialogBuilder(createTileUpdateFailedDialogBuilder(), 10001, mDestinationEndPoint);
        mComponentsProvider.getNavigator().addDialogBuilder(createGeoDataUpdateFailedDialog(), 10002, mDestinationEndPoint);
    }

    /**
     * The time scrub is set up first so that it exists even when the map view fails. With Google
     * Play Services unavailable, the host handles the error code and mMapView stays null, which
     * the later null checks rely on.
     */
    private void initMap(View content, Bundle savedInstanceState) {
        ALog.d.tagMsg(this, "initMap :: intializing map view");
        ViewGroup mapViewHolder = (ViewGroup) content.findViewById(R.id.map_view_holder);
        initTilesTimeScrub(content);
        try {
            mMapView = mMapViewHolder.getMapView(mSettingsMode, true);
            if (mMapView != null) {
                mMapView.setVisibility(View.VISIBLE);
                mMapView.setEnabled(true);
                mMapView.setOnMapReadyCallback(this);
                mWsiMap = mMapView.getWSIMap();
                mMapView.setDelegate(this);
                initZoomControlls(content);
                mapViewHolder.addView(mMapView);
            }
        } catch (GooglePlayServicesNotAvailableException gpsnae) {
            ALog.e.tagMsg(this, "initMap :: Google Play Services error", gpsnae);
            mMapViewHolder.handleGooglePlayServicesError(gpsnae.errorCode);
            mMapView = null;
        }
    }

    /**
     * A null point falls back to the current location. On a ready map the camera animates now; a
     * zoom of 2 or more is applied, and a lower zoom keeps the current one. Otherwise point and
     * zoom wait for onMapReady, which accepts any zoom above 0, so zoom 1 stored before readiness
     * is applied there.
     */
    public void initMapCameraPosition(LatLng geoPoint, int zoomLevel){
        if(geoPoint == null && mWsiApp != null && mWsiApp.getSettingsManager() != null ){
            WSIAppLocationsSettings appLocSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class, mSettingsMode);
            if(appLocSettings != null && appLocSettings.getCurrentLocation() != null){
                geoPoint = appLocSettings.getCurrentLocation().getGeoPoint();
            }
        }
        if(geoPoint != null && mWsiMap != null && mWsiMap.isReady()){
            CameraUpdate update = zoomLevel >= 2 ?
                    CameraUpdateFactory.newLatLngZoom(geoPoint, zoomLevel) :
                    CameraUpdateFactory.newLatLng(geoPoint);
            mWsiMap.animateCamera(update, 1, null);
            mReadyLatLng = null;
            mReadyZoomLevel = -1;
        }else{
            mReadyLatLng = geoPoint;
            mReadyZoomLevel = zoomLevel;
        }
    }

    private void startFragmentIfNecessary() {
        doStartFragment();
    }

    private void stopFragmentIfNecessary() {
        doStopFragment();
    }

    /**
     * Reads the layer from the changed settings and refreshes the three control groups that depend
     * on it.
     */
    private void updateMapControls(RasterLayerSettings rasterLayerSettings) {
        Layer layer = rasterLayerSettings.getRasterLayer();
        updateLegendToggle(layer);
        updateLoopingButton(layer);
        updatePastFutureButtons(rasterLayerSettings);
    }

    /**
     * Disabled until onMapReady. Checked switches the layer to LOOPING and hides the share button
     * while keeping its space; unchecked returns to STATIC. Scrub touch is turned off while
     * looping. doStopFragment unchecks the toggle, which fires this listener and restores STATIC.
     */
    private void initLoopingToggle(final View content) {
        mLoopingToggle = (ToggleButton) content.findViewById(R.id.looping_button);
        mLoopingToggle.setEnabled(false);
        mLoopingToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WSIMapRasterLayerOverlaySettings settings = mWsiApp.getSettingsManager().
                        getSettings(WSIMapRasterLayerOverlaySettings.class, mSettingsMode);
                if (isChecked) {
                    content.findViewById(R.id.share_button).setVisibility(View.INVISIBLE);
                    settings.setCurrentLayerDataDisplayMode(LayerDataDisplayMode.LOOPING);
                } else {
                    content.findViewById(R.id.share_button).setVisibility(View.VISIBLE);
                    settings.setCurrentLayerDataDisplayMode(LayerDataDisplayMode.STATIC);
                }
                mTilesTimeScrub.setHandleTouch(!isChecked);
            }
        });

    }

    /**
     * Disabled until onMapReady; a click closes any open callout, then navigates to the map layers
     * settings.
     */
    private void initMapLayersSettingsButton(View content) {
        mLayerButton = content.findViewById(R.id.layer_button);
        mLayerButton.setEnabled(false);
        mLayerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mMapView != null) {
                    mMapView.getWSIMap().dismissMapGeoCallout(false);
                }
                mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.SETTINGS_MAP_LAYERS, null, Navigator.NavigationAction.CLICK_VIA_MAP);
            }
        });
    }

    /**
     * Sharing starts immediately when media permissions are granted; otherwise permissions are
     * requested, and onMediaPermissionGranted continues after a positive result.
     */
    private void initMapShareButton(final View content) {
        mMapViewSnapShotHolder = (ImageView) content.findViewById(R.id.map_view_snapshot_holder);
        View shareButton = content.findViewById(R.id.share_button);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (PermissionUtils.isMediaPermissionsGranted(getActivity())) {
                    shareScreenShot();
                } else {
                    requestMediaPermissions();
                }
            }
        });
    }

    /**
     * The fragment is the only prepared element and also the ready callback, so the snapshot
     * manager calls prepareForSnapshot, waits for the map bitmap in the holder, then returns the
     * URI to onSnapshotReady.
     */
    private void shareScreenShot() {

        List<PreparedSnapshotElement> preparedSnapshotElements = new ArrayList<PreparedSnapshotElement>();
        preparedSnapshotElements.add(this);
        mComponentsProvider.getSnapshotManager().snapshot(
                mMapViewSnapShotHolder,
                null,
                preparedSnapshotElements,
                this
        );

        mWsiApp.getAnalyticsProvider().
                onEvent(AnalyticEvent.SHARE, AnalyticEvent.getAnalyticTag(mDestinationEndPoint));
    }

    private void initCurrentLocationButton(final View content){
        View currentLocationButton = content.findViewById(R.id.current_location);
        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No callback is passed, and the street-level zoom is used once the GPS fix
                // arrives.
                moveCameraToCurrentLocation(MAP_ZOOM_STREET_LEVEL, null);
            }
        });
    }

    private void initAds(final View content) {
        // The ad holder may be missing from the inflated layout, in which case ads are skipped.
        mAdHolder = Ui.<ViewGroup>viewById(content, R.id.ads_holder);
        if (mAdHolder != null) {
            DestinationEndPoint currentEndPoint = mComponentsProvider.getNavigator().getCurrentDestination();
            PageConfiguration pageConfiguration = WSIApp.from(getActivity())
                    .getSettingsManager().getSettings(WSIAppUiSettings.class)
                    .getPagesConfiguration().getPageConfiguration(currentEndPoint.getStrID());
            // The bottom-ad decision uses the page configuration of the navigator's current
            // destination. The ad itself is looked up for the MAP id at the 320x50 size.
            mHasBottomAd = pageConfiguration != null && pageConfiguration.getAdPosition() == 2;
            if (mHasBottomAd) {
                WSIApp wsiApp = WSIApp.from(getActivity());
                Navigator navigator = ((WSIAppComponentsProvider) getActivity()).getNavigator();
                WSIAppAdvertisingSettings adSettings = wsiApp.getSettingsManager().getSettings(WSIAppAdvertisingSettings.class);

                AdViewController adViewController = new AdViewController(mAdHolder, wsiApp, navigator, wsiApp.getAnalyticsProvider());

                Advertising advertising = adSettings.getAd(DestinationEndPoint.MAP.getStrID(), AdViewController.AdProvider.WSIAdSize.w320_h50.getCfgStr());
                AdViewController.AdProvider provider = AdProviderBuilder.build(advertising, adViewController);

                provider.setAdSize(AdViewController.AdProvider.WSIAdSize.w320_h50);
                provider.refresh();
                mAdHolder.setBackgroundColor(Color.BLACK);
            }
            // The banner is visible only with a bottom ad in portrait; it stays GONE in landscape
            // or without a bottom ad.
            mAdHolder.setVisibility(!mHasBottomAd || mIsLandscape ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Video ads run only for the MAP destination and only when its page configuration sets a
     * nonzero video ad value. A value of 1 starts the ad muted.
     */
    private void initVideoAds(final View content) {

        if (mDestinationEndPoint == DestinationEndPoint.MAP) {
            PageConfiguration pageConfiguration = WSIApp.from(getActivity())
                    .getSettingsManager().getSettings(WSIAppUiSettings.class)
                    .getPagesConfiguration().getPageConfiguration(DestinationEndPoint.MAP.getStrID());
            if (pageConfiguration != null && pageConfiguration.getVideoAd() != 0) {
                mWsiVideoPlayerWithAdPlayback = (WSIVideoPlayerWithAdPlayback) content.findViewById(R.id.fragment_video_ad_content);
                mWsiVideoPlayerWithAdPlayback.setAspectRatio(WSIVideoPlayerTextureView.DEFAULT_ASPECT_RATIO);
                mWsiVideoPlayerWithAdPlayback.requestLayout();
                mWsiVideoPlayerWithAdPlayback.addCallback(mVideoAdPlayerCallback);

                // Video ads configured as 1 start muted
                if (pageConfiguration.getVideoAd() == 1) {
                    mWsiVideoPlayerWithAdPlayback.setVideoPlayerVolume(0);
                }

                String videoAdsURL = mWsiApp.getSettingsManager().getSettings(WSIAppAdvertisingSettings.class).getVideoAdsURL();

                mVPController = new VideoPlayerController(
                        mWsiVideoPlayerWithAdPlayback,
                        videoAdsURL,
                        "",
                        null,
                        null,
                        true);
            }
        }
    }

    /**
     * Sets the player width as a percentage of its PercentRelativeLayout parent. Landscape aligns
     * it right, portrait centres it, and passing 0 to addRule removes the other rule. Only
     * configuration changes call this, so the first layout keeps the values from the layout file.
     */
    private void setVideoAdPlayerWidth(float percent) {
        if (mWsiVideoPlayerWithAdPlayback != null) {
            PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) mWsiVideoPlayerWithAdPlayback.getLayoutParams();
            PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
            info.widthPercent = percent;

            if(mIsLandscape) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            } else {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            }

            mWsiVideoPlayerWithAdPlayback.setLayoutParams(params);
        }
    }

    /**
     * The mediator keeps the two toggles exclusive and writes the chosen mode. With no layer, or a
     * layer without future data, the mode is forced to PAST and both toggles are hidden.
     */
    private void initPastFutureButtons(final View content) {
        mPastDisplayModeToggle = (ToggleButton) content.findViewById(R.id.layer_display_mode_past);
        mPastFutureDivider = content.findViewById(R.id.past_future_divider);
        mFutureDisplayModeToggle = (ToggleButton) content.findViewById(R.id.layer_display_mode_future);

        final LayerDisplayModeBtnsMediator toggleBtnsMediator = new LayerDisplayModeBtnsMediator(mPastDisplayModeToggle,
                                                                                                mFutureDisplayModeToggle);

        mPastDisplayModeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    toggleBtnsMediator.pastDisplayModeToggleChecked();
                } else {
                    toggleBtnsMediator.pastDisplayModeToggleUnchecked();
                }
            }
        });

        mFutureDisplayModeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    toggleBtnsMediator.futureDisplayModeToggleChecked();
                } else {
                    toggleBtnsMediator.futureDisplayModeToggleUnchecked();
                }
            }
        });

        WSIMapRasterLayerOverlaySettings settings = mWsiApp.getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class);
        Layer layer = settings.getCurrentLayer();
        if (layer == null || !LayerTimeDisplayMode.FUTURE.supported(layer, settings)) {
            settings.setCurrentLayerTimeDisplayMode(LayerTimeDisplayMode.PAST);
            hidePastFutureButtons();
        }
    }

    private void hidePastFutureButtons() {
        setPastFutureVisibility(View.GONE);
    }

    private void showPastFutureButtons() {
        setPastFutureVisibility(View.VISIBLE);
    }

    /**
     * The divider shares the toggles' visibility, so it never shows by itself.
     */
    private void setPastFutureVisibility(int visibility) {
        mPastDisplayModeToggle.setVisibility(visibility);
        mPastFutureDivider.setVisibility(visibility);
        mFutureDisplayModeToggle.setVisibility(visibility);
    }

    /**
     * Checks the toggle from the last mode the map reported. A looping layer shows the toggle and
     * time label, and the scrub only in landscape. Otherwise the toggle and label turn INVISIBLE
     * and keep their space, while the scrub becomes GONE.
     */
    private void updateLoopingButton(final Layer layer) {
        mLoopingToggle.setChecked(WSIMapRasterLayerDataDisplayMode.LOOPING == mCurrentLayerDataDisplayMode);
        if (layer != null && layer.isShowLoop()) {
            mLoopingToggle.setVisibility(View.VISIBLE);
            mCurrentTileTimeText.setVisibility(View.VISIBLE);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mTilesTimeScrub.setVisibility(View.VISIBLE);
            }
        } else {
            mLoopingToggle.setVisibility(View.INVISIBLE);
            mCurrentTileTimeText.setVisibility(View.INVISIBLE);
            mTilesTimeScrub.setVisibility(View.GONE);
        }
    }

    /**
     * When future data is supported, the toggles show and the one matching the current mode is
     * checked; the mediator then unchecks the other one. Otherwise Past is checked, which makes
     * the mediator write PAST, and the toggles are hidden.
     */
    private void updatePastFutureButtons(RasterLayerSettings rasterLayerSettings) {
        WSIMapRasterLayerOverlaySettings settings = mWsiApp.getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class);
        Layer layer = rasterLayerSettings.getRasterLayer();
        if (layer != null && LayerTimeDisplayMode.FUTURE.supported(layer, settings)) {
            showPastFutureButtons();

            switch (settings.getCurrentLayerTimeDisplayMode()) {
                case PAST:
                    mPastDisplayModeToggle.setChecked(true);
                    break;

                case FUTURE:
                    mFutureDisplayModeToggle.setChecked(true);
                    break;
            }
        } else {
            mPastDisplayModeToggle.setChecked(true);
            hidePastFutureButtons();
        }
    }

    private void showTilesUpdatedFailedDialog() {
        mComponentsProvider.getNavigator().showDialog(10001);
    }

    private void showGeoDataUpdatedFaildedDialog() {
        mComponentsProvider.getNavigator().showDialog(10002);
    }

    /**
     * The builder id matches showTilesUpdatedFailedDialog. Retry reloads the raster layer, and
     * Cancel only closes the dialog. With the debug console on, the message also shows the service
     * id and services URL.
     */
    private DialogFragmentBuilder createTileUpdateFailedDialogBuilder() {
        AlertDialogFragmentBuilder builder = DialogBuildersFactory.
                createAlertDialogFragmentBuilder(getActivity(),
                        mComponentsProvider.getNavigator(), 10001);
        builder.setMessage(R.string.failed_get_weather_tiles_mes);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_retry, mTileUpdateFailedDialogOnPositiveBtnClickListener);
        builder.setNegativeButton(R.string.button_cancel, null);
        if (AppConfigInfo.isDebugConsole()) {
            WSIMapServicesSettings servicesSettings = mWsiApp.getSettingsManager().getSettings(WSIMapServicesSettings.class);
            builder.setMessage(mWsiApp.getResources().getString(R.string.failed_get_weather_tiles_mes) + "\n" +  servicesSettings.getServiceId() + "\n" + servicesSettings.getServicesUrl());
        }
        return builder;
    }

    /**
     * Same pattern as the tile dialog under the geo id; retry reloads geo overlays, and dismissal
     * also happens in onGeoOverlayUpdated.
     */
    private DialogFragmentBuilder createGeoDataUpdateFailedDialog() {
        AlertDialogFragmentBuilder builder = DialogBuildersFactory.
                createAlertDialogFragmentBuilder(getActivity(),
                        mComponentsProvider.getNavigator(), 10002);
        builder.setMessage(R.string.failed_update_geo_overlay_data_mes);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_retry, mGeoDataUpdateFailedDialogOnPositiveBtnClickListener);
        builder.setNegativeButton(R.string.button_cancel, null);
        if (AppConfigInfo.isDebugConsole()) {
            WSIMapServicesSettings servicesSettings = mWsiApp.getSettingsManager().getSettings(WSIMapServicesSettings.class);
            builder.setMessage(mWsiApp.getResources().getString(R.string.failed_update_geo_overlay_data_mes) + "\n" +  servicesSettings.getServiceId() + "\n" + servicesSettings.getServicesUrl());
        }
        return builder;
    }


    private void initLegendToggle(final View content) {
        mLegendImage = Ui.<ImageView>viewById(content, R.id.legend_image);
        mLegendButton = Ui.<ToggleButton>viewById(content, R.id.legend_button);
        mLegendHolder = Ui.<ViewGroup>viewById(content, R.id.legend_holder);
        mFullScreenButton = Ui.<View>viewById(content, R.id.full_screen_button);
        // Enlarges the touch area of the legend button
        content.post(new Runnable() {
            @Override
            public void run() {
                if (isVisible()) {
                    Rect delegateArea = new Rect();
                    mLegendButton.getHitRect(delegateArea);
                    int delegateAreaExtraPadding = content.getContext().getResources().
                            getDimensionPixelSize(R.dimen.legend_button_delegate_area_extra_padding);
                    delegateArea.top -= delegateAreaExtraPadding;
                    delegateArea.left -= delegateAreaExtraPadding;
                    delegateArea.right += delegateAreaExtraPadding;
                    delegateArea.bottom += delegateAreaExtraPadding;
                    TouchDelegate touchDelegate = new TouchDelegate(delegateArea, mLegendButton);
                    content.findViewById(R.id.fragment_map_controls_holder).setTouchDelegate(touchDelegate);
                }
            }
        });
        setLegendImageGlobalLayoutListener();
        // Toggling shows or hides the legend image, gives the holder the legend background only
        // while checked, and saves the state to preferences.
        mLegendButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mLegendImage.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                int color = ContextCompat.getColor(getContext(), R.color.map_legend_background);
                mLegendHolder.setBackgroundColor(!isChecked ? Color.TRANSPARENT : color);
                saveLegendToggleState();

                setLegendImageGlobalLayoutListener();
            }
        });

        // Applies the saved legend state for the layer selected at view creation.
        Layer layer = mWsiApp.getSettingsManager().
                getSettings(WSIMapRasterLayerOverlaySettings.class).getCurrentLayer();
        updateLegendToggle(layer);
    }

    private void setLegendImageGlobalLayoutListener() {

    }

    /**
     * Reads the saved state, defaulting to SHOW, and loads the layer's legend image for the
     * current measurement units. An unknown name (-1) clears the image. A stored value other than
     * HIDE or SHOW leaves the toggle as it is. setChecked may fire the listener, which saves the
     * same value again.
     */
    private void updateLegendToggle(Layer layer) {
        if (layer != null && layer.isShowLegend()) {
            mLegendButton.setVisibility(View.VISIBLE);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            int legendVisibility = prefs.getInt(
                    getResources().getString(R.string.map_legend_toggle_prefs_key), MAP_LEGEND_SHOW);
            int legendImageResId = ResourceUtils.getDrawableResourceId(layer.getLegendImageName(mWsiApp.getSettingsManager()
                            .getSettings(WSIMapMeasurementUnitsSettings.class)),
                    mWsiApp, -1);

            if (legendImageResId != -1) {
                try {
                    mLegendImage.setImageResource(legendImageResId);
                } catch (Exception ex) {
                    ALog.e.tagMsg(this, ex);
                }
            } else {
                mLegendImage.setImageResource(0);
            }
            switch (legendVisibility) {
                case MAP_LEGEND_HIDE:
                    mLegendButton.setChecked(false);
                    mLegendImage.setVisibility(View.INVISIBLE);
                    break;
                case MAP_LEGEND_SHOW:
                    mLegendButton.setChecked(true);
                    final int color = ContextCompat.getColor(getContext(), R.color.map_legend_background);
                    mLegendHolder.setBackgroundColor(color);
                    mLegendImage.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            mLegendButton.setVisibility(View.INVISIBLE);
            mLegendImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores SHOW or HIDE from the toggle's state, writing asynchronously through apply.
     */
    private void saveLegendToggleState() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getResources().getString(R.string.map_legend_toggle_prefs_key),
                      mLegendButton.isChecked() ? MAP_LEGEND_SHOW : MAP_LEGEND_HIDE);
        editor.apply();
    }

    /**
     * On multitouch devices the zoom control layout is hidden. Otherwise its children are removed,
     * but only while a map view is present.
     */
    private void initZoomControlls(View content) {
        ViewGroup zoomControlLayout = (ViewGroup) content.findViewById(R.id.zoom_controls);
        PackageManager pm = getActivity().getPackageManager();

        if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
            if (zoomControlLayout != null) {
                zoomControlLayout.setVisibility(View.GONE);
            }
        } else {
            if (zoomControlLayout != null && mMapView != null) {
                zoomControlLayout.removeAllViews();
            }
        }
    }

    private void initTilesTimeScrub(View content) {
        mTilesTimeScrub = (ControllableSeekBar) content.findViewById(R.id.map_control_bar_time_scrub);
        // Only release acts: progress is cut to a whole frame and the map jumps to it. A drag to
        // 37 becomes frame 3, and the thumb snaps to 30.
        mTilesTimeScrub.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int notScaledProgress = seekBar.getProgress() / TILE_TIME_SCRUB_PROGRESS_SCALE;
                seekBar.setProgress(notScaledProgress * TILE_TIME_SCRUB_PROGRESS_SCALE);
                if (mWsiMap != null) {
                    mWsiMap.setActiveRasterLayerTilesFrame(notScaledProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    private void setCalloutDialogMargin(int left, int top, int right, int bottom) {
        if (mMapView != null) {
            mMapView.setCalloutDialogMargins(left, top, right, bottom);
        }
    }

    /**
     * Runs once per start and requires mFragmentView and mWsiApp. It registers for location,
     * raster layer, measurement unit and skin changes, shows the view, adds the layout listener
     * and registers the failure dialogs.
     */
    private void doStartFragment() {
        if( !mStarted ){
            mStarted = true;
            mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class, mSettingsMode).
                    registerCurrentLocationChangeListener(this, false);
            mFragmentView.setVisibility(View.VISIBLE);
            mWsiApp.getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class, mSettingsMode).
                    addOnRasterLayerSettingsChangedListener(this);
            mWsiApp.getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class).addOnMeasurementUnitsChangedListener(this);
            mWsiApp.getSettingsManager().getSettings(WSIMapSkinSettings.class, mSettingsMode).
                    addOnWSIMapSkinSettingsChangedListener(this);
            mFragmentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            initDialogBuilders();
        }
    }

    /**
     * Reverses doStartFragment. The view is hidden with GONE, and unchecking the looping toggle
     * fires its listener, which returns the layer to STATIC.
     */
    private void doStopFragment() {
        if( mStarted ){
            mStarted = false;
            mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class, mSettingsMode).
                    unregisterCurrentLocationChangeListener(this);

            if(mFragmentView != null) {
                UIUtils.removeOnGlobalLayoutListener(mFragmentView, this, true);
                mFragmentView.setVisibility(View.GONE);
            }

            if (mLoopingToggle != null) {
                mLoopingToggle.setChecked(false);
            }

            mWsiApp.getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class, mSettingsMode).
                    removeOnRasterLayerSettingsChangedListener(this);
            mWsiApp.getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class).removeOnMeasurementUnitsChangedListener(this);
            mWsiApp.getSettingsManager().getSettings(WSIMapSkinSettings.class, mSettingsMode).
                    removeOnWSIMapSkinSettingsChangedListener(this);
        }
    }

    private void doOnMeasurementUnitsChanged() {
    }

    /**
     * Classic theme clears the backgrounds of the share and layer buttons.
     */
    private void removeBGForPlayControls(View content) {
        View shareButton = content.findViewById(R.id.share_button);
        shareButton.setBackgroundDrawable(null);

        View layerButton = content.findViewById(R.id.layer_button);
        layerButton.setBackgroundDrawable(null);
    }

    /**
     * Allows to handle media access
     */
    protected void requestMediaPermissions() {
        // The outcome returns through onRequestPermissionsResult with
        // PERMISSION_REQUEST_MEDIA_PHOTO.
        PermissionUtils.checkMediaPermissions(this, PERMISSION_REQUEST_MEDIA_PHOTO);
    }

    /**
     * Handles the result of the media permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], final int[] grantResults) {
        // Empty results are ignored, including the super call. For the media request only the
        // first entry is checked, 10 ms later on the main looper: denial shows the navigator
        // dialog, and a grant continues sharing.
        if (grantResults.length > 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == PERMISSION_REQUEST_MEDIA_PHOTO) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                            mComponentsProvider.getNavigator().showDialog(10048);
                        } else {
                            onMediaPermissionGranted();
                        }
                    }
                }, PERMISSION_DIALOG_DELAY_DURATION);
            }
        }
    }

    /**
     * Subclasses can override this to change what happens once media access is granted; by default
     * it shares the map snapshot.
     */
    protected void onMediaPermissionGranted() {
        shareScreenShot();
    }

    /**
     * Keeps the Past/Future {@code ToggleButton} pair mutually exclusive and applies the chosen time display mode.
     */
    private class LayerDisplayModeBtnsMediator {

        private final ToggleButton pastDisplayModeToggleBtn;
        private final ToggleButton futureDisplayModeToggleBtn;
        /**
         * Settings are fetched once, without a settings mode, when the mediator is built.
         */
        private final WSIMapRasterLayerOverlaySettings settings = mWsiApp.getSettingsManager().
                getSettings(WSIMapRasterLayerOverlaySettings.class);

        /**
         * Creates new mediator to handle toggled and untoggled events for Past/Future layer buttons.
         */
        public LayerDisplayModeBtnsMediator(ToggleButton pastDisplayModeToggleBtn,
                                            ToggleButton futureDisplayModeToggleBtn) {
            this.pastDisplayModeToggleBtn = pastDisplayModeToggleBtn;
            this.futureDisplayModeToggleBtn = futureDisplayModeToggleBtn;
        }

        public void pastDisplayModeToggleChecked() {
            enablePastDisplayMode();
        }

        /**
         * Tapping a checked Past turns it off, which checks Future. Future's listener then calls
         * enableFutureDisplayMode, which unchecks Past (already off, so no event) and writes
         * FUTURE, so the pair never ends up both off.
         */
        public void pastDisplayModeToggleUnchecked() {
            /*
             * Past mode switch OFF handled same as Future mode switch ON.
             */
            futureDisplayModeToggleBtn.setChecked(true);
        }

        public void futureDisplayModeToggleChecked() {
            enableFutureDisplayMode();
        }

        /**
         * Mirror of the Past case: checking Past fires its listener, which unchecks Future and
         * writes PAST.
         */
        public void futureDisplayModeToggleUnchecked() {
            /*
             * Future mode switch OFF handled same as Past mode switch ON.
             */
            mPastDisplayModeToggle.setChecked(true);
        }

        /**
         * Past is unchecked before the mode is written. Its listener tries to check Future, which
         * is already checked, so no further event fires and FUTURE is written once.
         */
        private void enableFutureDisplayMode() {
            pastDisplayModeToggleBtn.setChecked(false);
            settings.setCurrentLayerTimeDisplayMode(LayerTimeDisplayMode.FUTURE);
        }

        private void enablePastDisplayMode() {
            futureDisplayModeToggleBtn.setChecked(false);
            settings.setCurrentLayerTimeDisplayMode(LayerTimeDisplayMode.PAST);
        }
    }

    /**
     * Called once from onGPSLocationObtained after a moveCameraToCurrentLocation request; it is
     * not called when obtaining the location fails.
     */
    public interface CurrentLocationResolvedCallback {
        void onCurrentLocationResolved();
    }
}
