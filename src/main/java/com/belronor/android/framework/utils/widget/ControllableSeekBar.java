package com.belronor.android.framework.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar that can stop taking touches (while its value is driven from elsewhere).
 */
public class ControllableSeekBar extends SeekBar {

    private boolean mHandleTouch = true;

    public ControllableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandleTouch(boolean handleTouch) {
        mHandleTouch = handleTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mHandleTouch && super.onTouchEvent(event);
    }
}
