package com.belronor.android.framework.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;

public class RadarStatusTest {

    @Test
    public void boundsAroundSite() {
        RadarStatus site = RadarStatus.createFrom("KBOX,online,2023-11-20,41.956,-71.137,230,0856");
        // 230 km range plus 20 km padding: 250 km each way
        LatLngBounds bounds = site.getBounds(true, 20.);
        assertEquals(41.956 + 250 / 111.32, bounds.northeast.latitude, 0.05);
        assertEquals(41.956 - 250 / 111.32, bounds.southwest.latitude, 0.05);
        double kmPerLonDegree = 111.32 * Math.cos(Math.toRadians(41.956));
        assertEquals(-71.137 + 250 / kmPerLonDegree, bounds.northeast.longitude, 0.05);
        assertEquals(-71.137 - 250 / kmPerLonDegree, bounds.southwest.longitude, 0.05);

        LatLngBounds paddingOnly = site.getBounds(false, 10.);
        assertEquals(41.956 + 10 / 111.32, paddingOnly.northeast.latitude, 0.01);

        assertEquals(site, RadarStatus.createFrom(site.saveToString()));
        assertNull(RadarStatus.createFrom("KBOX,online,missing fields"));
        assertNull(RadarStatus.createFrom("KBOX,online,x,north,-71,230,0856"));
    }
}
