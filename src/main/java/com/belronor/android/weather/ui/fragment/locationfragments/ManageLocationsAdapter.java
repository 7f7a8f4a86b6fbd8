/*
 * Shows a reorderable list of stored locations in a RecyclerView, where a null list entry becomes
 * a follow-me (current GPS location) row and every other entry becomes a swipeable location row.
 * Row widgets report alert toggles, follow-me requests and deletions to a
 * ManageLocationController, and row and edit taps to an ILocationClickListener. Drag events from
 * the ItemTouchHelper reach onLocationMove while the drag runs and onLocationMoved when it ends;
 * the second writes the final order to WSIAppLocationsSettings. Rows whose location has just been
 * saved are flagged by adapter position in mCheckedItems, so moves and deletes keep those flags in
 * step with the list.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.utils.PermissionUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.adapter.locationsettings.ItemDragHelper;

import java.util.Collections;
import java.util.List;

/**
 * Adapter that binds the two row kinds and also serves as the drag target for ItemDragHelper
 * through IReorderLocationController.
 */
public class ManageLocationsAdapter extends BaseLocationAdapter implements IReorderLocationController {

    private static final int VIEW_TYPE_UNDEFINED = 0;
    private static final int VIEW_TYPE_FOLLOW_ME = 1;
    private static final int VIEW_TYPE_LOCATION = 2;

    /**
     * Holds the stored locations, the GPS location and the alert set. It is read while binding
     * rows and written on reorder and save.
     */
    private WSIAppLocationsSettings mLocationsSettings;
    private ManageLocationController mManageLocationController;
    /**
     * Must be set through setLocationClickListener before a row body or edit button is tapped,
     * because the click handler calls it without a null check.
     */
    private ILocationClickListener locationClickListener;
    /**
     * Created once per adapter and attached or detached together with the RecyclerView, so drags
     * only work while the adapter is attached.
     */
    private ItemTouchHelper reorderTouchHelper;

    public ManageLocationsAdapter(WSIAppLocationsSettings locationsSettings, List<WSILocation> locations, ManageLocationController manageLocationController) {
        super(locations);
        mLocationsSettings = locationsSettings;
        mManageLocationController = manageLocationController;
        reorderTouchHelper = new ItemTouchHelper(new ItemDragHelper(this));
    }

    @Override
    public BaseLocationVH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseLocationVH baseLocationVH;
        switch (viewType) {
            case VIEW_TYPE_FOLLOW_ME:
                View followMeView = inflater.inflate(R.layout.follow_me_manage_location, parent, false);
                baseLocationVH = new FollowMeHolder(followMeView);
                break;
            case VIEW_TYPE_LOCATION:
                View manageLocationView = inflater.inflate(R.layout.item_manage_location, parent, false);
                baseLocationVH = new ManageLocationHolder(manageLocationView);
                break;
            default:
                throw new IllegalArgumentException("view type is not implemented");
        }
        return baseLocationVH;
    }

    @Override
    public int getItemViewType(int position) {
        WSILocation location = mLocations.get(position);
        return location == null ? VIEW_TYPE_FOLLOW_ME : VIEW_TYPE_LOCATION;
    }

    @Override
    public void onLocationMove(int fromPosition, int toPosition) {
        if ((fromPosition <= mLocations.size()) && (toPosition <= mLocations.size())) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mLocations, i, i + 1);
                    swapSavedPositions(i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mLocations, i, i - 1);
                    swapSavedPositions(i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onLocationMoved(int toPosition) {
        mLocationsSettings.fixLocationPosition(mLocations.get(toPosition), toPosition - 1);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        reorderTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Passing null to ItemTouchHelper removes its listeners from the previous RecyclerView.
        reorderTouchHelper.attachToRecyclerView(null);
    }

    /**
     * Row for a stored or recent location. Swiping it reveals delete and edit buttons, and it
     * offers a save button and a drag handle.
     */
    public class ManageLocationHolder extends BaseLocationVH {

        SwipeLayout swipeLayout;
        TextView textAlias;
        TextView textOriginal;
        LinearLayout swipeBtnConteiner;
        AppCompatCheckBox switcherAlertButton;
        FrameLayout switcherContainerAlertButton;
        Button buttonDelete;
        Button buttonEdit;
        Button buttonSaveLocation;
        ImageView buttonReorder;
        ImageView dragImage;

        public ManageLocationHolder(View itemView) {
            super(itemView);
            initViews();
        }

        /**
         * Finds the views and installs the click listeners once per holder. Listeners resolve the
         * row through getAdapterPosition at click time, so they stay correct after rows move.
         */
        protected void initViews() {
            swipeLayout = Ui.viewById(itemView, R.id.swipelayout);
            textAlias = Ui.viewById(itemView, R.id.location_item_alias);
            textOriginal = Ui.viewById(itemView, R.id.location_item_original);
            switcherAlertButton = Ui.viewById(itemView, R.id.alert_switcher);
            switcherContainerAlertButton = Ui.viewById(itemView, R.id.alert_switcher_container);
            buttonDelete = Ui.viewById(itemView, R.id.location_screen_delete_location_btn);
            buttonEdit = Ui.viewById(itemView, R.id.location_screen_edit_location_btn);
            swipeBtnConteiner = Ui.viewById(itemView, R.id.location_screen_swipe_btn_conteiner);
            buttonSaveLocation = Ui.viewById(itemView, R.id.location_save_location_btn);
            buttonReorder = Ui.viewById(itemView, R.id.btn_reorder_handle);
            dragImage = Ui.viewById(itemView, R.id.btn_reorder_handle);
            dragImage.setImageAlpha(ItemDragHelper.DRAG_ICON_OPACITY_ON_IDLE);
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is returned while the row is being removed or is not yet laid
                    // out, so taps at that point are ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        deleteLocationItem(getAdapterPosition());
                    }
                }
            });
            View.OnClickListener locationClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        ManageLocationsAdapter.this.locationClickListener.onLocationClick(position, getItem(position));
                    }
                }
            };
            // The row body and the edit button share one listener, so both report the same
            // onLocationClick.
            swipeLayout.findViewById(R.id.item_view_container).setOnClickListener(locationClickListener);
            buttonEdit.setOnClickListener(locationClickListener);
            initSwipe();
            buttonSaveLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The saved flag is checked and set before saving, so repeated taps on one row
                    // save only once. The flag must be set before onSaveClick rebinds the row, so
                    // the rebind shows the saved text and style.
                    if (!isSavedPosition(position)) {
                        putSavedPosition(position);
                        onSaveClick(position);
                    }
                }
            });
        }

        private void initSwipe() {
            // PullOut mode slides the button container in from the right edge alongside the
            // content instead of revealing it underneath.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeBtnConteiner);
        }

        private void setupAlertSwitcher(WSILocation location) {
            // Recent locations that are not yet saved keep the alert toggle's space but hide it.
            // INVISIBLE rather than GONE keeps the row layout the same either way.
            if (isNotSavedLocation(location)) {
                switcherContainerAlertButton.setVisibility(View.INVISIBLE);
            } else {
                switcherContainerAlertButton.setVisibility(View.VISIBLE);
                switcherAlertButton.setChecked(isAlertLocation(location));
            }
        }

        @Override
        public void bindData(int position, WSILocation location) {
            String text = location.getShortDescription();
            String orig = location.getLongDescription(false);

            textAlias.setText(text);
            textOriginal.setVisibility(text.equals(orig) ? View.GONE : View.VISIBLE);
            textOriginal.setText(orig);
            // The listener is removed before setChecked so that restoring the state of a recycled
            // row does not report a toggle to the controller.
            switcherAlertButton.setOnCheckedChangeListener(null);
            setupAlertSwitcher(location);
            switcherAlertButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mManageLocationController.onAlertLocationToggle(getAdapterPosition(), getItem(getAdapterPosition()), isChecked);
                }
            });
            switcherContainerAlertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Makes the whole container a tap target. performClick toggles the checkbox,
                    // which runs the listener above.
                    switcherAlertButton.performClick();
                }
            });

            // A saved row keeps showing the button with the saved text, a null background and a
            // dimmer text colour even after the row no longer meets the save condition.
            boolean isRecentlySaved = isSavedPosition(position);
            buttonSaveLocation.setVisibility(isLocationCanSave(position, location) || isRecentlySaved ? View.VISIBLE : View.GONE);
            buttonSaveLocation.setText(isRecentlySaved ? R.string.locations_list_saved_location : R.string.locations_list_save_location);
            buttonSaveLocation.setBackground(isRecentlySaved ? null : ContextCompat.getDrawable(getContext(), R.drawable.save_location_btn_selector));
            buttonSaveLocation.setTextColor(isRecentlySaved ? ContextCompat.getColor(getContext(), R.color.whiteA99) : ContextCompat.getColor(getContext(), R.color.white));
            // The reorder handle and the save button are never shown together. The handle appears
            // only when the save button is hidden.
            buttonReorder.setVisibility(buttonSaveLocation.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }

        private boolean isLocationCanSave(int position, WSILocation location) {
            // A row can be saved when the base adapter marks its position as checked, or when it
            // is a recent location whose state code is 101.
            return isItemChecked(position) ||
                    (location.isRecentLocation() && location.getRecentLocationState() == 101);
        }

        public ImageView getDragImage() {
            return dragImage;
        }

    }

    /**
     * Row for the null list entry. It shows the current GPS location and a follow-me switch when
     * location permission is missing, and an alert checkbox when permission is granted.
     */
    private class FollowMeHolder extends BaseLocationVH {

        private FrameLayout swipeLayout;
        private TextView textAlias;
        private TextView textOrigin;
        private SwitchCompat switchFollowMe;
        private AppCompatCheckBox switcherAlertButton;
        FrameLayout switcherContainerAlertButton;

        protected FollowMeHolder(View itemView) {
            super(itemView);
            swipeLayout = Ui.viewById(itemView, R.id.swipelayout);
            textAlias = Ui.viewById(itemView, R.id.location_item_alias);
            textOrigin = Ui.viewById(itemView, R.id.location_item_original);
            switchFollowMe = Ui.viewById(itemView, R.id.switch_follow_me);
            switcherAlertButton = Ui.viewById(itemView, R.id.alert_switcher);
            switcherContainerAlertButton = Ui.viewById(itemView, R.id.alert_switcher_container);
        }

        @Override
        public void bindData(final int position, final WSILocation data) {
            textAlias.setText(R.string.alert_current_location_item);
            final boolean isLocationPermissionGranted = PermissionUtils.isLocationPermissionsGranted(textAlias.getContext());
            textOrigin.setVisibility(isLocationPermissionGranted ? View.VISIBLE : View.GONE);
            final WSILocation curLocation = mLocationsSettings.getGPSLocation();
            if (isLocationPermissionGranted && curLocation != null) {
                String curLocationDescription = curLocation.getShortDescription();
                textOrigin.setText(curLocationDescription);
            }
            switchFollowMe.setVisibility(isLocationPermissionGranted ? View.GONE : View.VISIBLE);
            switcherAlertButton.setVisibility(isLocationPermissionGranted ? View.VISIBLE : View.GONE);
            switchFollowMe.setOnCheckedChangeListener(null);
            // The switch mirrors the permission state. Its listener is detached during this call,
            // so binding never triggers onFollowMeClick, and only turning it on by the user does.
            switchFollowMe.setChecked(isLocationPermissionGranted);
            switchFollowMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mManageLocationController.onFollowMeClick();
                    }
                }
            });

            switcherAlertButton.setOnCheckedChangeListener(null);
            // The checkbox is checked only when the GPS location is an alert location and alerts
            // are on globally.
            switcherAlertButton.setChecked(mLocationsSettings.isGPSLocationSetAsAlert() && mManageLocationController.isAlertsOn());
            switcherAlertButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Without permission, a toggle reached through the container is turned into a
                    // click on the follow-me switch. That checks the switch and calls
                    // onFollowMeClick.
                    if (isLocationPermissionGranted) {
                        mManageLocationController.onAlertLocationToggle(getAdapterPosition(), getItem(getAdapterPosition()), isChecked);
                    } else {
                        switchFollowMe.performClick();
                    }
                }
            });
            switcherContainerAlertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switcherAlertButton.performClick();
                }
            });
        }
    }

    /**
     * Callbacks from the rows to the host screen. onDeleteLocation returning true is what lets the
     * adapter remove the row, and isAlertsOn controls whether any alert toggle shows as checked.
     */
    public interface ManageLocationController {
        void onAlertLocationToggle(int position, WSILocation wsiLocation, boolean isCheck);

        void onFollowMeClick();

        void onOpenLocationMap(@NonNull WSILocation location);

        boolean onDeleteLocation(@NonNull WSILocation location);

        boolean isAlertsOn();
    }

    public void setLocationClickListener(ILocationClickListener locationClickListener) {
        this.locationClickListener = locationClickListener;
    }

    private boolean isAlertLocation(WSILocation location) {
        // A location shows as an alert only when alerts are on globally and the settings list it
        // among the alert locations.
        return mManageLocationController.isAlertsOn() && mLocationsSettings.isInAlertLocations(location);
    }

    private boolean isNotSavedLocation(WSILocation location) {
        // Code 102 is the state onSaveClick assigns, so saving a recent location makes its alert
        // toggle visible on the next bind.
        return location.isRecentLocation() && location.getRecentLocationState() != 102;
    }

    /**
     * The controller decides whether the delete happens, and nothing is removed when it returns
     * false or is absent.
     */
    private void deleteLocationItem(final int position) {
        if (mManageLocationController != null) {
            WSILocation wsiLocation = getItem(position);
            if (mManageLocationController.onDeleteLocation(wsiLocation)) {
                // All saved flags are cleared, because they are keyed by position and every row
                // after the deleted one shifts up by one.
                mCheckedItems.clear();
                mLocations.remove(position);
                notifyItemRemoved(position);
                // Rebinds the rows from the removed position onward so their click handlers and
                // flags match the new positions.
                notifyItemRangeChanged(position, mLocations.size());
            }
        }
    }

    private void putSavedPosition(int position) {
        mCheckedItems.put(position, true);
    }

    private boolean isSavedPosition(int pos) {
        return mCheckedItems.get(pos, false);
    }

    /**
     * Exchanges the flags of two positions. For example, if position 2 is saved and 3 is not, then
     * after the swap 3 is saved and 2 is not.
     */
    private void swapSavedPositions(int first, int second) {
        boolean saved = isSavedPosition(first);
        mCheckedItems.put(first, isSavedPosition(second));
        mCheckedItems.put(second, saved);
    }

    private void onSaveClick(int position) {
        // Gives the location the saved state code, removes it from the recent locations in
        // settings, and redraws the row. A null follow-me entry is skipped.
        WSILocation location = getItem(position);
        if (location != null) {
            location.setRecentLocationState(102);
            mLocationsSettings.deleteRecentLocation(location);
            notifyItemChanged(position);
        }
    }

}
