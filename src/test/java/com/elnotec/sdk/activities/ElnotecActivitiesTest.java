package com.elnotec.sdk.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnotec.R;
import com.elnotec.sdk.external.ROXConsts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ElnotecActivitiesTest {

    private static ViewGroup root(ROXWebviewActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ROXWebviewActivity openWebview() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ROXWebviewActivity.class)
                .putExtra(ROXConsts.EXTRA_MESSAGE_DATA, "{\"message_url\":\"http://localhost/offer\"}");
        return Robolectric.buildActivity(ROXWebviewActivity.class, intent).setup().get();
    }

    @Test
    public void webviewLoadsMessageUrlAndClosesOnItsXAndOnCloseLink() {
        ROXWebviewActivity activity = openWebview();
        WebView webView = (WebView) root(activity).getChildAt(0);
        assertEquals("http://localhost/offer", shadowOf(webView).getLastLoadedUrl());
        assertEquals("true", shadowOf(webView).getLastAdditionalHttpHeaders().get("ROX"));
        // the page takes the room below the header
        View header = root(activity).getChildAt(1);
        assertTrue(header.getHeight() > 0);
        assertEquals(root(activity).getHeight() - header.getHeight(), webView.getMeasuredHeight());
        ((ViewGroup) root(activity).getChildAt(1)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());

        ROXWebviewActivity second = openWebview();
        WebView secondView = (WebView) root(second).getChildAt(0);
        assertTrue(shadowOf(secondView).getWebViewClient().shouldOverrideUrlLoading(secondView, "rox://webview?action=close"));
        assertTrue(second.isFinishing());
    }

    @Test
    public void fullscreenHidesAndShowsItsControls() {
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        View content = activity.findViewById(R.id.fullscreen_content);
        View controls = activity.findViewById(R.id.fullscreen_content_controls);
        assertNotEquals(0, controls.getHeight());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(controls.getHeight(), controls.getTranslationY(), 0);

        content.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(0, controls.getTranslationY(), 0);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(controls.getHeight(), controls.getTranslationY(), 0);
    }
}
