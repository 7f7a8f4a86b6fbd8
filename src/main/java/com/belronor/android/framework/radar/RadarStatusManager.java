/*
 * Keeps the status of registered radar sites current by polling a status web service on a single
 * background thread. It parses the GeoJSON features, keeps only sites whose layer id was
 * registered through addRadarAttributes(), persists them in SharedPreferences, and sends local
 * broadcasts that carry RADAR_STATUS_READY or RADAR_STATUS_CHANGED. start() first restores the
 * saved statuses on a separate thread and then schedules polling. stop() cancels polling.
 * Attributes must be registered before a poll runs, or the parse keeps no sites. The restore
 * thread and the parser synchronize on the manager so that fresher server data is not overwritten
 * by saved data.
 */
package com.belronor.android.framework.radar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmSpeed;
import com.belronor.android.framework.utils.ObjUtils;
import com.belronor.android.framework.utils.ServiceUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadarStatusManager {
    public static final String INTENT_RADAR_STATUS = "radarStatus";
    public static final String RADAR_STATUS_READY = "radarStatusReady";
    public static final String RADAR_STATUS_CHANGED = "radarStatusChanged";
    public static final String INTENT_RADAR_STATUS_EXTRA = "radarStatus";
    /**
     * Five minutes, 300,000 ms, counted from the end of one poll to the start of the next because
     * the task uses a fixed delay.
     */
    private static final long RADAR_STATUS_INTERVAL_MILLI = TimeUnit.MINUTES.toMillis(5);
    /**
     * Formatted with the member id first and the map id second.
     */
    private static final String RADAR_STATUS_URL = "https://radar-data.example/201303/%s/%s/radarinfo/status";
    private static final String PREF_KEY_STATUS_SET = "radarStatusSet";
    private final SharedPreferences mPref;
    private final String mMapId;
    private final String mMemberId;
    private final ScheduledThreadPoolExecutor mScheduler;
    private final Context mContext;
    private RadarStatusReceiver mRadarStatusReceiver;
    private ScheduledFuture<?> mRadarStatusFuture;
    private static String TAG = "RadarStatusManager";
    /**
     * Static, so every manager instance shares one registry keyed by layer id.
     */
    private static final Map<String, RadarAttributes> mRadarAttributes = new HashMap<String, RadarAttributes>();
    /**
     * Keyed by layer id and replaced as a whole map on each change rather than edited in place.
     */
    private Map<String, RadarStatus> mRadarStatusSet = new HashMap<String, RadarStatus>();

    public static RadarAttributes addRadarAttributes(String tesseraId, String name, SweepArmSpeed type, float transparency, int color) {
        // A second registration with the same id replaces the earlier attributes.
        mRadarAttributes.put(tesseraId, new RadarAttributes(tesseraId, name, type, transparency, color));
        return mRadarAttributes.get(tesseraId);
    }

    public RadarStatusManager(Context context, @NonNull String memberId, @NonNull String mapId) {
        mContext = context;
        // One thread, so polls never overlap.
        mScheduler = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
        // The preferences file name reuses the broadcast action string.
        mPref = mContext.getSharedPreferences(INTENT_RADAR_STATUS, Context.MODE_PRIVATE);
        mMemberId = memberId;
        mMapId = mapId;
    }

    // Load current radar status
    @WorkerThread
    private boolean getRadarServerStatus() {
        // Returns true only when a non-empty JSON object was fetched and parsed without error;
        // connection failures, an empty body, an empty object or a JSONException all give false.
        String url = "";
        boolean result = false;
        try {
            url = String.format(Locale.US, RADAR_STATUS_URL, mMemberId, mMapId);
            String json = ServiceUtils.loadResourceAsString(url, "UTF-8");
            if (TextUtils.isEmpty(json)) {
                MapConfigInfo.e(TAG, url + ", no radar status data");
            } else {
                MapConfigInfo.d(TAG, "json length=" + json.length());
                try {
                    JSONObject jsonRoot = new JSONObject(json);
                    if (jsonRoot.length() != 0) {
                        parseRadarStatusJson(jsonRoot);
                        result = true;
                    } else {
                        MapConfigInfo.e(TAG, url + ", no radar status data");
                    }
                } catch (JSONException e) {
                    MapConfigInfo.e(TAG, url, e);
                }
            }
        } catch (ConnectionException e) {
            MapConfigInfo.e(TAG, url, e);
        }
        return result;
    }

    static class RadarStatusReceiver implements Runnable {

        /**
         * Static and used only for the debug interval log, so it measures the time between runs
         * across all receivers.
         */
        static long mPrevTimeMilli = 0L;
        final RadarStatusManager mRadarStatusManager;

        RadarStatusReceiver(RadarStatusManager radarStatusManager) {
            mRadarStatusManager = radarStatusManager;
        }

        @Override
        public void run() {
            if (MapConfigInfo.DEBUG) {
                if (mPrevTimeMilli == 0) {
                    mPrevTimeMilli = System.currentTimeMillis();
                }
                long deltaTimeMillis = System.currentTimeMillis() - mPrevTimeMilli;
                mPrevTimeMilli = System.currentTimeMillis();
                MapConfigInfo.d("RadarStatusReceiver", String.format("Thread=%d, Interval=%d",
                        Thread.currentThread().getId(), deltaTimeMillis));
            }

            // Retries once after one second; the result of the second attempt is not checked, and
            // an interrupt during the wait is ignored.
            if (!mRadarStatusManager.getRadarServerStatus()) {
                // request or parsing failed, try one more time after 1 sec delay
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                mRadarStatusManager.getRadarServerStatus();
            }
        }
    }

    private void loadSavedRadarStatus() {
        // Runs on a new thread so reading preferences does not block the caller of start().
        new Thread(new Runnable() {
            @Override
            public void run() {
                Set<String> saved = mPref.getStringSet(PREF_KEY_STATUS_SET, null);
                if (saved != null) {
                    Map<String, RadarStatus> statuses = new HashMap<String, RadarStatus>();
                    // Entries that fail to parse are skipped; a duplicate id keeps the last one
                    // read.
                    for (String savedItem : saved) {
                        RadarStatus status = RadarStatus.createFrom(savedItem);
                        if (status != null) {
                            statuses.put(status.tesseraId, status);
                        }
                    }
                    synchronized (RadarStatusManager.this) {
                        // statuses the server gave meanwhile are newer than the saved ones
                        if (mRadarStatusSet.isEmpty()) {
                            mRadarStatusSet = statuses;
                        }
                    }
                    MapConfigInfo.d(TAG, "Radar status restored length=" + mRadarStatusSet.size());
                    // Sent only when a saved set exists, even if all of its entries were invalid.
                    notifyRadarStatusReady(RADAR_STATUS_READY);
                }
            }
        }).start();
    }

    private void notifyRadarStatusReady(String result) {
        MapConfigInfo.d(TAG, "Notify ready, radards=" + mRadarStatusSet.size());
        Intent intent = new Intent(INTENT_RADAR_STATUS);
        intent.putExtra(INTENT_RADAR_STATUS_EXTRA, result);
        // Local broadcast, so only receivers inside this app that listen for INTENT_RADAR_STATUS
        // get it.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @WorkerThread
    private synchronized void parseRadarStatusJson(JSONObject jsonObj) throws JSONException {
        Map<String, RadarStatus> radards = new HashMap<String, RadarStatus>();
        Set<String> ids = mRadarAttributes.keySet();
        JSONArray jsonFeatures = jsonObj.getJSONArray("features");
        if (jsonFeatures != null && jsonFeatures.length() > 0) {
            for (int indexFeature = 0; indexFeature != jsonFeatures.length(); indexFeature++) {
                JSONObject jsonFeature = jsonFeatures.getJSONObject(indexFeature);
                RadarStatus radarStatus = new RadarStatus();
                // Requires each feature to have a type; if it is missing, the JSONException aborts
                // the whole parse and nothing is updated.
                jsonFeature.getString("type");
                JSONObject jsonGeometry = jsonFeature.getJSONObject("geometry");
                String featureGeometryType = jsonGeometry.getString("type");
                // Non-Point geometries leave center null.
                if ("Point".equals(featureGeometryType)) {
                    JSONArray jsonArray = jsonGeometry.getJSONArray("coordinates");
                    double lon = jsonArray.getDouble(0);
                    double lat = jsonArray.getDouble(1);
                    radarStatus.center = new LatLng(lat, lon);
                }
                JSONObject jsonProperties = jsonFeature.getJSONObject("properties");
                radarStatus.site = jsonProperties.getString("site").trim();
                radarStatus.status = jsonProperties.getString("status").trim();
                radarStatus.lastUpdatedStr = jsonProperties.getString("lastUpdated");
                radarStatus.rangeKm = jsonProperties.getInt("range");
                radarStatus.tesseraId = jsonProperties.getString("layerId").trim();
                // Sites whose layer id is not registered are dropped; two features with the same
                // id keep the later one.
                if (ids.contains(radarStatus.tesseraId)) {
                    radards.put(radarStatus.tesseraId, radarStatus);
                }
            }
            // Saves and sends CHANGED only when the new map differs; an unchanged result, or no
            // features, sends READY and keeps the current set.
            if (!ObjUtils.equals(radards, mRadarStatusSet)) {
                mRadarStatusSet = radards;
                saveRadarStatus();
                notifyRadarStatusReady(RadarStatusManager.RADAR_STATUS_CHANGED);
                return;
            }
        }
        notifyRadarStatusReady(RadarStatusManager.RADAR_STATUS_READY);
    }

    private void saveRadarStatus() {
        Set<String> saved = new HashSet<String>();
        for (RadarStatus each : mRadarStatusSet.values()) {
            saved.add(each.saveToString());
        }
        // apply() writes asynchronously; each status is stored as one saveToString() line.
        mPref.edit().putStringSet(PREF_KEY_STATUS_SET, saved).apply();
        MapConfigInfo.d(TAG, "Radar status saved length=" + mRadarStatusSet.size());
    }

    public Map<String, RadarAttributes> getRadarAttributes() {
        // Returns the live static registry, so changes through it affect every manager.
        return mRadarAttributes;
    }

    public Set<String> getRadarIds() {
        return mRadarAttributes.keySet();
    }

    public Map<String, RadarStatus> getRadarStatusSet() {
        // Returns the current map; after a change, a later parse replaces it with a new map rather
        // than updating this one.
        return mRadarStatusSet;
    }

    public void start() {
        // Runs on every call, so calling start() again repeats the restore even while polling is
        // already scheduled.
        loadSavedRadarStatus();
        MapConfigInfo.d(TAG, " start " + mRadarStatusReceiver + " #Attributes=" + mRadarAttributes.size());
        if (mRadarStatusReceiver == null) {
            mRadarStatusReceiver = new RadarStatusReceiver(this);
            // Initial delay 0, so the first poll starts at once on the scheduler thread.
            mRadarStatusFuture = mScheduler.scheduleWithFixedDelay(
                    mRadarStatusReceiver, 0, RADAR_STATUS_INTERVAL_MILLI,
                    TimeUnit.MILLISECONDS);
        }
    }

    public void stop() {
        MapConfigInfo.d(TAG, " stop " + mRadarStatusReceiver);
        if (mRadarStatusReceiver != null) {
            // cancel(false) lets a poll that is already running finish. The scheduler stays alive,
            // so start() can schedule polling again.
            mRadarStatusFuture.cancel(false);
            mRadarStatusReceiver = null;
        }
    }
}
