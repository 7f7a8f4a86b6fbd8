package com.belronor.android.weather.ui.fragment.locationfragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belronor.android.framework.app.settings.location.WSILocation;

/**
 * A row of a location list.
 */
public abstract class BaseLocationVH extends RecyclerView.ViewHolder {

    public BaseLocationVH(View itemView) {
        super(itemView);
    }

    public abstract void bindData(int position, WSILocation location);

    public Context getContext() {
        return itemView.getContext();
    }
}
