// Stand-in for Google Play services' GoogleApiAvailability (not served by the registry).
// There are no Play services here: the answer is the device state a test's own call sets (SUCCESS until then).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 11020000;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static int sAvailability = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Sets what {@link #isGooglePlayServicesAvailable} answers, as a device would after an install or update. */
    public static void setAvailability(int connectionResult) {
        sAvailability = connectionResult;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return sAvailability;
    }
}
