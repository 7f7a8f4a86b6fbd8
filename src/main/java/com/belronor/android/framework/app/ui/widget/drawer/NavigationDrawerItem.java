/*
 * Describes one drawer row: its label, destination, optional location, icon and margin resource
 * ids, right-side label and callback. The type that selects the row's view holder is derived in
 * the constructor from the destination and name, and setType can override it later.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.text.TextUtils;

import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.utils.DestinationEndPoint;

public class NavigationDrawerItem {

    /**
     * Row types, returned by getType and used as RecyclerView view types.
     */
    public static final int DRAWER_ITEM_WITH_HEADLINE_BADGE = 0;
    public static final int DRAWER_ITEM_TYPE_SIMPLE = 1;
    public static final int DRAWER_ITEM_TYPE_DIVIDER = 2;
    public static final int DRAWER_ITEM_TYPE_FOLLOW_ME = 3;

    protected final NavigationItemCallback mItemCallBack;
    private WSILocation mLocation;
    /**
     * A simple row unless the constructor picks another type.
     */
    protected int mType = DRAWER_ITEM_TYPE_SIMPLE;
    protected CharSequence mName;
    protected final DestinationEndPoint mDestinationEndPoing;
    /**
     * Resource ids use -1 for none, and holders check for it.
     */
    protected int mIconLeftId = -1;
    protected int mIconRightId = -1;
    protected int mMarginLeftId = -1;
    protected int mMarginBottomId = -1;
    protected String mIndicatorRightLabel;

    public NavigationDrawerItem(final CharSequence itemName, final NavigationItemCallback itemCallback,
                                final DestinationEndPoint destinationEndPoint) {
        mName = itemName;
        mItemCallBack = itemCallback;
        mDestinationEndPoing = destinationEndPoint;
        // A HOME destination becomes the headline-badge type, and an INVALID destination with an
        // empty or null name becomes a divider. Example: INVALID with the name "Settings" stays a
        // simple row.
        if (DestinationEndPoint.HOME == mDestinationEndPoing) {
            mType = DRAWER_ITEM_WITH_HEADLINE_BADGE;
        } else if (DestinationEndPoint.INVALID == mDestinationEndPoing && TextUtils.isEmpty(mName)) {
            mType = DRAWER_ITEM_TYPE_DIVIDER;
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public NavigationDrawerItem setDrawerLeftIconId(int iconId) {
        mIconLeftId = iconId;
        return this;
    }

    public void setDrawerRightIconId(int iconId) {
        mIconRightId = iconId;
    }

    public void setIndicatorRightLabel(String indicatorLabel) {
        mIndicatorRightLabel = indicatorLabel;
    }

    /**
     * Both are dimension resource ids or -1, read by the divider holder.
     */
    public void setMarginsLeftBottom(int marginLeftId, int marginBottomId) {
        mMarginLeftId = marginLeftId;
        mMarginBottomId = marginBottomId;
    }

    public int getMarginIdLeft() {
        return mMarginLeftId;
    }

    public int getMarginIdBottom() {
        return mMarginBottomId;
    }

    public WSILocation getLocation() {
        return mLocation;
    }

    public void setLocation(WSILocation mLocation) {
        this.mLocation = mLocation;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    /**
     * Returns true only when a callback exists and has been run.
     */
    public boolean performAction() {
        boolean result = false;
        if (mItemCallBack != null) {
            mItemCallBack.performAction();
            result = true;
        }
        return result;
    }

    public DestinationEndPoint getDestinationEndPoint() {
        return mDestinationEndPoing;
    }

    public CharSequence getName() {
        return mName;
    }

    public void setName(CharSequence mName) {
        this.mName = mName;
    }

    /**
     * Package-private getters used by the holders in this package.
     */
    int getIconLeftId() {
        return mIconLeftId;
    }

    int getIconRightId() {
        return mIconRightId;
    }

    String getIndicatorRightLabel() {
        return mIndicatorRightLabel;
    }
}
