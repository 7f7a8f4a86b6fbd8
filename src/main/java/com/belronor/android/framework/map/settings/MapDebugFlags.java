package com.belronor.android.framework.map.settings;

/**
 * Base of the map SDK's debug and logging flags ({@link MapConfigInfo}).
 */
public class MapDebugFlags {
}
