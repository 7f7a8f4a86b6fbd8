package com.belronor.android.framework.app.snapshot;

import android.net.Uri;

/**
 * Hears how a snapshot of the screen goes.
 */
public interface OnSnapshotReadyCallback {

    void onSnapshotStart();

    /** The snapshot is ready as a PNG image at the content address. */
    void onSnapshotReady(Uri snapshotUri);

    void onSnashotCancel();

    void onSnapshotFailed();
}
