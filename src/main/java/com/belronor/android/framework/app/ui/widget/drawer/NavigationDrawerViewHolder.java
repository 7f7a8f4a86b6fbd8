/*
 * Base holder for drawer rows. The constructor calls initViews, which subclasses extend to find
 * their views, and clicks on the content holder go to the ItemActionHelper with the current
 * adapter position. bindData sets the title from the item name, splitting it over a second title
 * view when one exists, and hides the alert badge; updateBadge later passes a location to it.
 * setItemActionHelper must be called before the first click.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.skin.SkinNavMenu;
import com.belronor.android.framework.app.ui.widget.HeadlineAlert;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.adapter.locationsettings.ItemActionHelper;

class NavigationDrawerViewHolder extends RecyclerView.ViewHolder {
    HeadlineAlert mAlertCountTx;
    ViewGroup mContentHolder;
    ItemActionHelper mItemActionHelper;
    TextView mTitle;
    TextView mTitle2;

    NavigationDrawerViewHolder(View itemView) {
        super(itemView);
        // Runs from the constructor before subclass constructors finish. Subclass fields it
        // assigns must therefore have no initializers, or those initializers would overwrite the
        // assigned values.
        initViews(itemView);
    }

    protected void initViews(View itemView) {
        mContentHolder = Ui.viewById(itemView, R.id.drawer_content_holder);
        mTitle = Ui.viewById(itemView, R.id.drawer_item_title);
        mTitle2 = Ui.viewById(itemView, R.id.drawer_item_title2);
        mAlertCountTx = Ui.viewById(itemView, R.id.location_alert_count);
        // Every layout that uses this version of initViews must contain drawer_content_holder.
        mContentHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemActionHelper.onLocationClicked(getAdapterPosition());
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    public void bindData(final int position, SkinNavMenu skinNavMenu, NavigationDrawerItem navigationDrawerItem, boolean isLocationPermissionGranted) {
        try {
            // An ArrayIndexOutOfBoundsException from setText is logged, and binding continues.
            mTitle.setText(navigationDrawerItem.getName());
        } catch (ArrayIndexOutOfBoundsException ex) {
            ALog.e.msg(ex.getMessage());
        }
        mTitle.setTextColor(skinNavMenu.textPrimaryColor);
        if (mTitle2 != null) {
            // a two-line name is split over both title views
            final String[] names = navigationDrawerItem.getName().toString().split("\n");
            if (names.length > 1) {
                mTitle.setText(names[0]);
                mTitle2.setText(names[1]);
                mTitle2.setVisibility(View.VISIBLE);
                mTitle2.setTextColor(skinNavMenu.textPrimaryColor);
                mTitle2.setAlpha(skinNavMenu.textSecondaryColorOpacity);
            } else {
                mTitle2.setVisibility(View.GONE);
            }
        }
        // The badge is hidden on each bind; updateBadge, called after bindData, then passes the
        // location to it.
        Ui.setVisiblityIf(mAlertCountTx, View.GONE);
    }

    public void setBackground(Drawable bgDrawable) {
        mContentHolder.setBackground(bgDrawable);
    }

    /**
     * Does nothing for rows that have no save button.
     */
    public void enableSavingMode(boolean canSave, boolean wasLocationSaved) {
    }

    public void setItemActionHelper(ItemActionHelper itemActionHelper) {
        this.mItemActionHelper = itemActionHelper;
    }

    /**
     * Delegates to the overload that takes only the location.
     */
    public void updateBadge(WSIApp app, WSILocation location) {
        updateBadge(location);
    }

    protected void updateBadge(WSILocation location) {
        // A missing badge view or a null location leaves the badge as bindData left it.
        if (mAlertCountTx != null && location != null) {
            mAlertCountTx.update(location);
        }
    }

}
