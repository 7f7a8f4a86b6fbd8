/*
 * Shows live logcat output in a list and can send it as an e-mail attachment. A background thread
 * clears the log buffer, runs logcat, reads its output and posts each non-empty line to a Handler
 * on the main thread, which appends it to the adapter and scrolls to the end. onStart and onResume
 * start the thread only when none is alive, and onPause and onStop interrupt it, which also
 * destroys the logcat process. The send button writes the adapter's lines to a file in the public
 * Downloads directory, and onDestroy deletes that file.
 */
package com.belronor.android.framework.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.belronor.android.framework.log.ALog;
import com.belronor.android.weather.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LogCatTrackerActivity extends Activity implements View.OnClickListener {

    private static final String START_LOG_CAT_TOOL_COMMAND = "logcat -v long";
    private static final String LOG_CAT_RECORDS_TMP_FILE_NAME = "log.txt";
    /**
     * Pause after each read, so the thread forwards at most about 20 lines a second (1000 ms / 50
     * ms).
     */
    private static final long LOG_CAT_TRACKING_THREAD_SLEEP_TIME = 50L;

    private static final int MSG_NEW_LOG_CAT_RECORD = 1;

    /**
     * Static methods have no instance to tag their logs with, so clearLogCatOutputBuffer uses this
     * name.
     */
    private static final String TAG = LogCatTrackerActivity.class.getSimpleName();

    /**
     * Built while the activity is constructed on the main thread, so the callback runs on that
     * thread, the only one that touches the adapter and list.
     */
    private Handler mUiThreadHandler = new Handler(new UiThreadHandlerCallbackImpl());
    /**
     * Reset to null on stop so the next start check always creates a fresh thread.
     */
    private Thread mLogCatTrackingThread;

    private ListView mLogCatRecordsList;
    private ArrayAdapter<String> mLogCatRecordsAdapter;
    private Button mCloseButton;
    private Button mSendLogCatTrackerContentButton;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_log_cat_tracker);

        mLogCatRecordsList = (ListView) findViewById(R.id.log_cat_records_list);
        // Starts empty each time the activity is created; rows are added only by the handler
        // callback.
        mLogCatRecordsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        mLogCatRecordsList.setAdapter(mLogCatRecordsAdapter);

        mCloseButton = (Button) findViewById(R.id.close_log_cat_tracker_btn);
        mCloseButton.setOnClickListener(this);

        mSendLogCatTrackerContentButton = (Button) findViewById(R.id.send_log_cat_tracker_content_btn);
        mSendLogCatTrackerContentButton.setOnClickListener(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        startLogCatRecordsProcessingIfNecessary();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onStart and onResume both land here; the alive check keeps the second call from
        // launching a second reader.
        startLogCatRecordsProcessingIfNecessary();
    }


    @Override
    protected void onPause() {
        super.onPause();
        stopLogCatRecordsProcessingIfNecessary();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Pause and stop both land here; after the first call the field is null, so the second
        // only clears pending messages.
        stopLogCatRecordsProcessingIfNecessary();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The exported file survives pause and stop and is removed only here.
        deleteLogCatRecordsFileIfNecessary();
    }


    @Override
    public void onClick(final View v) {
        if (v == mCloseButton) {
            finish();
        } else if (v == mSendLogCatTrackerContentButton) {
            File logCatRecordsFile = null;
            try {
                // The name is fixed, so each send overwrites the previous export; FileOutputStream
                // truncates an existing file.
                logCatRecordsFile = new File(getLogCatRecordsFileDirectory(), LOG_CAT_RECORDS_TMP_FILE_NAME);
                logCatRecordsFile.createNewFile(); // create the file if it does not exist yet

                final BufferedWriter logCatRecordsFileOutputStream =
                        new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logCatRecordsFile)));
                try {
                    // Only lines already delivered to the adapter are written, one per line;
                    // records still queued in the handler are left out.
                    for (int i = 0; i < mLogCatRecordsAdapter.getCount(); ++i) {
                        logCatRecordsFileOutputStream.append(mLogCatRecordsAdapter.getItem(i)).append("\n");
                    }
                    logCatRecordsFileOutputStream.flush();

                    final Uri logCatRecordsFileUri = Uri.fromFile(logCatRecordsFile);

                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type limits the chooser to apps that handle e-mail-style
                    // messages.
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Log cat output [" + getApplicationInfo().packageName + "]");
                    intent.putExtra(Intent.EXTRA_TEXT, "Please find log cat records in TXT file that is attached to this message.");
                    intent.putExtra(Intent.EXTRA_STREAM, logCatRecordsFileUri);
                    // The chooser has an empty title, and it is started after the file content was
                    // flushed.
                    startActivity(Intent.createChooser(intent, ""));
                } finally {
                    logCatRecordsFileOutputStream.close();
                }
            } catch (final IOException ioe) {
                // Any failure to create, write or flush the file lands here; the send intent is
                // not started and a toast reports it.
                ALog.e.tagMsg(this, "onClick :: failed for send log cat records via e-mail", ioe);

                Toast.makeText(this, "Failed to send log cat records view e-mail", Toast.LENGTH_LONG).show();
            }
        }
    }


    private void startLogCatRecordsProcessingIfNecessary() {
        ALog.d.tagMsg(this, "startLogCatRecordsProcessingIfNecessary");

        // A thread that ended on its own, after a read error or a failed exec, counts as stopped
        // and is replaced.
        if (mLogCatTrackingThread == null || !mLogCatTrackingThread.isAlive()) {
            ALog.d.tagMsg(this, "startLogCatRecordsProcessingIfNecessary :: starting log cat tracking thread");

            // start is overridden, so clearing the buffer and launching logcat happen here on the
            // main thread before run begins.
            mLogCatTrackingThread = new LogCatTrackingThread();
            mLogCatTrackingThread.start();
        }
    }


    private void stopLogCatRecordsProcessingIfNecessary() {
        ALog.d.tagMsg(this, "stopLogCatRecordsProcessingIfNecessary");

        if (mLogCatTrackingThread != null) {
            ALog.d.tagMsg(this, "stopLogCatRecordsProcessingIfNecessary :: stopping log cat tracking thread");

            // The overridden interrupt also destroys the logcat process, since interrupting a
            // thread does not wake a blocked java.io read.
            mLogCatTrackingThread.interrupt();
            mLogCatTrackingThread = null;
        }

        // Drops records that were queued but not yet shown.
        mUiThreadHandler.removeMessages(MSG_NEW_LOG_CAT_RECORD);
    }


    private void deleteLogCatRecordsFileIfNecessary() {
        // Rebuilds the same path the send button writes to; resolving the directory also creates
        // Downloads when it is missing.
        final File logCatRecordsFile = new File(getLogCatRecordsFileDirectory(), LOG_CAT_RECORDS_TMP_FILE_NAME);
        if (logCatRecordsFile.exists()) {
            if (logCatRecordsFile.delete()) {
                ALog.d.tagMsg(this, "deleteLogCatRecordsFileIfNecessary :: successfully deleted file ["
                        + logCatRecordsFile.getName() + "]");
            } else {
                ALog.w.tagMsg(this, "deleteLogCatRecordsFileIfNecessary :: failed to delete file ["
                        + logCatRecordsFile.getName() + "]");
            }
        } else {
            ALog.w.tagMsg(this, "deleteLogCatRecordsFileIfNecessary :: nothing to delete, file ["
                    + logCatRecordsFile.getName() + "] does not exist");
        }
    }


    private static Message obtainNewLogCatRecordMsg(final String logCatRecord) {
        // Message.obtain reuses a pooled Message; what selects the handler's switch case and obj
        // carries the line.
        final Message msg = Message.obtain();
        msg.what = MSG_NEW_LOG_CAT_RECORD;
        msg.obj = logCatRecord;
        return msg;
    }


    private static File getLogCatRecordsFileDirectory() {
        final File logCatRecordsFileDirectory =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        logCatRecordsFileDirectory.mkdirs(); // if it does not exist then create it
        return logCatRecordsFileDirectory;
    }


    /**
     * Runs logcat -c so the list shows only entries logged after the reader starts, not older
     * buffered ones.
     */
    private static void clearLogCatOutputBuffer() {
        Process clearLogCatBufferProcess = null;
        try {
            // clear log cat output buffer
            clearLogCatBufferProcess = Runtime.getRuntime().exec("logcat -c");

            try {
                final BufferedReader stdOutReader = new BufferedReader(
                        new InputStreamReader(clearLogCatBufferProcess.getInputStream()));

                String line;
                // Output is drained before waitFor so the child cannot stall on a full pipe; the
                // lines are only logged.
                while ((line = stdOutReader.readLine()) != null) {
                    ALog.d.tagMsg(TAG, "clearLogCatOutputBuffer :: [", line, "]");
                }
                stdOutReader.close();

                // Blocks the calling thread, the main thread when reached through start, until
                // logcat -c exits.
                final int exitValue = clearLogCatBufferProcess.waitFor();
                ALog.d.tagMsg(TAG, "clearLogCatOutputBuffer :: ",
                        "clearing of log cat output buffer finished, exit value [", exitValue, "]");
            } catch (final IOException ioe) {
                ALog.w.tagMsg(TAG, "clearLogCatOutputBuffer :: failed to read results of clear log cat output " +
                                "buffer command", ioe);
            } catch (final InterruptedException ie) {
                ALog.w.tagMsg(TAG, "clearLogCatOutputBuffer :: interrupted while waiting for process", ie);
            }
        } catch (final IOException ioe) {
            ALog.e.tagMsg(TAG, "clearLogCatOutputBuffer :: failed to clear log cat output buffer", ioe);
        } finally {
            // destroy runs on every path, including after a normal exit.
            if (clearLogCatBufferProcess != null) {
                clearLogCatBufferProcess.destroy();
            }

        }
    }


    /**
     * Owns one logcat process: start launches it, run reads it and interrupt destroys it. start
     * and run's null check synchronize on this thread object, so run sees the process that start
     * set.
     */
    private class LogCatTrackingThread extends Thread {

        private final String mTag = LogCatTrackingThread.class.getSimpleName();

        /**
         * Stays null when exec failed, and run then returns at once without reading.
         */
        private Process mLogCatProcess;


        @Override
        public void run() {
            synchronized (this) {
                if (mLogCatProcess == null) {
                    return;
                }
            }

            final BufferedReader logCatISReader = new BufferedReader(
                    new InputStreamReader(mLogCatProcess.getInputStream()));

            try {
                // The flag is checked once per pass; an interrupt during sleep throws
                // InterruptedException instead and ends the thread through the second catch.
                while (!isInterrupted()) {
                    // Blocks until logcat prints a line; a null at end of stream counts as empty,
                    // so the loop sleeps and reads again.
                    final String logCatLine = logCatISReader.readLine();
                    if (!TextUtils.isEmpty(logCatLine)) {
                        // This runs on the worker thread, so the line reaches the adapter only
                        // through the handler.
                        mUiThreadHandler.sendMessage(obtainNewLogCatRecordMsg(logCatLine));
                    }

                    Thread.sleep(LOG_CAT_TRACKING_THREAD_SLEEP_TIME);
                }
            } catch (final IOException ioe) {
                ALog.e.tagMsg(this, "run :: failed to read log cat IS", ioe);

                // a stop (pause) closes the stream too: that is no failure to show
                if (!isInterrupted()) {
                    // The notice appears as an ordinary row in the list.
                    mUiThreadHandler.sendMessage(obtainNewLogCatRecordMsg("Stopped reading log cat output due to " +
                            "exception, please reopen this screen"));
                }
            } catch (final InterruptedException ie) {
                ALog.e.tagMsg(this, "run :: thread has been interrupted", ie);
            } finally {
                try {
                    // Closing the reader also closes the process's output stream, whether the loop
                    // ended by interrupt or by error.
                    logCatISReader.close();
                } catch (final IOException ioe) {
                    ALog.e.tagMsg(this, "run :: failed to close log IS reader", ioe);
                }
            }
        }


        @Override
        public synchronized void start() {
            try {
                clearLogCatOutputBuffer();

                mLogCatProcess = Runtime.getRuntime().exec(START_LOG_CAT_TOOL_COMMAND);
            } catch (final IOException ioe) {
                ALog.e.tagMsg(this, "start :: failed to start log cat process", ioe);
            }

            super.start();
        }


        @Override
        public void interrupt() {
            // Setting the flag before destroying the process lets a read that fails because of the
            // destroy see isInterrupted and skip the error row.
            super.interrupt();

            synchronized (this) {
                if (mLogCatProcess != null) {
                    mLogCatProcess.destroy();
                }
            }
        }
    }


    private class UiThreadHandlerCallbackImpl implements Handler.Callback {

        /**
         * Returning false for unknown codes lets the Handler fall back to its own handleMessage.
         */
        @Override
        public boolean handleMessage(final Message msg) {
            boolean isMsgProcessed = true;

            switch (msg.what) {
                case MSG_NEW_LOG_CAT_RECORD:
                    mLogCatRecordsAdapter.add((String) msg.obj);
                    mLogCatRecordsAdapter.notifyDataSetChanged();
                    // Selecting the last index scrolls to the newest record; with 3 records that
                    // is index 2.
                    mLogCatRecordsList.setSelection(mLogCatRecordsAdapter.getCount() - 1);
                    break;

                default:
                    ALog.w.tagMsg(this, "handleMessage :: unknown message [", msg.what, "]");
                    isMsgProcessed = false;
            }

            return isMsgProcessed;
        }
    }
}
