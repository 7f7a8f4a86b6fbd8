package com.belronor.android.weather.ui.fragment.locationfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;

/**
 * The pinpoint screen: the user moves the map to place the location and gives it a nickname; Done keeps it.
 */
public class LocationNicknameFragment extends AbstractLocationPinpointFragment {

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.LOCATION_NICKNAME;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View contentView) {
        super.initializeContent(inflater, contentView);
        contentView.findViewById(R.id.configuration_screen_header_done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentStatePreservingNeeded = true;
                if (handleFragmentStateIfNeeded()) {
                    mComponentsProvider.getNavigator().popBackStack(new Bundle());
                }
            }
        });
    }
}
