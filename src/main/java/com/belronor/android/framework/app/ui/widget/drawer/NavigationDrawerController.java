package com.belronor.android.framework.app.ui.widget.drawer;

import android.Manifest;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.belronor.android.framework.R;
import com.belronor.android.framework.app.IPermissionProvider;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.CurrentLocationChangeListener;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * The navigation drawer: Home, the configured pages, a divider, Follow Me and the saved locations.
 * A page row opens its screen; a location row makes the location current; Follow Me makes the GPS position current.
 */
public class NavigationDrawerController implements CurrentLocationChangeListener {

    public interface OnItemClickListener {
        void onItemClick(int position, NavigationDrawerItem item);
    }

    private final FragmentActivity mActivity;
    private final DrawerLayout mDrawerLayout;
    private final View mDrawerView;
    private final Navigator mNavigator;
    private final WSIAppLocationsSettings mLocationsSettings;
    private final NavigationDrawerAdapter mAdapter;
    private List<NavigationDrawerItem> mItems;

    public NavigationDrawerController(FragmentActivity activity, DrawerLayout drawerLayout, RecyclerView drawerList,
                                      Navigator navigator) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        mDrawerView = drawerList;
        mNavigator = navigator;
        mLocationsSettings = WSIApp.from(activity).getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        mItems = buildItems();
        mAdapter = new NavigationDrawerAdapter(activity, mItems);
        mAdapter.setControllerListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, NavigationDrawerItem item) {
                if (!item.performAction()) {
                    mNavigator.navigateTo(item.getDestinationEndPoint(), null, Navigator.NavigationAction.OPEN_VIA_PAGE);
                }
                mDrawerLayout.closeDrawer(mDrawerView);
            }
        });
        drawerList.setLayoutManager(new LinearLayoutManager(activity));
        drawerList.setAdapter(mAdapter);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                mAdapter.clearState();
            }
        });
        mLocationsSettings.registerCurrentLocationChangeListener(this, true);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    public void release() {
        mLocationsSettings.unregisterCurrentLocationChangeListener(this);
    }

    /** The locations changed: the rows follow them, and the current one is selected. */
    @Override
    public void onCurrentLocationChanged(WSILocation location) {
        mItems = buildItems();
        mAdapter.updateValues(mItems);
        int selection = RecyclerView.NO_POSITION;
        for (int i = 0; i < mItems.size(); i++) {
            NavigationDrawerItem item = mItems.get(i);
            boolean followMe = item.getType() == NavigationDrawerItem.DRAWER_ITEM_TYPE_FOLLOW_ME;
            if (followMe ? mLocationsSettings.isGPSLocationSetAsCurrent()
                    : !mLocationsSettings.isGPSLocationSetAsCurrent() && item.getLocation() != null && item.getLocation().equals(location)) {
                selection = i;
            }
        }
        mAdapter.setSelection(selection);
        mAdapter.notifyDataSetChanged();
    }

    private List<NavigationDrawerItem> buildItems() {
        List<NavigationDrawerItem> items = new ArrayList<>();
        items.add(new NavigationDrawerItem(mActivity.getString(R.string.drawer_home), null, DestinationEndPoint.HOME));
        for (PageConfiguration page : WSIApp.from(mActivity).getSettingsManager().getSettings(WSIAppUiSettings.class)
                .getPagesConfiguration().getPages()) {
            items.add(new NavigationDrawerItem(page.getTitle(), null, page.getDestinationEndPoint()));
        }
        items.add(new NavigationDrawerItem("", null, DestinationEndPoint.INVALID));

        NavigationDrawerItem followMe = new NavigationDrawerItem("", new NavigationItemCallback() {
            @Override
            public void performAction() {
                ((IPermissionProvider) mActivity).getRxPermission()
                        .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                if (granted) {
                                    mLocationsSettings.setGPSLocationAsCurrent();
                                }
                            }
                        });
            }
        }, DestinationEndPoint.INVALID);
        followMe.setType(NavigationDrawerItem.DRAWER_ITEM_TYPE_FOLLOW_ME);
        items.add(followMe);

        for (final WSILocation location : mLocationsSettings.getStationaryLocations()) {
            String name = location.getShortDescription();
            if (!TextUtils.equals(name, location.getLongDescription(false))) {
                name += "\n" + location.getLongDescription(false);
            }
            NavigationDrawerItem item = new NavigationDrawerItem(name, new NavigationItemCallback() {
                @Override
                public void performAction() {
                    mLocationsSettings.setStationaryLocationAsCurrent(location);
                }
            }, DestinationEndPoint.INVALID);
            item.setLocation(location);
            items.add(item);
        }
        return items;
    }
}
