package com.belronor.android.framework.app.snapshot;

/**
 * A part of the screen that has to get ready before a snapshot is drawn (e.g. a map that draws itself elsewhere).
 */
public interface PreparedSnapshotElement {

    /** Gets ready, then tells the callback. */
    void prepareForSnapshot(OnSnapshotElementPreparedCallback notificationCallback);

    /** Goes back to how it was before the snapshot. */
    void restoreElementState();
}
