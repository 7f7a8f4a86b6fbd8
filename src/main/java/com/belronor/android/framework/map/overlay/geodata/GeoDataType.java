package com.belronor.android.framework.map.overlay.geodata;

/**
 * The kinds of geo data the map shows over itself.
 */
public enum GeoDataType {
    TRAFFIC_INCIDENT
}
