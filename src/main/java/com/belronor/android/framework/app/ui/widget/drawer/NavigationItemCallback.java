package com.belronor.android.framework.app.ui.widget.drawer;

/**
 * What a navigation menu row does when it is clicked, instead of opening its destination.
 */
public interface NavigationItemCallback {
    void performAction();
}
