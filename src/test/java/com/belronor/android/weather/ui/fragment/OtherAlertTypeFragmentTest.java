package com.belronor.android.weather.ui.fragment;

import static com.belronor.android.weather.ui.AppTestSupport.idle;
import static com.belronor.android.weather.ui.AppTestSupport.shownTexts;
import static com.belronor.android.weather.ui.AppTestSupport.startMasterActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.notification.PushNotificationManagerImpl;
import com.belronor.android.framework.app.notification.PushNotificationType;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.MasterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OtherAlertTypeFragmentTest {

    private final SharedPreferences mRegistration = RuntimeEnvironment.getApplication()
            .getSharedPreferences(PushNotificationManagerImpl.REGISTRATION_PREFS, Context.MODE_PRIVATE);
    private MasterActivity mActivity;

    @Test
    public void showsTheAlertTypesWithTheirRadiusAndTheStationOnlyForAnAlertLocation() throws Exception {
        open();
        assertEquals(Arrays.asList("Alert Types", "Station alerts", "Lightning",
                "Lightning strikes within 10 miles of your alert locations. Available in our broadcast area only.",
                "Precipitation", "Rain or snow starting within 10 miles of your alert locations."),
                shownTexts(mActivity.findViewById(R.id.root_content)));
        assertFalse(switchOf(R.id.settings_station_alerts).isEnabled());

        close();
        WSIApp.from(mActivity).getSettingsManager().getSettings(WSIAppLocationsSettings.class).setGPSLocationAsAlert(true);
        mActivity.getNavigator().navigateTo(DestinationEndPoint.OTHER_ALERT_TYPES_SETTINGS, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        idle();
        assertTrue(switchOf(R.id.settings_station_alerts).isEnabled());
    }

    @Test
    public void aChangeIsStoredAndRegisteredWhenTheScreenCloses() throws Exception {
        open();
        switchOf(R.id.settings_precipitation_alerts).performClick();
        switchOf(R.id.settings_lightning_alerts).performClick();
        assertFalse(mRegistration.contains(PushNotificationManagerImpl.KEY_ALERT_TYPES));

        close();
        assertTrue(storedSettings().isPushAlertsTypeEnabled(PushNotificationType.PRECIPITATION));
        assertTrue(storedSettings().isPushAlertsTypeEnabled(PushNotificationType.LIGHTNING));
        assertEquals(new HashSet<>(Arrays.asList("GCM_SPATIAL", "LIGHTNING", "PRECIPITATION", "WATCH_WARNINGS")),
                mRegistration.getStringSet(PushNotificationManagerImpl.KEY_ALERT_TYPES, null));
    }

    @Test
    public void lightningRefusedByTheConfigurationShowsWhyAndTurnsBackOff() throws Exception {
        open();
        // a station that offers no lightning alerts says so in its configuration
        WSIAppSettingsManager settingsManager = WSIApp.from(mActivity).getSettingsManager();
        ReflectionHelpers.<JSONObject>getField(settingsManager, "mConfig").getJSONObject("WSIAppNotificationSettings")
                .getJSONObject("pushAlerts").put("lightningAllowed", false);
        ReflectionHelpers.<Map<?, ?>>getField(settingsManager, "mSettings").remove(WSIAppNotificationSettings.class.getName());
        CompoundButton lightning = switchOf(R.id.settings_lightning_alerts);
        lightning.performClick();
        assertFalse(lightning.isChecked());
        assertNotNull(mActivity.getNavigator().getDialog(R.id.DIALOG_SETTINGS_LIGHTNING_ALERTS_UNAVAILABLE));

        close();
        assertFalse(storedSettings().isPushAlertsTypeEnabled(PushNotificationType.LIGHTNING));
        assertFalse(mRegistration.contains(PushNotificationManagerImpl.KEY_ALERT_TYPES));
    }

    /** Opens the screen over another one, so that closing it goes back there. */
    private void open() throws Exception {
        mActivity = startMasterActivity().get();
        mActivity.getNavigator().navigateTo(DestinationEndPoint.FEEDBACK, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        mActivity.getNavigator().navigateTo(DestinationEndPoint.OTHER_ALERT_TYPES_SETTINGS, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        idle();
    }

    private void close() {
        mActivity.findViewById(R.id.configuration_screen_header_close_button).performClick();
        idle();
    }

    private CompoundButton switchOf(int id) {
        return mActivity.findViewById(R.id.root_content).findViewById(id);
    }

    private static WSIAppPushAlertsSettings storedSettings() {
        return new WSIAppSettingsManager(RuntimeEnvironment.getApplication())
                .getSettings(WSIAppNotificationSettings.class).getPushAlerstSettings();
    }

    @Test
    public void aConfigurationWithoutPushAlertsOrWithoutTheirTypesOffersNoAlertType() throws Exception {
        mActivity = startMasterActivity().get();
        WSIAppSettingsManager settingsManager = WSIApp.from(mActivity).getSettingsManager();
        JSONObject notifications = ReflectionHelpers.<JSONObject>getField(settingsManager, "mConfig")
                .getJSONObject("WSIAppNotificationSettings");
        JSONObject[] sections = {notifications.getJSONObject("pushAlerts"), notifications};
        String[] removed = {"types", "pushAlerts"};
        for (int i = 0; i < removed.length; i++) {
            sections[i].remove(removed[i]);
            ReflectionHelpers.<Map<?, ?>>getField(settingsManager, "mSettings").remove(WSIAppNotificationSettings.class.getName());
            mActivity.getNavigator().navigateTo(DestinationEndPoint.OTHER_ALERT_TYPES_SETTINGS, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
            idle();
            for (int id : new int[]{R.id.settings_station_alerts, R.id.settings_lightning_alerts, R.id.settings_precipitation_alerts}) {
                assertEquals(View.GONE, switchOf(id).getVisibility());
            }
            close();
        }
    }
}
