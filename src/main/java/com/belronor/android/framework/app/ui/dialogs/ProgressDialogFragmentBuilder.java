package com.belronor.android.framework.app.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * A dialog that shows work in progress with a message.
 */
public class ProgressDialogFragmentBuilder extends DialogFragmentBuilder {

    private int mMessage;

    ProgressDialogFragmentBuilder(Context context, Navigator navigator, int dialogId) {
        super(context, navigator, dialogId);
    }

    public ProgressDialogFragmentBuilder setMessage(int messageRes) {
        mMessage = messageRes;
        return this;
    }

    @Override
    protected Dialog createDialog(Activity activity, WSIDialogFragment fragment) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        if (mMessage != 0) {
            dialog.setMessage(activity.getString(mMessage));
        }
        return dialog;
    }
}
