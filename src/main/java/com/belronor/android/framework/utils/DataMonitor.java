package com.belronor.android.framework.utils;

import android.content.Context;
import android.support.annotation.IntDef;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * A helper class to monitor incoming data of those types:
 *  -) raw bytes stream
 *  -) String
 *  -) XML
 *  -) INRIX request/response
 */
public class DataMonitor {

    /**
     * Once 40 items are pending, further ones are dropped and counted in mOverflowCnt.
     */
    private static final int MAX_QUEUE_SIZE = 40;
    private static final long LOG_INTERVAL_MILLI = 5*1000;

    public static final int BYTES  = 0;
    public static final int XML    = 1;
    public static final int STRING = 2;
    public static final int INRIX   = 3;
    public static final int ACTION_CNT   = 4;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BYTES, XML, STRING, INRIX})
    public @interface DataAction{}

    private static UpdateCallback mUpdateCallback;

    private static BlockingQueue<QueueItem> mQueue = null;

    // monitor thread will update these arrays:
    public static DataMonitorState[] stateList = new DataMonitorState[ACTION_CNT];

    private static long mOverflowCnt = 0;
    private static long mLastErrorLogMilli = 0;


    /**
     * Callback - to update UI
     */
    public interface UpdateCallback {
        /**
         * Runs on the monitor thread, not the UI thread. allStates is the live array the monitor
         * keeps changing, so read each entry under its own lock.
         */
        public void dataMonitorUpdated(QueueItem item, DataMonitorState[] allStates);
    }

    public static class DataMonitorState {

        public long successCnt = 0;
        public long failureCnt = 0;
        public long byteSize   = 0;
        public String url;
    }

    public static class QueueItem {
        public int    action = 0;
        public String url;
        public long   byteSize = 0;
        public long   failureCnt = 0;

        public QueueItem(@DataAction int action, String url, long byteSize, long fail){
            this.action     = action;
            this.url        = url;
            this.byteSize   = byteSize;
            this.failureCnt = fail;
        }
    }

    /**
     * Set up empty data structure to hold counters
     * Start the monitoring thread
     * @param ctx for context
     * @param updateCallback notified after each processed item
     */
    public static void init(Context ctx, UpdateCallback updateCallback) {

        mQueue = new ArrayBlockingQueue<>(MAX_QUEUE_SIZE);

        for (int i=0; i != stateList.length; ++i) {
            stateList[i] = new DataMonitorState();
        }


        // Queue and states are built before the thread starts, so take() never sees a null queue.
        // The callback is set after the start, and an item processed before then gets no callback.
        new Thread(new Monitor()).start();
        mUpdateCallback = updateCallback;
    }

    /**
     * Pass data request/response to the monitor thread.
     * @param act   action to monitor, such as BYTES
     * @param byteSize  size of the data in bytes
     */
    public static void add(@DataAction int act, String uri, long byteSize, long failure) {

        // The size check and the offer below are separate steps, so the offer can still fail. Both
        // paths count the drop in mOverflowCnt, as does a call made before init.
        if (mQueue == null || mQueue.size() >= MAX_QUEUE_SIZE) {
            //----------- the queue is full ----------
            ++mOverflowCnt;
            return;
        }

        if (failure != 0) {
            // ---------- log errors --------
            long curMilli = System.currentTimeMillis();
            // Errors are logged at most once per 5000 ms. Failures inside that window are still
            // queued, just not logged.
            if (curMilli - mLastErrorLogMilli > LOG_INTERVAL_MILLI) {
                mLastErrorLogMilli = curMilli;
                Log.e("DataMonitor", String.format(" add act=%d, Size=%d, Failure=%d, Url=%s", act, byteSize, failure, uri));
            }
        }
        // ------------- Main use case is here ---------------
        if (!mQueue.offer(new QueueItem(act, uri, byteSize, failure))) {
            ++mOverflowCnt;
        }
    }

    public static void clear(){
        for(DataMonitorState dmState : stateList){
            // Takes the same lock as the monitor thread, so a reset never interleaves with an
            // update.
            synchronized (dmState){
                dmState.url = "";
                dmState.successCnt = 0;
                dmState.failureCnt = 0;
                dmState.byteSize = 0;
            }
        }
    }


    /**
     * A monitor thread to update data structures
     */
    static class Monitor implements Runnable {

        public Monitor() {
        }

        @Override
        public void run() {

            while (true) {
                try {
                    QueueItem item = mQueue.take();
                    // action indexes stateList directly, so it must be one of BYTES, XML, STRING
                    // or INRIX (0 to 3). Any other value throws here, which ends the monitor
                    // thread.
                    DataMonitorState dmState = stateList[item.action];

                    // ---------- synchronize dmState with the UI thread -------
                    synchronized (dmState) {
                        dmState.failureCnt += item.failureCnt;

                        dmState.byteSize += item.byteSize;
                        // A zero-size item adds only its failures; successCnt counts only items
                        // that carried bytes.
                        if (item.byteSize > 0)
                            ++dmState.successCnt;

                        dmState.url = item.url;

                    }
                    // ------------ Inform the UI Thread about a new data item ---------
                    if (mUpdateCallback != null)
                        mUpdateCallback.dataMonitorUpdated(item, stateList);

                } catch (InterruptedException ie) {
                    // Interrupting is the only way out of the loop; items still queued are left
                    // unprocessed.
                    return;
                }
            }
        }
    }
}
