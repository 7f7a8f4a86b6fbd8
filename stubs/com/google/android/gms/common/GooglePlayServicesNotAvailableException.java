// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not served by the registry):
// thrown when the map can't be had because Play services are missing or out of date, with the availability code.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
