/*
 * Photo-theme home screen with a three-page pager of weather bars (current, daily, hourly), a page
 * indicator that reports page views to analytics, and a share button. The pager does not inflate
 * pages: its adapter returns views that already sit in the fragment's layout, found by id. Sharing
 * first checks media permission. If the permission is granted, it snapshots the root content
 * without advertising plus the background view, and onSnapshotReady dismisses a dialog and passes
 * the file to the share helper. The hosting context must implement ApplicationRootViewHolder.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.analytics.IApplicationEvent;
import com.belronor.android.framework.app.settings.WSIAppSocialNetworkSettings;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.fragment.WeatherFragmentWithFueDialogs;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.CirclePageIndicator;
import com.belronor.android.framework.app.ui.widget.panels.PhotoWeatherBarAdaper;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.PermissionUtils;
import com.belronor.android.framework.utils.ShareUtils;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.ApplicationRootViewHolder;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;

public class HomePhotoThemeFragment extends WeatherFragmentWithFueDialogs {

    /**
     * Used both as the adapter's page count and as the offscreen page limit, so with three pages
     * the pager keeps all of them attached.
     */
    private static final int PHOTO_VIEW_PAGER_SIZE = 3;
    /**
     * The three position constants must match both the adapter's id switch and the analytics
     * switch in onPageSelected.
     */
    private static final int PHOTO_WEATHER_BAR_CUR_TEMP_POSITION = 0;
    private static final int PHOTO_WEATHER_BAR_DAILY_POSITION = 1;
    private static final int PHOTO_WEATHER_BAR_HOURLY_POSITION = 2;

    private ApplicationRootViewHolder mRootViewProvider;
    private int mCurrentVisibility = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the hosting context does not implement
        // ApplicationRootViewHolder.
        mRootViewProvider = (ApplicationRootViewHolder) context;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_home_photo_theme;
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.HOME;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);
        // Resets the visibility marker each time the content is rebuilt.
        mCurrentVisibility = -1;
        initViewPager(content);
        initShareButton(content);
        initHomePhotoHolderAnimation(content);
    }

    @Override
    protected WeatherViewAdapter initWeatherViewAdapter(View content) {
        final WeatherAppSkinSettings weatherAppSkinSettings = mWsiApp.getSettingsManager()
                .getSettings(WeatherAppSkinSettings.class);

        // The adapter binds weather data into the photo bars, styled by the app skin settings.
        return new PhotoWeatherBarAdaper(content, weatherAppSkinSettings);
    }

    @Override
    protected void initDialogBuilders() {
        // Registers the activity-level dialog builders for the home screen, then lets the base
        // class add its own.
        WSIMasterActivityDialogProvider
                .getInstance(mWsiApp, mComponentsProvider, getActivity())
                .initDialogFragmentBuilders(getScreenId());
        super.initDialogBuilders();
    }

    @Override
    public void onSnapshotReady(Uri file) {
        super.onSnapshotReady(file);
        // Dismisses a dialog by its id before the share sheet opens.
        mComponentsProvider.getNavigator().dismissDialog(10035);
        WSIAppSocialNetworkSettings socialNetworkSettings = mWsiApp.getSettingsManager()
                .getSettings(WSIAppSocialNetworkSettings.class);
        // The signature and the Facebook-initialized flag both come from the social network
        // settings.
        ShareUtils.share(getActivity(),
                null,
                socialNetworkSettings.getSocialActivitySignature(),
                file,
                socialNetworkSettings.isFacebookInitialized());
    }

    private void initShareButton(View content) {
        final View shareButton = content.findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without permission it only requests it; the grant comes back through
                // onMediaPermissionGranted, which then takes the snapshot.
                if (PermissionUtils.isMediaPermissionsGranted(getActivity())) {
                    shareScreenShot();
                } else {
                    requestMediaPermissions();
                }
            }
        });
    }

    private void initViewPager(View content) {
        final ViewPager photoPager = (ViewPager) content.findViewById(R.id.photo_view_pager);
        photoPager.setOffscreenPageLimit(PHOTO_VIEW_PAGER_SIZE);
        // The page margin comes from a dimension resource, converted to pixels.
        photoPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.photo_view_pager_page_margin));
        PhotoWeatherBarPagerAdapter photoWeatherBarPagerAdapter = new PhotoWeatherBarPagerAdapter(content);
        photoPager.setAdapter(photoWeatherBarPagerAdapter);
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) content.findViewById(R.id.photo_view_page_indicator);
        // The indicator is bound to the pager first, then given the page listener.
        circlePageIndicator.setViewPager(photoPager);
        circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                // Starts at CURRENT, so any position outside 0 to 2 is reported as the
                // current-conditions page.
                IApplicationEvent destinationEndPoint = AnalyticEvent.CURRENT;
                switch (position) {
                    case PHOTO_WEATHER_BAR_CUR_TEMP_POSITION:
                        destinationEndPoint = AnalyticEvent.CURRENT;
                        break;
                    case PHOTO_WEATHER_BAR_DAILY_POSITION:
                        // AnalyticEvent and DestinationEndPoint values both serve as
                        // IApplicationEvent here.
                        destinationEndPoint = DestinationEndPoint.DAILY;
                        break;
                    case PHOTO_WEATHER_BAR_HOURLY_POSITION:
                        destinationEndPoint = DestinationEndPoint.HOURLY;
                        break;
                }
                // Every page selection, including a swipe back to page 0, is logged as a panel
                // view.
                mWsiApp.getAnalyticsProvider().onPageOpen(destinationEndPoint, Navigator.NavigationAction.PANEL_VIEW);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        });
    }

    private void initHomePhotoHolderAnimation(View content) {
        final LinearLayout homePhotoHolder = (LinearLayout) content.findViewById(R.id.home_photo_holder);
        // Only sets the default duration on the holder's animator; no animation starts here.
        homePhotoHolder.animate().setDuration(400);
    }

    private void shareScreenShot() {
        // Passing this makes onSnapshotReady receive the resulting file.
        mComponentsProvider.getSnapshotManager().snapshot(
                mRootViewProvider.getRootView().getRootViewContentWithoutAdvertising(),
                mRootViewProvider.getRootView().getBackgroundView(), this);
        // The share event is logged when the snapshot is requested, before any share completes.
        mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.SHARE, null);
    }

    @Override
    protected void onMediaPermissionGranted() {
        super.onMediaPermissionGranted();
        // Continues the share that was interrupted by the permission request.
        shareScreenShot();
    }

    /**
     * Serves existing child views of the fragment content as pages; since isViewFromObject
     * compares identity, each page is keyed by its own view.
     */
    private static class PhotoWeatherBarPagerAdapter extends PagerAdapter {

        private final View mContent;

        private PhotoWeatherBarPagerAdapter(View content) {
            mContent = content;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            int resId = 0;
            switch (position) {
                case PHOTO_WEATHER_BAR_CUR_TEMP_POSITION:
                    resId = R.id.photo_weather_bar;
                    break;
                case PHOTO_WEATHER_BAR_DAILY_POSITION:
                    resId = R.id.photo_weather_bar_daily;
                    break;
                case PHOTO_WEATHER_BAR_HOURLY_POSITION:
                    resId = R.id.photo_weather_bar_hourly;
                    break;
            }
            // Returns the view already in the layout without adding it to the collection.
            return mContent.findViewById(resId);
        }

        @Override
        public int getCount() {
            // Fixed at three pages.
            return PHOTO_VIEW_PAGER_SIZE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view from the pager container.
            container.removeView((View) object);
        }
    }

}
