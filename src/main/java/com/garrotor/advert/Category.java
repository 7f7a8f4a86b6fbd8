package com.garrotor.advert;

/**
 * The content category of the app's pages, that ads are chosen for.
 */
public enum Category {
    WEATHER
}
