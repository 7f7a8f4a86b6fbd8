package com.elnotec.sdk.api;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.config.ConfigStore;
import com.elnotec.sdk.config.LocationConfig;
import com.elnotec.system.logging.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's client of the ELNOTEC server. The server's root is the setting {@link #API_ROOT_KEY}
 * (application's default preferences), {@link #DEFAULT_API_ROOT} when unset.
 */
public class ApiClient {
    public static final String API_ROOT_KEY = "ELNOTEC_API_ROOT";
    public static final String DEFAULT_API_ROOT = "https://api.elnotec.example";

    private static ApiClient instance;

    public AsyncHttpClient httpClient = new AsyncHttpClient();

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /** Fills in &lt;api_root&gt;, &lt;device_id&gt; and &lt;application_id&gt;. */
    public static String resolvePath(String template) throws UnsupportedEncodingException {
        String apiRoot = ConfigStore.getInstance().prefs.getString(API_ROOT_KEY, DEFAULT_API_ROOT);
        return template.replace("<api_root>", apiRoot)
                .replace("<device_id>", URLEncoder.encode(LocationConfig.deviceId, "UTF-8"))
                .replace("<application_id>", URLEncoder.encode(LocationConfig.applicationId, "UTF-8"));
    }

    public void post(String pathTemplate, JSONObject body, ResponseHandlerInterface responseHandler) {
        try {
            StringEntity jsonEntity = new StringEntity(body.toString(), "UTF-8");
            jsonEntity.setContentType("application/json");
            httpClient.post(ELNOTECService.appContext, resolvePath(pathTemplate), jsonEntity, "application/json", responseHandler);
        } catch (UnsupportedEncodingException e) {
            Logger.error("Couldn't send to " + pathTemplate, e);
        }
    }

    /** The body of a server answer as JSON, empty if it has none. */
    public static JSONObject json(byte[] body) {
        try {
            return new JSONObject(body == null ? "" : new String(body, "UTF-8"));
        } catch (JSONException | UnsupportedEncodingException e) {
            return new JSONObject();
        }
    }

    /** The server's error message, else the connection's. */
    public static String errorMessage(byte[] body, Throwable error) {
        String message = json(body).optString("error");
        return !message.isEmpty() || error == null ? message : String.valueOf(error.getMessage());
    }
}
