/*
 * Chooses which radar raster layer a WSIMapView shows as the camera moves, and keeps one Google
 * Map marker per radar status. start() loads the marker icons, registers a local broadcast
 * receiver for "radarStatus", sets the running flag and hooks camera idle through
 * initIfMapReady(). Each broadcast re-reads the shared radar status map and calls doUpdate(),
 * which syncs markers and, on any change, re-applies the active layer and reruns onCameraIdle().
 * onCameraIdle() activates the closest online radar whose bounds pass a viewport test, or the
 * default raster layer, and marker clicks zoom to a radar. The radar status map also serves as the
 * lock for the marker map, and the tuning fields are static, so their setters affect every
 * instance.
 */
package com.belronor.android.framework.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.WSIMapRasterLayer;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmLength;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmLengthUnit;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmSpeed;
import com.belronor.android.framework.utils.ObjUtils;
import com.belronor.android.framework.utils.ServiceUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Smart Radar, manage multiple radars overlapping on map by changing the Active Layer depending on
 * current camera position, closest Radar with showing SweepArm
 * This managers listen to LocalBroadcast intent 'radarStatus' to collect/decode Radar location and coverage
 * In the onCameraIdle, it search for the closest Radar and call set the Active Layer in WSIMapView
 */
public class SmartRadarManager implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    private static final String TAG = "SmartRadarManager";
    /**
     * The two z-index values also record whether a marker was drawn for an online radar;
     * updateMarkers reads the z-index back to detect a change in online state.
     */
    private static final float MARKER_INACTIVE_ZINDEX = 1.0f;
    private static final float MARKER_ACTIVE_ZINDEX = 2.0f;
    /**
     * Turns on extra logging, the coloured bounds boxes drawn when markers are first created, and
     * the receiver's thread that mutates radar statuses.
     */
    public static boolean DEBUG = false;
    /**
     * Matched against the values of a layer's data provider parameters to find the fallback layer;
     * setDefaultRaster changes it for every instance because the field is static.
     */
    public static String DEFAULT_RASTER_TESSERID = "0794";

    // Padding outside bounds() use to start downloading imminent tiles
    public static int RADAR_PADDING_KM = 0;

    // Percent amount of radar that must be visible to be used
    public static double RADAR_VISIBLE_PERCENT = 0;
    /**
     * Markers count as shown only while the visible region's northeast-to-southwest distance
     * exceeds this; with 20, a view whose diagonal is 15 km gets faded markers.
     */
    public static double HIDE_BELOW_DIAGONAL_KM = 20;

    /**
     * When true, a newly created marker for an offline radar is made invisible if any other
     * radar's center lies within 100 km of it.
     */
    public static boolean DECLUTTER_INACTIVE_MARKERS = false;

    /**
     * Read only once, in start(), while the icons are still null; changing these after the first
     * start has no effect on this instance.
     */
    public static int RADAR_ONLINE_DRAWABLE = R.drawable.radar_on;
    public static int RADAR_OFFLINE_DRAWABLE = R.drawable.radar_off;
    public static int RADAR_ACTIVE_DRAWABLE = R.drawable.radar_active;

    /**
     * The view and status manager are held weakly, and every use goes through get().
     */
    private final WeakReference<WSIMapView> mRefWSIMapView;
    private final WeakReference<RadarStatusManager> mRefRadarStatusManager;
    /**
     * Registered with LocalBroadcastManager in start() and unregistered in stop().
     */
    private final LocalReceiver mLocalReceiver = new LocalReceiver();
    /**
     * Markers keyed by tessera id; each marker's tag holds the same id so a clicked marker can be
     * traced back to its RadarStatus.
     */
    private final Map<String, Marker> mMapMarkerSet = new HashMap<>();
    private final Context mContext;
    // Map of RadarStatus
    private Map<String, RadarStatus> mRadarStatusSet;
    /**
     * Created lazily in start() from the drawable resource ids.
     */
    private BitmapDescriptor mRadarOnIcon;
    private BitmapDescriptor mRadarOffIcon;
    private BitmapDescriptor mRadarActiveIcon;
    /**
     * Last show state, either computed from the view diagonal or set through setShowMarkers when
     * the listener asks to keep it.
     */
    private boolean mShowMarkers = true;
    /**
     * Gates updateMarkers, onCameraIdle and onMarkerClick; nothing reacts to the map or broadcasts
     * until start() sets it.
     */
    private boolean mRunning = false;
    private OnSmartRadarListener mOnSmartRadarListener;

    /**
     * Construct this class by passing it the WSIMapView.
     *
     * @param wsiMapView map view providing the RadarStatusManager
     * @throws NullPointerException if RadarStatusManager is not set yet. So make sure call this after
     *                              WSIMapView.setRadarIds(Set)
     */
    public SmartRadarManager(@NonNull WSIMapView wsiMapView) throws NullPointerException {
        mContext = wsiMapView.getContext();
        mRefWSIMapView = new WeakReference<>(wsiMapView);
        // The status manager must already exist, so the view has to be set up with its radar ids
        // before this constructor runs.
        RadarStatusManager radarStatusManager = wsiMapView.getRadarStatusManager();
        if (radarStatusManager == null) {
            throw new NullPointerException("Radar Status Manager not available, see WSIMapView.setRadarIds(Set)");
        }
        mRefRadarStatusManager = new WeakReference<>(radarStatusManager);
        // Only a first snapshot; start() and every broadcast fetch the map again from the status
        // manager.
        mRadarStatusSet = mRefRadarStatusManager.get().getRadarStatusSet();
        mRunning = false;
    }

    /**
     * Rounds half up to an int, so 57.5 becomes 58 and 57.4 becomes 57.
     */
    private static int Round(double d) {
        return (int) Math.round(d);
    }

    /**
     * Draws the rectangle outline of the bounds as a polygon, repeating the northwest corner to
     * close it; used only for debug boxes.
     */
    private void addBox(GoogleMap googleMap, LatLngBounds inner, int color) {
        LatLng northwest = new LatLng(inner.northeast.latitude, inner.southwest.longitude);
        LatLng southeast = new LatLng(inner.southwest.latitude, inner.northeast.longitude);

        // Draw the outline of the bounds
        googleMap.addPolygon(new PolygonOptions().
                add(northwest, inner.northeast, southeast, inner.southwest, northwest).strokeColor(color));
    }

    /**
     * True when all four corners of inner fall inside outter, which for two rectangles means inner
     * lies wholly within outter.
     */
    private static boolean containsAll(LatLngBounds outter, LatLngBounds inner) {
        LatLng northwest = new LatLng(inner.northeast.latitude, inner.southwest.longitude);
        LatLng southeast = new LatLng(inner.southwest.latitude, inner.northeast.longitude);

        boolean bContained = outter.contains(inner.northeast);
        bContained = bContained && outter.contains(inner.southwest);
        bContained = bContained && outter.contains(northwest);
        bContained = bContained && outter.contains(southeast);

        return bContained;
    }


    /**
     * True when at least one corner of inner lies in outter; an outter box sitting wholly inside
     * inner, with no corner of inner in it, gives false.
     */
    private static boolean containsPart(LatLngBounds outter, LatLngBounds inner) {
        LatLng northwest = new LatLng(inner.northeast.latitude, inner.southwest.longitude);
        LatLng southeast = new LatLng(inner.southwest.latitude, inner.northeast.longitude);

        return outter.contains(inner.northeast) ||
                outter.contains(inner.southwest) ||
                outter.contains(northwest) ||
                outter.contains(southeast);
    }

    /**
     * @param radarStatusChanged true if the broadcast reported a radar status change
     */
    private void doUpdate(boolean radarStatusChanged) {

        // Markers are synced first so the layer choice and icon refresh below see the current
        // marker set.
        boolean changed = updateMarkers();

        if (changed || radarStatusChanged) {
            // Looks up the radar behind the current layer; for the default layer there is usually
            // no entry, so null goes on and setActiveRadarLayer falls back to the default layer.
            String activeTesserId = getWSIMapView().getWSIMap().getActiveRasterLayer()
                    .getFirstTesseraId();
            RadarStatus radarStatus = mRadarStatusSet.get(activeTesserId);

            // force update active Layer
            setActiveRadarLayer(radarStatus, /*force= */true);

            // force camera calculate closest to use in screen
            onCameraIdle();

            // The listener receives the live values view of the shared status map, not a copy.
            if (mOnSmartRadarListener != null) {
                mOnSmartRadarListener.onStatusChanged(mRadarStatusSet.values());
            }
        }
    }

    /**
     * Shrinks a box around its center
     *
     * @param bounds bigger box
     * @param scalex scale ratio, inverted if above 1
     * @return a smaller box in center of bigger box
     */
    private LatLngBounds getOutsideBox(LatLngBounds bounds, double scalex) {
        // Example: bounds lat 10..20 and lng 30..50 with scale 0.5 give center 15,40, half-spans 5
        // and 10 scaled to 2.5 and 5, and a box of lat 12.5..17.5 by lng 35..45.
        final LatLng center = bounds.getCenter();

        // assume portrait, so invert ratio of >1
        if (scalex > 1.0) {
            // A width/height ratio of 2.0 becomes 0.5, so the scale is always at most 1 and the
            // box never grows.
            scalex = 1 / scalex;
        }

        final double swidth = (bounds.northeast.latitude - center.latitude) * scalex;
        final double sheight = (bounds.northeast.longitude - center.longitude) * scalex;
        final LatLng ne = new LatLng(center.latitude + swidth, center.longitude + sheight);
        final LatLng sw = new LatLng(center.latitude - swidth, center.longitude - sheight);

        return LatLngBounds.builder()
                .include(ne)
                .include(sw)
                .build();
    }

    /**
     * Lookup radar from marker tag
     */
    private RadarStatus getRadarForMarker(Marker radarMarker) {
        // The tag was set to the tessera id in updateMarkers; a marker without such a tag yields
        // no status.
        String tesseraId = (String) radarMarker.getTag();
        synchronized (mRadarStatusSet) {
            return mRadarStatusSet.get(tesseraId);
        }
    }

    /**
     * @param radarStatus radar to check
     * @param viewport    visible camera bounds
     * @return Double.MAX_VALUE if not visible
     */
    private double getRadarVisibleCenterDistanceKm(RadarStatus radarStatus, LatLngBounds viewport) {
        // Built with addPadding false and the rounded product of range and RADAR_VISIBLE_PERCENT,
        // e.g. 230 km and 0.25 give 57.5, rounded to 58.
        final LatLngBounds radarBounds = radarStatus
                .getBounds(false, Round(radarStatus.rangeKm * RADAR_VISIBLE_PERCENT));

        final LatLngBounds pedderBounds = radarStatus
                .getBounds(true, RADAR_PADDING_KM);

        boolean visible;
        // With a non-zero percent, the radar box must lie wholly inside the camera; with 0, the
        // camera must lie wholly inside the padded radar box, so that radar only counts once the
        // view is zoomed within its coverage.
        if (RADAR_VISIBLE_PERCENT != 0) {
            // no padded corner inside camera, and reduced radar bounds completely inside camera
            visible = !containsPart(viewport, pedderBounds) && containsAll(viewport, radarBounds);
        } else {
            // no padded corner inside camera, and camera completely inside padded radar bounds
            visible = !containsPart(viewport, pedderBounds) && containsAll(pedderBounds, viewport);
        }

        double distance;
        if (visible) {
            // get distance from radar to center of camera
            float[] result = new float[1];
            Location.distanceBetween(radarStatus.center.latitude, radarStatus.center.longitude,
                    viewport.getCenter().latitude, viewport.getCenter().longitude, result);
            // distanceBetween reports meters; dividing by 1000 gives km, e.g. 45,300 m becomes
            // 45.3 km.
            distance = result[0] / 1000.0;
        } else {
            // Double.MAX_VALUE is the "not visible" result that onCameraIdle tests against.
            distance = Double.MAX_VALUE;
        }
        return distance;
    }

    private WSIMapView getWSIMapView() {
        return mRefWSIMapView.get();
    }

    /**
     * Remove all markers
     */
    private void removeMarkers() {
        // Locked on the status map because every other access to the marker map holds that same
        // lock.
        synchronized (mRadarStatusSet) {
            for (Marker m : mMapMarkerSet.values()) {
                m.remove();
            }
            mMapMarkerSet.clear();
        }
    }

    /**
     * Sets the raster layer for the given radar, or falls back to the default raster layer
     *
     * @param radarStatusItem
     * @return non-null WSIMapRasterLayer is active, null if not changed
     */
    private WSIMapRasterLayer setActiveRadarLayer(RadarStatus radarStatusItem, boolean force) {
        // Returns the new layer when an online radar with known attributes gets activated; returns
        // null when that radar's layer is already active and force is false, or when a radar was
        // passed but the default layer had to be used; returns the default layer only when called
        // with null.
        WSIMapRasterLayer previousLayer = getWSIMapView().getWSIMap().getActiveRasterLayer();
        if (radarStatusItem != null && radarStatusItem.isOnline()
                && mRefRadarStatusManager.get().getRadarAttributes().containsKey(radarStatusItem.tesseraId)) {
            MapConfigInfo.d(TAG, "setActiveRadarLayer " + radarStatusItem.site);

            // Without force, re-selecting the current radar is a no-op, so onCameraIdle does not
            // redo the layer or fire marker info on every camera move.
            if (!force && previousLayer.getFirstTesseraId().equals(radarStatusItem.tesseraId)) {
                return null;
            }

            RadarAttributes radarAttributes = mRefRadarStatusManager.get().getRadarAttributes().get(radarStatusItem.tesseraId);
            // The sweep arm reaches the radar's full range, e.g. a 230 km radar gets a 230 km arm.
            final SweepArmLength sweepArmLength = new SweepArmLength(SweepArmLengthUnit.KILOMETERS, radarStatusItem.rangeKm);
            final SweepArmSpeed sweepArmSpeed = radarAttributes.sweepArmSpeed;
            final float sweepArmTransparency = radarAttributes.sweepArmTransparency;
            final LatLng sweepArmCenter = radarStatusItem.center;
            final int sweepArmColor = radarAttributes.sweepArmTint;

            previousLayer = getWSIMapView().setActiveRadarLayer(radarStatusItem.tesseraId, radarAttributes.site,
                    sweepArmCenter, sweepArmLength, sweepArmSpeed, sweepArmTransparency,
                    sweepArmColor, radarAttributes.loopBehavior);
            // A non-null result means the view switched layers; a null result is logged and
            // handled by the default-layer fallback below.
            if (previousLayer != null) return previousLayer;

            MapConfigInfo.e(TAG, "Failed to set active radar layer " + radarStatusItem.site);
        }

        // After a failed activation previousLayer is null here, so the matched fallback layer is
        // always set.
        List<WSIMapRasterLayer> availableRasterLayers = getWSIMapView().getWSIMap().getAvailableRasterLayers();
        if (availableRasterLayers != null) {
            // Fall back to the default raster layer
            for (WSIMapRasterLayer rasterLayer : availableRasterLayers) {
                // With a non-empty default id, the first layer whose parameter values contain that
                // id is used; otherwise isDefaultRasterLayer decides for each layer.
                if (!TextUtils.isEmpty(DEFAULT_RASTER_TESSERID)) {
                    if (rasterLayer.getDataProviderParameters() != null) {
                        for (String tesserId : rasterLayer.getDataProviderParameters().values()) {
                            if (ObjUtils.equals(DEFAULT_RASTER_TESSERID, tesserId)) {
                                if (previousLayer != rasterLayer) {
                                    getWSIMapView().getWSIMap().setActiveRasterLayer(rasterLayer);
                                }
                                // Returning null when a radar was requested lets callers skip
                                // marker info, since that radar did not become active.
                                return radarStatusItem != null ? null : rasterLayer;
                            }
                        }
                    }
                } else if (isDefaultRasterLayer(rasterLayer)) {
                    if (previousLayer != rasterLayer) {
                        getWSIMapView().getWSIMap().setActiveRasterLayer(rasterLayer);
                    }
                    return radarStatusItem != null ? null : rasterLayer;
                }
            }
        }

        return null;
    }

    /**
     * Static, so it switches debug behaviour for every instance.
     */
    public static void setDebug(boolean debug) {
        SmartRadarManager.DEBUG = debug;
    }

    /**
     * Whenever mRadarStatusSet or mMapMarkerSet change, call this to update markers
     * adds and removes as necessary to sync with mRadarStatusSet
     *
     * @return true if any markers added or removed
     */
    private boolean updateMarkers() {
        boolean changed = false;

        // Does nothing and reports no change until the map is ready and the manager is running.
        if (getWSIMapView().isReady() && mRunning) {

            GoogleMap googleMap = getWSIMapView().getGoogleMap();
            WSIMapRasterLayer activeLayer = getWSIMapView().getWSIMap().getActiveRasterLayer();
            // The show state is computed once and applied to every marker in this pass.
            boolean visible = getShowMarkers(googleMap);

            synchronized (mRadarStatusSet) {
                // True only when no markers exist yet, i.e. on the first fill after start() or
                // after removeMarkers().
                final boolean shouldUpdateVisible = mMapMarkerSet.size() == 0;
                // draw debug boxes only when markers are first created
                final boolean debug = shouldUpdateVisible && DEBUG;

                for (RadarStatus statusItem : mRadarStatusSet.values()) {
                    String tesseraId = statusItem.tesseraId;
                    final LatLng statusItemCenter = statusItem.center;

                    Marker m = mMapMarkerSet.get(tesseraId);
                    boolean markerUpdateRequired = false;

                    if (m == null) {
                        // add new marker
                        markerUpdateRequired = true;
                    } else {
                        // see if marker needs to change (moved or online state changed)
                        boolean isMarkerActive = m.getZIndex() == MARKER_ACTIVE_ZINDEX;
                        // A marker is rebuilt when its radar moved more than 1 km or its online
                        // state no longer matches its z-index, e.g. z-index 2 while the status now
                        // reports offline.
                        double kmDelta = ServiceUtils.kilometersBetweenLatLng(m.getPosition(), statusItemCenter);
                        markerUpdateRequired = kmDelta > 1 || isMarkerActive != statusItem.isOnline();
                        if (markerUpdateRequired && DEBUG) {
                            if (kmDelta > 1) {
                                MapConfigInfo.d(TAG, String.format("Moved from %f,%f to %f,%f", m.getPosition().latitude, m.getPosition().longitude,
                                        statusItem.center.latitude, statusItem.center.longitude));
                            }
                            if (isMarkerActive != statusItem.isOnline()) {
                                MapConfigInfo.d(TAG, String.format("Changed from %b to %b", isMarkerActive, statusItem.isOnline()));
                            }
                        }
                    }

                    // Markers are replaced rather than edited: the old one is removed from the map
                    // and from the marker map before a new one is added.
                    if (markerUpdateRequired) {
                        if (m != null) {
                            m.remove();
                            mMapMarkerSet.remove(tesseraId);
                        }
                        RadarAttributes attrib = mRefRadarStatusManager.get().getRadarAttributes().get(
                                statusItem.tesseraId);
                        // Title prefers the attribute site name and falls back to the status site
                        // when the radar has no attributes; the snippet shows range and last
                        // update text.
                        final MarkerOptions markerOptions = new MarkerOptions()
                                .title(attrib != null ? attrib.site : statusItem.site)
                                .snippet(String.format("Range %d km\nLast update:\n%s", statusItem.rangeKm,
                                        statusItem.lastUpdatedStr))
                                .position(statusItemCenter).zIndex(statusItem.isOnline() ? MARKER_ACTIVE_ZINDEX : MARKER_INACTIVE_ZINDEX);

                        m = googleMap.addMarker(markerOptions);
                        m.setTag(statusItem.tesseraId);
                        mMapMarkerSet.put(tesseraId, m);

                        if (DECLUTTER_INACTIVE_MARKERS && !statusItem.isOnline()) {
                            // hide offline marker if another radar is close to it
                            for (RadarStatus otherStatusItem : mRadarStatusSet.values()) {
                                if (!otherStatusItem.equals(statusItem)) {
                                    // Any other radar within 100 km hides this offline marker;
                                    // setVisible(false) is separate from the alpha set later by
                                    // setRadarIcon.
                                    if (ServiceUtils.kilometersBetweenLatLng(otherStatusItem.center, statusItemCenter) < 100.0)
                                    {
                                        m.setVisible(false);
                                    }
                                }
                            }
                        }

                        // Blue is the reduced visibility box (only when a percent is set), red the
                        // padded box with zero extra padding, green the padded box with
                        // RADAR_PADDING_KM.
                        if (debug && statusItem.isOnline()) {
                            if (RADAR_VISIBLE_PERCENT != 0) {
                                addBox(googleMap, statusItem.getBounds(false, Round(statusItem.rangeKm * RADAR_VISIBLE_PERCENT)), Color.BLUE);
                            }
                            addBox(googleMap, statusItem.getBounds(/*addPadding= */true, 0.0), Color.RED);
                            if (RADAR_PADDING_KM != 0) {
                                addBox(googleMap, statusItem.getBounds(/*addPadding= */true, RADAR_PADDING_KM), Color.GREEN);
                            }
                        }

                        changed = true;
                    }

                    // Every marker gets its icon, alpha and the sweep arm state refreshed on each
                    // pass, changed or not.
                    if (m != null) {
                        setRadarIcon(m, statusItem, visible, activeLayer);
                    }
                }

                // remove markers for radar no longer available (maybe other tesserIds not declared yet)
                for (String tesserId : new HashSet<>(mMapMarkerSet.keySet())) {
                    if (!mRadarStatusSet.containsKey(tesserId)) {
                        Marker m = mMapMarkerSet.get(tesserId);
                        m.remove();
                        mMapMarkerSet.remove(tesserId);
                        changed = true;
                    }
                }
            }

            // The click listener is set again on every pass that ran.
            googleMap.setOnMarkerClickListener(this);
        }

        MapConfigInfo.d(TAG, "updateMarkers changed=" + changed);

        return changed;
    }

    public void enableIfSmartLayer(WSIMapRasterLayer activeLayer) {
        // Enabled when the layer has a sweeping radar or is the default raster layer; setEnabled
        // then starts or stops the manager.
        boolean enable = activeLayer.getLayer().isSweepingRadarEnabled();

        enable = isDefaultRasterLayer(activeLayer) || enable;

        setEnabled(enable);
    }

    /**
     * Enable sweep arm, disabled sweep arm is fully transparent
     *
     * @param enable
     * @param radarStatusItemTesserId radar whose attributes give the sweep arm transparency
     */

    public void enableSweepArm(boolean enable, String radarStatusItemTesserId, WSIMapRasterLayer activeLayer) {

        // Nothing changes when the given tessera id has no attributes, which can be the case for
        // the default layer.
        RadarAttributes radarAttributes = mRefRadarStatusManager.get().getRadarAttributes().get(radarStatusItemTesserId);
        if (radarAttributes != null) {
            float sweepOpacity;
            if (enable) {
                sweepOpacity = radarAttributes.sweepArmTransparency;
            } else {
                // Disabled means opacity value 1.0, which the doc comment above describes as fully
                // transparent.
                sweepOpacity = 1.0f;
            }
            // Writes and asks for a camera refresh only when the value differs, so repeated calls
            // with the same state cause no redraw.
            if (activeLayer.getLayer().getSweepArmTransparency() != sweepOpacity) {
                activeLayer.getLayer().setSweepArmTransparency(sweepOpacity);
                getWSIMapView().getWSIMapController().notifyCameraPosition();
            }
        }
    }

    public boolean getEnabled() {
        return mRunning;
    }

    /**
     * Should markers be shown?
     */
    public boolean getShowMarkers(GoogleMap googleMap) {
        boolean visible;

        // A listener returning true keeps the stored mShowMarkers; otherwise the state is
        // recomputed from the visible region's diagonal against HIDE_BELOW_DIAGONAL_KM.
        if (mOnSmartRadarListener != null && mOnSmartRadarListener.onShowMarkers(this, getWSIMapView().getGoogleMap())) {
            visible = mShowMarkers;
        } else {
            // hide if very zoomed in
            LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
            mShowMarkers = ServiceUtils.kilometersBetweenLatLng(bounds.northeast, bounds.southwest) > HIDE_BELOW_DIAGONAL_KM;
            visible = mShowMarkers;
        }
        return visible;
    }

    /**
     * Once the map is ready, listen to camera idle and refresh markers and active layer
     */
    public void initIfMapReady() {
        // Order matters: markers must exist before onCameraIdle looks them up for marker info, and
        // enableIfSmartLayer runs last because it may stop the manager when the active layer is
        // not a smart one.
        if (getWSIMapView().isReady()) {
            getWSIMapView().getWSIMap().setOnCameraIdleListener(this);
            updateMarkers();
            onCameraIdle();
            enableIfSmartLayer(getWSIMapView().getWSIMap().getActiveRasterLayer());
        }
    }

    public boolean isDefaultRasterLayer(WSIMapRasterLayer rasterLayer) {
        // A null layer or one without data provider parameters is never the default.
        if (rasterLayer != null && rasterLayer.getDataProviderParameters() != null) {
            for (String tesserId : rasterLayer.getDataProviderParameters().values()) {
                if (ObjUtils.equals(DEFAULT_RASTER_TESSERID, tesserId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isRangeChanged(RadarStatus radarStatus, WSIMapRasterLayer activeLayer) {
        String tesserId = radarStatus.tesseraId;
        boolean rangeChanged = false;
        // Only the active radar's range is compared; the sweep arm length is converted to km and a
        // difference over 2 counts, e.g. 230,000 m against 233 km differs by 3 and reports true.
        if (activeLayer.getFirstTesseraId().equals(tesserId)) {
            // check if range of active layer changed
            int currentRange = Math.round(activeLayer.getLayer().getSweepArmLength().getSweepArmLengthInMeters() / 1000.0f);
            rangeChanged |= (Math.abs(currentRange - radarStatus.rangeKm) > 2);
        }
        return rangeChanged;
    }

    /**
     * Activate the closest visible online radar, or the default layer if none
     */
    @Override
    public void onCameraIdle() {
        if (getWSIMapView().isReady() && mRunning) {
            MapConfigInfo.d(TAG, "cameraIde");

            // The visible region's bounding box is the viewport used for every radar's visibility
            // test.
            LatLngBounds viewport = getWSIMapView().getGoogleMap().getProjection().getVisibleRegion().latLngBounds;

            // find closest online radar visible in the viewport
            double minDistance = Double.MAX_VALUE;
            RadarStatus closestRadarStatusItem = null;
            synchronized (mRadarStatusSet) {
                for (RadarStatus statusItem : mRadarStatusSet.values()) {
                    // Offline radars are never candidates.
                    if (!statusItem.isOnline()) continue;
                    double distance = getRadarVisibleCenterDistanceKm(statusItem, viewport);
                    // Strict comparison keeps the first radar found on ties, following the status
                    // map's iteration order.
                    if (distance < minDistance) {
                        minDistance = distance;
                        closestRadarStatusItem = statusItem;
                    }
                }
            }

            // A distance below Double.MAX_VALUE means some radar passed the visibility test;
            // otherwise the default layer is requested.
            if (minDistance != Double.MAX_VALUE) {
                // Marker info is shown only when the layer actually switched, and the marker may
                // be null if none exists yet for that id.
                if (setActiveRadarLayer(closestRadarStatusItem, false) != null) {
                    showMarkerInfo(mMapMarkerSet.get(closestRadarStatusItem.tesseraId), OnSmartRadarListener.RADAR_ACTIVATED);
                }
            } else {
                if (setActiveRadarLayer(null, false) != null) {

                }
            }

            // Refreshes icons so the active icon follows the newly chosen layer.
            updateMarkers();
        }
    }

    /**
     * Using marker.radar, zoom in to the radar.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean handled = false;
        if (mRunning) {
            GoogleMap googleMap = getWSIMapView().getGoogleMap();
            Projection projection = googleMap.getProjection();
            // get clicked position
            LatLng pos = projection.fromScreenLocation(projection.toScreenLocation(marker.getPosition()));

            RadarStatus radarStatus = getRadarForMarker(marker);
            if (radarStatus != null) {
                // Only online radars with a non-zero range zoom to their coverage; the others just
                // get centered at the current zoom.
                if (radarStatus.rangeKm * 1000 != 0 && radarStatus.isOnline()) {
                    LatLngBounds currentBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

                    // With the default RADAR_PADDING_KM of 0 this passes -10 to getBounds.
                    double padding = RADAR_PADDING_KM - 10;

                    // The padded radar box is shrunk by the view's width/height ratio, e.g. 1080
                    // by 1920 gives 0.5625, and animated to over 200 ms with no edge padding.
                    LatLngBounds area =
                            getOutsideBox(radarStatus.getBounds(true, padding), (double) getWSIMapView().getWidth() / getWSIMapView().getHeight());
                    getWSIMapView().getWSIMap().animateCamera(CameraUpdateFactory.newLatLngBounds(area, 0), 200, null);
                    // Without force, touching the radar that is already active does not fire
                    // marker info or refresh markers again.
                    if (setActiveRadarLayer(radarStatus, /*force= */false) != null) {
                        showMarkerInfo(marker, OnSmartRadarListener.RADAR_TOUCH);
                        updateMarkers();
                    }

                } else {
                    googleMap.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(pos,
                                    googleMap.getCameraPosition().zoom));
                }
                // Returning true consumes the click, so the map skips its default info window and
                // camera move; non-radar markers or a stopped manager return false.
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Sets the static default raster tessera id
     *
     * @param raster
     * @return this manager for chaining
     */
    public SmartRadarManager setDefaultRaster(@Nullable String raster) {
        // Static, so the new default raster id applies to every instance.
        DEFAULT_RASTER_TESSERID = raster;
        return this;
    }

    public void setEnabled(boolean enable) {
        // Starting is skipped when already running, while stop() runs every time it is asked.
        if (enable) {
            if (!mRunning) {
                start();
            }
        } else {
            stop();
        }
    }

    public SmartRadarManager setHideDiagonalKm(double km) {
        // Static, shared by every instance; read by getShowMarkers on each update.
        HIDE_BELOW_DIAGONAL_KM = km;
        return this;
    }

    /**
     * For special situations, you can take control of various aspects
     *
     * @param listener
     */
    public void setOnSmartRadarListener(OnSmartRadarListener listener) {
        mOnSmartRadarListener = listener;
    }

    public SmartRadarManager setPaddingKm(int padding) {
        // Static, shared by every instance; used by the visibility test, debug boxes and
        // marker-click zoom.
        RADAR_PADDING_KM = padding;
        return this;
    }

    public SmartRadarManager setPercentVisible(double percentNecessary) {
        // Static, shared by every instance; 0 selects the camera-inside-padded-bounds rule, any
        // other value the reduced-box rule.
        RADAR_VISIBLE_PERCENT = percentNecessary;
        return this;
    }

    public void setRadarIcon(Marker radarMarker, RadarStatus statusItem, boolean visible, WSIMapRasterLayer activeLayer) {
        // The active layer's sweep arm follows the same show flag as the markers, so it fades out
        // whenever markers are hidden.
        enableSweepArm(visible, activeLayer.getFirstTesseraId(), activeLayer);
        // A marker counts as active only when its radar is online and the current layer's first
        // tessera id is its own.
        boolean isActiveLayer = activeLayer.getFirstTesseraId().equals(statusItem.tesseraId) && statusItem.isOnline();
        // A listener returning true from onSetMarker takes over, and the default icon, alpha and
        // anchor are left as they were.
        if (mOnSmartRadarListener == null || !mOnSmartRadarListener.onSetMarker(radarMarker, statusItem, visible, isActiveLayer)) {
            // update visible
            BitmapDescriptor icon;
            if (statusItem.isOnline()) {
                if (isActiveLayer) {
                    icon = mRadarActiveIcon;
                } else {
                    icon = mRadarOnIcon;
                }
            } else {
                icon = mRadarOffIcon;
            }
            radarMarker.setIcon(icon);
            // Hidden markers get an alpha of 0.01 rather than 0.
            radarMarker.setAlpha(visible ? 1.0f : 0.01f);
            // Anchors the icon at its bottom center, so the icon's tip sits on the radar position.
            radarMarker.setAnchor(0.5f, 1.0f);
        }
    }

    /**
     * State flag for showing the radar markers
     *
     * @param showMarkers
     */
    public void setShowMarkers(boolean showMarkers) {
        // Only read when the listener's onShowMarkers returns true; otherwise getShowMarkers
        // overwrites it.
        mShowMarkers = showMarkers;
    }

    public void showMarkerInfo(Marker radarMarker, @OnSmartRadarListener.RadarMarkerEvent int event) {
        // Does nothing when no listener is set.
        if (mOnSmartRadarListener != null) {
            mOnSmartRadarListener.onShowMarkerInfo(getWSIMapView(), radarMarker, event);
        }
    }

    public void start() {
        // Repeated calls while running do nothing.
        if (!mRunning) {
            MapConfigInfo.d(TAG, String.format("start Thread=%d", Thread.currentThread().getId()));
            if (mRadarOnIcon == null) {
                mRadarOnIcon = BitmapDescriptorFactory.fromResource(RADAR_ONLINE_DRAWABLE);
                mRadarOffIcon = BitmapDescriptorFactory.fromResource(RADAR_OFFLINE_DRAWABLE);
                mRadarActiveIcon = BitmapDescriptorFactory.fromResource(RADAR_ACTIVE_DRAWABLE);
            }

            // Add change listener
            mRadarStatusSet = mRefRadarStatusManager.get().getRadarStatusSet();
            // Broadcasts with action "radarStatus" reach onReceive, which drives all later marker
            // and layer updates.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mLocalReceiver, new IntentFilter("radarStatus"));

            // Must be set before initIfMapReady, because updateMarkers and onCameraIdle return
            // early while not running.
            mRunning = true;

            initIfMapReady();

            // Restarts the debug thread only if an earlier debug broadcast already created its
            // runnable.
            if (mLocalReceiver != null) {
                mLocalReceiver.start();
            }
        }
    }

    public void stop() {
        // Cleared first so any callback arriving during teardown returns early.
        mRunning = false;

        MapConfigInfo.d(TAG, String.format("stop Thread=%d", Thread.currentThread().getId()));

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLocalReceiver);

        // If the map is not ready, markers and the camera idle listener are left untouched.
        if (getWSIMapView().isReady()) {

            removeMarkers();

            getWSIMapView().getWSIMap().setOnCameraIdleListener(null);
        }

        if (mLocalReceiver != null) {
            // Interrupts the debug thread, if any, which ends its loop.
            mLocalReceiver.stop();
        }
    }

    /**
     * Hooks that let the host override marker visibility and icons, show marker info and hear of
     * status changes.
     */
    public interface OnSmartRadarListener {

        /**
         * Source-only annotation that restricts event arguments to RADAR_TOUCH or RADAR_ACTIVATED.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({RADAR_TOUCH, RADAR_ACTIVATED})
        @interface RadarMarkerEvent {
        }

        /**
         * user touched the radar marker
         */
        int RADAR_TOUCH = 0;

        /**
         * Radar marker was made active because map navigated near it
         */
        int RADAR_ACTIVATED = 1;

        /**
         * allow user to enable/disable the radar visibility
         *
         * @return true to use the current show setting instead of the one determined by scale of screen
         */
        boolean onShowMarkers(SmartRadarManager smartRadarManager, GoogleMap googleMap);

        /**
         * Allow some customization on how the marker should be shown for the status
         *
         * @param radarMarker      marker of the radar
         * @param status           status for this tesseraId
         * @param showMarker       global flag to show this marker
         * @param statusItemActive true if the radar is online and its layer is active
         * @return true if value applied and skip default action changing icon and alpha
         */
        boolean onSetMarker(Marker radarMarker, RadarStatus status, boolean showMarker, boolean statusItemActive);

        /**
         * Called when the info for a radar marker should be shown
         *
         * @param radarMarker marker of the radar
         * @param event {@link #RADAR_TOUCH}, {@link #RADAR_ACTIVATED}
         */
        void onShowMarkerInfo(WSIMapView wsiMapView, Marker radarMarker, @RadarMarkerEvent int event);

        /**
         * Called from doUpdate after a marker or radar status change, with the live values of the
         * status map.
         */
        void onStatusChanged(Collection<RadarStatus> radarStatuses);
    }

    /**
     * Listens for local radar status broadcasts
     */
    private class LocalReceiver extends BroadcastReceiver {
        /**
         * Debug state: the runnable, its rotating angle in degrees, the orbit center taken from
         * one radar, and the thread running it.
         */
        DebugRunnable mDebugRunnable;
        int mDebugDegrees = 0;
        LatLng mDebugCenter;
        Thread mDebugThread;

        /**
         * Creates the runnable at most once, and only in debug mode with more than one radar; the
         * thread starts only if the chosen radar exists.
         */
        void generateDebugData() {
            // make sure following releadcast makes a change to display
            if (DEBUG && mRadarStatusSet != null && mRadarStatusSet.size() > 1 && mDebugRunnable == null) {

                mDebugRunnable = new DebugRunnable();
                String tessar = "0856";
                RadarStatus radarStatusItem = mRadarStatusSet.get(tessar);
                mDebugCenter = radarStatusItem != null ? radarStatusItem.center : null;

                if (mDebugCenter != null) {
                    mDebugRunnable.start();
                }
            }
        }

        /**
         * Receives radar status broadcasts
         *
         * @param context
         * @param intent  carries the status in the "radarStatus" extra
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the extra value "radarStatusChanged" forces the layer refresh in doUpdate; any
            // other value refreshes only when markers changed.
            String status = intent.getStringExtra("radarStatus");
            boolean radarStatusChanged = "radarStatusChanged".equals(status);
            // The status manager may hold a new map, so the shared reference is replaced on every
            // broadcast.
            mRadarStatusSet = mRefRadarStatusManager.get().getRadarStatusSet();
            MapConfigInfo.d("LocalReceiver", status + " RadarStatus radars=" + mRadarStatusSet.size());

            generateDebugData();

            doUpdate(radarStatusChanged);
        }

        public void start() {
            // Restarts the debug thread after a stop only when the runnable and its center are
            // already known.
            if (mDebugRunnable != null && mDebugCenter != null) {
                mDebugRunnable.start();
            }
        }

        public void stop() {
            if (mDebugRunnable != null) {
                mDebugRunnable.stop();
            }
        }

        class DebugRunnable implements Runnable {

            @Override
            public void run() {
                // Loops until the thread is interrupted; an interrupt during the 5 second sleep
                // returns at once.
                while (!mDebugThread.isInterrupted()) {

                    try {
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    boolean doUpdate = false;

                    // below can run off UIThread
                    String tessar = "0856";
                    RadarStatus radarStatusItem = mRadarStatusSet.get(tessar);
                    if (radarStatusItem != null) {
                        // Steps 30 degrees per tick and wraps at 360, so 330 is followed by 0 and
                        // a full circle takes 12 ticks, about 60 seconds.
                        mDebugDegrees = (mDebugDegrees + 30) % 360;
                        double rotation = Math.toRadians(mDebugDegrees);
                        double lngOffset = Math.cos(rotation);
                        double latOffset = Math.sin(rotation);
                        // Moves the radar on a circle of one degree around the recorded center,
                        // e.g. at 90 degrees latitude gains 1 and longitude about 0.
                        radarStatusItem.center = new LatLng(latOffset + mDebugCenter.latitude, lngOffset + mDebugCenter.longitude);
                        // The radar reports offline at 0 and 180 degrees, twice per circle, so
                        // marker recreation is exercised.
                        radarStatusItem.status = mDebugDegrees == 0 || mDebugDegrees == 180 ?
                                "offline" : "online";
                        doUpdate = true;
                    }

                    tessar = "0854";
                    radarStatusItem = mRadarStatusSet.get(tessar);
                    if (radarStatusItem != null) {
                        radarStatusItem.status = "online";
                        // The second radar stays online with a range cycling from 100 to 430 km,
                        // changing its sweep arm length.
                        radarStatusItem.rangeKm = 100 + mDebugDegrees;
                        doUpdate = true;
                    }

                    if (doUpdate) {
                        // Statuses are changed on this background thread, while doUpdate and its
                        // map calls are posted to the view's thread.
                        getWSIMapView().post(new Runnable() {
                            @Override
                            public void run() {
                                doUpdate(/*radarStatusChanged= */true);
                            }
                        });
                    }
                }

            }

            public void start() {
                // Interrupts any previous thread first so only one debug thread runs.
                stop();
                mDebugThread = new Thread(this);
                mDebugThread.start();
            }

            public void stop() {
                if (mDebugThread != null) {
                    mDebugThread.interrupt();
                }
            }
        }
    }
}
