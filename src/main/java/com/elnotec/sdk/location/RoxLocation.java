/*
 * Wraps an Android Location so it can be turned into JSON and passed through a Parcel while
 * carrying a random correlation id. The wrapper copies the fields of the given location into
 * itself and also keeps a reference to the original. toJson reads the copied fields. The parcel
 * form writes the inherited fields, then the id, then the wrapped location.
 */
package com.elnotec.sdk.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.elnotec.sdk.config.LocationConfig;
import com.elnotec.system.util.Timestamp;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android location carrying a correlation id, with a JSON form.
 */

public class RoxLocation extends Location {

    public Location location;

    public UUID correlationId;

    /**
     * Reads in the same order writeToParcel writes: inherited Location fields, then the UUID, then
     * the wrapped location. The final set call then copies the wrapped location's fields over the
     * ones just read.
     */
    private RoxLocation(Parcel in) {
        super(Location.CREATOR.createFromParcel(in));
        this.correlationId = (UUID)in.readSerializable();
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.set(location);
    }

    public RoxLocation(@NonNull Location location) {
        super(location);
        this.correlationId = UUID.randomUUID(); // Generate a unique identifier for each location so it can be tracked
        // A reference, not a copy. LocationManager.getRoxLocation builds a new RoxLocation from
        // this field, so each such copy gets a fresh correlation id.
        this.location = location;
    }

    @NonNull
    public final JSONObject toJson() throws JSONException {
        JSONObject locationObject = new JSONObject();
        locationObject.putOpt("lat", this.getLatitude());
        locationObject.putOpt("lon", this.getLongitude());
        locationObject.putOpt("alt", this.getAltitude());
        locationObject.putOpt("speed", this.getSpeed());
        locationObject.putOpt("h_accuracy", this.getAccuracy());
        locationObject.putOpt("ts", Timestamp.now());
        // Age of the fix in seconds. For example, a fix timed 2500 ms before now gives 2500 /
        // 1000.0 = 2.5.
        locationObject.putOpt("age", (System.currentTimeMillis() - this.getTime()) / 1000.0F);
        locationObject.putOpt("bearing", this.getBearing());
        JSONObject locConfig = new JSONObject();
        locConfig.putOpt("auth_state", LocationConfig.locationActive);
        locConfig.putOpt("slc_state", false);
        locationObject.putOpt("loc_config", locConfig);
        // Stored as the UUID object itself. The JSONObject writes it out through its toString form
        // when serialized.
        locationObject.putOpt("correlation_id", correlationId);
        return locationObject;
    }

//    Parcelable-----------------------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(correlationId);
        dest.writeParcelable(location, 0);
    }

    public static final Parcelable.Creator<RoxLocation> CREATOR = new Parcelable.Creator<RoxLocation>() {
        @Override
        public RoxLocation createFromParcel(Parcel in) {
            return new RoxLocation(in);
        }

        @Override
        public RoxLocation[] newArray(int size) {
            return new RoxLocation[size];
        }
    };
}
