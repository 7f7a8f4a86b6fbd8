/*
 * Extends the base row with a left icon and, when the layout has them, a right icon and a
 * right-side text label. All three are filled from the item's resource ids and label.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.skin.SkinNavMenu;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

class NavigationDrawerStandartViewHolder extends NavigationDrawerViewHolder {

    private ImageView mIconLeft;
    private ImageView mIconRight;
    private TextView mIndicatorRightLabel;

    NavigationDrawerStandartViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews(View itemView) {
        super.initViews(itemView);
        mIconLeft = Ui.viewById(itemView, R.id.drawer_left_icon);

        mIconRight = Ui.viewById(itemView, R.id.drawer_right_icon);
        mIndicatorRightLabel = Ui.viewById(itemView, R.id.drawer_right_indicator_text);
    }

    @Override
    public void bindData(int position, SkinNavMenu skinNavMenu, NavigationDrawerItem navigationDrawerItem, boolean isLocationPermissionGranted) {
        super.bindData(position, skinNavMenu, navigationDrawerItem, isLocationPermissionGranted);
        int imgLeftResId = navigationDrawerItem.getIconLeftId();
        // Both -1 and 0 mean no icon. The view is hidden so a recycled row never keeps an old
        // image.
        if (imgLeftResId != -1 && imgLeftResId != 0) {
            mIconLeft.setImageResource(imgLeftResId);
            mIconLeft.setVisibility(View.VISIBLE);
        } else {
            mIconLeft.setVisibility(View.GONE);
        }

        // The left icon is used without a null check, while the right icon and label are optional
        // per layout.
        if (mIconRight != null) {
            int imgRightResId = navigationDrawerItem.getIconRightId();
            if (imgRightResId != -1 && imgRightResId != 0) {
                mIconRight.setImageResource(imgRightResId);
                mIconRight.setVisibility(View.VISIBLE);
            } else {
                mIconRight.setVisibility(View.GONE);
            }
        }

        if (mIndicatorRightLabel != null) {
            // A null label clears any text left from an earlier bind.
            mIndicatorRightLabel.setText(navigationDrawerItem.getIndicatorRightLabel());
        }
    }
}
