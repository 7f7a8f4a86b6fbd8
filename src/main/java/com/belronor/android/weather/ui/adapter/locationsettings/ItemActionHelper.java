package com.belronor.android.weather.ui.adapter.locationsettings;

/**
 * Row actions of a location list.
 */
public interface ItemActionHelper {
    void onLocationClicked(int adapterPos);

    void onSaveLocationClicked(int adapterPos);
}
