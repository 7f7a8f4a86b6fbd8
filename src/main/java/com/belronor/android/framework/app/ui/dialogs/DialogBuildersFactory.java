package com.belronor.android.framework.app.ui.dialogs;

import android.content.Context;

import com.belronor.android.framework.app.ui.navigation.Navigator;

public class DialogBuildersFactory {

    public static AlertDialogFragmentBuilder createAlertDialogFragmentBuilder(Context context, Navigator navigator, int dialogId) {
        return new AlertDialogFragmentBuilder(context, navigator, dialogId);
    }

    public static WarningDialogFragmentBuilder createWarningDialogFragmentBuilder(Context context, Navigator navigator, int dialogId) {
        return new WarningDialogFragmentBuilder(context, navigator, dialogId);
    }

    public static ProgressDialogFragmentBuilder createProgressDialogFragmentBuilder(Context context, Navigator navigator, int dialogId) {
        return new ProgressDialogFragmentBuilder(context, navigator, dialogId);
    }
}
