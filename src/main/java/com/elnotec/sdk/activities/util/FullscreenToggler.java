package com.elnotec.sdk.activities.util;

import android.app.Activity;
import android.view.View;

/**
 * Hides and shows the system UI (status and navigation bars) around an anchor view and tells a listener,
 * so that the activity can hide and show its own controls along with it.
 */
public class FullscreenToggler {
    private static final int HIDDEN_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    public interface VisibilityListener {
        void onVisibilityChange(boolean visible);
    }

    private final View anchorView;
    private boolean visible = true;
    private VisibilityListener listener;

    private FullscreenToggler(View anchorView) {
        this.anchorView = anchorView;
    }

    public static FullscreenToggler create(Activity activity, View anchorView) {
        return new FullscreenToggler(anchorView);
    }

    /** Follows the system bars coming back on their own (e.g. a swipe from the edge). */
    public void setup() {
        anchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int flags) {
                if (!visible && (flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    setVisible(true);
                }
            }
        });
    }

    public boolean isVisible() {
        return visible;
    }

    public void hide() {
        anchorView.setSystemUiVisibility(HIDDEN_FLAGS);
        setVisible(false);
    }

    public void show() {
        anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        setVisible(true);
    }

    public void setOnVisibilityChangeListener(VisibilityListener listener) {
        this.listener = listener;
    }

    private void setVisible(boolean visible) {
        this.visible = visible;
        if (listener != null) {
            listener.onVisibilityChange(visible);
        }
    }
}
