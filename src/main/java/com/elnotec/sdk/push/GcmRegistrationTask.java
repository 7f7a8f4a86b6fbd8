package com.elnotec.sdk.push;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.elnotec.system.logging.Logger;

import java.io.IOException;

/**
 * Registers the device with GCM in the background and keeps the registration id.
 */
public class GcmRegistrationTask extends AsyncTask<Void, Void, Void> {
    private final Context context;

    public GcmRegistrationTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String registrationId = GoogleCloudMessaging.getInstance(context).register(GcmRegistrar.SENDER_ID);
            GcmRegistrar.storeRegistrationId(context, registrationId);
        } catch (IOException e) {
            Logger.warn("GCM registration failed: " + e.getMessage());
        }
        return null;
    }
}
