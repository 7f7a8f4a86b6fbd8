// Stand-in for the Millennial Media SDK's MMSDK (not served by the registry): initialising it with the application
// lets inline ads be made (InlineAd.createInstance refuses before).
package com.millennialmedia;

import android.app.Application;

public final class MMSDK {
    static boolean sInitialized;

    private MMSDK() {
    }

    public static void initialize(Application application) throws MMException {
        if (application == null) {
            throw new MMException("Unable to initialize the SDK without an application");
        }
        sInitialized = true;
    }
}
