package com.belronor.android.weather.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.app.IPermissionProvider;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.CurrentLocationChangeListener;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettings;
import com.belronor.android.framework.app.snapshot.SnapshotManager;
import com.belronor.android.framework.app.ui.ApplicationRootView;
import com.belronor.android.framework.app.ui.fragment.WSIMapViewHolder;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationDrawerController;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * The app's one activity: it hosts the screens under a top bar with the current location, and the navigation drawer,
 * and keeps the map views the screens share, one for each settings mode.
 */
public class MasterActivity extends AppCompatActivity implements WSIAppComponentsProvider, ApplicationRootViewHolder,
        IPermissionProvider, CurrentLocationChangeListener, WSIMapViewHolder {

    private Navigator mNavigator;
    private NavigationDrawerController mDrawerController;
    private RxPermissions mRxPermissions;
    private ApplicationRootView mRootView;
    private TextView mTitle;
    private SnapshotManager mSnapshotManager;
    private final SparseArray<WSIMapView> mMapViews = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        mRootView = (ApplicationRootView) findViewById(R.id.application_root_view);
        mRxPermissions = new RxPermissions(this);
        mSnapshotManager = new SnapshotManager(this);
        mNavigator = new Navigator(this, R.id.root_content, getWSIApp().getAnalyticsProvider());
        mDrawerController = new NavigationDrawerController(this, (DrawerLayout) findViewById(R.id.drawer_layout),
                (RecyclerView) findViewById(R.id.navigation_drawer_list), mNavigator);

        mRootView.getControlBarHolder(ApplicationRootView.CONTROL_BAR_HOLDER_TOP).setBackgroundColor(
                getWSIApp().getSettingsManager().getSettings(WSIAppSkinSettings.class).getHeaderSkin().color);
        mTitle = (TextView) findViewById(R.id.top_bar_title);
        findViewById(R.id.drawer_toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerController.openDrawer();
            }
        });
        getWSIApp().getSettingsManager().getSettings(WSIAppLocationsSettings.class).registerCurrentLocationChangeListener(this, true);

        if (savedInstanceState == null) {
            mNavigator.navigateTo(DestinationEndPoint.HOME, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        mNavigator.onHostResumed();
    }

    @Override
    protected void onDestroy() {
        getWSIApp().getSettingsManager().getSettings(WSIAppLocationsSettings.class).unregisterCurrentLocationChangeListener(this);
        mDrawerController.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View drawer = findViewById(R.id.navigation_drawer_list);
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else {
            mNavigator.popBackStack();
        }
    }

    @Override
    public void onCurrentLocationChanged(WSILocation location) {
        mTitle.setText(location != null ? location.getShortDescription() : "");
    }

    public WSIApp getWSIApp() {
        return WSIApp.from(this);
    }

    @Override
    public Navigator getNavigator() {
        return mNavigator;
    }

    @Override
    public SnapshotManager getSnapshotManager() {
        return mSnapshotManager;
    }

    @Override
    public WSIMapView getMapView(int settingsMode, boolean shared) throws GooglePlayServicesNotAvailableException {
        int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (availability != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(availability);
        }
        WSIMapView mapView = shared ? mMapViews.get(settingsMode) : null;
        if (mapView == null) {
            mapView = new WSIMapView(this, settingsMode, shared);
            if (shared) {
                mMapViews.put(settingsMode, mapView);
            }
        }
        return mapView;
    }

    @Override
    public void handleGooglePlayServicesError(int errorCode) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.map_play_services_error, errorCode))
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }

    @Override
    public ApplicationRootView getRootView() {
        return mRootView;
    }

    @Override
    public RxPermissions getRxPermission() {
        return mRxPermissions;
    }
}
