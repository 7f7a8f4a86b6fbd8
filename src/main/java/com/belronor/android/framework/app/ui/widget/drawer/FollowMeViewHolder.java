/*
 * Binds the drawer row for the device's GPS location. Without location permission it shows a
 * switch, and with permission it shows the GPS location's short description. Turning the switch on
 * is sent through the shared item action helper as a normal row click. The row's save button is
 * hidden while the switch is showing.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.skin.SkinNavMenu;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

public class FollowMeViewHolder extends NavigationDrawerSavingViewHolder {

    private TextView mFollowMeTx;
    private CompoundButton mFollowMeSwBtn;

    public FollowMeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews(View itemView) {
        super.initViews(itemView);

        mFollowMeTx = Ui.viewById(itemView, R.id.follow_me_txt);
        mFollowMeSwBtn = Ui.viewById(itemView, R.id.followMe_swbtn);

        // Only the change to on is forwarded. The setChecked(false) in bindData also calls this
        // listener, and the isChecked test ignores that call.
        mFollowMeSwBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // onLocationClicked ignores a negative position, so a click while the adapter
                    // position is NO_POSITION does nothing.
                    mItemActionHelper.onLocationClicked(getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void bindData(int itemPosition, SkinNavMenu skinNavMenu, NavigationDrawerItem navigationDrawerItem, boolean isLocationPermissionGranted) {
        super.bindData(itemPosition, skinNavMenu, navigationDrawerItem, isLocationPermissionGranted);
        mFollowMeTx.setTextColor(skinNavMenu.textPrimaryColor);
        mTitle.setTextColor(skinNavMenu.textPrimaryColor);
        mTitle.setAlpha(skinNavMenu.textSecondaryColorOpacity);
        mTitle2.setVisibility(View.GONE);
        // The switch and the title exclude each other. Without permission only the switch shows;
        // with permission only the title shows, unless no GPS location is stored.
        mFollowMeSwBtn.setVisibility(isLocationPermissionGranted ? View.GONE : View.VISIBLE);
        mFollowMeSwBtn.setChecked(false);
        mTitle.setVisibility(isLocationPermissionGranted ? View.VISIBLE : View.GONE);
        WSILocation currentLocation = null;
        if (isLocationPermissionGranted && mTitle != null) {
            Context context = mTitle.getContext();
            // With permission, the stored GPS location is read from the app's location settings. A
            // null result hides the title as well.
            WSIAppLocationsSettings wsiAppLocationsSettings = WSIApp.from(context).getSettingsManager().getSettings(WSIAppLocationsSettings.class);
            currentLocation = wsiAppLocationsSettings.getGPSLocation();
        }
        if (currentLocation != null) {
            mTitle.setText(currentLocation.getShortDescription());
        } else {
            mTitle.setVisibility(View.GONE);
        }
        // A null location leaves the alert badge hidden, as the base bindData left it.
        updateBadge(currentLocation);
    }

    @Override
    public void enableSavingMode(boolean canSave, boolean wasLocationSaved) {
        super.enableSavingMode(canSave, wasLocationSaved);
        // Runs after the base class has set the save button's visibility and overrides it to GONE
        // whenever the switch is visible. The adapter calls this after bindData, so the switch
        // visibility it reads is already current.
        mSaveButton.setVisibility(mFollowMeSwBtn.getVisibility() == View.VISIBLE ? View.GONE : mSaveButton.getVisibility());
    }
}
