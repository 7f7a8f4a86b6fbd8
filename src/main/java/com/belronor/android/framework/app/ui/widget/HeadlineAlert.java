package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.location.WSILocation;

/**
 * The badge with the number of active alerts of a location. The alerts come from the headlines feed, which
 * this build does not hold, so no location has alerts and the badge stays hidden.
 */
public class HeadlineAlert extends TextView {

    public HeadlineAlert(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void update(WSILocation location) {
        setVisibility(GONE);
    }
}
