package com.belronor.android.framework.app.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * An alert dialog with an icon and a "don't show again" check box.
 */
public class WarningDialogFragmentBuilder extends AlertDialogFragmentBuilder {

    private int mIcon;
    private View.OnClickListener mCheckBoxListener;

    WarningDialogFragmentBuilder(Context context, Navigator navigator, int dialogId) {
        super(context, navigator, dialogId);
    }

    public WarningDialogFragmentBuilder setIcon(int iconRes) {
        mIcon = iconRes;
        return this;
    }

    public WarningDialogFragmentBuilder setCheckBoxListener(View.OnClickListener listener) {
        mCheckBoxListener = listener;
        return this;
    }

    @Override
    public boolean isWarningDialogFragmentBuilder() {
        return true;
    }

    @Override
    public WSIDialogFragment createDialogFragment() {
        return new WarningDialogFragment();
    }

    @Override
    protected AlertDialog.Builder newAlertDialogBuilder(Activity activity, WSIDialogFragment fragment) {
        CheckedTextView checkBox = (CheckedTextView) activity.getLayoutInflater()
                .inflate(android.R.layout.simple_list_item_multiple_choice, null);
        checkBox.setText(R.string.dialog_dont_show_again);
        checkBox.setOnClickListener(mCheckBoxListener);
        ((WarningDialogFragment) fragment).setCheckedTextView(checkBox);
        return super.newAlertDialogBuilder(activity, fragment).setIcon(mIcon).setView(checkBox);
    }
}
