package com.belronor.android.framework.app.settings.location;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.utils.ObjUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place the app shows weather for: a saved (stationary) location, a recent one, or the GPS position.
 * Two locations are the same place when their ids and coordinates are equal; the alias is the user's name for it.
 */
public class WSILocation implements Parcelable {

    private final LocationId mLocationId;
    protected String mCity;
    protected String mState;
    protected String mCountry;
    protected double mLatitude;
    protected double mLongitude;
    private boolean mRecentLocation;
    private int mRecentLocationState;
    private boolean mDefaultLocation;

    public WSILocation(String id, String city, String state, String country, double latitude, double longitude) {
        mLocationId = new LocationId(id);
        mCity = city;
        mState = state;
        mCountry = country;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public WSILocation(WSILocation location) {
        this(location.mLocationId.getId(), location.mCity, location.mState, location.mCountry,
                location.mLatitude, location.mLongitude);
        mLocationId.setAlias(location.mLocationId.getAlias());
        mRecentLocation = location.mRecentLocation;
        mRecentLocationState = location.mRecentLocationState;
        mDefaultLocation = location.mDefaultLocation;
    }

    public LocationId getLocationId() {
        return mLocationId;
    }

    /** The user's name for the place, else its city. */
    public String getShortDescription() {
        return TextUtils.isEmpty(mLocationId.getAlias()) ? mCity : mLocationId.getAlias();
    }

    /** City, state and country; with the alias in front when asked for and set. */
    public String getLongDescription(boolean withAlias) {
        StringBuilder description = new StringBuilder();
        for (String part : new String[]{mCity, mState, mCountry}) {
            if (!TextUtils.isEmpty(part)) {
                description.append(description.length() > 0 ? ", " : "").append(part);
            }
        }
        if (withAlias && !TextUtils.isEmpty(mLocationId.getAlias())) {
            description.insert(0, mLocationId.getAlias() + " - ");
        }
        return description.toString();
    }

    public LatLng getGeoPoint() {
        return new LatLng(mLatitude, mLongitude);
    }

    public boolean isRecentLocation() {
        return mRecentLocation;
    }

    public void setRecentLocation(boolean recentLocation) {
        mRecentLocation = recentLocation;
    }

    /** 101: a recent location not yet kept; 102: kept for good. */
    public int getRecentLocationState() {
        return mRecentLocationState;
    }

    public void setRecentLocationState(int recentLocationState) {
        mRecentLocationState = recentLocationState;
    }

    public boolean isDefaultLocation() {
        return mDefaultLocation;
    }

    public void setDefaultLocation(boolean defaultLocation) {
        mDefaultLocation = defaultLocation;
    }

    /** Fills the parts of the place that are missing from the geocoder's address of it. */
    public void improveLocationAddress(Address address) {
        if (isValid(address)) {
            mCity = TextUtils.isEmpty(mCity) ? address.getLocality() : mCity;
            mState = TextUtils.isEmpty(mState) ? address.getAdminArea() : mState;
            mCountry = TextUtils.isEmpty(mCountry) ? address.getCountryCode() : mCountry;
        }
    }

    /** Whether the geocoder's address names a place. */
    public static boolean isValid(Address address) {
        return address != null && !TextUtils.isEmpty(address.getLocality());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WSILocation)) {
            return false;
        }
        WSILocation other = (WSILocation) o;
        return ObjUtils.equals(mLocationId.getId(), other.mLocationId.getId())
                && mLatitude == other.mLatitude && mLongitude == other.mLongitude;
    }

    @Override
    public int hashCode() {
        return ObjUtils.hashCode(mLocationId.getId()) * 31 + getGeoPoint().hashCode();
    }

    @Override
    public String toString() {
        return getLongDescription(true);
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", mLocationId.getId()).put("alias", mLocationId.getAlias())
                .put("city", mCity).put("state", mState).put("country", mCountry)
                .put("lat", mLatitude).put("lon", mLongitude)
                .put("recent", mRecentLocation).put("recentState", mRecentLocationState).put("default", mDefaultLocation);
    }

    static WSILocation fromJson(JSONObject json) {
        WSILocation location = new WSILocation(json.optString("id"), json.optString("city"), json.optString("state"),
                json.optString("country"), json.optDouble("lat"), json.optDouble("lon"));
        location.mLocationId.setAlias(json.optString("alias"));
        location.mRecentLocation = json.optBoolean("recent");
        location.mRecentLocationState = json.optInt("recentState");
        location.mDefaultLocation = json.optBoolean("default");
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(toJson().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<WSILocation> CREATOR = new Creator<WSILocation>() {
        @Override
        public WSILocation createFromParcel(Parcel source) {
            try {
                return fromJson(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public WSILocation[] newArray(int size) {
            return new WSILocation[size];
        }
    };

    /** The location's id at the location service, and the user's name for it. */
    public static class LocationId {
        private final String mId;
        private String mAlias = "";

        LocationId(String id) {
            mId = id == null ? "" : id;
        }

        public String getId() {
            return mId;
        }

        public String getAlias() {
            return mAlias;
        }

        void setAlias(String alias) {
            mAlias = alias == null ? "" : alias;
        }
    }
}
