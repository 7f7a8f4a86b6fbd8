package com.belronor.android.weather.ui;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;

/**
 * The dialogs that the screens share, registered for a screen: preparing a shared image (10035), location services
 * off (10036), location permission refused (10047) and media permission refused (10048).
 */
public class WSIMasterActivityDialogProvider {

    private final Navigator mNavigator;
    private final Activity mActivity;

    private WSIMasterActivityDialogProvider(WSIApp wsiApp, WSIAppComponentsProvider componentsProvider, Activity activity) {
        mNavigator = componentsProvider.getNavigator();
        mActivity = activity;
    }

    public static WSIMasterActivityDialogProvider getInstance(WSIApp wsiApp, WSIAppComponentsProvider componentsProvider,
                                                              Activity activity) {
        return new WSIMasterActivityDialogProvider(wsiApp, componentsProvider, activity);
    }

    public void initDialogFragmentBuilders(DestinationEndPoint screen) {
        mNavigator.addDialogBuilder(DialogBuildersFactory.createProgressDialogFragmentBuilder(mActivity, mNavigator, 10035)
                .setMessage(R.string.dialog_share_progress_message), 10035, screen);

        mNavigator.addDialogBuilder(DialogBuildersFactory.createAlertDialogFragmentBuilder(mActivity, mNavigator, 10036)
                .setTitle(R.string.dialog_location_services_off_title)
                .setMessage(R.string.dialog_location_services_off_message)
                .setPositiveButton(R.string.button_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.button_cancel, null), 10036, screen);

        mNavigator.addDialogBuilder(DialogBuildersFactory.createAlertDialogFragmentBuilder(mActivity, mNavigator, 10047)
                .setTitle(R.string.dialog_location_permission_title)
                .setMessage(R.string.dialog_location_permission_message)
                .setPositiveButton(R.string.button_ok, null), 10047, screen);

        mNavigator.addDialogBuilder(DialogBuildersFactory.createAlertDialogFragmentBuilder(mActivity, mNavigator, 10048)
                .setTitle(R.string.dialog_media_permission_title)
                .setMessage(R.string.dialog_media_permission_message)
                .setPositiveButton(R.string.button_ok, null), 10048, screen);
    }
}
