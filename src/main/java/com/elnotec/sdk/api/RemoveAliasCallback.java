package com.elnotec.sdk.api;

import com.elnotec.system.classes.ELNOTECStatusCallback;
import com.elnotec.system.logging.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Takes the server's answer to removing the alias: the registry drops it, the callback gets the outcome.
 */
public class RemoveAliasCallback extends AsyncHttpResponseHandler {
    private final AliasRegistry aliasRegistry;
    private final ELNOTECStatusCallback callback;

    public RemoveAliasCallback(AliasRegistry aliasRegistry, ELNOTECStatusCallback callback) {
        this.aliasRegistry = aliasRegistry;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String removed = ApiClient.json(responseBody).optString("alias");
        aliasRegistry.setAlias(null);
        Logger.info("Alias removed: " + removed);
        callback.onSuccess(removed);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        String message = ApiClient.errorMessage(responseBody, error);
        Logger.warn("Alias could not be removed: " + message);
        callback.onFailure(message);
    }
}
