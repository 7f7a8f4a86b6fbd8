/*
 * Shows a dialog anchored near the top of the window, listing a follow-me row followed by the
 * stationary locations from settings, and handles the adapter's row clicks. Tapping a stored
 * location makes it current and dismisses the dialog. Tapping the follow-me row requests location
 * permissions; if they are granted and GPS is on, GPS becomes current, an analytics event is
 * logged and the dialog closes, otherwise an error dialog opens through the navigator. The add and
 * edit buttons navigate to location search or the locations page, then dismiss. onAttach reads
 * margin_top from the arguments, which the int constructor and newInstance supply.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.belronor.android.framework.app.IPermissionProvider;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.cards.uihelpers.HorizontalDividerItemDecoration;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.RxPermissionUtils;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocationMenuDialog extends DialogFragment implements ILocationClickListener {

    private WSIAppLocationsSettings mLocationsSettings;

    private RecyclerView mRecyclerView;

    private WSIAppComponentsProvider mComponentsProvider;
    
    private IPermissionProvider mPermissionProvider;

    private WSIApp mWsiApp;
    /**
     * Vertical offset of the dialog window from the top, applied as the window's y position.
     */
    private int mMarginTop;
    /**
     * Pending permission subscription, disposed in onDetach so its result isn't handled after
     * detach.
     */
    private Disposable mPermissionRequest;

    public LocationMenuDialog() {
    }

    public LocationMenuDialog(final int marginTop) {
        setArguments(new Bundle());
        getArguments().putInt("margin_top", marginTop);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mWsiApp = WSIApp.from(context);
        // These casts throw ClassCastException unless the host context implements both interfaces.
        mComponentsProvider = (WSIAppComponentsProvider) context;
        mPermissionProvider = (IPermissionProvider) context;
        mLocationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        mMarginTop = getArguments().getInt("margin_top");
    }

    public static LocationMenuDialog newInstance(final int marginTop) {
        LocationMenuDialog fragment = new LocationMenuDialog(marginTop);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LocationMenuDialogTheme);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View content = inflater.inflate(R.layout.location_menu_layout, container, false);
        final Context context = inflater.getContext();

        mRecyclerView = content.findViewById(R.id.locations_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .colorResId(R.color.configuration_screen_separator_color)
                .sizeResId(R.dimen.location_screen_location_items_separator_height)
                .marginResId(R.dimen.location_screen_location_items_margin_left, R.dimen.zero_size)
                .build());

        final LocationMenuAdapter adapter = new LocationMenuAdapter(mLocationsSettings, getLocationsList());
        adapter.setLocationClickListener(this);
        mRecyclerView.setAdapter(adapter);

        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams windowParams = window.getAttributes();
        // With TOP gravity, y is an offset from the top edge, placing the dialog mMarginTop below
        // it.
        windowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowParams.y = mMarginTop;
        window.setAttributes(windowParams);

        content.findViewById(R.id.btn_add_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddLocation();
                finishWithOkResult();
            }
        });
        content.findViewById(R.id.btn_edit_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATIONS, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
                finishWithOkResult();
            }
        });

        return content;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.2f;
        // Dims the content behind the dialog by a light 0.2.
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onDetach() {
        if (mPermissionRequest != null) {
            mPermissionRequest.dispose();
        }
        super.onDetach();
    }

    @Override
    public void onLocationClick(final int position, final WSILocation location) {
        // Only the null entry at position 0 is the follow-me row; any other row is passed on as a
        // stationary location.
        if (location == null && position == 0) {
            onCurrentLocationClick();
        } else {
           mLocationsSettings.setStationaryLocationAsCurrent(location);
           finishWithOkResult();
        }
    }

    private void onCurrentLocationClick() {
        // The permission result is delayed by 10 ms and delivered on the main thread, because it
        // opens dialogs or dismisses this one.
        mPermissionRequest = getRxPermission()
                .request(RxPermissionUtils.LOCATION_PERMISSIONS)
                .delay(10, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if (granted) {
                            // Permission alone is not enough: with GPS off an error dialog is
                            // shown and this dialog stays open.
                            if (!LocationUtils.isGpsEnabled(mWsiApp)) {
                                showErrorDialog(10036);
                            } else {
                                setGPSLocationAsCurrent();
                                finishWithOkResult();
                            }
                        } else {
                            // With permission denied, the error dialog is shown and this dialog
                            // stays open.
                            showErrorDialog(10047);
                        }
                    }
                });
    }

    private void setGPSLocationAsCurrent() {
        mLocationsSettings.setGPSLocationAsCurrent();
        mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.FOLLOW_ME_ENABLED, null);
    }

    private void showErrorDialog(final int dialogId) {
        mComponentsProvider.getNavigator().showDialog(dialogId);
    }

    /**
     * Only dismisses; no result is delivered to a caller.
     */
    private void finishWithOkResult() {
        dismiss();
    }

    protected List<WSILocation> getLocationsList() {
        final List<WSILocation> allLocations = new ArrayList<>();
        // The null at index 0 is the placeholder that the adapter draws as the follow-me row and
        // that onLocationClick recognizes.
        allLocations.add(0, null);
        allLocations.addAll(mLocationsSettings.getStationaryLocations());
        return allLocations;
    }

    protected void onAddLocation() {
        final Bundle params = new Bundle(1);
        // Asks the search page to show the nickname editor.
        params.putBoolean("param_show_nickname_editor", true);
        mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATION_SEARCH, params, Navigator.NavigationAction.OPEN_VIA_PAGE);
    }
    
    public RxPermissions getRxPermission() {
        return mPermissionProvider.getRxPermission();
    }
}
