package com.belronor.android.framework.map.settings.skin;

import com.belronor.android.framework.map.WSIMapType;

public interface OnWSIMapSkinSettingsChangedListener {

    void onWSIMapMapViewTypeChanged(WSIMapType mapViewType);
}
