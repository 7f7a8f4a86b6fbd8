/*
 * Persists which headlines the user has dismissed or revealed in two private SharedPreferences
 * files, each mapping a unique id to a time in seconds. markHeadlineDismissed records an id with
 * the headline's expiry, reports analytics and flags a matching ad-hoc push.
 * revealDismissedHeadlines moves every dismissed entry to the revealed file at once, while
 * reviveHeadline moves a single one. ageSavedIds prunes entries from both files whose stored time
 * is more than 30 days in the past.
 */
package com.belronor.android.framework.app.headlines;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.notification.AdHocPushInfo;

import java.util.Map;

/**
 * Handles internal state of Headlines.
 */
class HeadlinesState {
    /**
     * The app supplies the push manager and analytics provider used below.
     */
    private final WSIApp mWsiApp;

    //to keep an unique id of revealed and dismissed Headlines.
    // key - uniqueId, value - expiration time in seconds
    private final SharedPreferences mDismissedHeadlinesPrefs;
    /**
     * The revealed file uses the same id to seconds layout, since entries are copied over from the
     * dismissed one.
     */
    private final SharedPreferences mRevealedHeadlinesPrefs;

    HeadlinesState(WSIApp wsiApp) {
        mWsiApp = wsiApp;
        mDismissedHeadlinesPrefs = wsiApp.getSharedPreferences("dismissed_headlines", Context.MODE_PRIVATE);
        mRevealedHeadlinesPrefs = wsiApp.getSharedPreferences("revealed_headlines", Context.MODE_PRIVATE);
    }

    /**
     * Remove Ids from that prefs if they are older than a month (30 * 24 * 3600).
     */
    void ageSavedIds() {
        // 30 * 24 * 3600 = 2,592,000 seconds, which fits in an int before widening.
        final long MAX_AGE_SECONDS = 30 * 24 * 3600;

        ageSavedIds(mDismissedHeadlinesPrefs, MAX_AGE_SECONDS);
        ageSavedIds(mRevealedHeadlinesPrefs, MAX_AGE_SECONDS);
    }

    /**
     * Remove Ids from that prefs if they are older than maxAge.
     *
     * @param maxAge in seconds.
     */
    private void ageSavedIds(SharedPreferences idPrefs, long maxAge) {
        // Stored values are expiry times, so age is counted from expiry. An entry that expired 31
        // days ago gives 2,678,400 > 2,592,000 and is removed, while a future expiry gives a
        // negative difference and is kept.
        final long nowSeconds = System.currentTimeMillis() / 1000;
        SharedPreferences.Editor editPrefs = idPrefs.edit();
        for (String key : idPrefs.getAll().keySet()) {
            try {
                // Defaulting to nowSeconds makes the difference 0, so a key that vanishes between
                // getAll and getLong is kept.
                long expireSeconds = idPrefs.getLong(key, nowSeconds);
                if (nowSeconds - expireSeconds > maxAge) {
                    editPrefs.remove(key);
                }
            } catch (ClassCastException e) {
                //  item is not "long". Skip it.
            }
        }
        // All removals are applied together in one write after the loop.
        editPrefs.apply();
    }

    public boolean isDismissed(HeadlineItem headlineItem) {
        return null != headlineItem && mDismissedHeadlinesPrefs.contains(headlineItem.getUniqueID());
    }

    boolean isRevealed(HeadlineItem headlineItem) {
        return null != headlineItem && mRevealedHeadlinesPrefs.contains(headlineItem.getUniqueID());
    }

    /**
     * Move a headline from the dismissed list to the revealed list.
     */
    void reviveHeadline(String uniqueId) {
        SharedPreferences.Editor revealEditor = mRevealedHeadlinesPrefs.edit();

        // -999 marks an id that is not in the dismissed list.
        long value = mDismissedHeadlinesPrefs.getLong(uniqueId, -999);
        // Only a stored value other than -999 is moved, so an id absent from the dismissed file
        // leaves both files untouched.
        if (value != -999) {
            // The revealed entry is written before the dismissed one is removed, in two separate
            // apply calls.
            revealEditor.putLong(uniqueId, value);
            revealEditor.apply();
            SharedPreferences.Editor dissmissedEditor = mDismissedHeadlinesPrefs.edit();
            dissmissedEditor.remove(uniqueId);
            dissmissedEditor.apply();
        }
    }

    void markHeadlineDismissed(HeadlineItem headlineItem, int itemIdx) {
        if (null != headlineItem) {
            String uniqueID = headlineItem.getUniqueID();

            // The count is taken before the new entry is stored, so it includes this dismissal:
            // with 2 stored ids, dismissCnt is 3.
            final int dismissCnt = 1 + mDismissedHeadlinesPrefs.getAll().size();
            final String dismissStr = String.valueOf(dismissCnt);

            // itemIdx is zero-based, so it is reported one-based: index 0 is sent as "1".
            final String itemIdxStr = String.valueOf(itemIdx + 1);

            onAnalyticsEvent(AnalyticEvent.HEADLINE_VISIBILITY, "Hide", itemIdxStr, dismissStr);

            // Integer division truncates to whole seconds, matching the unit ageSavedIds compares
            // against.
            final long expireSeconds = headlineItem.getExpirationTimeMillis() / 1000;
            mDismissedHeadlinesPrefs.edit().putLong(uniqueID, expireSeconds).apply();

            // if this Headline was AdHoc then mark as dismissed
            final AdHocPushInfo adHoc = mWsiApp.getPushManager().getAdHocPushInfo(uniqueID);
            if(adHoc != null){
                mWsiApp.getPushManager().markAdHocDismissed(uniqueID);
            }
        }
    }

    void revealDismissedHeadlines() {
        // The number of dismissed entries is sent twice as the event's values.
        final int restoreCnt = mDismissedHeadlinesPrefs.getAll().size();
        final String restoreStr = String.valueOf(restoreCnt);
        onAnalyticsEvent(AnalyticEvent.HEADLINE_VISIBILITY, "Restore", restoreStr, restoreStr);

        SharedPreferences.Editor editorTransaction = mRevealedHeadlinesPrefs.edit();
        Map<String, ?> keys = mDismissedHeadlinesPrefs.getAll();
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            // Values are cast to Long because markHeadlineDismissed stores every dismissed entry
            // with putLong.
            editorTransaction.putLong(entry.getKey(), (Long) entry.getValue());
        }
        editorTransaction.apply();
        // The dismissed file is cleared only after the copy is queued, and the copied expiry
        // values keep the revealed entries subject to ageSavedIds.
        mDismissedHeadlinesPrefs.edit().clear().apply();
    }

    /**
     * Provide analytics event.
     */
    private void onAnalyticsEvent(AnalyticEvent event, String... values) {
        IAnalyticsProvider analyticsProvider = mWsiApp.getAnalyticsProvider();
        // With no analytics provider, the event is dropped silently.
        if (analyticsProvider != null) {
            analyticsProvider.onEvent(event, values);
        }
    }
}
