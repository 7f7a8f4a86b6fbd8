package com.belronor.android.framework.app.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;

/**
 * Shows the dialog of the builder registered with the Navigator under its id for its screen.
 */
public class WSIDialogFragment extends DialogFragment {

    static final String ARG_DIALOG_ID = "dialog_id";
    static final String ARG_SCREEN = "dialog_screen";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DialogFragmentBuilder builder = ((WSIAppComponentsProvider) getActivity()).getNavigator()
                .getBuilder(getArguments().getInt(ARG_DIALOG_ID), (DestinationEndPoint) getArguments().getSerializable(ARG_SCREEN));
        if (builder == null) {
            // the screen that registered it is gone
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        setCancelable(builder.isCancelable());
        Dialog dialog = builder.createDialog(getActivity(), this);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && builder.getBackButtonListener() != null && builder.getBackButtonListener().onBackButton();
            }
        });
        return dialog;
    }

    public boolean isWarningDialogFragment() {
        return false;
    }

    public WarningDialogFragment asWarningDialogFragment() {
        return (WarningDialogFragment) this;
    }
}
