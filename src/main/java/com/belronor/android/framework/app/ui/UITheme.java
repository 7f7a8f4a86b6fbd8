package com.belronor.android.framework.app.ui;

import android.content.Context;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.skin.SkinNavMenu;
import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettings;
import com.belronor.android.framework.utils.DestinationEndPoint;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The app's look: CLASSIC shows the map on the home screen; SCROLL keeps it on its own screens.
 */
public enum UITheme {
    CLASSIC(EnumSet.of(DestinationEndPoint.HOME, DestinationEndPoint.MAP, DestinationEndPoint.TRAFFIC,
            DestinationEndPoint.HEADLINE_MAP, DestinationEndPoint.LOCATION_NICKNAME)),
    SCROLL(EnumSet.of(DestinationEndPoint.MAP, DestinationEndPoint.TRAFFIC,
            DestinationEndPoint.HEADLINE_MAP, DestinationEndPoint.LOCATION_NICKNAME));

    private final Set<DestinationEndPoint> mDestinationsWithMap;

    UITheme(Set<DestinationEndPoint> destinationsWithMap) {
        mDestinationsWithMap = Collections.unmodifiableSet(destinationsWithMap);
    }

    /** The screens that show a map of their own. */
    public Set<DestinationEndPoint> getDestinationsWithMap() {
        return mDestinationsWithMap;
    }

    public SkinNavMenu getNavMenuSkin(Context context) {
        return WSIApp.from(context).getSettingsManager().getSettings(WSIAppSkinSettings.class).getNavMenuSkin();
    }
}
