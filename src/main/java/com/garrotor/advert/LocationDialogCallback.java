package com.garrotor.advert;

/**
 * Implement this in order to handle the result of the call to LocationDialogHandler.showLocationDialog()
 */
public interface LocationDialogCallback {
    /**
     * May be called more than once per request, for example SETTINGS_ERROR followed by another
     * result.
     */
    void locationDialogResult(LocationDialogHandler.LocationDialogResult result);
}
