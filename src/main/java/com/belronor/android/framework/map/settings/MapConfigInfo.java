/*
 * Process-wide static switches and helpers for the map framework. updateDebugState() sets DEBUG
 * from the app's debuggable flag and MAIN from whether this process name equals the package name.
 * The d/e/w wrappers forward to Android Log only while isLogging is true, which enableLogging()
 * toggles. getTag() builds a "(File.java:line)" tag from the caller's stack frame.
 */
package com.belronor.android.framework.map.settings;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

public class MapConfigInfo extends MapDebugFlags {

    public static final int NEED_GOOGLE_PLAY_VERSION = 9400000;
    public static boolean isLogging = false;
    public static boolean DEBUG = false;
    public static boolean MAIN = false;
    /**
     * Set at class load from the client library's version constant and compared against
     * NEED_GOOGLE_PLAY_VERSION by callers.
     */
    public static int HAVE_GOOGLE_PLAY_VERSION = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;

    private static final String NAME = MapConfigInfo.class.getCanonicalName();


    /**
     * Finds this process by pid among the running processes. When there is no match or no list, it
     * returns an empty info whose processName is null, so updateDebugState() then treats the
     * process as not main.
     */
    public static ActivityManager.RunningAppProcessInfo getProcessInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager
                .getRunningAppProcesses();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo;
                }
            }
        }
        return new ActivityManager.RunningAppProcessInfo();
    }

    /**
     * Scans the current stack for this class's getTag frame, then returns the first later frame
     * from another class, for example "(MapView.java:42)". If every later frame belongs to this
     * class, it uses the last frame. If getTag is never found, it returns an empty string.
     */
    public static String getTag() {
        StackTraceElement[] elements =  Thread.currentThread().getStackTrace();
        for(int i = 0; i < elements.length; i++) {
            StackTraceElement element = elements[i];
            if(element.getMethodName().equals("getTag")
                    && element.getClassName().equals(NAME)) {
                for(int j = i + 1; j < elements.length; j++) {
                    element = elements[j];
                    if(!element.getClassName().equals(NAME)){
                        return "(" + element.getFileName() + ":" + element.getLineNumber() + ")";
                    }
                }
                return "(" + element.getFileName() + ":" + element.getLineNumber() + ")";
            }
        }
        return "";
    }

    public static void updateDebugState(Context context, ApplicationInfo appInfo) {
        ActivityManager.RunningAppProcessInfo processInfo = getProcessInfo(context);
        boolean isMainProcess = context.getPackageName().equals(processInfo.processName);
        updateDebugState(appInfo, isMainProcess);
    }

    public static void updateDebugState(ApplicationInfo appInfo, boolean isMainProcess) {
        // Non-zero only when the FLAG_DEBUGGABLE bit is set in the manifest flags.
        DEBUG = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        MAIN = isMainProcess;
    }

    public static void d(String tag, String msg) {
        if (isLogging) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isLogging) {
            Log.d(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (isLogging) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isLogging) {
            Log.e(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (isLogging) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isLogging) {
            Log.w(tag, msg, tr);
        }
    }

    public static void enableLogging(boolean isEnabled) {
        isLogging = isEnabled;
    }


}
