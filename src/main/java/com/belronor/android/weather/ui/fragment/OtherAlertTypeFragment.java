/*
 * Settings screen with switches for station (ad hoc), lightning and precipitation push alerts.
 * initializeContent reads each type's enabled state into local flags, onResume refreshes the
 * switches and descriptions from those flags, and onCheckedChanged only updates the flags. The
 * flags are written back to the push-alert settings in onDestroyView, and a single change
 * notification is sent if any type differs from what is stored. Turning lightning on is refused
 * with a dialog when lightning pushes are not allowed for the app.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.app.notification.PushNotificationManagerImpl;
import com.belronor.android.framework.app.notification.PushNotificationType;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;

import java.util.Locale;

public class OtherAlertTypeFragment extends WSIAppFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set in initializeContent; mSettings stays null until then, which onDestroyView checks.
     */
    private WSIAppNotificationSettings mSettings = null;
    private View mContent;
    private WSIAppPushAlertsSettings mPushAlertSettings = null;
    private WSIAppLocationsSettings mLocationsSettings;
    /**
     * Pending switch states, seeded from the settings and saved only in onDestroyView.
     */
    private boolean mLightningEnabled = false;
    private boolean mPrecipEnabled = false;
    private boolean mAdHocEnabled = false;

    private int mSecondColor;


    public OtherAlertTypeFragment(){

    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_other_alert_types;
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.OTHER_ALERT_TYPES_SETTINGS;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);
        mContent = content;
        mLocationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        mSettings = mWsiApp.getSettingsManager().getSettings(WSIAppNotificationSettings.class);
        mPushAlertSettings = mSettings.getPushAlerstSettings();
        mLightningEnabled = mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.LIGHTNING);
        mPrecipEnabled = mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.PRECIPITATION);
        mAdHocEnabled = mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.ADHOC);
        mSecondColor = ContextCompat.getColor(getContext(), R.color.settings_secondary_text_color);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so the descriptions pick up the current radius and units and
        // the switches show the pending flags.
        initSettingsTitleBar();
        initStationAlertsSettings();
        initLightningAlertSettings();
        initPrecipitationAlertsSettings();
        initLightningAlertSettings();
    }

    @Override
    public int getEnterAnimation() {
        return R.anim.slide_in_from_right;
    }

    @Override
    public int getExitAnimation() {
        return R.anim.slide_out_to_right;
    }

    @Override
    protected void initDialogBuilders() {
        // Registers the shared master-activity dialogs for this screen id, then adds the
        // lightning-unavailable dialog.
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity()).initDialogFragmentBuilders(getScreenId());
        mComponentsProvider.getNavigator().addDialogBuilder(createLightningAlertsNotAvailableDialogBuilder(), R.id.DIALOG_SETTINGS_LIGHTNING_ALERTS_UNAVAILABLE, getScreenId());
    }

    @Override
    public void onDestroyView() {
        if (mSettings != null) {
            // Each type is written only when its flag differs from the stored state, and listeners
            // are notified once no matter how many types changed.
            boolean notify = false;

            if (mLightningEnabled != mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.LIGHTNING)) {
                notify = true;
                mPushAlertSettings.setPushAlertsTypeEnable(PushNotificationType.LIGHTNING, mLightningEnabled);
            }

            if (mPrecipEnabled != mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.PRECIPITATION)) {
                notify = true;
                mPushAlertSettings.setPushAlertsTypeEnable(PushNotificationType.PRECIPITATION, mPrecipEnabled);
            }

            if (mAdHocEnabled != mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.ADHOC)) {
                notify = true;
                mPushAlertSettings.setPushAlertsTypeEnable(PushNotificationType.ADHOC, mAdHocEnabled);
            }

            if (notify) {
                mPushAlertSettings.notifyPushAlertsChanged();
            }
        }
        // Super runs after the write-back, so the settings are saved before the view goes away.
        super.onDestroyView();
    }

    @Override
    public void onClick(View v){
        mComponentsProvider.getNavigator().popBackStack();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the flags change here; nothing is persisted until onDestroyView.
        switch (buttonView.getId()) {
            case R.id.settings_station_alerts:
                mAdHocEnabled = isChecked;
                break;

            case R.id.settings_lightning_alerts:
                // Permission is checked only when switching on; switching off always goes through.
                if (isChecked && !PushNotificationManagerImpl.isLightningPushAllowed(mWsiApp)) {
                    isChecked = false;
                    mComponentsProvider.getNavigator().showDialog(R.id.DIALOG_SETTINGS_LIGHTNING_ALERTS_UNAVAILABLE);
                }
                mLightningEnabled = isChecked;
                // turn the switch to appropriate position. Do not leave it switched on if Lightnings Alert
                // is not available
                buttonView.setChecked(isChecked);
                break;

            case R.id.settings_precipitation_alerts:
                mPrecipEnabled = isChecked;
                break;
        }
    }

    private void initLightningAlertSettings() {
        Resources r = getContext().getResources();

        SwitchCompat lightningSw = Ui.viewById(mContent,R.id.settings_lightning_alerts);
        // The listener is removed while the state is set in code, so setChecked does not reach
        // onCheckedChanged; it is attached again at the end.
        lightningSw.setOnCheckedChangeListener(null);

        // %s is replaced with the radius text, and the broadcast-area note is appended after a
        // space.
        String description = r.getString(R.string.settings_lightning_description)
                .replace("%s", getPushAlertSettingsDistanceString());

        description = description + " " + r.getString(R.string.settings_available_broadcast_area_text);
        TextView lighteningDescription = Ui.viewById(mContent,R.id.settings_lightning_description);
        lighteningDescription.setText(description);
        // For an unsupported type only the switch is hidden; the description text is still set.
        if (mPushAlertSettings.isPushAlertsTypeSupported(PushNotificationType.LIGHTNING)) {
            lightningSw.setChecked(mLightningEnabled);
        } else {
            lightningSw.setVisibility(View.GONE);
        }

        lightningSw.setOnCheckedChangeListener(this);
    }

    private void initStationAlertsSettings() {
        SwitchCompat headlineSw = Ui.viewById(mContent,R.id.settings_station_alerts);
        headlineSw.setOnCheckedChangeListener(null);
        if (mPushAlertSettings.isPushAlertsTypeSupported(PushNotificationType.ADHOC)) {
            headlineSw.setChecked(mAdHocEnabled);
            // The switch stays visible but disabled unless the GPS location is set as the alert
            // location.
            headlineSw.setEnabled(mLocationsSettings.isGPSLocationSetAsAlert());
        } else {
            headlineSw.setVisibility(View.GONE);
        }
        headlineSw.setOnCheckedChangeListener(this);
    }

    private void initPrecipitationAlertsSettings() {
        SwitchCompat precipSw = Ui.viewById(mContent, R.id.settings_precipitation_alerts);
        precipSw.setOnCheckedChangeListener(null);
        // replaceAll treats %s as a regex, which here matches just those two literal characters.
        String description = getString(R.string.settings_precipitation_description).replaceAll("%s", getPushAlertSettingsDistanceString());
        TextView precipDescription = Ui.viewById(mContent,R.id.settings_precipitation_description);
        precipDescription.setText(description);
        if (mPushAlertSettings.isPushAlertsTypeSupported(PushNotificationType.PRECIPITATION)) {
            precipSw.setChecked(mPrecipEnabled);
        } else {
            precipSw.setVisibility(View.GONE);
        }
        precipSw.setOnCheckedChangeListener(this);
    }

    private void initSettingsTitleBar() {
        final ImageView closeButton = (ImageView) mContent.findViewById(R.id.configuration_screen_header_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mComponentsProvider.getNavigator().popBackStack();
            }
        });

        final TextView headerText = (TextView) mContent.findViewById(R.id.configuration_screen_header_title);
        headerText.setText(getContext().getResources().getString(R.string.settings_other_alert_types));
    }

    /**
     * Single OK button with no listener, so it only dismisses; onCheckedChanged shows this dialog.
     */
    private DialogFragmentBuilder createLightningAlertsNotAvailableDialogBuilder() {
        final AlertDialogFragmentBuilder builder = DialogBuildersFactory.createAlertDialogFragmentBuilder(
                getActivity(),
                mComponentsProvider.getNavigator(),
                R.id.DIALOG_SETTINGS_LIGHTNING_ALERTS_UNAVAILABLE);

        Resources r = getContext().getResources();
        builder.setTitle(r.getString(R.string.settings_dialog_title_lightning_alerts_unavailable));
        builder.setMessage(r.getString(R.string.settings_dialog_message_lightning_alerts_unavailable));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, null);

        return builder;
    }

    /**
     * Reads the radius from the settings on each call, formats it with the user's measurement
     * units, and lowercases the result with the default locale.
     */
    private String getPushAlertSettingsDistanceString() {
        int radiusMeters = mWsiApp.getSettingsManager().getSettings(WSIAppNotificationSettings.class).getPushAlerstSettings().getRadiusMeters();
        return StringsHelper.applyDistanceUnitsForValue(getResources(),
                radiusMeters, true, mWsiApp.getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class)).toLowerCase(Locale.getDefault());
    }
}
