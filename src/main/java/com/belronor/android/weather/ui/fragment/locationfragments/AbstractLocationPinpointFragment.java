/*
 * Lets the user pan a map to pinpoint a location passed in the fragment arguments, and edit the
 * location's nickname. initializeContent reads the arguments. onStart fills the nickname field and
 * borrows a shared map view from the host, attaching it here. onMapReady then configures the map
 * and centres it on the location. Each time the camera settles somewhere new, a background task
 * reverse-geocodes the centre into mPinPointedLocation. handleFragmentStateIfNeeded checks for
 * duplicate names and saves the result, and popInternalBackStack returns it in a bundle. onStop
 * hands the map back with its settings restored.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsMode;
import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.PreciseLocation;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.fragment.WSIMapViewHolder;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.map.WSIMapType;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.UIUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;

import java.util.List;
import java.util.Set;

/**
 * Fragment used to allow user to pin point location on the map and change location nickname
 */

public abstract class AbstractLocationPinpointFragment extends WSIAppFragment implements GoogleMap.OnCameraIdleListener, OnMapReadyCallback {
    public static final String ACTION_DONE = "action_done";
    /**
     * Street zoom is used when centring on the location and when parking the camera at
     * MAP_ZERO_POINT in stopMap.
     */
    private static final int MAP_ZOOM_STREET_LEVEL = 14;
    /**
     * stopMap parks the camera here, and onCameraIdle ignores idle events at this target so
     * parking never starts a lookup.
     */
    private static final LatLng MAP_ZERO_POINT = new LatLng(0, 0);

    /**
     * Forced while pinpointing; the map's previous type is kept in mMapTypeSaved and put back in
     * stopMap.
     */
    private static final WSIMapType PINPOINT_MAP_TYPE = WSIMapType.NORMAL;

    private ViewGroup mMapViewContainer;
    protected View mHelpHolder;
    protected Animation fadeOut, fadeIn;
    protected TextView mStartLocationTv;

    /**
     * Read from the arguments and echoed back unchanged in the result bundle built by
     * popInternalBackStack.
     */
    protected boolean mIsNeedSetLocationAsHome, mIsNeedSetLocationAsCurrent;

    protected boolean isNewCurrentLocation;
    protected boolean addRecentLocations;
    /**
     * True only between a handleFragmentStateIfNeeded call for a new location and either closing
     * or dismissing the duplicate-name dialog; popInternalBackStack writes a result only while it
     * is true.
     */
    protected boolean mIsNeedSaveLocation;
    protected boolean mIsNewLocation; // add new or edit existing location

    /**
     * handleFragmentStateIfNeeded saves only while this is true and resets it, so a second call
     * does not save twice.
     */
    protected boolean mFragmentStatePreservingNeeded;
    protected WSILocation mLocation;
    /**
     * Result of the latest reverse lookup, written on the AsyncTask background thread; null until
     * a lookup succeeds and cleared again when the fragment closes.
     */
    protected PreciseLocation mPinPointedLocation;
    protected WSIMapViewHolder mMapViewHolder;

    protected WSIAppLocationsSettings mLocationSettings;
    protected boolean isEditLocationControlVisible;
    /**
     * mStarted and mStopped alternate so that doStartFragment and doStopFragment each run once per
     * start/stop cycle, even if onStart or onStop repeat.
     */
    private boolean mStarted;
    private boolean mStopped;
    /**
     * The nickname the field was filled with, or the short description when the location has no
     * alias; handleFragmentStateIfNeeded compares the edited text against it to decide whether the
     * alias changed.
     */
    private String mInitialAliasString = null;

    private EditLocationFieldController mEditLocationControl;

    /**
     * Volatile because it is written on the UI thread and read by getImprovedLocation on the
     * background thread.
     */
    private volatile LatLng mLastDraggedPosition;
    /**
     * At most one lookup is wanted at a time; findLocationAsync cancels the previous task before
     * starting another.
     */
    AsyncTask<Void, Void, PreciseLocation> mFindLocationAsync;

    protected WSIMapView mWSIMapView;
    private WSIMapType mMapTypeSaved;

    @Override
    protected int getLayout() {
        return R.layout.location_nickname_view;
    }

    @Override
    protected void initDialogBuilders() {
        // The duplicate-alias alert is registered under 10037, the same id
        // showDuplicateLocationsDialog opens.
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity())
                .initDialogFragmentBuilders(getScreenId());

        mComponentsProvider.getNavigator().addDialogBuilder(createLocationAliasDuplicationDialogBuilder(),
                10037, getScreenId());
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View contentView) {
        super.initializeContent(inflater, contentView);

        // ADJUST_PAN moves the window so the focused nickname field stays visible above the
        // keyboard, instead of resizing the layout and the map.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mLocationSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);

        mMapViewContainer = (ViewGroup) contentView.findViewById(R.id.location_nickname_map_holder);
        mStartLocationTv = Ui.viewById(contentView, R.id.location_nickname_city);

        mEditLocationControl = new EditLocationFieldController(contentView.findViewById(R.id.location_nickname_holder));
        mHelpHolder = Ui.viewById(contentView, R.id.location_nickname_help);

        fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        // fillAfter keeps a faded-out view transparent after the animation ends instead of
        // snapping back.
        fadeOut.setFillAfter(true);

        // Without arguments there is nothing to pinpoint, so the screen is popped and the rest of
        // setup is skipped; the views above are already bound.
        if (null == getArguments()) {
            mComponentsProvider.getNavigator().popBackStack();
            return;
        }

        mLocation = getArguments().getParcelable("location_key");

        ALog.d.tagMsg(this, "initializeContent:: location = ",
                mLocation == null ? null : mLocation.getLongDescription(false));

        mIsNewLocation = getArguments().getBoolean("new_location_key", false);

        mIsNeedSetLocationAsHome = getArguments().getBoolean("location_set_as_home_key", false);
        mIsNeedSetLocationAsCurrent = getArguments().getBoolean("location_set_as_current_key", false);
        // The nickname editor is shown unless the caller explicitly passes false.
        isEditLocationControlVisible = getArguments().getBoolean("param_show_nickname_editor", true);

        addRecentLocations = getArguments().getBoolean("param_add_recent_locations", false);

        mEditLocationControl.changeVisibility(isEditLocationControlVisible);

        TextView title = Ui.viewById(contentView, R.id.locations_title);
        if (title != null) {
            title.setText(mIsNewLocation ? R.string.locations_pinpoint_this_title : R.string.location_presentation_title);
        }

        // A missing location also pops the screen, but unlike the no-arguments case all fields
        // have already been read.
        if (mLocation == null) {
            mComponentsProvider.getNavigator().popBackStack();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mLocation != null) {
            // Seeding the last position with the location's own point means the first camera idle
            // at that exact point does not trigger a lookup.
            mLastDraggedPosition = mLocation.getGeoPoint();

            // With no alias, the field starts empty while mInitialAliasString holds the short
            // description. For example, with description "Springfield" and an untouched field,
            // saving compares "" with "Springfield" and treats the alias as changed.
            if (TextUtils.isEmpty(mLocation.getLocationId().getAlias())) {
                mInitialAliasString = mLocation.getShortDescription();
                mEditLocationControl.setText("");
            } else {
                mInitialAliasString = mLocation.getLocationId().getAlias();
                mEditLocationControl.setText(mInitialAliasString);
            }

            mStartLocationTv.setText(mLocation.getLongDescription(false));

            ALog.d.tagMsg(this, "onStart:: location = ", mLocation.getLongDescription(false),
                    " mLastDraggedPosition ", mLastDraggedPosition);
        }

        // The map is attached here on every start following a stop, since doStopFragment detaches
        // it.
        startFragmentIfNecessary();
    }

    @Override
    public void onStop() {
        stopFragmentIfNecessary();
        super.onStop();
    }

    @Override
    public void onDetach() {
        // cancel(true) interrupts the background sleep and stops onPostExecute from running, so a
        // lookup cannot update views after the fragment is detached.
        if (mFindLocationAsync != null) {
            mFindLocationAsync.cancel(true);
        }

        super.onDetach();
    }

    @Override
    public boolean hasInternalBackStack() {
        return true;
    }

    @Override
    public boolean popInternalBackStack(Bundle data) {
        // The result code 1002, the two flags and the possibly replaced location are written only
        // while a save is pending; closing state is reset in every case.
        if (mIsNeedSaveLocation && data != null) {
            // put result if we should finish pinpointing and save the result, in the bundle
            data.putInt("screen_result", 1002);
            data.putBoolean("location_set_as_home_key", mIsNeedSetLocationAsHome);

            data.putBoolean("location_set_as_current_key", mIsNeedSetLocationAsCurrent);

            data.putParcelable("location_key", mLocation);
        }
        prepareFragmentForClosing();
        return false;
    }

    private void prepareFragmentForClosing() {
        // Clearing the save flag stops a later pop from reporting the same result again.
        mIsNeedSaveLocation = false;

        UIUtils.hideSoftKeyboard(mFragmentView);

        mPinPointedLocation = null;
    }

    @Override
    public void onCameraIdle() {
        final CameraPosition cameraPosition = mWSIMapView.getWSIMap().getCameraPosition();
        // With Java precedence this reads: no previous position, or (camera not at the zero point
        // and moved). For example, last (10, 20) and the camera settling at (10, 20) does nothing,
        // while (10.01, 20) starts a lookup. With no previous position, a lookup starts even at
        // (0, 0).
        if (mLastDraggedPosition == null || !cameraPosition.target.equals(MAP_ZERO_POINT)
                && !mLastDraggedPosition.equals(cameraPosition.target)) {

            ALog.d.tagMsg(this, "onCameraIdle:: mLastDraggedPosition = ", mLastDraggedPosition,
                    " cameraPosition.target = ", cameraPosition.target);

            mLastDraggedPosition = LocationUtils.newLatLng(cameraPosition.target);
            findLocationAsync();
        }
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
        // The view is shown and the map is borrowed only when this screen is the current
        // destination, or the current destination is not one the theme marks as having a map.
        // Otherwise mWSIMapView stays null, and startMap and stopMap do nothing.
        final Set<DestinationEndPoint> destinationsWithMap = mWsiApp.getSettingsManager().getSettings(
                WSIAppUiSettings.class).getUITheme().getDestinationsWithMap();

        final DestinationEndPoint currentDestination = mComponentsProvider.getNavigator().getCurrentDestination();
        if (currentDestination == getScreenId() || !destinationsWithMap.contains(currentDestination)) {
            mFragmentView.setVisibility(View.VISIBLE);

            // The host context must implement WSIMapViewHolder; otherwise this cast throws
            // ClassCastException.
            mMapViewHolder = (WSIMapViewHolder) getContext();

            try {
                mWSIMapView = mMapViewHolder.getMapView(WSIAppSettingsMode.MODE_TRAFFIC, false);
            } catch (GooglePlayServicesNotAvailableException gpsnae) {
                ALog.e.tagMsg(this, "initMap :: Google Play Services error", gpsnae);
                mMapViewHolder.handleGooglePlayServicesError(gpsnae.errorCode);
                mWSIMapView = null;
            }

            if (mWSIMapView != null) {
                // The map view is shared and may still sit in another container; a view can have
                // only one parent, so addView would throw IllegalStateException if it were not
                // removed first.
                final ViewGroup mapParent = (ViewGroup) mWSIMapView.getParent();
                if (mapParent != null) {
                    mapParent.removeView(mWSIMapView);
                }
                mMapViewContainer.addView(mWSIMapView);

                // The MapView lifecycle is driven by hand because the view is not part of this
                // fragment's own layout. The ready callback is set last, after the view has been
                // started and resumed.
                mWSIMapView.onStart();
                mWSIMapView.onResume();
                mWSIMapView.setVisibility(View.VISIBLE);
                mWSIMapView.setEnabled(true);
                mWSIMapView.setOnMapReadyCallback(this);
            }
        }
    }

    private void doStopFragment() {
        if (mWSIMapView != null) {
            // Dropping the ready callback before stopping prevents startMap from running on a map
            // that is being handed back.
            mWSIMapView.setOnMapReadyCallback(null);
            stopMap();
        }

        mMapViewHolder = null;

        if (mFindLocationAsync != null) {
            mFindLocationAsync.cancel(true);
        }

        // Clearing the position makes a lookup still in flight return nothing, because
        // getImprovedLocation returns false when it is null. onStart seeds it again.
        mLastDraggedPosition = null;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        startMap();
    }

    private void startMap() {
        // All three checks must pass. If the map is not ready yet this does nothing, and the later
        // onMapReady call runs it again.
        if (mWSIMapView != null && mWSIMapView.getWSIMap() != null && mWSIMapView.isReady()) {

            // Saved before being overridden so that stopMap can restore it.
            mMapTypeSaved = mWSIMapView.getWSIMap().getMapType();

            // The idle listener stays off while the camera is set up, and is re-attached by the
            // posted runnable after the move below has been issued. Because moveMapCameraPosition
            // records the target as the last position, an idle at that point starts no lookup.
            mWSIMapView.getWSIMap().setOnCameraIdleListener(null);
            mWSIMapView.getWSIMap().setMapPadding(0, 0, 0, 0);
            mWSIMapView.getWSIMap().setMapOverlaysVisibility(false);
            mWSIMapView.getWSIMap().setMapType(PINPOINT_MAP_TYPE);
            mWSIMapView.getWSIMap().setRotateGesturesEnabled(false);

            final WSILocation targetLocation = mLocation;

            ALog.d.tagMsg(this, "startMap:: location:", mLocation.getShortDescription());

            moveMapCameraPosition(targetLocation);

            mWSIMapView.post(new Runnable() {
                @Override
                public void run() {
                    mWSIMapView.getWSIMap().setOnCameraIdleListener(AbstractLocationPinpointFragment.this);
                }
            });
        }
    }

    private void stopMap() {
        if (null != mWSIMapView) {
            if (WSIMapView.isReady(mWSIMapView)) {
                // Parking at MAP_ZERO_POINT leaves the shared map at a target that onCameraIdle
                // always skips.
                mWSIMapView.getWSIMap().moveCamera(CameraUpdateFactory.newLatLngZoom(
                        MAP_ZERO_POINT, MAP_ZOOM_STREET_LEVEL));
            }
            isNewCurrentLocation = false;
            mWSIMapView.onPause();
            mWSIMapView.onStop();
            mMapViewContainer.removeView(mWSIMapView);

            // Restores the overlay visibility and map type that startMap changed, and clears the
            // listeners, before the shared map is released.
            if (WSIMapView.isReady(mWSIMapView)) {
                mWSIMapView.getWSIMap().setMapOverlaysVisibility(true);
                mWSIMapView.getWSIMap().setOnMarkerDragListener(null);
                mWSIMapView.getWSIMap().setInfoWindowAdapter(null);
                mWSIMapView.getWSIMap().setMapType(mMapTypeSaved);
                mWSIMapView.getWSIMap().setOnCameraIdleListener(null);

                mWSIMapView.setOnMapReadyCallback(null);
            }

            // Nulled so the next start fetches the map from the holder again.
            mWSIMapView = null;
        }
    }

    private void setLocationsAsPinpointed(WSILocation location) {
        // The location is marked as pinpointed only if it is not marked already.
        if (!LocationUtils.isLocationPinpointed(getActivity(), location)) {
            LocationUtils.setLocationAsPinPointed(getActivity(), location);
        }
    }

    private void moveMapCameraPosition(WSILocation location) {
        if (location != null) {
            ALog.d.tagMsg(this, "moveMapCameraPosition:: location = ", location.toString());
            if (mWSIMapView != null && mWSIMapView.isReady()) {
                final LatLng locationCoordinates = location.getGeoPoint();
                // Recorded before moving so the idle event caused by this programmatic move is not
                // taken as a user drag.
                mLastDraggedPosition = locationCoordinates;

                mWSIMapView.getWSIMap().moveCamera(CameraUpdateFactory.newLatLngZoom(locationCoordinates, MAP_ZOOM_STREET_LEVEL));
            }
        }
    }

    protected boolean handleFragmentStateIfNeeded() {
        // Returns false only when the duplicate dialog is shown, and true otherwise. This method
        // sets the save flag only to mIsNewLocation, so here editing an existing location never
        // turns on a save result.
        mIsNeedSaveLocation = mIsNewLocation;

        if (mFragmentStatePreservingNeeded) {
            mFragmentStatePreservingNeeded = false;

            // Surrounding spaces are ignored, so " Home " matches an initial "Home" and counts as
            // unchanged.
            String newAlias = mEditLocationControl.getText().trim();
            final boolean isAliasChanged = !newAlias.equals(mInitialAliasString);

            if (shouldShowDuplicateLocationsDialog(mLocation, newAlias, isAliasChanged)) {
                showDuplicateLocationsDialog();
                return false;
            }

            if (isAliasChanged) {
                mInitialAliasString = newAlias;
            } else {
                // When unchanged, the stored alias is kept rather than the field text. For
                // example, with no alias, typing the exact short description keeps the alias
                // empty.
                newAlias = mLocation.getLocationId().getAlias();
            }

            updateLocation(newAlias);

            if (mIsNewLocation) {
                // Only new locations are added to the saved list; existing ones were already
                // updated in place by updateLocation.
                mLocationSettings.addStationaryLocation(mLocation);
            }
        }

        return true;
    }

    protected boolean shouldShowDuplicateLocationsDialog(WSILocation location,
                                                         String alias, boolean isAliasChanged) {
        // Runs only for new locations or changed aliases. The name checked is the alias, or the
        // displayed long description when the alias is empty, compared case-insensitively to each
        // saved short description. For an existing location a match with itself is ignored. For
        // example, alias "home" against a different saved "Home" returns true.
        if (mIsNewLocation || isAliasChanged) {
            final String locationName = TextUtils.isEmpty(alias) ? mStartLocationTv.getText()
                    .toString() : alias;

            // verify for duplication
            for (final WSILocation savedLocation : mLocationSettings.getStationaryLocations()){
                if (locationName.equalsIgnoreCase(savedLocation.getShortDescription())
                        && (mIsNewLocation || !savedLocation.equals(location))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showDuplicateLocationsDialog() {
        mComponentsProvider.getNavigator().showDialog(10037);
    }

    private void updateLocation(String alias) {
        // When a lookup produced a pinpoint, it takes the alias and replaces the stored location.
        // mLocation switches to it, and the arguments are updated so later initialization reads
        // the new location. Otherwise only a differing, non-null alias is written.
        if (mPinPointedLocation != null) {
            mPinPointedLocation.setAlias(alias);
            mLocationSettings.updateLocation(mLocation, mPinPointedLocation);
            mLocation = mPinPointedLocation;
            getArguments().putParcelable("location_key", mLocation);

        } else if (alias != null && !alias.equals(mLocation.getLocationId().getAlias())) {
            mLocationSettings.updateLocation(mLocation, alias, mIsNewLocation);
        }

        setLocationsAsPinpointed(mLocation);
    }

    /**
     * Wraps the nickname EditText found inside the holder view passed in.
     */
    private static class EditLocationFieldController {
        private final EditText mEditText;

        public EditLocationFieldController(View editLocationFieldHolder) {
            mEditText = (EditText) editLocationFieldHolder
                    .findViewById(R.id.location_nickname_edit_field);
        }

        public String getText() {
            return mEditText.getText().toString();
        }

        public void setText(String text) {
            mEditText.setText(text);
        }

        public void changeVisibility(boolean isVisible) {
            mEditText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The dialog cannot be cancelled, so it is closed through OK or back, and both clear the save
     * flag. A pop after the duplicate warning therefore reports no save.
     */
    private DialogFragmentBuilder createLocationAliasDuplicationDialogBuilder() {
        final AlertDialogFragmentBuilder dialogBuilder = DialogBuildersFactory.createAlertDialogFragmentBuilder(getActivity(), mComponentsProvider.getNavigator(),
                10037);

        dialogBuilder.setMinSize(mWsiApp.getResources().getDimensionPixelSize(
                R.dimen.confirm_exit_dialog_width), mWsiApp.getResources().getDimensionPixelSize(
                R.dimen.confirm_exit_dialog_height));
        dialogBuilder.setMessage(R.string.location_adjustment_alias_duplication_warning_text);

        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton(R.string.button_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsNeedSaveLocation = false;
            }
        });

        dialogBuilder.setBackButtonListener(new DialogFragmentBuilder.BackButtonListener() {
            @Override
            public boolean onBackButton() {
                mIsNeedSaveLocation = false;
                return false;
            }
        });

        return dialogBuilder;
    }

    private void findLocationAsync() {
        if (mFindLocationAsync != null) {
            // cancel(true) interrupts the old task's thread, which ends its retry sleep.
            mFindLocationAsync.cancel(true);
            ALog.d.tagMsg(this, "findLocationAsync:: cancel previous task");
        }

        mFindLocationAsync = new AsyncTask<Void, Void, PreciseLocation>() {
            @Override
            protected PreciseLocation doInBackground(Void... params) {
                ALog.d.tagMsg(this, "findLocationAsync:: doInBackground:: start...");

                // Up to two attempts, 200 ms apart. The loop stops early on cancellation, on
                // interruption, or once getImprovedLocation succeeds. Lookup exceptions are
                // swallowed so a failed first attempt is retried. The value returned is the field
                // that the successful call just set.
                for (int i = 0; !isCancelled() && i < 2; i++) {
                    try {
                        if (getImprovedLocation()) {
                            return mPinPointedLocation;
                        }
                    } catch (Exception e) {
                        // ignore
                    }

                    try {
                        Thread.sleep(200);// sleep 200 mills
                    } catch (InterruptedException e) {
                        break;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(PreciseLocation result) {
                // Runs on the UI thread only for a task that was not cancelled. If the field still
                // shows the initial alias, that baseline moves to the new place's short
                // description. For example, with alias "Cabin" left untouched, saving then sees
                // "Cabin" as a change and runs the duplicate check.
                if (result != null) {
                    if (mPinPointedLocation != null &&
                            (mEditLocationControl.getText().equals(mInitialAliasString))) {
                        mInitialAliasString = mPinPointedLocation.getShortDescription();
                    }
                    mStartLocationTv.setText(result.getLongDescription(false));

                    ALog.d.tagMsg(this, "findLocationAsync:: onPostExecute:: location = ",
                            result.getLongDescription(false));

                    // Debug builds append the address line on its own line under the description.
                    if (AppConfigInfo.DEBUG) {
                        mStartLocationTv.setText(mStartLocationTv.getText().toString() + (TextUtils
                                .isEmpty(result.getAddress()) ? "" : "\n" + result.getAddress()));
                    }
                }
            }
        };

        mFindLocationAsync.execute();
    }

    /**
     * Runs on the background thread and returns false only when there is no last position, for
     * example after doStopFragment cleared it. The first provider search result is preferred and
     * enriched with the geocoder address. Failing that, a valid geocoder address is used, and
     * otherwise the base stays null. The PreciseLocation always takes the exact dragged
     * coordinates.
     */
    private boolean getImprovedLocation() throws ConnectionException, XmlParseException {
        boolean processed = false;

        if (mLastDraggedPosition != null) {
            ALog.d.tagMsg(this, "getImprovedLocation:: mLastDraggedPosition = ", mLastDraggedPosition);

            final double latitude = mLastDraggedPosition.latitude;
            final double longitude = mLastDraggedPosition.longitude;

            final Address geocoderAddress = LocationUtils.getGeocoderAddress(mWsiApp, latitude,
                    longitude);

            final List<WSILocation> hinterLocations = mWsiApp.getLocationSearchProvider()
                    .searchLocationByCoordinates(latitude, longitude);

            WSILocation baseLocation = null;

            if (hinterLocations != null && !hinterLocations.isEmpty()) {
                baseLocation = hinterLocations.get(0);
                baseLocation.improveLocationAddress(geocoderAddress);

            } else {
                if (WSILocation.isValid(geocoderAddress)) {
                    baseLocation = new PreciseLocation(geocoderAddress);
                }
            }

            mPinPointedLocation = new PreciseLocation(baseLocation, latitude, longitude);

            ALog.d.tagMsg(this, "getImprovedLocation:: mPinPointedLocation = ",
                    mPinPointedLocation.getLongDescription(false));

            // Copies the default-location flag so the replacement location keeps the original's
            // default status.
            mPinPointedLocation.setDefaultLocation(mLocation.isDefaultLocation());

            processed = true;
        }

        return processed;
    }
}
