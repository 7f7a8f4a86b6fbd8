package com.belronor.android.framework.map;

/**
 * The base map's kind, in the order of Google Maps' map types.
 */
public enum WSIMapType {
    NONE,
    NORMAL,
    SATELLITE,
    TERRAIN,
    HYBRID
}
