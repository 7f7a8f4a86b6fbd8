package com.belronor.android.framework.utils;

import android.support.v4.app.Fragment;

import com.belronor.android.framework.app.analytics.IApplicationEvent;
import com.belronor.android.framework.app.settings.skin.SkinHeader;
import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettings;
import com.belronor.android.weather.ui.fragment.FeedbackFragment;
import com.belronor.android.weather.ui.fragment.HeadlineMapFragment;
import com.belronor.android.weather.ui.fragment.HomePhotoThemeFragment;
import com.belronor.android.weather.ui.fragment.MapFragment;
import com.belronor.android.weather.ui.fragment.MapLayersSettingsRasterLayersSectionFragment;
import com.belronor.android.weather.ui.fragment.OtherAlertTypeFragment;
import com.belronor.android.weather.ui.fragment.TrafficFragment;
import com.belronor.android.weather.ui.fragment.locationfragments.LocationNicknameFragment;
import com.belronor.android.weather.ui.fragment.locationfragments.LocationSearchFragment;
import com.belronor.android.weather.ui.fragment.locationfragments.ManageLocationsFragment;

/**
 * The app's screens. A destination with a screen class can be navigated to; the others leave the current screen
 * as it is. The string id keys the page configuration and the ads.
 */
public enum DestinationEndPoint implements IApplicationEvent {
    INVALID("", null),
    HOME("home", HomePhotoThemeFragment.class),
    MAP("map", MapFragment.class),
    TRAFFIC("traffic", TrafficFragment.class),
    VIDEO_TRAFFIC("video_traffic", null),
    HEADLINE_MAP("headline_map", HeadlineMapFragment.class),
    FEEDBACK("feedback", FeedbackFragment.class),
    SETTINGS_MAP_LAYERS("settings_map_layers", MapLayersSettingsRasterLayersSectionFragment.class),
    OTHER_ALERT_TYPES_SETTINGS("other_alert_types_settings", OtherAlertTypeFragment.class),
    SETTINGS_OTHER("settings_other", null),
    LOCATIONS("locations", ManageLocationsFragment.class),
    LOCATION_SEARCH("location_search", LocationSearchFragment.class),
    LOCATION_NICKNAME("location_nickname", LocationNicknameFragment.class),
    DAILY("daily", null),
    HOURLY("hourly", null);

    private final String mStrID;
    private final Class<? extends Fragment> mScreenClass;

    DestinationEndPoint(String strID, Class<? extends Fragment> screenClass) {
        mStrID = strID;
        mScreenClass = screenClass;
    }

    public String getStrID() {
        return mStrID;
    }

    public Class<? extends Fragment> getScreenClass() {
        return mScreenClass;
    }

    /** The colours of the screen's top bar. */
    public SkinHeader getHeaderSkinSettings(WSIAppSkinSettings skinSettings) {
        return skinSettings.getHeaderSkin();
    }

    public static DestinationEndPoint fromStrID(String strID) {
        for (DestinationEndPoint destination : values()) {
            if (destination.mStrID.equals(strID)) {
                return destination;
            }
        }
        return INVALID;
    }
}
