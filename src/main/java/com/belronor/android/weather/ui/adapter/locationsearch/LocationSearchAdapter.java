/*
 * Shows WSILocation search results in a RecyclerView, one row per location inflated from the
 * layout id given to the constructor. updateAdapter swaps in a new list and redraws every row.
 * Each row's android.R.id.text1 view shows the location's long description, and a tap on a row
 * passes that row's location to the OnItemClickListener.
 */
package com.belronor.android.weather.ui.adapter.locationsearch;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.utils.Ui;

import java.util.List;

public class LocationSearchAdapter extends RecyclerView.Adapter<LocationSearchAdapter.BaseHolder>{

    private final OnItemClickListener itemClickListener;

    private List<WSILocation> locations;

    private int itemSearchLayout;

    public LocationSearchAdapter(OnItemClickListener itemClickListener, int itemSearchLayout) {
        this.itemClickListener = itemClickListener;
        this.itemSearchLayout  = itemSearchLayout;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationHolder(LayoutInflater.from(parent.getContext()).inflate(itemSearchLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Positions come from getItemCount, so the list is non-null whenever a row is bound.
        holder.bindData(locations.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before updateAdapter is
        // first called.
        return locations == null ? 0 : locations.size();
    }

    public void updateAdapter(List<WSILocation> locations){
        this.locations = locations;

        // Either branch redraws every row, so passing null empties the list on screen.
        if (locations != null){
            notifyDataSetChanged();
        }
        else {
            notifyDataSetChanged();
        }
    }

    abstract class BaseHolder extends RecyclerView.ViewHolder{
        BaseHolder(View itemView) {
            super(itemView);
        }

        public abstract  void bindData(WSILocation data);
    }

    private class LocationHolder extends BaseHolder{

        TextView locationName;

        LocationHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(final View v){
            // The inflated layout must contain a view with id android.R.id.text1, because bindData
            // writes to it.
            locationName = Ui.viewById(v, android.R.id.text1);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClicked(getAdapterPosition());
                }
            });
        }

        @Override
        public void bindData(WSILocation data) {
            locationName.setText(data.getLongDescription(false));
        }
    }

    private void onItemClicked(int pos){
        // getAdapterPosition gives NO_POSITION while the row is detached or awaiting layout, so
        // such taps are ignored instead of indexing the list with -1.
        if (pos != RecyclerView.NO_POSITION) {
            itemClickListener.onClick(locations.get(pos));
        }
    }
}
