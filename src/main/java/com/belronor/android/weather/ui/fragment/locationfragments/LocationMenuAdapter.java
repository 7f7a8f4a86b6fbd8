/*
 * Binds a location list in which a null entry is drawn as the follow-me (GPS) row and every other
 * entry as a stored-location row, highlighting the row that matches the settings' current
 * location. Row taps go to the registered ILocationClickListener. A save-button tap marks its
 * position in mCheckedItems so it is handled only once. It then either drops a recent location
 * from the recents or copies the current location into the stationary list at index 1. Settings
 * are read again on each bind, so a rebind reflects changes made elsewhere.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.widget.HeadlineAlert;
import com.belronor.android.framework.utils.ObjUtils;
import com.belronor.android.framework.utils.PermissionUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

import java.util.List;

public class LocationMenuAdapter extends BaseLocationAdapter {

    protected static final int VIEW_TYPE_UNDEFINED = 0;
    protected static final int VIEW_TYPE_FOLLOW_ME = 1;
    protected static final int VIEW_TYPE_LOCATION = 2;

    /**
     * Supplies the current location, the GPS-as-current flag and the GPS location, and is written
     * to when a location is saved.
     */
    protected WSIAppLocationsSettings mLocationsSettings;
    /**
     * Receives row taps; cleared when the adapter leaves its RecyclerView.
     */
    protected ILocationClickListener mLocationClickListener;

    public LocationMenuAdapter(WSIAppLocationsSettings locationsSettings, List<WSILocation> locations) {
        super(locations);
        mLocationsSettings = locationsSettings;
    }

    public void setLocationClickListener(ILocationClickListener clickListener) {
        mLocationClickListener = clickListener;
    }

    @Override
    public BaseLocationVH onCreateViewHolder(ViewGroup parent, int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view;
        LocationHolder holder;
        // getItemViewType yields only FOLLOW_ME or LOCATION, so any other type reaching here
        // throws.
        switch (viewType) {
            case VIEW_TYPE_FOLLOW_ME:
                view = inflater.inflate(R.layout.item_location_gps, parent, false);
                // FollowMeHolder runs LocationHolder's constructor, so item_location_gps must
                // contain the same view ids plus switch_follow_me.
                holder = new FollowMeHolder(view);
                break;
            case VIEW_TYPE_LOCATION:
                view = inflater.inflate(R.layout.item_location_manage, parent, false);
                holder = new LocationHolder(view);
                break;
            default:
                throw new IllegalArgumentException("view type is not implemented");
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The dialog puts its single null entry at index 0, so that position is the follow-me row.
        return mLocations.get(position) == null ? VIEW_TYPE_FOLLOW_ME : VIEW_TYPE_LOCATION;
    }

    @Override
    public boolean isItemChecked(int position) {
        final WSILocation location = getItem(position);
        // At most the null row or the row equal to the current location is checked, never both:
        // while GPS is current, a stored row equal to the current location stays unchecked.
        return location == null && mLocationsSettings.isGPSLocationSetAsCurrent() ||
                (ObjUtils.equals(mLocationsSettings.getCurrentLocation(), location) && !mLocationsSettings.isGPSLocationSetAsCurrent());
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The adapter keeps no reference to the listener after detaching.
        mLocationClickListener = null;
    }

    protected class LocationHolder extends BaseLocationVH {

        protected final TextView mTextAlias;
        protected final TextView mTextOrigin;
        protected final HeadlineAlert mHeadlineAlert;
        protected final Button mButtonSaveLocation;

        public LocationHolder(final View itemView) {
            super(itemView);

            mTextAlias = Ui.viewById(itemView, R.id.location_item_alias);
            mTextOrigin = Ui.viewById(itemView, R.id.location_item_original);
            mHeadlineAlert = Ui.viewById(itemView, R.id.location_alert_count);
            mButtonSaveLocation = Ui.viewById(itemView, R.id.location_save_location_btn);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // stays correct after onSaveClick inserts a row at index 1.
                    final int position = getAdapterPosition();
                    mLocationClickListener.onLocationClick(position, getItem(position));
                }
            });

            mButtonSaveLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = getAdapterPosition();
                    // mCheckedItems doubles as the set of already-saved positions, so a second tap
                    // on the same row does nothing.
                    if (!isSavedPosition(position)) {
                        putSavedPosition(position);
                        onSaveClick(position);
                    }
                }
            });
        }

        @Override
        public void bindData(final int position, final WSILocation location) {

            // The checked row gets the mid-grey background and every other row dark grey.
            final int currentThemeColor = isItemChecked(position) ? R.color.standardMidGreyColor: R.color.standardDarkGreyColor;
            itemView.setBackgroundColor(ContextCompat.getColor(getContext(), currentThemeColor));

            final boolean isRecentlySaved = isSavedPosition(position);

            // Everything starts as GONE so that a recycled view bound with a null location shows
            // none of the previous row's fields.
            int textAliasVis = View.GONE;
            int textOriginVis = View.GONE;
            int saveLocationVisible = View.GONE;

            if (location != null) {
                final String shortDescription = location.getShortDescription();
                final String longDescription = location.getLongDescription(false);

                mTextAlias.setText(shortDescription);
                textAliasVis = View.VISIBLE;

                mTextOrigin.setText(longDescription);
                // The origin line is hidden when it would only repeat the alias text.
                textOriginVis = shortDescription.equals(longDescription) ? View.GONE : View.VISIBLE;

                mHeadlineAlert.update(location);

                // Once saved, the button stays visible with the saved label, dimmed text and no
                // background, even if the location no longer qualifies for saving.
                saveLocationVisible = isLocationCanSave(position, location) || isRecentlySaved ? View.VISIBLE : View.GONE;
                mButtonSaveLocation.setText(isRecentlySaved ? R.string.locations_list_saved_location : R.string.locations_list_save_location);
                mButtonSaveLocation.setTextColor(isRecentlySaved ? ContextCompat.getColor(getContext(), R.color.whiteA99) : ContextCompat.getColor(getContext(), R.color.white));
                mButtonSaveLocation.setBackground(isRecentlySaved ? null : ContextCompat.getDrawable(getContext(), R.drawable.save_location_btn_selector));
            }

            mTextAlias.setVisibility(textAliasVis);
            mTextOrigin.setVisibility(textOriginVis);
            mButtonSaveLocation.setVisibility(saveLocationVisible);
        }

        private boolean isLocationCanSave(final int position, final WSILocation location) {
            // Saving is offered only on the checked row, for a recent location whose
            // recent-location state is 101; onSaveClick sets 102 when saving.
            return isItemChecked(position) && location.isRecentLocation() && location.getRecentLocationState() == 101;
        }
    }

    protected class FollowMeHolder extends LocationHolder {

        private final SwitchCompat mSwitchFollowMe;

        private FollowMeHolder(final View itemView) {
            super(itemView);
            mSwitchFollowMe = Ui.viewById(itemView, R.id.switch_follow_me);
        }

        @Override
        public void bindData(final int position, final WSILocation _ignored) {
            final boolean isLocationPermissionGranted = PermissionUtils.isLocationPermissionsGranted(mTextOrigin.getContext());
            final WSILocation location = isLocationPermissionGranted ? mLocationsSettings.getGPSLocation() : null;
            // The parent bind runs first for background, alert and defaults; the lines below then
            // override the alias, origin and save-button state it set.
            super.bindData(position, location);

            mTextAlias.setText(R.string.alert_current_location_item);
            mTextAlias.setVisibility(View.VISIBLE);

            if (location != null) {
                mTextOrigin.setText(location.getShortDescription());
            }
            Ui.setVisiblityIf(mTextOrigin, location != null);
            final boolean notExistsInStationList = !LocationUtils.isCurrentLocationExistsInStationList(getCurrentLocation(), mLocations);
            final boolean isRecentlySaved = isSavedPosition(position);
            // Unlike the parent, the save button here depends on the current location being absent
            // from mLocations, not on recent-location state.
            Ui.setVisiblityIf(mButtonSaveLocation, notExistsInStationList && isItemChecked(position) || isRecentlySaved);

            // The switch shows only while permission is missing, so it is then unchecked, and
            // flipping it clicks the row, taking the same path as a row tap.
            mSwitchFollowMe.setVisibility(isLocationPermissionGranted ? View.GONE : View.VISIBLE);
            // The old listener is removed before setChecked, so restoring the state on rebind
            // doesn't fire it and simulate a click.
            mSwitchFollowMe.setOnCheckedChangeListener(null);
            mSwitchFollowMe.setChecked(isLocationPermissionGranted);

            mSwitchFollowMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FollowMeHolder.this.itemView.performClick();
                }
            });
        }
    }

    private WSILocation getCurrentLocation() {
        return mLocationsSettings.getCurrentLocation();
    }

    private void putSavedPosition(final int position) {
        mCheckedItems.put(position, true);
    }

    private boolean isSavedPosition(final int position) {
        return mCheckedItems.get(position, false);
    }

    private void onSaveClick(final int position) {
        final WSILocation location = getItem(position);
        if (location != null) { //it's a recent location
            // This branch handles a recent location: it is marked with state 102, removed from the
            // recents, and its row is rebound to show the saved button.
            location.setRecentLocationState(102);
            mLocationsSettings.deleteRecentLocation(location);
            notifyItemChanged(position);
        } else { //GPS location
            final WSILocation currentLocation = getCurrentLocation();
            // With no current location, the tap is recorded as saved but nothing is added.
            if (currentLocation != null) {
                final WSILocation newStationLocation = new WSILocation(currentLocation);
                newStationLocation.setRecentLocationState(102);
                mLocationsSettings.addStationaryLocation(newStationLocation);
                // Saved markers at keys 1 and above move up by one so they stay with their rows
                // after the insert at index 1, walking from the last index down so no key is
                // overwritten; markers at 0, 2 and 3 end up at 0, 3 and 4. The follow-me row's own
                // marker at 0 stays.
                for (int i = mCheckedItems.size() - 1; i >= 0 && mCheckedItems.keyAt(i) >= 1; i--) {
                    mCheckedItems.put(mCheckedItems.keyAt(i) + 1, mCheckedItems.valueAt(i));
                    mCheckedItems.removeAt(i);
                }
                mLocations.add(1, newStationLocation);
                // Row 0 is rebound so its save button and check state refresh, and the new row at
                // 1 is animated in.
                notifyItemChanged(0);
                notifyItemInserted(1);
            }
        }
    }
}
