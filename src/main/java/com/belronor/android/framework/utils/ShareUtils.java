package com.belronor.android.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ShareUtils {

    /** Opens the user's mail app on a message to the address. */
    public static void share(Context context, String email, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
