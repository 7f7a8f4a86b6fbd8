package com.belronor.android.framework.app.ui.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.WSIDialogFragment;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.DestinationEndPoint;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Moves between the app's screens in the host activity's content container, keeping a back stack,
 * and shows the dialogs the screens register by id.
 */
public class Navigator {

    public enum NavigationAction {
        OPEN_VIA_PAGE,
        CLICK_VIA_MAP,
        PANEL_VIEW,
        INLINE_HOME_HEADLINE,
        INLINE_HOME_HEADLINE_WITHOUT_ACKNOWLEDGE
    }

    public interface OnNavigationListener {
        void onNavigation(DestinationEndPoint destination);
    }

    private static final String DIALOG_TAG = "wsi_dialog_";

    private final FragmentActivity mActivity;
    private final int mContainerId;
    private final IAnalyticsProvider mAnalyticsProvider;
    private final Map<DestinationEndPoint, SparseArray<DialogFragmentBuilder>> mDialogBuilders = new EnumMap<>(DestinationEndPoint.class);
    private final List<OnNavigationListener> mListeners = new CopyOnWriteArrayList<>();
    private DestinationEndPoint mCurrentDestination = DestinationEndPoint.INVALID;
    private WSIAppFragment mShownScreen;

    public Navigator(FragmentActivity activity, int containerId, IAnalyticsProvider analyticsProvider) {
        mActivity = activity;
        mContainerId = containerId;
        mAnalyticsProvider = analyticsProvider;
        WSIAppFragment screen = getCurrentScreen();
        if (screen != null) {
            mCurrentDestination = screen.getDestination();
        }
    }

    public DestinationEndPoint getCurrentDestination() {
        return mCurrentDestination;
    }

    /** Opens the screen of the destination with the arguments; a destination with no screen changes nothing. */
    public void navigateTo(DestinationEndPoint destination, Bundle args, NavigationAction action) {
        Class<? extends Fragment> screenClass = destination.getScreenClass();
        if (screenClass == null) {
            ALog.w.tagMsg(this, "navigateTo :: no screen for ", destination);
            return;
        }
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        WSIAppFragment current = getCurrentScreen();
        hideShownScreen();
        WSIAppFragment screen = (WSIAppFragment) Fragment.instantiate(mActivity, screenClass.getName(),
                args != null ? args : new Bundle());
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(screen.getEnterAnimation(), 0, 0, screen.getExitAnimation())
                .replace(mContainerId, screen, destination.name());
        if (current != null) {
            // the entry is named after the screen it goes back to
            transaction.addToBackStack(mCurrentDestination.name());
        }
        mCurrentDestination = destination;
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        mAnalyticsProvider.onPageOpen(destination, action);
        onScreenChanged();
    }

    public void popBackStack() {
        popBackStack(new Bundle());
    }

    /**
     * Leaves the current screen (unless it handles back itself) for the previous one, which gets the result
     * data in its arguments; the activity finishes when there is no previous screen.
     */
    public void popBackStack(Bundle resultData) {
        WSIAppFragment current = getCurrentScreen();
        if (current != null && current.hasInternalBackStack() && current.popInternalBackStack(resultData)) {
            return;
        }
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        int entries = fragmentManager.getBackStackEntryCount();
        if (entries == 0) {
            mActivity.finish();
            return;
        }
        hideShownScreen();
        mCurrentDestination = DestinationEndPoint.valueOf(fragmentManager.getBackStackEntryAt(entries - 1).getName());
        fragmentManager.popBackStackImmediate();
        WSIAppFragment previous = getCurrentScreen();
        if (previous != null && resultData != null && previous.getArguments() != null) {
            previous.getArguments().putAll(resultData);
        }
        onScreenChanged();
    }

    /** Shows the current screen once the host has started it. */
    public void onHostResumed() {
        if (mShownScreen == null) {
            onScreenChanged();
        }
    }

    public void registerNavigationListener(OnNavigationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterNavigationListener(OnNavigationListener listener) {
        mListeners.remove(listener);
    }

    // ------------------------------------------------------------------ dialogs

    public void addDialogBuilder(DialogFragmentBuilder builder, int dialogId, DestinationEndPoint screen) {
        SparseArray<DialogFragmentBuilder> builders = mDialogBuilders.get(screen);
        if (builders == null) {
            builders = new SparseArray<>();
            mDialogBuilders.put(screen, builders);
        }
        builders.put(dialogId, builder);
    }

    public DialogFragmentBuilder getBuilder(int dialogId, DestinationEndPoint screen) {
        SparseArray<DialogFragmentBuilder> builders = mDialogBuilders.get(screen);
        return builders == null ? null : builders.get(dialogId);
    }

    /** Shows the dialog the current screen registered under the id (or, failing that, another screen). */
    public void showDialog(int dialogId) {
        DestinationEndPoint screen = mCurrentDestination;
        DialogFragmentBuilder builder = getBuilder(dialogId, screen);
        for (Map.Entry<DestinationEndPoint, SparseArray<DialogFragmentBuilder>> entry : mDialogBuilders.entrySet()) {
            if (builder == null && entry.getValue().get(dialogId) != null) {
                screen = entry.getKey();
                builder = entry.getValue().get(dialogId);
            }
        }
        if (builder == null) {
            ALog.e.tagMsg(this, "showDialog :: no dialog ", dialogId);
            return;
        }
        dismissDialog(dialogId);
        WSIDialogFragment dialog = builder.createDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dialog_id", dialogId);
        args.putSerializable("dialog_screen", screen);
        dialog.setArguments(args);
        mActivity.getSupportFragmentManager().beginTransaction().add(dialog, DIALOG_TAG + dialogId).commitAllowingStateLoss();
        mActivity.getSupportFragmentManager().executePendingTransactions();
    }

    public void dismissDialog(int dialogId) {
        WSIDialogFragment dialog = getDialog(dialogId);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    public WSIDialogFragment getDialog(int dialogId) {
        return (WSIDialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG + dialogId);
    }

    // ------------------------------------------------------------------

    private WSIAppFragment getCurrentScreen() {
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(mContainerId);
        return fragment instanceof WSIAppFragment ? (WSIAppFragment) fragment : null;
    }

    private void hideShownScreen() {
        if (mShownScreen != null) {
            mShownScreen.performHide();
            mShownScreen = null;
        }
    }

    private void onScreenChanged() {
        WSIAppFragment screen = getCurrentScreen();
        if (screen != null && screen.isResumed()) {
            mShownScreen = screen;
            screen.performShow();
        }
        for (OnNavigationListener listener : mListeners) {
            listener.onNavigation(mCurrentDestination);
        }
    }
}
