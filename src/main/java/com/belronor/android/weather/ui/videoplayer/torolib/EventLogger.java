package com.belronor.android.weather.ui.videoplayer.torolib;

/**
 * Debug logger of a player's events; the texture view only holds a place for it (its logger switch is off).
 */
public class EventLogger {
}
