package com.belronor.android.framework.app.ui;

import static com.belronor.android.weather.ui.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.belronor.android.weather.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogCatTrackerActivityTest {

    private static final String DEVICE_LOG_TOOL = LogCatTrackerActivity.START_LOG_CAT_TOOL_COMMAND;

    @After
    public void deviceLogToolBack() {
        LogCatTrackerActivity.START_LOG_CAT_TOOL_COMMAND = DEVICE_LOG_TOOL;
    }

    @Test
    public void listsTheLogAndSendsItAsAFile() throws Exception {
        // the host has no logcat: a host program prints the log line in its place
        LogCatTrackerActivity.START_LOG_CAT_TOOL_COMMAND = "echo I/Weather: started";
        LogCatTrackerActivity activity = Robolectric.buildActivity(LogCatTrackerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.log_cat_records_list);
        for (int i = 0; i < 200 && list.getCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(1, list.getCount());
        assertEquals("I/Weather: started", list.getItemAtPosition(0));

        activity.findViewById(R.id.send_log_cat_tracker_content_btn).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("I/Weather: started\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void closeFinishes() {
        LogCatTrackerActivity activity = Robolectric.buildActivity(LogCatTrackerActivity.class).setup().get();
        activity.findViewById(R.id.close_log_cat_tracker_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
