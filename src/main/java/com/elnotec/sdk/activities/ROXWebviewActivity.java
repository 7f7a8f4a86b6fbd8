/*
 * Shows a message page in a WebView under a black header bar that holds a close button, with the
 * whole layout built in code. The page URL is read from the JSON string in the launch intent's
 * message-data extra. It is loaded with an extra ROX: true request header when the activity
 * resumes. Navigations are intercepted: a rox close link finishes the activity, and a rox config
 * link animates the header away. While resumed, the activity is registered with ELNOTECEngine, and
 * it is unregistered again on pause.
 */
package com.elnotec.sdk.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.elnotec.R;
import com.elnotec.sdk.ELNOTECEngine;
import com.elnotec.sdk.external.ROXConsts;
import com.elnotec.system.logging.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ROXWebviewActivity extends FragmentActivity {
    /**
     * ROXWebviewActivity displays message URLs and handles the rox:// links that
     * close it or hide its close button.
     */

    private WebView webView;

    public ROXWebviewActivity() {
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout viewContainer = new RelativeLayout(this);
        viewContainer.setGravity(Gravity.CENTER);


        // Header
        final RelativeLayout header = new RelativeLayout(this);
        // A generated id is needed because the WebView's BELOW rule refers to the header by id,
        // and views built in code have no id of their own.
        header.setId(View.generateViewId());
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        header.setBackgroundColor(Color.BLACK);
        header.setLayoutParams(headerParams);

        // Close button
        Button notifCancelView = new Button(this);
        notifCancelView.setText("X");
        notifCancelView.setTextColor(Color.WHITE);
        notifCancelView.setBackgroundColor(Color.TRANSPARENT);

        notifCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Close button params
        RelativeLayout.LayoutParams notifParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        notifParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        notifParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Webview params
        RelativeLayout.LayoutParams wvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Keeps the page under the header, so once the header collapses to zero height the WebView
        // reaches the top of the container.
        wvParams.addRule(RelativeLayout.BELOW, header.getId());

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, @NonNull String url) {
                boolean shouldOverride = false;
                // Both markers are matched with contains, so they may appear anywhere in the URL.
                // Returning true keeps the WebView from trying to load the rox scheme itself. Any
                // other URL returns false and loads normally.
                if(url.contains("rox://webview?action=close")){
                    finish();
                    shouldOverride = true;
                } else
                if(url.contains("rox://webviewconfig?hide_close=true")){
                    // Captured once before the animation starts, so every frame interpolates from
                    // the same starting height rather than from the shrinking current one.
                    final int finalHeaderHeight = header.getHeight();
                    Animation collapseHeader = new Animation() {
                        @Override
                        public void initialize(int width, int height, int parentWidth, int parentHeight) {
                            super.initialize(width, height, parentWidth, parentHeight);
                            final int ANIMATION_DURATION = 500;
                            setDuration(ANIMATION_DURATION);
                        }

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // Shrinks the header linearly to zero. With a 120 px header,
                            // interpolatedTime 0.25 gives 120 + (int)(-120 * 0.25) = 90, and 1.0
                            // gives 0.
                            header.getLayoutParams().height = finalHeaderHeight + (int) ((0-finalHeaderHeight) * interpolatedTime);
                            header.requestLayout();
                        }
                    };
                    header.startAnimation(collapseHeader);
                    shouldOverride = true;
                }
                return shouldOverride;
            }
        });

        viewContainer.addView(webView, wvParams);
        header.addView(notifCancelView, notifParams);
        viewContainer.addView(header, headerParams);

        setContentView(viewContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause, so registration lasts only between resume
        // and pause.
        ELNOTECEngine.registerNotificationActivity(this);
        try {
            // Load the message URL with the ROX header, unless the page is open already
            if (webView.getUrl() != null) {
                return;
            }
            // A malformed extra throws JSONException, which the catch below logs before closing
            // the activity.
            JSONObject eventParams = new JSONObject(getIntent().getStringExtra(ROXConsts.EXTRA_MESSAGE_DATA));
            String url = eventParams.optString(ROXConsts.EXTRA_MESSAGE_URL);
            Map<String, String> extraHeaders = new HashMap<>();
            // The header is attached only to this initial request. Pages reached later by
            // following links inside the WebView do not carry it.
            extraHeaders.put("ROX", "true");
            webView.loadUrl(url, extraHeaders);
        } catch (JSONException e) {
            // Error handling json
            Logger.error("Couldn't parse webview intent JSON", e);
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        ELNOTECEngine.unregisterNotificationActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_roxwebview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The settings item is consumed here; everything else goes to the default handling.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
