/*
 * Adds a save-location button to the standard drawer row. Its clicks go to the shared action
 * helper with the holder's current adapter position. The button is styled by whether the row can
 * be saved or was already saved.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.belronor.android.framework.app.settings.skin.SkinNavMenu;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

class NavigationDrawerSavingViewHolder extends NavigationDrawerStandartViewHolder {

    Button mSaveButton;

    NavigationDrawerSavingViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews(View itemView) {
        super.initViews(itemView);

        mSaveButton = Ui.viewById(itemView, R.id.drawer_save_location_btn);
        // Layouts for this holder may lack the button, so every use checks for null.
        if (mSaveButton != null) {
            mSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemActionHelper.onSaveLocationClicked(getAdapterPosition());
                }
            });
        }
    }

    @Override
    public void bindData(final int position, SkinNavMenu skinNavMenu,
                         NavigationDrawerItem navigationDrawerItem, boolean isLocationPermissionGranted) {
        super.bindData(position, skinNavMenu, navigationDrawerItem, isLocationPermissionGranted);
    }

    @Override
    public void enableSavingMode(boolean canSave, boolean wasLocationSaved) {

        if (mSaveButton != null) {
            // Shown when saving is possible or already done. Example: canSave false with
            // wasLocationSaved true still shows the button, labelled as saved.
            mSaveButton.setVisibility(canSave || wasLocationSaved ? View.VISIBLE : View.GONE);
            mSaveButton.setText(wasLocationSaved ? R.string.locations_list_saved_location : R.string.locations_list_save_location);
            // A saved button loses its selector background and uses dimmer text. The unsaved
            // branch restores both, because holders are recycled.
            if (wasLocationSaved) {
                mSaveButton.setBackground(null);
                mSaveButton.setTextColor(ContextCompat.getColor(mSaveButton.getContext(), R.color.whiteA99));
            } else {
                mSaveButton.setBackground(ContextCompat.getDrawable(mSaveButton.getContext(), R.drawable.save_location_btn_selector));
                mSaveButton.setTextColor(ContextCompat.getColor(mSaveButton.getContext(), R.color.white));
            }
        }
    }

}
