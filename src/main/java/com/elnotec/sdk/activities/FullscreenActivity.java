/*
 * Shows a fullscreen layout whose control bar slides out of view, or is hidden, when the toggler
 * reports that controls should go away, and comes back when they are shown. A single Handler and
 * Runnable pair drives every pending hide: the hide right after creation, the re-hide once
 * controls reappear, and touches on the dummy button. All of these go through scheduleHide.
 * Tapping the content flips the toggler between its visible and hidden states.
 */
package com.elnotec.sdk.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.elnotec.R;
import com.elnotec.sdk.activities.util.FullscreenToggler;

/**
 * Fullscreen activity whose controls are hidden after a short delay and
 * toggled by tapping the content.
 */
public class FullscreenActivity extends Activity {



    /**
     * Assigned in onCreate, before any hide can be scheduled, because hideRunnable calls it.
     */
    private FullscreenToggler toggler;



    @NonNull
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            final int TOGGLE_DELAY = 3000;
            // Each touch on the dummy button pushes the pending hide 3000 ms into the future.
            // Returning false lets the button still handle the touch itself.
            scheduleHide(TOGGLE_DELAY);
            return false;
        }
    };

    @NonNull
    Handler hideHandler = new Handler();

    @NonNull
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            toggler.hide();
        }
    };


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_fullscreen);

        final View controls = findViewById(R.id.fullscreen_content_controls);
        View contentView = findViewById(R.id.fullscreen_content);

        toggler = FullscreenToggler.create(this, contentView);
        toggler.setup();

        toggler.setOnVisibilityChangeListener(new FullscreenToggler.VisibilityListener() {
            // Both start at zero and are filled on the first callback that finds them zero. If the
            // bar has not been laid out yet, its height reads as zero and is read again on the
            // next call.
            int controlsHeight,
                    animTime;

            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
            @Override
            public void onVisibilityChange(boolean showControls) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    if(controlsHeight == 0){
                        controlsHeight = controls.getHeight();
                    }
                    if(animTime == 0){
                        animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
                    }
                    // Moves the controls down by their own height to hide them and back to offset
                    // zero to show them. For example, a 48 px bar goes to translationY 48 and
                    // returns to 0.
                    controls.animate().translationY(showControls ? 0 : controlsHeight).setDuration(animTime);
                } else {
                    controls.setVisibility(showControls ? View.VISIBLE : View.GONE);
                }

                if(showControls){
                    final int INITIAL_HIDE_DELAY = 3000;
                    scheduleHide(INITIAL_HIDE_DELAY);
                }
            }
        });

        // Set up the user interaction to manually show or hide the system UI.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toggler.isVisible()) {
                    toggler.hide();
                } else {
                    toggler.show();
                }
            }
        });

        findViewById(R.id.dummy_button).setOnTouchListener(touchListener);
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);

        // Trigger the initial hide shortly after the activity has been created.
        final int INITIAL_CREATE_DELAY = 100;
        scheduleHide(INITIAL_CREATE_DELAY);
    }


    private void scheduleHide(int delayMillis) {
        // Removing the pending runnable first keeps at most one hide queued, so each call restarts
        // the countdown instead of stacking hides.
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, delayMillis);
    }
}
