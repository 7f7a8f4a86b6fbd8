/*
 * Draws a separator row tinted with the skin's separator color. Optional left and bottom margins
 * come from dimension resource ids stored on the item.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.skin.SkinNavMenu;
import com.belronor.android.weather.R;

class NavigationDrawerDividerViewHolder extends NavigationDrawerViewHolder {

    View mDivider;

    NavigationDrawerDividerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews(View itemView) {
        // Overrides the base initViews without calling super, so dividers get no title views and
        // no click listener.
        mDivider = itemView.findViewById(R.id.drawer_separator_in_list);
    }

    @Override
    public void bindData(final int position, SkinNavMenu skinNavMenu, NavigationDrawerItem navigationDrawerItem, boolean isLocationPermissionGranted) {
        mDivider.setBackgroundColor(skinNavMenu.separatorColor);

        int marginLeftId = navigationDrawerItem.getMarginIdLeft();
        // -1 means no left margin. Otherwise the margin is reset to zero, because a recycled
        // holder may still carry another item's margin.
        if (marginLeftId != -1) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDivider.getLayoutParams();
            layoutParams.setMargins((int) WSIApp.from(mDivider.getContext()).getResources().getDimension(marginLeftId), 0, 0, 0);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDivider.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
        }

        int marginBottomId = navigationDrawerItem.getMarginIdBottom();
        if (marginBottomId != -1) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDivider.getLayoutParams();
            // Keeps the left margin just set, read back through its start value, and adds the
            // bottom margin.
            layoutParams.setMargins(layoutParams.getMarginStart(), 0, 0, (int) WSIApp.from(mDivider.getContext()).getResources().getDimension(marginBottomId));
        }

    }

    @Override
    public void setBackground(Drawable bgDrawable) {

    }
}
