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

    /**
     * Offers the image to the user's apps, with the signature as its text (and to the address, if any). Facebook's
     * own share dialog is not part of this app: with fbInitialized or not, the image goes through Android's chooser.
     */
    public static void share(Context context, String email, String signature, Uri image, boolean fbInitialized) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, image)
                .putExtra(Intent.EXTRA_TEXT, signature)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (email != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        context.startActivity(Intent.createChooser(intent, signature));
    }
}
