package com.elnotec.sdk.api;

import com.elnotec.system.logging.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Takes the server's answer to the device registration, which carries the alias the server holds for the device.
 */
public class RegistrationCallback extends AsyncHttpResponseHandler {
    private final AliasRegistry aliasRegistry;

    public RegistrationCallback(AliasRegistry aliasRegistry) {
        this.aliasRegistry = aliasRegistry;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        JSONObject answer = ApiClient.json(responseBody);
        aliasRegistry.setAlias(answer.isNull("alias") ? null : answer.optString("alias"));
        Logger.info("Device registered");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Logger.warn("Device registration failed: " + ApiClient.errorMessage(responseBody, error));
    }
}
