package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The location search box.
 */
public class LocationSearchEditText extends AppCompatEditText {

    public LocationSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
