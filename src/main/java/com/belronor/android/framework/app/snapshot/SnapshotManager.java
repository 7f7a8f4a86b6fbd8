package com.belronor.android.framework.app.snapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.belronor.android.framework.log.ALog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Takes snapshots of the screen: once the prepared elements are ready, it draws the background and the content
 * into a PNG image in the app's cache ("snapshots/"), shared through the app's file provider.
 */
public class SnapshotManager {

    private static final String AUTHORITY_SUFFIX = ".snapshots";

    private final Context mContext;

    public SnapshotManager(Context context) {
        mContext = context;
    }

    public void snapshot(View content, View background, OnSnapshotReadyCallback callback) {
        snapshot(content, background, Collections.<PreparedSnapshotElement>emptyList(), callback);
    }

    public void snapshot(final View content, final View background, final List<PreparedSnapshotElement> elements,
                         final OnSnapshotReadyCallback callback) {
        callback.onSnapshotStart();
        final int[] preparing = {elements.size()};
        OnSnapshotElementPreparedCallback prepared = new OnSnapshotElementPreparedCallback() {
            @Override
            public void onSnapshotElementPrepared() {
                if (--preparing[0] == 0) {
                    draw(content, background, elements, callback);
                }
            }
        };
        if (elements.isEmpty()) {
            draw(content, background, elements, callback);
        }
        for (PreparedSnapshotElement element : elements) {
            element.prepareForSnapshot(prepared);
        }
    }

    private void draw(View content, View background, List<PreparedSnapshotElement> elements, OnSnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, content.getWidth()), Math.max(1, content.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            background.draw(canvas);
        }
        content.draw(canvas);
        Uri uri = null;
        File file = new File(mContext.getCacheDir(), "snapshots/snapshot.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + AUTHORITY_SUFFIX, file);
        } catch (IOException | IllegalArgumentException e) {
            ALog.e.tagMsg(this, "the snapshot can't be written", e);
        }
        for (PreparedSnapshotElement element : elements) {
            element.restoreElementState();
        }
        if (uri != null) {
            callback.onSnapshotReady(uri);
        } else {
            callback.onSnapshotFailed();
        }
    }
}
