package com.belronor.android.framework.app;

import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * Implemented by the host activity: runtime permission requests.
 */
public interface IPermissionProvider {
    RxPermissions getRxPermission();
}
