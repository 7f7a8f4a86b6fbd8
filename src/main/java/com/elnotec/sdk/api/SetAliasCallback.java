package com.elnotec.sdk.api;

import com.elnotec.system.classes.ELNOTECStatusCallback;
import com.elnotec.system.logging.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Takes the server's answer to setting the alias: the registry keeps the alias stored, the callback gets the outcome.
 */
public class SetAliasCallback extends AsyncHttpResponseHandler {
    private final AliasRegistry aliasRegistry;
    private final String alias;
    private final ELNOTECStatusCallback callback;

    public SetAliasCallback(AliasRegistry aliasRegistry, String alias, ELNOTECStatusCallback callback) {
        this.aliasRegistry = aliasRegistry;
        this.alias = alias;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String stored = ApiClient.json(responseBody).optString("alias", alias);
        aliasRegistry.setAlias(stored);
        Logger.info("Alias set: " + stored);
        callback.onSuccess(stored);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        String message = ApiClient.errorMessage(responseBody, error);
        Logger.warn("Alias could not be set: " + message);
        callback.onFailure(message);
    }
}
