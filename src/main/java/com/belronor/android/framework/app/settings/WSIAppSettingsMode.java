/*
 * Integer mode constants; the card modes reuse the weather and traffic values, so 1 and 2 each
 * have two names.
 */
package com.belronor.android.framework.app.settings;

public interface WSIAppSettingsMode {

	int MODE_WEATHER = 1;
	int MODE_CARD_WEATHER = MODE_WEATHER;
	int MODE_TRAFFIC = 2;
	int MODE_CARD_TRAFFIC = MODE_TRAFFIC;
	int MODE_HEADLINES = 3;

	public @interface WSIMapMode {};

}
