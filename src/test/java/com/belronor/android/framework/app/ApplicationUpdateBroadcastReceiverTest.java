package com.belronor.android.framework.app;

import static com.belronor.android.framework.app.ApplicationUpdateBroadcastReceiver.KEY_GOOGLE_PLAY_VERSION;
import static com.belronor.android.weather.ui.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.belronor.android.weather.ui.MasterActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationUpdateBroadcastReceiverTest {

    private final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);

    @After
    public void playServicesBack() {
        GoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
    }

    @Test
    public void appStartsAgainOncePlayServicesAreUpToDate() throws Exception {
        // Play services were fine when the app started: an update of theirs changes nothing
        replaced("com.google.android.gms");
        assertFalse(mPrefs.contains(KEY_GOOGLE_PLAY_VERSION));
        assertNull(shadowOf(mApp).getNextStartedActivity());

        GoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
        mApp.onCreate();
        assertEquals(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE, mPrefs.getInt(KEY_GOOGLE_PLAY_VERSION, 0));
        replaced("com.google.android.gms");
        GoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
        replaced("com.example.other");
        assertTrue(mPrefs.contains(KEY_GOOGLE_PLAY_VERSION));
        assertNull(shadowOf(mApp).getNextStartedActivity());

        replaced("com.google.android.gms");
        assertFalse(mPrefs.contains(KEY_GOOGLE_PLAY_VERSION));
        assertEquals(MasterActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    /** Delivers the system's broadcast to the receivers the manifest declares for it. */
    private void replaced(String packageName) throws Exception {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + packageName));
        for (ResolveInfo receiver : mApp.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(mApp, intent);
        }
        idle();
    }
}
