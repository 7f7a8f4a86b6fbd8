package com.belronor.android.framework.app.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * A message dialog with a title and up to two buttons.
 */
public class AlertDialogFragmentBuilder extends DialogFragmentBuilder {

    private CharSequence mTitle;
    private CharSequence mMessage;
    private int mPositiveButtonText;
    private View.OnClickListener mPositiveButtonListener;
    private int mNegativeButtonText;
    private View.OnClickListener mNegativeButtonListener;
    private int mMinWidth;
    private int mMinHeight;

    AlertDialogFragmentBuilder(Context context, Navigator navigator, int dialogId) {
        super(context, navigator, dialogId);
    }

    public AlertDialogFragmentBuilder setTitle(int titleRes) {
        return setTitle(mContext.getString(titleRes));
    }

    public AlertDialogFragmentBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public AlertDialogFragmentBuilder setMessage(int messageRes) {
        return setMessage(mContext.getString(messageRes));
    }

    public AlertDialogFragmentBuilder setMessage(String message) {
        mMessage = message;
        return this;
    }

    public AlertDialogFragmentBuilder setPositiveButton(int textRes, View.OnClickListener listener) {
        mPositiveButtonText = textRes;
        mPositiveButtonListener = listener;
        return this;
    }

    public AlertDialogFragmentBuilder setNegativeButton(int textRes, View.OnClickListener listener) {
        mNegativeButtonText = textRes;
        mNegativeButtonListener = listener;
        return this;
    }

    /** The dialog's smallest size, in pixels. */
    public AlertDialogFragmentBuilder setMinSize(int width, int height) {
        mMinWidth = width;
        mMinHeight = height;
        return this;
    }

    protected AlertDialog.Builder newAlertDialogBuilder(Activity activity, WSIDialogFragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(mTitle).setMessage(mMessage);
        if (mPositiveButtonText != 0) {
            builder.setPositiveButton(mPositiveButtonText, buttonListener(mPositiveButtonListener));
        }
        if (mNegativeButtonText != 0) {
            builder.setNegativeButton(mNegativeButtonText, buttonListener(mNegativeButtonListener));
        }
        return builder;
    }

    @Override
    protected Dialog createDialog(Activity activity, WSIDialogFragment fragment) {
        final AlertDialog dialog = newAlertDialogBuilder(activity, fragment).create();
        if (mMinWidth > 0 || mMinHeight > 0) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    View content = dialog.getWindow().getDecorView();
                    content.setMinimumWidth(mMinWidth);
                    content.setMinimumHeight(mMinHeight);
                }
            });
        }
        return dialog;
    }

    private static DialogInterface.OnClickListener buttonListener(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }
}
