package com.belronor.android.framework.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.belronor.android.framework.app.analytics.AnalyticsLogger;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.framework.app.utils.WSIMillennialAds;
import com.belronor.android.framework.app.utils.WSIVerveAds;
import com.belronor.android.framework.log.ALog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * The application: it holds the settings, read from the app's configuration when first asked for, and the analytics.
 */
public class WSIApp extends Application {

    private WSIAppSettingsManager mSettingsManager;
    private IAnalyticsProvider mAnalyticsProvider;

    public static WSIApp from(Context context) {
        return (WSIApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(ApplicationUpdateBroadcastReceiver
                    .KEY_GOOGLE_PLAY_VERSION, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE).apply();
        }
        mAnalyticsProvider = new AnalyticsLogger();
        WSIMillennialAds.create(this);
        WSIVerveAds.create(this);
    }

    public synchronized WSIAppSettingsManager getSettingsManager() {
        if (mSettingsManager == null) {
            mSettingsManager = new WSIAppSettingsManager(this);
        }
        return mSettingsManager;
    }

    public UITheme getUITheme() {
        return getSettingsManager().getSettings(WSIAppUiSettings.class).getUITheme();
    }

    public IAnalyticsProvider getAnalyticsProvider() {
        return mAnalyticsProvider;
    }

    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    public Class<? extends Activity> getLauncherActivityClass() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        try {
            return Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            ALog.e.tagMsg(this, "no launcher activity", e);
            return null;
        }
    }
}
