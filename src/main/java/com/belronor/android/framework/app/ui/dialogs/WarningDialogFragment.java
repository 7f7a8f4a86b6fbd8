package com.belronor.android.framework.app.ui.dialogs;

import android.widget.CheckedTextView;

/**
 * The dialog fragment of a {@link WarningDialogFragmentBuilder}: it holds the "don't show again" check box.
 */
public class WarningDialogFragment extends WSIDialogFragment {

    private CheckedTextView mCheckedTextView;

    void setCheckedTextView(CheckedTextView checkedTextView) {
        mCheckedTextView = checkedTextView;
    }

    public CheckedTextView getCheckedTextView() {
        return mCheckedTextView;
    }

    @Override
    public boolean isWarningDialogFragment() {
        return true;
    }
}
