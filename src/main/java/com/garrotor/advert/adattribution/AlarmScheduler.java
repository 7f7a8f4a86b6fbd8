package com.garrotor.advert.adattribution;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.briveto.ping.SwirlPing;

/**
 * Schedules a later start of the beacon ping service through the AlarmManager.
 */
public final class AlarmScheduler {
    private AlarmScheduler() {
    }

    /**
     * Starts SwirlPing with the given action (and extras) once the delay has passed, within the given window.
     * A new schedule for the same action replaces the previous one.
     */
    public static void schedule(Context app, @Nullable Bundle extras, long delayMs, String action, long windowMs) {
        Intent intent = new Intent(app, SwirlPing.class).setAction(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMs, windowMs,
                    PendingIntent.getService(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
    }
}
