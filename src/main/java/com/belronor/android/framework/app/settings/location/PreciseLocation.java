package com.belronor.android.framework.app.settings.location;

import android.location.Address;

import java.util.Locale;

/**
 * A location at the exact position the user placed on the map, named after the place found there.
 */
public class PreciseLocation extends WSILocation {

    private String mAddress = "";

    /** The place of a geocoder address. */
    public PreciseLocation(Address address) {
        super("", address.getLocality(), address.getAdminArea(), address.getCountryCode(),
                address.getLatitude(), address.getLongitude());
        mAddress = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
    }

    /** The base place (if one was found) moved to the position. */
    public PreciseLocation(WSILocation base, double latitude, double longitude) {
        super(base == null ? "" : base.getLocationId().getId(),
                base == null ? String.format(Locale.US, "%.3f, %.3f", latitude, longitude) : base.mCity,
                base == null ? "" : base.mState, base == null ? "" : base.mCountry, latitude, longitude);
        if (base instanceof PreciseLocation) {
            mAddress = ((PreciseLocation) base).mAddress;
        }
    }

    public void setAlias(String alias) {
        getLocationId().setAlias(alias);
    }

    /** The street address, when known. */
    public String getAddress() {
        return mAddress;
    }
}
