package com.belronor.android.framework.app.settings.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.PermissionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's locations: the saved (stationary) ones in their order, the recent ones, the alert ones, the current one,
 * and the GPS position with follow me. They are kept in shared preferences; the configuration's "defaultLocations"
 * are the saved locations of a first start.
 */
public class WSIAppLocationsSettings {

    private static final String PREFS = "WSIAppLocationsSettings";

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final List<WSILocation> mStations;
    private final List<WSILocation> mRecentLocations;
    private final List<WSILocation> mAlertLocations;
    private WSILocation mCurrentStation;
    private WSILocation mGPSLocation;
    private boolean mGPSLocationSetAsCurrent;
    private boolean mGPSLocationSetAsAlert;
    private LocationListener mPendingGPSListener;

    private final List<CurrentLocationChangeListener> mCurrentLocationListeners = new CopyOnWriteArrayList<>();
    private final List<GPSLocationStateListener> mGPSLocationListeners = new CopyOnWriteArrayList<>();

    public WSIAppLocationsSettings(Context context, JSONObject config) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mStations = load("stations", null);
        if (!mPrefs.contains("stations")) {
            mStations.addAll(load(null, config.optJSONArray("defaultLocations")));
            for (WSILocation location : mStations) {
                location.setDefaultLocation(true);
            }
        }
        mRecentLocations = load("recent", null);
        mAlertLocations = load("alerts", null);
        List<WSILocation> gps = load("gps", null);
        mGPSLocation = gps.isEmpty() ? null : gps.get(0);
        List<WSILocation> current = load("current", null);
        mCurrentStation = current.isEmpty() || !mStations.contains(current.get(0))
                ? (mStations.isEmpty() ? null : mStations.get(0))
                : mStations.get(mStations.indexOf(current.get(0)));
        mGPSLocationSetAsCurrent = mPrefs.getBoolean("gps_current", false);
        mGPSLocationSetAsAlert = mPrefs.getBoolean("gps_alert", false);
    }

    // ------------------------------------------------------------------ listeners

    public void registerCurrentLocationChangeListener(CurrentLocationChangeListener listener, boolean notifyNow) {
        if (!mCurrentLocationListeners.contains(listener)) {
            mCurrentLocationListeners.add(listener);
        }
        if (notifyNow) {
            listener.onCurrentLocationChanged(getCurrentLocation());
        }
    }

    public void unregisterCurrentLocationChangeListener(CurrentLocationChangeListener listener) {
        mCurrentLocationListeners.remove(listener);
    }

    public void registerGPSLocationStateListener(GPSLocationStateListener listener, boolean notifyNow) {
        if (!mGPSLocationListeners.contains(listener)) {
            mGPSLocationListeners.add(listener);
        }
        if (notifyNow && mGPSLocation != null) {
            listener.onGPSLocationObtained(mGPSLocationSetAsCurrent);
        }
    }

    public void unregisterGPSLocationStateListener(GPSLocationStateListener listener) {
        mGPSLocationListeners.remove(listener);
    }

    // ------------------------------------------------------------------ current location

    /** The GPS location when follow me is on and a fix is known, else the current saved location. */
    public WSILocation getCurrentLocation() {
        return mGPSLocationSetAsCurrent && mGPSLocation != null ? mGPSLocation : mCurrentStation;
    }

    public void setStationaryLocationAsCurrent(WSILocation location) {
        int index = mStations.indexOf(location);
        if (index < 0) {
            ALog.w.tagMsg(this, "setStationaryLocationAsCurrent :: not a saved location ", location);
            return;
        }
        mCurrentStation = mStations.get(index);
        mGPSLocationSetAsCurrent = false;
        save();
    }

    public boolean isGPSLocationSetAsCurrent() {
        return mGPSLocationSetAsCurrent;
    }

    /** Turns follow me on and asks for a GPS fix. */
    public void setGPSLocationAsCurrent() {
        mGPSLocationSetAsCurrent = true;
        save();
        checkUpdateGPSLocation(false);
    }

    /** Whether maps follow the current location with their camera: none does here, so there is nothing to stop. */
    public void setUpdateMapCameraPossition(boolean update) {
    }

    // ------------------------------------------------------------------ saved locations

    public List<WSILocation> getStationaryLocations() {
        return new ArrayList<>(mStations);
    }

    public void addStationaryLocation(WSILocation location) {
        if (!mStations.contains(location)) {
            mStations.add(0, location);
            save();
        }
    }

    /** Deletes a saved location; the last one can't be deleted. */
    public boolean deleteStationaryLocation(WSILocation location) {
        if (mStations.size() <= 1 || !mStations.remove(location)) {
            return false;
        }
        mAlertLocations.remove(location);
        if (location.equals(mCurrentStation)) {
            mCurrentStation = mStations.get(0);
        }
        save();
        return true;
    }

    /** Moves a saved location to the given place in the list. */
    public void fixLocationPosition(WSILocation location, int index) {
        if (mStations.remove(location)) {
            mStations.add(Math.max(0, Math.min(index, mStations.size())), location);
            save();
        }
    }

    /** Replaces a saved location by its pinpointed form. */
    public void updateLocation(WSILocation oldLocation, WSILocation newLocation) {
        int index = mStations.indexOf(oldLocation);
        if (index >= 0) {
            mStations.set(index, newLocation);
            if (oldLocation.equals(mCurrentStation)) {
                mCurrentStation = newLocation;
            }
            save();
        }
    }

    /** Gives a location, saved or new, its alias. */
    public void updateLocation(WSILocation location, String alias, boolean isNew) {
        location.getLocationId().setAlias(alias);
        int index = isNew ? -1 : mStations.indexOf(location);
        if (index >= 0) {
            mStations.get(index).getLocationId().setAlias(alias);
        }
        save();
    }

    /** Saves a change made to a saved location. */
    public void onStationLocationChanged() {
        save();
    }

    // ------------------------------------------------------------------ recent locations

    public List<WSILocation> getRecentLocations() {
        return new ArrayList<>(mRecentLocations);
    }

    public void deleteRecentLocation(WSILocation location) {
        mRecentLocations.remove(location);
        save();
    }

    /** Moves the recent locations that were not kept, other than the current one, from the saved list to the recent list. */
    public void cleanStationaryLocations() {
        for (WSILocation location : new ArrayList<>(mStations)) {
            if (location.isRecentLocation() && location.getRecentLocationState() == 101
                    && !location.equals(mCurrentStation) && mStations.size() > 1) {
                mStations.remove(location);
                mRecentLocations.remove(location);
                mRecentLocations.add(0, location);
            }
        }
        save();
    }

    // ------------------------------------------------------------------ alert locations

    public void addAlertLocation(WSILocation location) {
        if (!mAlertLocations.contains(location)) {
            mAlertLocations.add(location);
            save();
        }
    }

    public void deleteAlertLocation(WSILocation location) {
        if (mAlertLocations.remove(location)) {
            save();
        }
    }

    public boolean isInAlertLocations(WSILocation location) {
        return mAlertLocations.contains(location);
    }

    public boolean isGPSLocationSetAsAlert() {
        return mGPSLocationSetAsAlert;
    }

    public void setGPSLocationAsAlert(boolean alert) {
        mGPSLocationSetAsAlert = alert;
        save();
    }

    // ------------------------------------------------------------------ GPS

    public WSILocation getGPSLocation() {
        return mGPSLocation;
    }

    /**
     * Asks Android's location services for the position: the last known fix at once, and a new fix when forced
     * or when none is known. The fix is named after its address (Android's geocoder) before it is kept.
     */
    @SuppressLint("MissingPermission")
    public void checkUpdateGPSLocation(boolean force) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        for (String candidate : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (provider == null && locationManager.isProviderEnabled(candidate)) {
                provider = candidate;
            }
        }
        if (provider == null || !PermissionUtils.isLocationPermissionsGranted(mContext)) {
            for (GPSLocationStateListener listener : mGPSLocationListeners) {
                listener.onGPSLocationFailedObtain(mGPSLocationSetAsCurrent);
            }
            return;
        }
        for (GPSLocationStateListener listener : mGPSLocationListeners) {
            listener.onGPSLocationPreGet(mGPSLocationSetAsCurrent);
        }
        Location lastKnown = locationManager.getLastKnownLocation(provider);
        if (lastKnown != null) {
            onGPSFix(lastKnown);
        }
        if (force || lastKnown == null) {
            // a request that got no fix yet gives way to this one, on the provider chosen now
            if (mPendingGPSListener != null) {
                locationManager.removeUpdates(mPendingGPSListener);
            }
            mPendingGPSListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
                    mPendingGPSListener = null;
                    onGPSFix(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            locationManager.requestLocationUpdates(provider, 0, 0, mPendingGPSListener, Looper.getMainLooper());
        }
    }

    private void onGPSFix(final Location fix) {
        new AsyncTask<Void, Void, WSILocation>() {
            @Override
            protected WSILocation doInBackground(Void... params) {
                String city = String.format(Locale.US, "%.3f, %.3f", fix.getLatitude(), fix.getLongitude());
                String state = "", country = "";
                Address address = LocationUtils.getGeocoderAddress(mContext, fix.getLatitude(), fix.getLongitude());
                if (address != null && address.getLocality() != null) {
                    city = address.getLocality();
                    state = address.getAdminArea();
                    country = address.getCountryCode();
                }
                return new WSILocation("", city, state, country, fix.getLatitude(), fix.getLongitude());
            }

            @Override
            protected void onPostExecute(WSILocation location) {
                mGPSLocation = location;
                save();
                for (GPSLocationStateListener listener : mGPSLocationListeners) {
                    listener.onGPSLocationObtained(mGPSLocationSetAsCurrent);
                }
            }
        }.execute();
    }

    // ------------------------------------------------------------------ storage

    private List<WSILocation> load(String key, JSONArray config) {
        List<WSILocation> locations = new ArrayList<>();
        try {
            JSONArray array = key == null ? config : new JSONArray(mPrefs.getString(key, "[]"));
            for (int i = 0; array != null && i < array.length(); i++) {
                locations.add(WSILocation.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            ALog.e.tagMsg(this, "stored locations can't be read: ", key, e);
        }
        return locations;
    }

    /** Keeps the locations, then tells the listeners the current location (which may be the same). */
    private void save() {
        try {
            mPrefs.edit()
                    .putString("stations", toJson(mStations))
                    .putString("recent", toJson(mRecentLocations))
                    .putString("alerts", toJson(mAlertLocations))
                    .putString("gps", toJson(mGPSLocation))
                    .putString("current", toJson(mCurrentStation))
                    .putBoolean("gps_current", mGPSLocationSetAsCurrent)
                    .putBoolean("gps_alert", mGPSLocationSetAsAlert)
                    .apply();
        } catch (JSONException e) {
            ALog.e.tagMsg(this, "locations can't be stored", e);
        }
        WSILocation current = getCurrentLocation();
        for (CurrentLocationChangeListener listener : mCurrentLocationListeners) {
            listener.onCurrentLocationChanged(current);
        }
    }

    private static String toJson(Object locations) throws JSONException {
        JSONArray array = new JSONArray();
        if (locations instanceof List) {
            for (Object location : (List<?>) locations) {
                array.put(((WSILocation) location).toJson());
            }
        } else if (locations != null) {
            array.put(((WSILocation) locations).toJson());
        }
        return array.toString();
    }
}
