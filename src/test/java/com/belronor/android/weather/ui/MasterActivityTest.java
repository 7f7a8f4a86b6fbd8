package com.belronor.android.weather.ui;

import static com.belronor.android.weather.ui.AppTestSupport.idle;
import static com.belronor.android.weather.ui.AppTestSupport.layOutFully;
import static com.belronor.android.weather.ui.AppTestSupport.shownTexts;
import static com.belronor.android.weather.ui.AppTestSupport.startMasterActivity;
import static com.belronor.android.weather.ui.AppTestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MasterActivityTest {

    @Test
    public void drawerListsHomeThePagesFollowMeAndTheSavedLocations() throws Exception {
        MasterActivity activity = startMasterActivity().get();
        List<String> rows = drawerRows(activity);
        assertEquals(Arrays.asList("Home", "Radar Map", "Traffic", "Manage Locations", "Alert Types", "Feedback",
                "Follow Me", "Atlanta", "Atlanta, GA, US", "Boston", "Boston, MA, US"), rows);
        assertEquals("Atlanta", ((TextView) activity.findViewById(R.id.top_bar_title)).getText().toString());
    }

    @Test
    public void pageRowOpensItsScreenAndBackLeavesIt() throws Exception {
        MasterActivity activity = startMasterActivity().get();
        clickDrawerRow(activity, "Feedback");

        assertEquals(DestinationEndPoint.FEEDBACK, activity.getNavigator().getCurrentDestination());
        View content = activity.findViewById(R.id.root_content);
        assertTrue(shownTexts(content).containsAll(Arrays.asList("Feedback", "Email us",
                "Tell us what you like and what we can do better.")));

        activity.findViewById(R.id.configuration_screen_header_close_button).performClick();
        idle();
        assertEquals(DestinationEndPoint.HOME, activity.getNavigator().getCurrentDestination());
    }

    @Test
    public void feedbackMailsTheConfiguredAddress() throws Exception {
        MasterActivity activity = startMasterActivity().get();
        clickDrawerRow(activity, "Feedback");

        viewWithText(activity.findViewById(R.id.root_content), "Email us").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@belronor.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Weather", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        viewWithText(activity.findViewById(R.id.root_content), "Report a problem with the app").performClick();
        assertEquals("com.uservoice.uservoicesdk.ContactActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationRowMakesItCurrentForGood() throws Exception {
        ActivityController<MasterActivity> controller = startMasterActivity();
        clickDrawerRow(controller.get(), "Boston");
        assertEquals("Boston", ((TextView) controller.get().findViewById(R.id.top_bar_title)).getText().toString());

        controller.recreate();
        idle();
        assertEquals("Boston", ((TextView) controller.get().findViewById(R.id.top_bar_title)).getText().toString());
        WSIAppLocationsSettings stored = new WSIAppSettingsManager(RuntimeEnvironment.getApplication())
                .getSettings(WSIAppLocationsSettings.class);
        assertEquals("Boston", stored.getCurrentLocation().getShortDescription());
    }

    /** Opens the drawer at once (the test draws no frames for its slide). */
    static void openDrawer(MasterActivity activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
    }

    @Test
    public void followMeRowFollowsTheGpsPositionAndSaveKeepsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.giveGpsFix(47.6062, -122.3321);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MasterActivity activity = startMasterActivity().get();

        clickDrawerRow(activity, "Follow Me");
        TextView title = (TextView) activity.findViewById(R.id.top_bar_title);
        for (int i = 0; i < 100 && !"47.606, -122.332".equals(title.getText().toString()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("47.606, -122.332", title.getText().toString());

        List<String> rows = drawerRows(activity);
        assertEquals(Arrays.asList("Follow Me", "47.606, -122.332", "Save", "Atlanta"), rows.subList(6, 10));
        viewWithText(activity.findViewById(R.id.navigation_drawer_list), "Save").performClick();
        idle();
        rows = drawerRows(activity);
        assertEquals(Arrays.asList("Follow Me", "47.606, -122.332", "Saved", "47.606, -122.332", "Atlanta"), rows.subList(6, 11));
        assertEquals(3, new WSIAppSettingsManager(app).getSettings(WSIAppLocationsSettings.class).getStationaryLocations().size());
    }

    private static List<String> drawerRows(MasterActivity activity) {
        openDrawer(activity);
        View list = activity.findViewById(R.id.navigation_drawer_list);
        layOutFully(list);
        return shownTexts(list);
    }

    static void clickDrawerRow(MasterActivity activity, String title) {
        openDrawer(activity);
        View list = activity.findViewById(R.id.navigation_drawer_list);
        layOutFully(list);
        View row = viewWithText(list, title);
        while (row.getId() != R.id.drawer_content_holder) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
    }
}
