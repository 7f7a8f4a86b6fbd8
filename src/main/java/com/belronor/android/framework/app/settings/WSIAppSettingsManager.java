package com.belronor.android.framework.app.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.belronor.android.framework.R;
import com.belronor.android.framework.log.ALog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives the app's settings objects, each made once from its section of the app's configuration
 * (res/raw/wsi_app_config.json, keyed by the settings class's simple name or that of its superclass).
 * Map settings are kept per settings mode ({@link WSIAppSettingsMode}); the others are shared by all modes.
 * "{services}" in the configuration stands for the services' address: the setting {@link #SERVICES_URL_KEY}
 * of the default shared preferences, else the configuration's "services".
 */
public class WSIAppSettingsManager {

    public static final String SERVICES_URL_KEY = "services_url";

    private static final String PER_MODE_PACKAGE = "com.belronor.android.framework.map.settings";

    private final Context mContext;
    private final JSONObject mConfig;
    private final Map<String, Object> mSettings = new HashMap<>();
    private final Deque<Integer> mModes = new ArrayDeque<>();

    public WSIAppSettingsManager(Context context) {
        mContext = context;
        mModes.push(WSIAppSettingsMode.MODE_WEATHER);
        try {
            String text = readConfig(context);
            String services = new JSONObject(text).optString("services");
            services = PreferenceManager.getDefaultSharedPreferences(context).getString(SERVICES_URL_KEY, services);
            mConfig = new JSONObject(text.replace("{services}", services));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("The app's configuration can't be read", e);
        }
    }

    public <T> T getSettings(Class<T> settingsClass) {
        return getSettings(settingsClass, getSettingsMode());
    }

    public synchronized <T> T getSettings(Class<T> settingsClass, int mode) {
        boolean perMode = settingsClass.getName().startsWith(PER_MODE_PACKAGE);
        String key = perMode ? settingsClass.getName() + "#" + mode : settingsClass.getName();
        Object settings = mSettings.get(key);
        if (settings == null) {
            JSONObject section = null;
            for (Class<?> cls = settingsClass; section == null && cls != null; cls = cls.getSuperclass()) {
                section = mConfig.optJSONObject(cls.getSimpleName());
            }
            if (section == null) {
                section = new JSONObject();
            }
            try {
                settings = perMode
                        ? settingsClass.getConstructor(Context.class, JSONObject.class, int.class).newInstance(mContext, section, mode)
                        : settingsClass.getConstructor(Context.class, JSONObject.class).newInstance(mContext, section);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Settings " + settingsClass + " can't be made", e);
            }
            mSettings.put(key, settings);
        }
        return settingsClass.cast(settings);
    }

    public synchronized int getSettingsMode() {
        return mModes.peek();
    }

    public synchronized void pushSettingsMode(int mode) {
        mModes.push(mode);
    }

    public synchronized void popSettingsMode() {
        if (mModes.size() > 1) {
            mModes.pop();
        } else {
            ALog.w.tagMsg(this, "popSettingsMode :: no mode pushed");
        }
    }

    private static String readConfig(Context context) throws IOException {
        InputStream in = context.getResources().openRawResource(R.raw.wsi_app_config);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
