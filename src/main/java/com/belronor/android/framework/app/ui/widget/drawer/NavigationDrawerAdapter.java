/*
 * Backs the navigation drawer list. Each NavigationDrawerItem is mapped to a view holder by its
 * type, and the selected row is painted with the skin's selection color. Row clicks and
 * save-button clicks that holders report through ItemActionHelper are handled here. Clicks are
 * forwarded to the controller listener, which must be set before any click arrives. Saving either
 * marks a recent location as permanent or copies the current GPS location into the stationary
 * list. positionSaved remembers the one row whose button reads as saved until clearState resets
 * it.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.skin.SkinNavMenu;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.framework.utils.PermissionUtils;
import com.belronor.android.weather.ui.adapter.locationsettings.ItemActionHelper;

import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerViewHolder> implements ItemActionHelper {

    /**
     * Row drawn with the selected background; NO_POSITION means no row is selected.
     */
    private int mSelectedItemPosition = RecyclerView.NO_POSITION;
    /**
     * Adapter position of the row whose location was saved; -1 means none. onBindViewHolder passes
     * it to holders so that row shows the saved label.
     */
    private int positionSaved = -1;
    private NavigationDrawerController.OnItemClickListener mControllerListener;
    private NavigationDrawerViewHolderFactory mNavigationDrawerViewFactory;
    private List<NavigationDrawerItem> mValues;
    private Drawable mSelectedBgDrawable;
    private Drawable mUnselectedBgDrawable;
    private SkinNavMenu mSkinNavMenu;
    private WSIApp mWsiApp;
    private WSIAppLocationsSettings mWsiAppLocationsSettings;

    public NavigationDrawerAdapter(Context context, List<NavigationDrawerItem> values) {
        mWsiApp = WSIApp.from(context);
        final UITheme uiTheme = mWsiApp.getUITheme();
        mNavigationDrawerViewFactory = new NavigationDrawerViewHolderFactory();
        mWsiAppLocationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        mValues = values;
        mSkinNavMenu = uiTheme.getNavMenuSkin(mWsiApp);
        mSelectedItemPosition = RecyclerView.NO_POSITION;
        mSelectedBgDrawable = new ColorDrawable(mSkinNavMenu.selectionBgColor);
        // Only the SCROLL theme gives unselected rows the skin's item background. Other themes use
        // a transparent color, so whatever lies behind the row shows through.
        switch (uiTheme) {
            case SCROLL:
                mUnselectedBgDrawable = new ColorDrawable(mSkinNavMenu.itemBgColor);
                break;
            default:
                mUnselectedBgDrawable = new ColorDrawable(0); //transparent
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's getType value, so divider, follow-me and other rows can get
        // different holders.
        NavigationDrawerItem item = mValues.get(position);
        return item.getType();
    }

    @Override
    public NavigationDrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mNavigationDrawerViewFactory.getViewHolder(parent, viewType, this);
    }

    @Override
    public void onBindViewHolder(final NavigationDrawerViewHolder holder, final int position) {
        // Binding order matters: background, then data, then saving mode, then badge.
        // FollowMeViewHolder's saving mode reads the switch visibility that bindData has just set.
        boolean isPositionSelected = position == mSelectedItemPosition;
        final Drawable bgDrawable = isPositionSelected ? mSelectedBgDrawable : mUnselectedBgDrawable;
        holder.setBackground(bgDrawable);
        // Permission is checked on every bind, so a row reflects a grant or revoke the next time
        // it is rebound.
        holder.bindData(position, mSkinNavMenu, mValues.get(position), PermissionUtils.isLocationPermissionsGranted(mWsiApp));
        NavigationDrawerItem navigationDrawerItem = mValues.get(position);
        // The save button is offered when the item can still be saved, or when this is the row
        // already saved.
        holder.enableSavingMode(canSaveLocationInItem(navigationDrawerItem), positionSaved == position);
        holder.updateBadge(mWsiApp, mValues.get(position).getLocation());
    }

    @Override
    public void onLocationClicked(int pos) {
        // Guards against NO_POSITION (-1) and against positions that no longer exist in mValues.
        if (pos >= 0 && pos < mValues.size()) {
            NavigationDrawerItem navigationDrawerItem = mValues.get(pos);
            if (navigationDrawerItem.getType() != NavigationDrawerItem.DRAWER_ITEM_TYPE_DIVIDER) {
                if (navigationDrawerItem.getType() == NavigationDrawerItem.DRAWER_ITEM_TYPE_FOLLOW_ME) {
                    // Follow-me clicks also log an analytics event before the listener runs.
                    mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.FOLLOW_ME_ENABLED, null);
                }
                mControllerListener.onItemClick(pos, navigationDrawerItem);
            }
        }
    }

    @Override
    public void onSaveLocationClicked(int pos) {
        final WSILocation location = mValues.get(pos).getLocation();
        // The count is taken before any change. A recent-location save reports the size before
        // saving, and the follow-me branch reports one more for the copy it adds.
        int numStationLocations = mWsiAppLocationsSettings.getStationaryLocations().size();
        // Set before either branch, so the row is treated as saved even when the follow-me branch
        // finds no GPS location.
        positionSaved = pos;
        if (location != null) {
            // 102: recent location kept permanently
            location.setRecentLocationState(102);
            // After the location is marked permanent, the settings are told of a station change
            // and the location is removed from the recent list. The row is then redrawn so its
            // button shows the saved label.
            mWsiAppLocationsSettings.onStationLocationChanged();
            mWsiAppLocationsSettings.deleteRecentLocation(location);
            notifyItemChanged(pos);
            mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.RECENT_LOCATION_SAVED, new String[]{"Search", String.valueOf(numStationLocations)});
        } else {
            // Follow-me row: a copy of the GPS location, not the live object, is added to the
            // stationary locations.
            WSILocation currentLocation = mWsiAppLocationsSettings.getGPSLocation();
            if (currentLocation != null) {
                WSILocation newStationLocation = new WSILocation(currentLocation);
                newStationLocation.setRecentLocationState(102);
                mWsiAppLocationsSettings.addStationaryLocation(newStationLocation);
                notifyItemInserted(1);
                if (mSelectedItemPosition > 1) {
                    mSelectedItemPosition += 2;
                    notifyItemRangeChanged(0, 4);
                }
                mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.FOLLOW_ME_SAVED, new String[]{"Follow Me", String.valueOf(numStationLocations + 1)});
            }
        }
    }

    public void setSelection(int position) {
        mSelectedItemPosition = position;
        notifyItemChanged(position);
    }

    /**
     * Replaces the backing list without notifying; the caller must trigger a refresh for the rows
     * to change.
     */
    public void updateValues(List<NavigationDrawerItem> values) {
        mValues = values;
    }

    /**
     * Forgets the saved row, so no row shows the saved label on its next bind.
     */
    public void clearState() {
        positionSaved = -1;
    }

    public void setControllerListener(NavigationDrawerController.OnItemClickListener mControllerListener) {
        this.mControllerListener = mControllerListener;
    }

    /**
     * A row can be saved when its location is a recent one still in state 101, or when it is the
     * follow-me row and the GPS location is not yet in the stationary list. Example: a follow-me
     * row whose GPS location matches a stationary entry and is not recent gives false, and a null
     * location gives false.
     */
    private boolean canSaveLocationInItem(NavigationDrawerItem navigationDrawerItem) {
        boolean result = false;
        boolean isGPSLocation = navigationDrawerItem.getType() == NavigationDrawerItem.DRAWER_ITEM_TYPE_FOLLOW_ME;
        // The follow-me row takes its location from the settings, not from the item.
        WSILocation location = isGPSLocation ? mWsiAppLocationsSettings.getGPSLocation() : navigationDrawerItem.getLocation();
        if (location != null) {
            // 101: recent location not yet kept permanently
            boolean canBeMadePermanentRecentLocation = location.isRecentLocation()
                    && location.getRecentLocationState() == 101;
            boolean canBeMadeFavoriteCurrentLocation = isGPSLocation
                    && !LocationUtils.isCurrentLocationExistsInStationList(location, mWsiAppLocationsSettings.getStationaryLocations());
            result = canBeMadePermanentRecentLocation || canBeMadeFavoriteCurrentLocation;
        }
        return result;
    }
}
