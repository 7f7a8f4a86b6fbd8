package com.belronor.android.framework.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belronor.android.framework.R;

/**
 * The root of the host activity's screen: a background, the content holder where the screens go,
 * and the top control bar (holder 1) above them.
 */
public class ApplicationRootView extends FrameLayout {

    public static final int CONTROL_BAR_HOLDER_TOP = 1;

    public ApplicationRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lets the content run under the control bar holder, or keeps it below the bar. */
    public void setContentHolderOverlappedByControlBarHolder(int holder, boolean overlapped) {
        ViewGroup controlBar = getControlBarHolder(holder);
        if (controlBar != null) {
            MarginLayoutParams params = (MarginLayoutParams) getRootViewContentWithoutAdvertising().getLayoutParams();
            params.topMargin = overlapped ? 0 : controlBar.getLayoutParams().height;
            getRootViewContentWithoutAdvertising().setLayoutParams(params);
        }
    }

    public ViewGroup getControlBarHolder(int holder) {
        return holder == CONTROL_BAR_HOLDER_TOP ? (ViewGroup) findViewById(R.id.root_top_bar) : null;
    }

    public View getRootViewContentWithoutAdvertising() {
        return findViewById(R.id.root_content);
    }

    public View getBackgroundView() {
        return findViewById(R.id.root_background);
    }
}
