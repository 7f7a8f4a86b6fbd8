package com.belronor.android.framework.app.ui.fragment;

import android.content.pm.PackageManager;
import android.net.Uri;

import com.belronor.android.framework.app.snapshot.OnSnapshotReadyCallback;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.PermissionUtils;

/**
 * Base of the weather screens that share a snapshot of themselves: it asks for the media permission (refused: the
 * shared dialog 10048) and shows the share progress dialog (10035) while the snapshot is made.
 */
public abstract class WeatherFragmentWithFueDialogs extends WeatherAppFragment implements OnSnapshotReadyCallback {

    private static final int PERMISSION_REQUEST_MEDIA_PHOTO = 0x34;
    private static final int PERMISSION_DIALOG_DELAY_DURATION = 10;

    protected void requestMediaPermissions() {
        PermissionUtils.checkMediaPermissions(this, PERMISSION_REQUEST_MEDIA_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_MEDIA_PHOTO && grantResults.length > 0) {
            mUiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        mComponentsProvider.getNavigator().showDialog(10048);
                    } else {
                        onMediaPermissionGranted();
                    }
                }
            }, PERMISSION_DIALOG_DELAY_DURATION);
        }
    }

    protected void onMediaPermissionGranted() {
    }

    @Override
    public void onSnapshotStart() {
        mComponentsProvider.getNavigator().showDialog(10035);
    }

    @Override
    public void onSnapshotReady(Uri file) {
        ALog.d.tagMsg(this, "onSnapshotReady :: ", file);
    }

    @Override
    public void onSnashotCancel() {
        mComponentsProvider.getNavigator().dismissDialog(10035);
    }

    @Override
    public void onSnapshotFailed() {
        mComponentsProvider.getNavigator().dismissDialog(10035);
    }
}
