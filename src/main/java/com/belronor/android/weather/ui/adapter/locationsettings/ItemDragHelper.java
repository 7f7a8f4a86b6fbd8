/*
 * Drives long-press drag reordering of the managed locations list; swiping is off, and position 0,
 * the home location, can neither be dragged nor be a drop target. Each step of a drag calls
 * onLocationMove(from, to) on the IReorderLocationController and keeps the latest target in to.
 * When the drag goes idle, onLocationMoved(to) fires once and to is reset. The drag icon of
 * ManageLocationHolder rows is set to full opacity when selection changes and to 124 when the view
 * is cleared.
 */
package com.belronor.android.weather.ui.adapter.locationsettings;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.belronor.android.weather.ui.fragment.locationfragments.IReorderLocationController;
import com.belronor.android.weather.ui.fragment.locationfragments.ManageLocationsAdapter;

public class ItemDragHelper extends ItemTouchHelper.Callback {
    /**
     * Marks that no move happened since the last idle; adapter positions are never this negative.
     */
    private static final int DEFAULT_VALUE = -0x7F;

    public static final int DRAG_ICON_OPACITY_ON_MOVE = 255;
    public static final int DRAG_ICON_OPACITY_ON_IDLE = 124;

    private IReorderLocationController mReorderController;


    private int to = DEFAULT_VALUE;



    public ItemDragHelper(IReorderLocationController controller) {
        mReorderController = controller;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // can't move home location
        if (viewHolder.getAdapterPosition() == 0){
            // No movement flags means the first row cannot start a drag.
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ManageLocationsAdapter.ManageLocationHolder){
            ((ManageLocationsAdapter.ManageLocationHolder)viewHolder).getDragImage().setImageAlpha(DRAG_ICON_OPACITY_ON_IDLE);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        boolean isMoved = false;


        // can't move home location
        if (from != 0 && target.getAdapterPosition() != 0){
            to = target.getAdapterPosition();
            mReorderController.onLocationMove(from, to);
            isMoved =  true;
        }

        return isMoved;
    }

    /**
     * Left empty because isItemViewSwipeEnabled returns false.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only a drag that actually moved reports its final position; resetting to keeps a later
        // idle without moves from reporting it again.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && to != DEFAULT_VALUE) {
            mReorderController.onLocationMoved(to);
            to = DEFAULT_VALUE;
        }
        // The instanceof check is false for a null holder, so only a selected row's icon is
        // changed.
        if (viewHolder instanceof ManageLocationsAdapter.ManageLocationHolder){
            ((ManageLocationsAdapter.ManageLocationHolder)viewHolder).getDragImage().setImageAlpha(DRAG_ICON_OPACITY_ON_MOVE);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
