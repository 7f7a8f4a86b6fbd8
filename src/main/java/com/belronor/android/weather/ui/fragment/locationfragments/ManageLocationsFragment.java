/*
 * Runs the screen where the user edits saved locations: a list with a GPS row followed by the
 * stationary locations, plus buttons to add a location or finish. onAttach fetches the shared
 * WSIAppLocationsSettings and registers for GPS state callbacks, and onDetach unregisters.
 * initializeContent reads those settings to build the list, so it relies on onAttach having run
 * first. Adapter callbacks for delete, tap, map, follow-me and alert toggles come back here and
 * become settings changes, navigation to other screens, or error dialogs. The cannot-delete dialog
 * is registered under id 10044 in initDialogBuilders before onDeleteLocation can show it.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.notification.PushNotificationType;
import com.belronor.android.framework.app.settings.location.GPSLocationStateListener;
import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.RxPermissionUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.weather.ui.adapter.locationsearch.LocationItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the adapter's controller, its click listener and a GPS state listener, so all row
 * actions and GPS updates arrive through this one instance.
 */
public class ManageLocationsFragment extends WSIAppFragment implements ManageLocationsAdapter.ManageLocationController, ILocationClickListener, GPSLocationStateListener {

    private RecyclerView recyclerView;
    private ManageLocationsAdapter manageLocationsAdapter;
    private Button buttonAddLocation;
    private View buttonDone;
    /**
     * Set in onAttach and read by the adapter, getLocationsList and every settings-changing
     * callback, so it must not be used before attach.
     */
    protected WSIAppLocationsSettings mLocationsSettings;

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.LOCATIONS;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched here, before the views are built, because initializeContent passes these
        // settings to the adapter and reads the stationary list from them.
        mLocationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        mLocationsSettings.registerGPSLocationStateListener(this, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Mirrors the registration in onAttach so GPS callbacks stop reaching a detached fragment.
        mLocationsSettings.unregisterGPSLocationStateListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.manage_locations_fragment;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View rootView) {
        super.initializeContent(inflater, rootView);

        // Consume all touches so they don't reach the views underneath this screen.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        TextView configurationScreenHeaderTitle = Ui.viewById(rootView, R.id.configuration_screen_header_title);
        configurationScreenHeaderTitle.setText(getResources().getString(R.string.locations_edit_title));
        initAlertOffText(rootView);

        buttonAddLocation = Ui.viewById(rootView, R.id.btn_add_location);
        View.OnClickListener buttonAddLocationOnClickListener = getButtonAddLocationOnClickListener();
        buttonAddLocation.setOnClickListener(buttonAddLocationOnClickListener);
        // The button, its container and the icon share one listener, so a tap on any of them opens
        // location search.
        rootView.findViewById(R.id.btn_add_location_conteiner).setOnClickListener(buttonAddLocationOnClickListener);
        rootView.findViewById(R.id.image_add_location).setOnClickListener(buttonAddLocationOnClickListener);
        buttonDone = Ui.viewById(rootView, R.id.configuration_screen_header_done_btn);
        buttonDone.setVisibility(View.VISIBLE);
        buttonDone.setOnClickListener(getButtonDoneListener());
        // The close button is hidden with INVISIBLE, not GONE, so it keeps its place in the header
        // layout; Done becomes the header's only exit.
        rootView.findViewById(R.id.configuration_screen_header_close_button).setVisibility(View.INVISIBLE);

        recyclerView = Ui.viewById(rootView, R.id.locations_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new LocationItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.search_item_decoration), getResources().getDimensionPixelSize(R.dimen.location_screen_divider_padding_left)));
        // The adapter gets the settings, a list whose index 0 is the null GPS slot, and this
        // fragment as its controller.
        manageLocationsAdapter = new ManageLocationsAdapter(mLocationsSettings, getLocationsList(), this);
        manageLocationsAdapter.setLocationClickListener(this);
        recyclerView.setAdapter(manageLocationsAdapter);
    }

    @Override
    protected void initDialogBuilders() {
        WSIMasterActivityDialogProvider.getInstance(mWsiApp,mComponentsProvider, getActivity())
                .initDialogFragmentBuilders(getScreenId());
        final Navigator navigator = mComponentsProvider.getNavigator();
        // Registers the cannot-delete dialog for this screen under the same id that
        // onDeleteLocation later passes to showErrorDialog.
        navigator.addDialogBuilder(createLocationCannotBeDeletedDialogBuilder(), 10044,getScreenId());
    }

    @Override
    public boolean hasInternalBackStack() {
        return false;
    }

    @Override
    public boolean popInternalBackStack(Bundle params) {
        return true;
    }

    @Override
    public boolean onDeleteLocation(WSILocation location) {
        // The result is returned to the caller unchanged; only when the settings refuse the
        // deletion is the 10044 dialog shown.
        boolean deleted = mLocationsSettings.deleteStationaryLocation(location);
        if (!deleted) {
            showErrorDialog(10044);
        }
        return deleted;
    }

    @Override
    public boolean isAlertsOn() {
        // True when at least one of the five push types is enabled; false only when all five are
        // off.
        final WSIAppPushAlertsSettings pushAlertsSettings = mWsiApp.getSettingsManager().getSettings(
                WSIAppNotificationSettings.class).getPushAlerstSettings();
        return pushAlertsSettings.isPushAlertsTypeEnabled(PushNotificationType.GCM_SPATIAL)
                || pushAlertsSettings.isPushAlertsTypeEnabled(PushNotificationType.WATCH_WARNINGS)
                || pushAlertsSettings.isPushAlertsTypeEnabled(PushNotificationType.LIGHTNING)
                || pushAlertsSettings.isPushAlertsTypeEnabled(PushNotificationType.PRECIPITATION)
                || pushAlertsSettings.isPushAlertsTypeEnabled(PushNotificationType.ADHOC);
    }

    @Override
    public void onOpenLocationMap(WSILocation location) {
        // Opens the nickname screen for an existing location without adding it to recents; unlike
        // onLocationClick, it passes the set-as-home flag and no nickname-editor flag.
        Bundle params = new Bundle();
        params.putParcelable("location_key", location);
        params.putBoolean("new_location_key", false);
        params.putBoolean("location_set_as_home_key", false);
        params.putBoolean("param_add_recent_locations", false);
        mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATION_NICKNAME, params, Navigator.NavigationAction.OPEN_VIA_PAGE);
    }

    @Override
    public void onLocationClick(int position, WSILocation location) {
        // Same destination as onOpenLocationMap, but asks for the nickname editor and passes the
        // set-as-current flag instead of set-as-home.
        Bundle params = new Bundle();
        params.putParcelable("location_key", location);
        params.putBoolean("location_set_as_current_key", false);
        params.putBoolean("new_location_key", false);
        params.putBoolean("param_show_nickname_editor", true);
        params.putBoolean("param_add_recent_locations", false);
        mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATION_NICKNAME, params, Navigator.NavigationAction.OPEN_VIA_PAGE);
    }

    @Override
    public void onFollowMeClick() {
        // The permission result is delayed slightly and moved to the main thread, because the
        // handler shows dialogs and refreshes the adapter.
        getRxPermission().request(RxPermissionUtils.LOCATION_PERMISSIONS)
                .delay(10, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if(granted) {
                            // GPS is off even though permission was granted: the 10036 dialog is
                            // shown and the list is redrawn from the current settings.
                            if (!LocationUtils.isGpsEnabled(mWsiApp)) {
                                showErrorDialog(10036);
                                manageLocationsAdapter.notifyDataSetChanged();
                            } else if (!mLocationsSettings.isGPSLocationSetAsCurrent()) {
                                setGPSLocationAsCurrent();
                            }
                        } else {
                            // Permission was denied: the 10047 dialog is shown and the list is
                            // redrawn, just as in the GPS-off case.
                            showErrorDialog(10047);
                            manageLocationsAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onAlertLocationToggle(int position, WSILocation location, boolean addLocation) {
        // With every alert type disabled, the toggle changes nothing and the user is sent to the
        // settings screen.
        if (!isAlertsOn()){
            mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.SETTINGS_OTHER, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        } else {
            // Position 0 is the GPS slot, whose list entry is null, so it goes through
            // setGPSLocationAsAlert and ignores the location argument.
            if (position == 0) {
                mLocationsSettings.setGPSLocationAsAlert(addLocation);
            } else {
                if (addLocation) {
                    mLocationsSettings.addAlertLocation(location);
                } else {
                    mLocationsSettings.deleteAlertLocation(location);
                }
            }
        }
    }

    /**
     * Nothing to do before a GPS fetch starts; the list is refreshed only when the fetch succeeds
     * or fails.
     */
    @Override
    public void onGPSLocationPreGet(boolean isGPSSelected) {

    }

    @Override
    public void onGPSLocationFailedObtain(boolean isGPSSelected) {
        // The listener is registered in onAttach, before initializeContent creates the adapter, so
        // a callback can arrive while the adapter is still null.
        if(manageLocationsAdapter != null) {
            manageLocationsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGPSLocationObtained(boolean isGPSSelected) {
        if(manageLocationsAdapter != null) {
            manageLocationsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the "notifications off" title and description only when at least one alert type is
     * supported and none is enabled; both views open the settings screen.
     */
    private void initAlertOffText(View contentView){
        boolean isAlertsAvailable = isAlertsAvailable();
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.SETTINGS_OTHER, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
            }
        };

        TextView alertWeatherNotificationsOffTitle = Ui.viewById(contentView, R.id.alert_weather_notifications_off);
        TextView alertWeatherNotificationsOffDesc = Ui.viewById(contentView, R.id.alert_weather_notifications_off_desc);
        alertWeatherNotificationsOffTitle.setOnClickListener(onClickListener);
        alertWeatherNotificationsOffDesc.setOnClickListener(onClickListener);

        doColorSpanForSubString(getResources().getString(R.string.weather_notifications_sub_string_to_highlight),
                alertWeatherNotificationsOffDesc);
        // For example, if some type is supported and one is enabled, both views are GONE; if
        // nothing is supported, they stay hidden whatever isAlertsOn returns.
        if (isAlertsAvailable) {
            alertWeatherNotificationsOffTitle.setVisibility(isAlertsOn() ? View.GONE : View.VISIBLE);
            alertWeatherNotificationsOffDesc.setVisibility(isAlertsOn() ? View.GONE : View.VISIBLE);
        }else{
            alertWeatherNotificationsOffTitle.setVisibility(View.GONE);
            alertWeatherNotificationsOffDesc.setVisibility(View.GONE);
        }
    }

    private void doColorSpanForSubString(String subStringToHighLight, TextView alertWeatherOffDesc){
        final String alertsOffDescr = getResources().getString(R.string.weather_notifications_are_off_description);
        // lastIndexOf highlights the last occurrence, so a substring that appears twice gets
        // colored only at its second position.
        int startPosition = alertsOffDescr.lastIndexOf(subStringToHighLight);
        // If the substring is absent, the description keeps whatever text the layout gave it, with
        // no highlight.
        if (startPosition != -1) {
            Spannable spanText = new SpannableString(alertsOffDescr);
            // The span runs from startPosition to startPosition plus the substring's length; for
            // example, a match at 20 for a 10-character substring colors characters 20 to 29.
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blue_box_color)), startPosition, startPosition + subStringToHighLight.length(), 0);
            alertWeatherOffDesc.setText(spanText);
        }
    }

    private void setGPSLocationAsCurrent() {
        // Saves GPS as current first, then records the follow-me analytics event.
        mLocationsSettings.setGPSLocationAsCurrent();
        mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.FOLLOW_ME_ENABLED, null);
    }

    /**
     * The id must have a builder registered with the navigator; 10044 is registered in
     * initDialogBuilders.
     */
    private void showErrorDialog(int dialogID) {
        final Navigator navigator = mComponentsProvider.getNavigator();
        navigator.showDialog(dialogID);
    }

    private List<WSILocation> getLocationsList(){
        List<WSILocation> list = new ArrayList<>();
        // First slot is reserved for the GPS location
        list.add(0, null);
        // Stationary locations follow the GPS slot, so adapter position i holds stationary
        // location i-1; two stationary locations give a list of size 3.
        list.addAll(mLocationsSettings.getStationaryLocations());
        return list;
    }

    private void finish() {
        // Done pops this screen off the navigator's back stack.
        mComponentsProvider.getNavigator().popBackStack(null);
    }

    /**
     * Checks whether each type is supported, whereas isAlertsOn checks whether it is enabled;
     * initAlertOffText needs both.
     */
    public boolean isAlertsAvailable() {
        final WSIAppPushAlertsSettings pushAlertsSettings = mWsiApp.getSettingsManager().getSettings(
                WSIAppNotificationSettings.class).getPushAlerstSettings();
        return pushAlertsSettings.isPushAlertsTypeSupported(PushNotificationType.GCM_SPATIAL)
                || pushAlertsSettings.isPushAlertsTypeSupported(PushNotificationType.WATCH_WARNINGS)
                || pushAlertsSettings.isPushAlertsTypeSupported(PushNotificationType.LIGHTNING)
                || pushAlertsSettings.isPushAlertsTypeSupported(PushNotificationType.PRECIPITATION)
                || pushAlertsSettings.isPushAlertsTypeSupported(PushNotificationType.ADHOC);
    }

    private View.OnClickListener getButtonAddLocationOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATION_SEARCH, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
            }
        };
    }


    private View.OnClickListener getButtonDoneListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    /**
     * Builds the alert for id 10044 with the unable-to-delete title and message, cancelable, and
     * with a single OK button that has no listener of its own.
     */
    private DialogFragmentBuilder createLocationCannotBeDeletedDialogBuilder() {
        AlertDialogFragmentBuilder dialogBuilder = DialogBuildersFactory
                .createAlertDialogFragmentBuilder(getActivity(), mComponentsProvider.getNavigator(),
                        10044);

        String dialogMessage = getResources().getString(R.string.locations_unable_to_delete_message);

        dialogBuilder.setTitle(R.string.locations_unable_to_delete_title);
        dialogBuilder.setMessage(dialogMessage);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton(R.string.button_ok, null);

        return dialogBuilder;
    }
}
