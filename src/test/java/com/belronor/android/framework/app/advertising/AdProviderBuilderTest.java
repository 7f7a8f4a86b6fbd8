package com.belronor.android.framework.app.advertising;

import static com.belronor.android.weather.ui.AppTestSupport.idle;
import static com.belronor.android.weather.ui.AppTestSupport.startMasterActivity;
import static com.belronor.wxlib.utils.UnitsConvertor.convertDipToPx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.advertising.AdViewController.AdProvider;
import com.belronor.android.framework.app.advertising.AdViewController.AdProvider.WSIAdSize;
import com.belronor.android.framework.app.advertising.AdViewController.IllegalAdConfigException;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.weather.ui.MasterActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The banner slot as the map page fills it: the page's ad from the configuration, built, sized and refreshed. */
@RunWith(RobolectricTestRunner.class)
public class AdProviderBuilderTest {

    private ActivityController<MasterActivity> mActivity;
    private FrameLayout mHolder;
    private AdViewController mController;
    private WSIAppAdvertisingSettings mSettings;

    @Before
    public void setUp() throws Exception {
        mActivity = startMasterActivity();
        MasterActivity activity = mActivity.get();
        WSIApp app = WSIApp.from(activity);
        mHolder = new FrameLayout(activity);
        mController = new AdViewController(mHolder, app, activity.getNavigator(), app.getAnalyticsProvider());
        mSettings = app.getSettingsManager().getSettings(WSIAppAdvertisingSettings.class);
    }

    @Test
    public void eachNetworkPutsItsSizedAdIntoTheHolderAndReportsItServed() {
        Object[][] cases = {{WSIAdSize.w320_h50, DFPVerveAdProvider.class, 320, 50},
                {WSIAdSize.w300_h250, AdMobAdProvider.class, 300, 250},
                {WSIAdSize.w728_h90, MillennialAdProvider.class, 728, 90}};
        for (int i = 0; i < cases.length; i++) {
            AdProvider provider = show(mSettings.getAd("map", ((WSIAdSize) cases[i][0]).getCfgStr()),
                    (WSIAdSize) cases[i][0], mController);
            assertEquals(cases[i][1], provider.getClass());
            idle();
            assertEquals(1, mHolder.getChildCount());
            ViewGroup.LayoutParams params = mHolder.getChildAt(0).getLayoutParams();
            assertEquals(convertDipToPx((Integer) cases[i][2]), params.width);
            assertEquals(convertDipToPx((Integer) cases[i][3]), params.height);
            assertEquals(i + 1, analytics("AD_SERVED"));
        }
    }

    @Test
    public void failedLoadReportsItAndHidesTheSlot() throws Exception {
        String[][] ads = {{"admob", "ca-app-pub-12345/678"}, {"dfp_verve", "belronor.weather/map"},
                {"millennial", "map_banner"}};
        for (int i = 0; i < ads.length; i++) {
            mHolder.setVisibility(View.VISIBLE);
            show(entry(ads[i][0], ads[i][1]), WSIAdSize.w320_h50, mController);
            idle();
            assertEquals(0, mHolder.getChildCount());
            assertEquals(View.GONE, mHolder.getVisibility());
            assertEquals(i + 1, analytics("AD_FAILED"));
        }
    }

    @Test
    public void adWithoutIdOrNetworkAndPageWithoutAdAreRefused() throws Exception {
        final Advertising noId = entry("admob", "");
        final Advertising unknownNetwork = entry("verve", "/6499/belronor.weather/map_banner");
        assertThrows(IllegalAdConfigException.class, () -> AdProviderBuilder.build(noId, mController));
        assertThrows(IllegalAdConfigException.class, () -> AdProviderBuilder.build(unknownNetwork, mController));
        assertThrows(IllegalAdConfigException.class,
                () -> AdProviderBuilder.build(mSettings.getAd("traffic", "320x50"), mController));
    }

    @Test
    public void theHostingActivitysPauseResumeAndDestroyReachTheAdViews() {
        WSIApp app = WSIApp.from(mActivity.get());
        FrameLayout[] holders = {mHolder, new FrameLayout(mActivity.get())};
        AdViewController[] controllers = {mController,
                new AdViewController(holders[1], app, mActivity.get().getNavigator(), app.getAnalyticsProvider())};
        WSIAdSize[] sizes = {WSIAdSize.w320_h50, WSIAdSize.w300_h250};
        for (int i = 0; i < sizes.length; i++) {
            show(mSettings.getAd("map", sizes[i].getCfgStr()), sizes[i], controllers[i]);
        }
        mActivity.pause();
        idle();
        for (FrameLayout holder : holders) {
            assertEquals(0, holder.getChildCount());
        }

        mActivity.resume();
        idle();
        for (FrameLayout holder : holders) {
            assertEquals(1, ((ViewGroup) holder.getChildAt(0)).getChildCount());
        }

        mActivity.pause().stop().destroy();
        for (FrameLayout holder : holders) {
            assertEquals(0, ((ViewGroup) holder.getChildAt(0)).getChildCount());
        }
    }

    private AdProvider show(Advertising ad, WSIAdSize size, AdViewController controller) {
        AdProvider provider = AdProviderBuilder.build(ad, controller);
        provider.setAdSize(size);
        provider.refresh();
        return provider;
    }

    private static Advertising entry(String network, String id) throws Exception {
        return new Advertising(new JSONObject().put("network", network).put("id", id), new Advertising.SharedParams(null));
    }

    private static int analytics(String event) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            count += item.msg.startsWith(event) ? 1 : 0;
        }
        return count;
    }
}
