package com.belronor.android.weather.ui;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.app.IPermissionProvider;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.CurrentLocationChangeListener;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettings;
import com.belronor.android.framework.app.ui.ApplicationRootView;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationDrawerController;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * The app's one activity: it hosts the screens under a top bar with the current location, and the navigation drawer.
 */
public class MasterActivity extends AppCompatActivity implements WSIAppComponentsProvider, ApplicationRootViewHolder,
        IPermissionProvider, CurrentLocationChangeListener {

    private Navigator mNavigator;
    private NavigationDrawerController mDrawerController;
    private RxPermissions mRxPermissions;
    private ApplicationRootView mRootView;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        mRootView = (ApplicationRootView) findViewById(R.id.application_root_view);
        mRxPermissions = new RxPermissions(this);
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
    public ApplicationRootView getRootView() {
        return mRootView;
    }

    @Override
    public RxPermissions getRxPermission() {
        return mRxPermissions;
    }
}
