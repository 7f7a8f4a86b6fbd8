/*
 * Shows the map's raster layers as a grid of checkable tiles and makes the tapped one the current
 * map layer. initializeContent merges identified and unidentifiable layers from
 * WSIMapRasterLayerOverlaySettings and pulls out the layer whose id is NONE. It hands the rest to
 * an inner adapter, which tracks the single checked position and writes selections back to the
 * settings. Before a layer becomes current, a warning dialog may be shown for that layer's warning
 * text. The dialog's message, its MD5 and a per-layer preference key are kept in fields shared by
 * the builder, the OK listener and saved instance state, and checking the dialog's box then
 * pressing OK stores the MD5 so the same text is not shown again for that layer.
 */
package com.belronor.android.weather.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.WSIDialogFragment;
import com.belronor.android.framework.app.ui.dialogs.WarningDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.weather.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fragment to show Map Layers settings screen with available raster layers.
 */
@SuppressLint("ValidFragment")
public class MapLayersSettingsRasterLayersSectionFragment extends WSIAppFragment {
    /**
     * Bundle keys for the three dialog fields below, so a recreated fragment can rebuild the
     * warning dialog with the same content.
     */
    private static final String KEY_DIALOG_VALIDATION_MESSAGE = "key_dialog_validation_message";
    private static final String KEY_DIALOG_VALIDATION_MESSAGE_MD5 = "key_dialog_validation_message_md5";
    private static final String KEY_DIALOG_VALIDATION_SHOW_LAYER_WARNING = "key_dialog_validation_show_layer_warning";
    /**
     * Message, MD5 and preference key of the warning dialog last prepared; set by
     * updateLayerSettingsWarningDialog and read by the OK listener when it stores the suppression
     * hash.
     */
    private String mMessage;
    private String mMessageMD5;
    private String mShowLayerWarningKey;
    /**
     * Layer with id NONE, kept out of the grid and enabled when the checked tile is unchecked; it
     * stays null if the settings have no such layer, and then unchecking shows the unavailable
     * toast instead.
     */
    private Layer mNoneLayer = null;

    /**
     * Set as the dialog's checkbox listener; it toggles the CheckedTextView by hand, because that
     * widget does not change its checked state on its own when clicked.
     */
    private final View.OnClickListener mLayerWarningDialogCheckBoxClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            WSIDialogFragment warningDialogFragment = mComponentsProvider.getNavigator().getDialog(R.id.DIALOG_SETTINGS_LAYER_WARNING);
            if (!warningDialogFragment.isWarningDialogFragment()) {
                ALog.e.tagMsg(this, "Error while obtaining dialog (DIALOG_SETTINGS_LAYER_WARNING)");
            } else {
                warningDialogFragment.asWarningDialogFragment().getCheckedTextView().toggle();
            }
        }
    };
    /**
     * On OK, stores the current message MD5 under mShowLayerWarningKey when the box is checked, or
     * removes the key when it is not, so an unchecked box lets the warning appear again on the
     * next selection.
     */
    private final View.OnClickListener mLayerSettingsWarningDialogOnPositiveBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            WSIDialogFragment warningDialogFragment = mComponentsProvider.getNavigator().getDialog(R.id.DIALOG_SETTINGS_LAYER_WARNING);
            if (null == warningDialogFragment || !warningDialogFragment.isWarningDialogFragment()) {
                ALog.e.tagMsg(this, "Error while obtaining dialog (DIALOG_SETTINGS_LAYER_WARNING)");
            } else {
                final CheckedTextView checkBox = warningDialogFragment.asWarningDialogFragment().getCheckedTextView();

                putPreference(PreferenceManager.getDefaultSharedPreferences(mWsiApp),
                        mShowLayerWarningKey,
                        checkBox.isChecked() ? mMessageMD5: null);
            }
        }
    };

    /**
     * Saves the dialog fields; onRestoreInstanceState reads them back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_DIALOG_VALIDATION_MESSAGE, mMessage);
        outState.putString(KEY_DIALOG_VALIDATION_MESSAGE_MD5, mMessageMD5);
        outState.putString(KEY_DIALOG_VALIDATION_SHOW_LAYER_WARNING, mShowLayerWarningKey);
    }

    public MapLayersSettingsRasterLayersSectionFragment() {
    }

    @Override
    protected int getLayout() { return R.layout.fragment_map_layers_settings_raster_layers_section; }

    @Override
    protected DestinationEndPoint getScreenId() { return DestinationEndPoint.SETTINGS_MAP_LAYERS; }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);

        WSIMapRasterLayerOverlaySettings settings = mWsiApp.getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class);

        // Identified layers come first and unidentifiable ones after, which fixes the grid order
        // and so the positions the adapter works with.
        final Collection<Layer> items = settings.getMapLayers().values();
        final Collection<Layer> unidentifiableItems = settings.getUnidentifiableMapLayers();

        final List<Layer> layers = new ArrayList<>(items.size() + unidentifiableItems.size());
        layers.addAll(items);
        layers.addAll(unidentifiableItems);

        // Remove and save "None" layer from list to perform special treatment on this layer
        for (final Layer l : layers) {
            // Matched by layer definition id; only the first match is taken and removed, so a
            // second NONE layer would stay in the grid.
            if (l.getLayerDefinition().getId().equals("NONE")) {
                mNoneLayer  = l;
                break;
            }
        }
        // remove(Object) drops it by equality, so the adapter never lists it.
        if (mNoneLayer != null) layers.remove(mNoneLayer);

        final GridView gridView = (GridView) content.findViewById(R.id.fragment_map_layers_settings_raster_layers_container);
        final RasterLayersAdapterImpl layersAdapter = new RasterLayersAdapterImpl(gridView, layers, settings);
        gridView.setAdapter(layersAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Ignore check event if position already checked,
                // otherwise uncheck and check same list item will be processed
                if (layersAdapter.getCheckedItem() != position) {
                    // checkItem moves the check mark only for identifiable layers but always calls
                    // setLayerEnabled, which shows a toast for the others.
                    layersAdapter.checkItem(position);
                }
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A null bundle means a first creation; the fields keep their null defaults.
        if (savedInstanceState != null) {
            mMessage = savedInstanceState.getString(KEY_DIALOG_VALIDATION_MESSAGE);
            mMessageMD5 = savedInstanceState.getString(KEY_DIALOG_VALIDATION_MESSAGE_MD5);
            mShowLayerWarningKey = savedInstanceState.getString(KEY_DIALOG_VALIDATION_SHOW_LAYER_WARNING);
        }
    }

    @Override
    protected void initDialogBuilders() {
        // The builder is made from the current field values: null on a fresh start, the restored
        // values after recreation.
        mComponentsProvider.getNavigator().addDialogBuilder(createLayerWarningDialogBuilder(mMessage, mMessageMD5, mShowLayerWarningKey), R.id.DIALOG_SETTINGS_LAYER_WARNING, getScreenId());
    }


    /**
     * Adapter for the layer grid; it holds one checked position (or -1) and updates both the
     * visible tiles and the settings when that changes.
     */
    private class RasterLayersAdapterImpl extends BaseAdapter {
        private static final int NO_LAYER_INDEX = -1;

        private final int mMinItemWidth = getResources().getDimensionPixelSize(R.dimen.settings_screen_checkable_item_width);
        private final int mMaxItemWidth = getResources().getDimensionPixelSize(R.dimen.settings_screen_checkable_item_max_width);

        private int mItemSize = 0;
        /**
         * Position in mLayers of the current layer, or NO_LAYER_INDEX when none of the listed
         * layers is current.
         */
        private int mCheckedItem = NO_LAYER_INDEX;
        private GridView mContainer;
        private List<Layer> mLayers;
        private LayoutInflater mLayoutInflater;
        private WSIMapRasterLayerOverlaySettings mRasterLayerSettings;

        private RasterLayersAdapterImpl(GridView container,
                                List<Layer> layers,
                                WSIMapRasterLayerOverlaySettings settings) {
            mContainer = container;
            mLayers = layers;
            mRasterLayerSettings = settings;
            mLayoutInflater = (LayoutInflater) mContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // indexOf returns -1 when the current layer is not in the list, for example when it is
            // the NONE layer, so no tile starts checked.
            mCheckedItem  = getItemPosition(settings.getCurrentMapLayer());
            // At construction the grid usually has no children yet, so this call then does
            // nothing; getView applies the checked state as tiles are created.
            setViewCheckedState(mCheckedItem, true);

            if (mItemSize == 0) {
                // calculate column width based on device display screen size

                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Using the shorter screen side gives the same tile size in portrait and
                // landscape.
                int width = Math.min(size.x, size.y);

                // Example: a 1080 px short side gives 1080 / 4.5 = 240 px, which is then clamped
                // into the min..max item width range from resources.
                int itemSizeCandidate = (int) (width / 4.5);
                int itemSize = Math.max(mMinItemWidth, itemSizeCandidate);
                itemSize = Math.min(itemSize, mMaxItemWidth);
                mItemSize = itemSize;

                mContainer.setColumnWidth(mItemSize);
            }
        }

        @Override
        public int getCount() {
            return mLayers.size();
        }

        @Override
        public Layer getItem(int position) {
            return mLayers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                // New tiles are square, sized to the computed column width.
                v = mLayoutInflater.inflate(R.layout.settings_screen_checkable_item, null);
                v.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
            }

            ((Checkable)v).setChecked(position == mCheckedItem);

            final Layer layer = mLayers.get(position);

            ImageView image = (ImageView) v.findViewById(R.id.settings_screen_checkable_item_image);
            int imageResId = layer.getLogoNameResource();
            // A logo id of -1 clears the image, so a recycled tile does not keep the previous
            // layer's logo.
            if (NO_LAYER_INDEX != imageResId) {
                image.setImageResource(imageResId);
            } else {
                image.setImageResource(0);
            }

            TextView text = (TextView) v.findViewById(R.id.settings_screen_checkable_item_text);
            text.setText(layer.getName(getContext()));

            return v;
        }

        /**
         * Unchecking this item restore state of "None" layer
         */
        public void uncheckItem(int uncheckedItemPosition) {
            // Unchecks the visible tile first; the model changes only if that position was the
            // checked one, and then the NONE layer is enabled in its place.
            setViewCheckedState(uncheckedItemPosition, false);

            if (mCheckedItem == uncheckedItemPosition) {
                // Reports the deselection with the layer's name before the index is cleared.
                mWsiApp.getAnalyticsProvider().onLayerSelection(getItem(mCheckedItem).getName(getContext()), false);

                mCheckedItem = NO_LAYER_INDEX;
                setLayerEnabled(mNoneLayer);
            }
        }

        public void checkItem(int checkedItemPosition) {
            // Unidentifiable layers never take the check mark, so the previously checked tile
            // stays checked.
            if (mRasterLayerSettings.isLayerIdentifiable(getItem(checkedItemPosition))) {
                setViewCheckedState(mCheckedItem, false);
                mCheckedItem = checkedItemPosition;
                setViewCheckedState(mCheckedItem, true);
            }
            setLayerEnabled(getItem(checkedItemPosition));
        }

        public int getCheckedItem() {
            return mCheckedItem;
        }

        public int getItemPosition(Layer l) {
            return mLayers.indexOf(l);
        }

        /**
         * Grid children exist only for visible positions, so the index is shifted by the first
         * visible position; off-screen positions and -1 give a null child and are skipped, and
         * getView applies the state once such a tile is shown.
         */
        private void setViewCheckedState(int index, boolean checked) {
            int containerFirstVisiblePosition = mContainer.getFirstVisiblePosition();
            View childView = mContainer.getChildAt(index - containerFirstVisiblePosition);
            if (childView != null) {
                ((Checkable) mContainer.getChildAt(index - containerFirstVisiblePosition)).setChecked(checked);
            }
        }

        /**
         * Enable/disable selected layer
         * @param layer - layer to be selected/deselected
         */
        private void setLayerEnabled(Layer layer) {
            // Null or unidentifiable layers are never applied; the user gets a toast instead.
            if (layer != null && mRasterLayerSettings.isLayerIdentifiable(layer)) {
                // The warning check runs before the layer becomes current, and the dialog does not
                // hold back the change.
                showLayerWarningDialogIfNecessary(layer);

                mRasterLayerSettings.setCurrentMapLayer(layer);
                mWsiApp.getAnalyticsProvider().onLayerSelection(layer.getName(getContext()), true);
            } else {
                // Do not allow select layers which are not ready to show,
                // show user Toast which propose to select another one.
                Toast.makeText(getActivity(), "Layer not available, please select another.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the warning only when the layer has non-empty warning text whose MD5 differs from the
     * one stored under the layer's key; new text gives a new hash, so the warning reappears even
     * if an earlier text was suppressed.
     */
    private void showLayerWarningDialogIfNecessary(Layer layer) {
        if (layer!=null){
            String message = layer.getWarningText();
            if (!TextUtils.isEmpty(message)) {
                String messageMD5 = ServiceUtils.getMd5Sum(message.getBytes());
                // Key is a string-resource prefix plus the layer identifier, giving one preference
                // entry per layer.
                String showLayerWarningKey = getString(R.string.show_layer_warning_prefix) + layer.getLayerID().getLayerIdentifier();
                String showWarningMd5 = PreferenceManager.getDefaultSharedPreferences(mWsiApp).getString(showLayerWarningKey, null);

                // A null MD5 always shows the dialog, since there is nothing to compare it with.
                if(messageMD5 == null || !messageMD5.equals(showWarningMd5)){
                    showSettingsLayerWarningDialog(message, messageMD5, showLayerWarningKey);
                }
            }
        }
    }

    /**
     * Sets the fixed icon, title and checkbox listener here; message and OK button go through
     * updateLayerSettingsWarningDialog, so creation and later reuse share that code.
     */
    private DialogFragmentBuilder createLayerWarningDialogBuilder(String message, String messageMD5, String showLayerWarningKey) {
        final WarningDialogFragmentBuilder builder = DialogBuildersFactory.createWarningDialogFragmentBuilder(mWsiApp, mComponentsProvider.getNavigator(), R.id.DIALOG_SETTINGS_LAYER_WARNING);

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(true);
        builder.setTitle(R.string.settings_warning_title);
        builder.setCheckBoxListener(mLayerWarningDialogCheckBoxClickListener);

        updateLayerSettingsWarningDialog(builder, message, messageMD5, showLayerWarningKey);
        return builder;
    }

    /**
     * Reuses the builder registered in initDialogBuilders for this screen; if none is registered
     * or it is not a warning builder, nothing is shown.
     */
    private void showSettingsLayerWarningDialog(String message, String messageMD5, String showLayerWarningKey) {
        final DialogFragmentBuilder builder = mComponentsProvider.getNavigator().getBuilder(R.id.DIALOG_SETTINGS_LAYER_WARNING, getScreenId());
        if (builder != null && builder.isWarningDialogFragmentBuilder()) {
            updateLayerSettingsWarningDialog(builder.asWarningDialogFragmentBuilder(), message, messageMD5, showLayerWarningKey);
            mComponentsProvider.getNavigator().showDialog(R.id.DIALOG_SETTINGS_LAYER_WARNING);
        }
    }

    /**
     * Also records the values in the fields that the OK listener and onSaveInstanceState read.
     */
    private void updateLayerSettingsWarningDialog(WarningDialogFragmentBuilder builder, String message, String messageMD5, String showLayerWarningKey) {
        mMessage = message;
        mMessageMD5 = messageMD5;
        mShowLayerWarningKey = showLayerWarningKey;

        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_ok, mLayerSettingsWarningDialogOnPositiveBtnClickListener);
    }

    /**
     * A null value removes the key instead of storing it; apply writes in the background.
     */
    private void putPreference(final SharedPreferences preferences, final String key, final String value) {
        if (value != null) {
            preferences.edit().putString(key, value).apply();
        } else {
            preferences.edit().remove(key).apply();
        }
    }

}
