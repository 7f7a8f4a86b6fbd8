package com.belronor.android.framework.log;

import android.util.Log;

/**
 * The app's logger: {@code ALog.d.tagMsg(this, "text ", value)}. The tag is a String or the object
 * that logs (its class name is used); the parts are joined, and a trailing Throwable is logged with its stack trace.
 */
public final class ALog {

    public static final Printer d = new Printer(Log.DEBUG);
    public static final Printer i = new Printer(Log.INFO);
    public static final Printer w = new Printer(Log.WARN);
    public static final Printer e = new Printer(Log.ERROR);

    private static final String TAG = "WSI";

    private ALog() {
    }

    public static final class Printer {
        private final int mPriority;

        private Printer(int priority) {
            mPriority = priority;
        }

        public void tagMsg(Object tag, Object... parts) {
            String tagName;
            if (tag instanceof String) {
                tagName = (String) tag;
            } else if (tag == null) {
                tagName = TAG;
            } else {
                tagName = tag.getClass().getSimpleName();
                if (tagName.isEmpty()) {
                    tagName = tag.getClass().getName();
                }
            }
            StringBuilder message = new StringBuilder();
            if (parts != null) {
                for (Object part : parts) {
                    if (part instanceof Throwable) {
                        message.append('\n').append(Log.getStackTraceString((Throwable) part));
                    } else {
                        message.append(part);
                    }
                }
            }
            Log.println(mPriority, tagName, message.toString());
        }

        public void msg(Object... parts) {
            tagMsg(TAG, parts);
        }
    }
}
