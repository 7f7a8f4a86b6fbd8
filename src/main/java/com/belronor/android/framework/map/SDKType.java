/*
 * Turns a caller-supplied map SDK key into a feature profile: which map config file to load and
 * whether weather, traffic and SmartRadar data are on. The known keys are stored Base64-encoded
 * and are decoded again on every comparison. getTypeFromKey builds a new instance on each call.
 * The constructor tests the key against the five known keys in order, and the first match sets the
 * profile. A key that matches none throws MissingResourceException, so no instance is ever
 * returned with the undefined profile.
 */
package com.belronor.android.framework.map;

import android.util.Base64;

import com.belronor.android.framework.utils.ObjUtils;

import java.util.MissingResourceException;

public final class SDKType {
	private static final String SDK_KEY_FULL_B64 =
			"RDc4MEEzQTEtNTdDNy00MDA0LTgwOTMtRjk2RjYwMEIzMzk3";
	private static final String SDK_KEY_TRAFFIC_B64 =
			"M0MzMzg4QjMtRDYzMy00RDQyLUExMzYtQzJCNkRGMzNCQTE4";
	private static final String SDK_KEY_WEATHER_B64 =
			"N0I0OTY2REUtOTM2Ri00QTg4LUJENDUtOTVGREE2OTc3NjZG";
	private static final String SDK_KEY_SMARTRADAR_AND_WX_B64 =
			"QzZBNkYxQkYtMEE4QS00RkQ4LTg3MkEtMkZBN0YyNjc4MTIx";
	private static final String SDK_KEY_SMARTRADAR_AND_FULL_B64 =
			"NUMzOTM4RjgtREJFMy00NUM2LUFFRjgtREIzNjhEOEY5M0Y=";

	private final String mMapConfigFile;
	private final boolean mIsWeatherDataEnabled;
	private final boolean mIsTrafficDataEnabled;
	private final boolean mIsSmartRadarEnabled;

	/**
	 * Example: a key that matches the fourth constant yields the full config file with weather,
	 * traffic and SmartRadar all enabled.
	 */
	private SDKType(String sdkKeyType) {
		if (isEqual(sdkKeyType, SDK_KEY_FULL_B64)) {
			mMapConfigFile = "full_sdk_map_config.xml";
			mIsWeatherDataEnabled = true;
			mIsTrafficDataEnabled = true;
			mIsSmartRadarEnabled = false;
		} else if (isEqual(sdkKeyType, SDK_KEY_TRAFFIC_B64)) {
			mMapConfigFile = "traffic_sdk_map_config.xml";
			mIsWeatherDataEnabled = true;
			mIsTrafficDataEnabled = true;
			mIsSmartRadarEnabled = false;
		} else if (isEqual(sdkKeyType, SDK_KEY_WEATHER_B64)) {
			mMapConfigFile = "weather_sdk_map_config.xml";
			mIsWeatherDataEnabled = true;
			mIsTrafficDataEnabled = false;
			mIsSmartRadarEnabled = false;
		} else if (isEqual(sdkKeyType, SDK_KEY_SMARTRADAR_AND_FULL_B64)) {
			mMapConfigFile = "full_sdk_map_config.xml";
			mIsWeatherDataEnabled = true;
			mIsTrafficDataEnabled = true;
			mIsSmartRadarEnabled = true;
		} else if (isEqual(sdkKeyType, SDK_KEY_SMARTRADAR_AND_WX_B64)) {
			mMapConfigFile = "weather_sdk_map_config.xml";
			mIsWeatherDataEnabled = true;
			mIsTrafficDataEnabled = false;
			mIsSmartRadarEnabled = true;
		} else {
			mMapConfigFile = "undefined_sdk_map_config.xml";
			mIsWeatherDataEnabled = false;
			mIsTrafficDataEnabled = false;
			mIsSmartRadarEnabled = false;
			throw new MissingResourceException("Missing or invalid WSIMapView sdkKey " , "WSIMapView", "sdkKey");
		}
	}

	public static SDKType getTypeFromKey(String sdkTypeKey) {
		return new SDKType(sdkTypeKey);
	}

	/**
	 * The stored constant is decoded with Base64.DEFAULT on every call, and the decoded text is
	 * then compared with the raw key supplied by the user.
	 */
	private static boolean isEqual(String userSdkTypeKey, String sysEncodedKey) {
		String sysSdkTypeKey = new String(Base64.decode(sysEncodedKey, Base64.DEFAULT));
		return ObjUtils.equals(userSdkTypeKey, sysSdkTypeKey);
	}

	/**
	 * The getters are package-private, so only code in the map package reads the profile.
	 */
	String getMapConfigFileName() {
		return mMapConfigFile;
	}

	boolean isSmartRadarEnabled() {
		return mIsSmartRadarEnabled;
	}

	boolean isTrafficDataEnabled() {
		return mIsTrafficDataEnabled;
	}

	boolean isWeatherDataEnabled() {
		return mIsWeatherDataEnabled;
	}
}
