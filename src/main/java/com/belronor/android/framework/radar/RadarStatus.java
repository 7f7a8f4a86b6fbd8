/*
 * Status of one radar site, held in public fields. createFrom() and saveToString() convert it to
 * and from a seven-field comma-separated line used for storage. equals() and hashCode() compare
 * site, status, center, range and id and ignore the update time.
 */
package com.belronor.android.framework.radar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.utils.ObjUtils;
import com.belronor.android.framework.utils.WSIMapMercatorProjectionUtils;

import java.util.Locale;

public class RadarStatus {
    public static final String STATUS_ONLINE = "online";
    public static final String STATUS_OFFLINE = "offline";
    public int rangeKm;
    public String lastUpdatedStr;
    public LatLng center;
    public String site;
    public String status;
    public String tesseraId;


    public static RadarStatus createFrom(String str) {
        // Parses fields in the order site, status, last-updated, latitude, longitude, range, id;
        // any other count, including a field that itself contains a comma, yields null.
        String[] parts = str != null ? str.split(",") : null;
        RadarStatus instance = null;
        if (parts != null && parts.length == 7) {
            try {
                instance = new RadarStatus();
                instance.site = parts[0];
                instance.status = parts[1];
                instance.lastUpdatedStr = parts[2];
                double latitude = Double.parseDouble(parts[3]);
                double longitude = Double.parseDouble(parts[4]);
                instance.center = new LatLng(latitude, longitude);
                // Range may be stored as a decimal; 149.6 rounds to 150.
                instance.rangeKm = (int) Math.round(Double.parseDouble(parts[5]));
                instance.tesseraId = parts[6];
            } catch (Exception ex) {
                // A bad number anywhere discards the whole entry instead of returning a partial
                // one.
                instance = null;
            }
        }
        return instance;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = this == o;
        if (!equals && o != null && o instanceof RadarStatus) {
            RadarStatus another = (RadarStatus) o;
            equals = ObjUtils.equals(site, another.site)
                    && ObjUtils.equals(status, another.status)
                    && ObjUtils.equals(center, another.center)
                    && rangeKm == another.rangeKm
                    && ObjUtils.equals(tesseraId, another.tesseraId);
        }
        return equals;
    }

    public LatLngBounds getBounds(boolean includeRadarRadius, double paddingInRadiusKm) {
        // Range and padding are in kilometres; for example range 230 with padding 10 and the
        // radius included gives 240,000 m, which is offset north-east and south-west of the center
        // to form the two corners.
        double paddingMeters = (includeRadarRadius ? rangeKm + paddingInRadiusKm :paddingInRadiusKm) * 1000.;
        return LatLngBounds.builder()
                .include(WSIMapMercatorProjectionUtils.getDistancedGeoPointByMetersOffset(center, paddingMeters, paddingMeters))
                .include(WSIMapMercatorProjectionUtils.getDistancedGeoPointByMetersOffset(center, -paddingMeters, -paddingMeters))
                .build();
    }

    @Override
    public int hashCode() {
        // Sums the same fields equals() compares, so equal objects get equal hashes.
        return ObjUtils.hashCode(site)
                + ObjUtils.hashCode(status)
                + ObjUtils.hashCode(center)
                + ObjUtils.hashCode(Integer.valueOf(rangeKm))
                + ObjUtils.hashCode(tesseraId);
    }

    public boolean isOnline() {
        // Requires status to be non-null.
        return status.equals(STATUS_ONLINE);
    }

    public String saveToString() {
        // Locale.US keeps '.' as the decimal separator so createFrom() can parse the coordinates
        // back; %f writes six decimals.
        return String.format(Locale.US, "%s,%s,%s,%f,%f,%d,%s",
                site, status, lastUpdatedStr, center.latitude, center.longitude,
                rangeKm, tesseraId);
    }
}
