/*
 * Base RecyclerView adapter over a location list, with a checked flag kept per adapter position.
 * Binding passes each position and its location to the view holder's bindData.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import com.belronor.android.framework.app.settings.location.WSILocation;

import java.util.Collections;
import java.util.List;

public abstract class BaseLocationAdapter extends RecyclerView.Adapter<BaseLocationVH> {

    /**
     * Keyed by position, not by location, so flags stay with positions if the list is reordered;
     * positions never set read as false.
     */
    protected SparseArray<Boolean> mCheckedItems = new SparseArray<Boolean>();
    protected List<WSILocation> mLocations;

    public BaseLocationAdapter(List<WSILocation> locations) {
        // A null list becomes an immutable empty list, so the item count is zero.
        this.mLocations = locations == null ? Collections.<WSILocation>emptyList() : locations;
    }

    public void setItemChecked(int position, boolean checked) {
        mCheckedItems.put(position, checked);
    }

    public WSILocation getItem(int position) {
        return mLocations.get(position);
    }

    public boolean isItemChecked(int position) {
        return mCheckedItems.get(position, false);
    }

    @Override
    public void onBindViewHolder(BaseLocationVH viewHolder, int position) {
        viewHolder.bindData(position, mLocations.get(position));
    }

    @Override
    public int getItemCount() {
        return mLocations.size();
    }
}
