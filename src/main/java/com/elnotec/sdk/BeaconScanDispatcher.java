package com.elnotec.sdk;

import android.os.Handler;
import android.os.Looper;

import com.elnotec.system.ble.IBeacon;

/**
 * Hands scan callbacks to an IBeaconScanListener on the looper it was set from (the main looper if that had none).
 */
class BeaconScanDispatcher implements IBeaconScanListener {
    private final IBeaconScanListener listener;
    private final Handler handler;
    private volatile boolean disposed = false;

    BeaconScanDispatcher(IBeaconScanListener listener, Looper looper) {
        this.listener = listener;
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void onScanStart() {
        dispatch(new Runnable() {
            @Override
            public void run() {
                listener.onScanStart();
            }
        });
    }

    @Override
    public void onScanStop() {
        dispatch(new Runnable() {
            @Override
            public void run() {
                listener.onScanStop();
            }
        });
    }

    @Override
    public void onIBeaconDetected(final IBeacon beacon) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                listener.onIBeaconDetected(beacon);
            }
        });
    }

    void dispose() {
        disposed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void dispatch(Runnable callback) {
        if (!disposed) {
            handler.post(callback);
        }
    }
}
