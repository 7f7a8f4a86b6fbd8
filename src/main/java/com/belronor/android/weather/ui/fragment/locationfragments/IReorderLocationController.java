package com.belronor.android.weather.ui.fragment.locationfragments;

/**
 * Interface class to control location reordering in drag and drop mode.
 */

public interface IReorderLocationController {

    /**
     * Called with the item's old and new positions during dragging.
     */
    void onLocationMove(int fromPosition, int toPosition);

    /**
     * Called with the position where the moved item ends up.
     */
    void onLocationMoved(int position);
}
