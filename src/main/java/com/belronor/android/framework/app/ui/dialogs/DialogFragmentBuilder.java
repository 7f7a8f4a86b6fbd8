package com.belronor.android.framework.app.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * Describes a dialog that the Navigator shows by its id; the dialog fragment asks its builder for the dialog,
 * so the builder registered anew by a recreated screen serves the recreated dialog.
 */
public abstract class DialogFragmentBuilder {

    public interface BackButtonListener {
        /** @return true when the back press is handled and the dialog stays */
        boolean onBackButton();
    }

    protected final Context mContext;
    protected final Navigator mNavigator;
    protected final int mDialogId;
    private boolean mCancelable = true;
    private BackButtonListener mBackButtonListener;

    protected DialogFragmentBuilder(Context context, Navigator navigator, int dialogId) {
        mContext = context;
        mNavigator = navigator;
        mDialogId = dialogId;
    }

    public DialogFragmentBuilder setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public DialogFragmentBuilder setBackButtonListener(BackButtonListener backButtonListener) {
        mBackButtonListener = backButtonListener;
        return this;
    }

    public boolean isCancelable() {
        return mCancelable;
    }

    public BackButtonListener getBackButtonListener() {
        return mBackButtonListener;
    }

    public boolean isWarningDialogFragmentBuilder() {
        return false;
    }

    public WarningDialogFragmentBuilder asWarningDialogFragmentBuilder() {
        return (WarningDialogFragmentBuilder) this;
    }

    /** The fragment that shows this builder's dialog. */
    public WSIDialogFragment createDialogFragment() {
        return new WSIDialogFragment();
    }

    /** Makes the dialog for the fragment that shows it. */
    protected abstract Dialog createDialog(Activity activity, WSIDialogFragment fragment);
}
