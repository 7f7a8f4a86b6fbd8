// Stand-in for the UserVoice SDK (a support service, not served by the registry): "contact us" opens a plain
// contact screen (ContactActivity).
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.content.Intent;

public class UserVoice {

    public static void launchContactUs(Context context) {
        context.startActivity(new Intent(context, ContactActivity.class));
    }
}
