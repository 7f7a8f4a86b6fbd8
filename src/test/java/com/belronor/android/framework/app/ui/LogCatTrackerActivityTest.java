package com.belronor.android.framework.app.ui;

import static com.belronor.android.weather.ui.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.belronor.android.framework.log.ALog;
import com.belronor.android.weather.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogCatTrackerActivityTest {

    private ActivityController<LogCatTrackerActivity> mController;

    /** Stops the activity's log reader, which would post the next tests' log lines to their main looper. */
    @After
    public void pause() {
        mController.pause();
    }

    @Test
    public void listsTheLogAndSendsItAsAFile() throws Exception {
        mController = Robolectric.buildActivity(LogCatTrackerActivity.class).setup();
        LogCatTrackerActivity activity = mController.get();
        ALog.i.tagMsg("Weather", "started");
        ListView list = activity.findViewById(R.id.log_cat_records_list);
        for (int i = 0; i < 300 && !"I/Weather: started".equals(lastLine(list)); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("I/Weather: started", lastLine(list));

        activity.findViewById(R.id.send_log_cat_tracker_content_btn).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).endsWith("I/Weather: started\n"));
    }

    private static Object lastLine(ListView list) {
        return list.getCount() == 0 ? null : list.getItemAtPosition(list.getCount() - 1);
    }

    @Test
    public void closeFinishes() {
        mController = Robolectric.buildActivity(LogCatTrackerActivity.class).setup();
        LogCatTrackerActivity activity = mController.get();
        activity.findViewById(R.id.close_log_cat_tracker_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
