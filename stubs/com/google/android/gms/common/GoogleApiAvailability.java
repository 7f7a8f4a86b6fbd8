// Stand-in for Google Play services' GoogleApiAvailability (not served by the registry).
package com.google.android.gms.common;

public class GoogleApiAvailability {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 11020000;
}
