package com.belronor.android.framework.app.snapshot;

public interface OnSnapshotElementPreparedCallback {

    void onSnapshotElementPrepared();
}
