/*
 * Supplies the map callout content for traffic incidents as a swipeable pager of at most eight
 * incidents. Each page shows an icon, the type, the severity and the description, plus either the
 * time elapsed since the incident started or its start and end times. The provider's factory
 * methods create the pager adapter and the content view, and when the adapter is the traffic one
 * it is registered as the view's orientation callback. The content view runs a 16-second countdown
 * that dismisses the callout through the map controller; a touch or the dismiss button stops it.
 * On attach and on configuration changes it switches between a page indicator in portrait and
 * previous/next buttons in landscape, then rebuilds the pages.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.TrafficIncident;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.ParserUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TrafficIncidentWSIMapGeoCalloutContentPagetViewProviderImpl extends WSIMapGeoCalloutContentPagerViewProviderImpl {

	/**
	 * These are the spaced am/pm markers that fixDateString replaces before parsing.
	 */
	private static final String AM_ABR = "a. m.";
	private static final String PM_ABR = "p. m.";

	/**
	 * The pattern parses month/day/year with 12-hour time and an AM/PM marker. Locale.US makes
	 * "AM" and "PM" parse whatever the device locale is. This one instance parses start and end
	 * times for every page.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
	/**
	 * prepareContentView cuts longer item lists to this many pages.
	 */
	private static final int CALLOUT_MAX_ITEMS_COUNT = 8;


	// Turns "a. m." / "p. m." markers into "AM" / "PM" so that DATE_FORMAT can parse the value.
	private static String fixDateString(String str) {
		if (!TextUtils.isEmpty(str)) {
			str = str.replaceAll(AM_ABR, "AM").replaceAll(PM_ABR, "PM");
		}
		return str;
	}

	private static LayoutInflater getLayoutInflater(Context context) {
		return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The adapter implements this interface, so the content view can tell it which orientation to
	 * inflate pages for.
	 */
	private interface ScreenOrientationCallback {
		void onOrientationChange(int orientation);
	}


	private static final class WSIMapTrafficIncidentCalloutContentViewWithViewPager extends
			WSIMapGeoCalloutContentViewWithViewPager {

		/**
		 * The previous/next arrows are dimmed to this alpha on the first and last page rather than
		 * hidden.
		 */
		private final static float NAVIGATION_IMAGE_DISABLE_ALPHA = 0.35f;
		private final static float NAVIGATION_IMAGE_ENABLE_ALPHA = 1.0f;

		/**
		 * The callout stays up for 16000 ms when nobody touches it, and the countdown label
		 * updates once every 1000 ms.
		 */
		private final static int CALLOUT_SHOWING_TIME = 16000;
		private final static int MILLISECONDS_PER_SECOND = 1000;

		private final ViewPager mViewPager;
		private final TextView mCountdownTimeLabel;

		private final CountDownTimer mTimer;
		private ScreenOrientationCallback mScreenOrientationCallback;

		WSIMapTrafficIncidentCalloutContentViewWithViewPager(final View view, final WSIMapSettingsHolder mapSettingManager,
		                                                     PagerAdapter pagerAdapter, ViewPager.OnPageChangeListener onPageChangeListener,
		                                                     Bundle savedInstanceBundle,
		                                                     final WSIMapController mapController) {
			super(view, mapSettingManager, pagerAdapter, onPageChangeListener, savedInstanceBundle, mapController);

			mViewPager = (ViewPager) view.findViewById(R.id.geo_callout_content_view_pager);
			View dismissButton = view.findViewById(R.id.geo_callout_traffic_incident_content_view_pager_dismiss_button);
            mCountdownTimeLabel = (TextView) view.findViewById(R.id.geo_callout_traffic_incident_content_view_pager_dismiss_label);
			// When the countdown finishes, the callout is dismissed through the map controller.
			// The controller is optional, so the timer does nothing at the end if it is null.
			mTimer = new CountDownTimer(CALLOUT_SHOWING_TIME, MILLISECONDS_PER_SECOND) {

				@Override
				public void onFinish() {
					if (mapController != null) {
					mapController.dismissMapGeoCallout(false);
					}
				}

				@Override
				public void onTick(long millisUntilFinished) {
					// The label shows whole seconds by integer division; for example, 15999 ms
					// left shows "15".
					mCountdownTimeLabel.setText(String.valueOf(millisUntilFinished / MILLISECONDS_PER_SECOND));
				}
			};

			// The dismiss button stops the countdown first, so onFinish cannot call dismiss a
			// second time later.
			dismissButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mTimer.cancel();
					if (mapController != null) {
					mapController.dismissMapGeoCallout(false);
					}
				}
			});

			// Starting the timer is posted to the view's message queue, so the countdown begins
			// after construction has returned and not inside the constructor.
			view.post(new Runnable() {
				@Override
				public void run() {
					mTimer.start();
				}
			});

			findViewById(R.id.geo_callout_pager_traffic_incident_content_previous)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// On the first page this asks for page -1. ViewPager clamps the index
							// to the valid range, so the buttons need no bounds check of their
							// own.
							mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
						}
					});
			findViewById(R.id.geo_callout_pager_traffic_incident_content_next)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
						}
					});
			// This sets the arrow state for the page the pager starts on.
			initNavigationButtonView(0);
		}


		/**
		 * Example with three pages: position 0 dims previous, position 1 enables both, and
		 * position 2 dims next. With a single page, position 0 is both first and last, so both
		 * arrows are dimmed.
		 */
		private void initNavigationButtonView(int position) {
			if (position == 0) {
				findViewById(R.id.geo_callout_pager_traffic_incident_content_previous).setAlpha(NAVIGATION_IMAGE_DISABLE_ALPHA);
			} else {
				findViewById(R.id.geo_callout_pager_traffic_incident_content_previous).setAlpha(NAVIGATION_IMAGE_ENABLE_ALPHA);
			}
			if (position == mViewPager.getAdapter().getCount() - 1) {
				findViewById(R.id.geo_callout_pager_traffic_incident_content_next).setAlpha(NAVIGATION_IMAGE_DISABLE_ALPHA);
			} else {
				findViewById(R.id.geo_callout_pager_traffic_incident_content_next).setAlpha(NAVIGATION_IMAGE_ENABLE_ALPHA);
			}
		}

		/**
		 * The visibility of the indicator and the arrows changes only when a callback is set.
		 * Without one, the layout keeps whatever it had.
		 */
		void initLayoutForScreenOrientation(int orientation) {
			switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				if (mScreenOrientationCallback != null) {
					mScreenOrientationCallback.onOrientationChange(Configuration.ORIENTATION_PORTRAIT);
					findViewById(R.id.geo_callout_content_view_pager_page_indicator).setVisibility(View.VISIBLE);
					findViewById(R.id.geo_callout_pager_traffic_incident_content_previous).setVisibility(View.GONE);
					findViewById(R.id.geo_callout_pager_traffic_incident_content_next).setVisibility(View.GONE);
				}
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				if (mScreenOrientationCallback != null) {
					mScreenOrientationCallback.onOrientationChange(Configuration.ORIENTATION_LANDSCAPE);
					findViewById(R.id.geo_callout_content_view_pager_page_indicator).setVisibility(View.GONE);
					findViewById(R.id.geo_callout_pager_traffic_incident_content_previous).setVisibility(View.VISIBLE);
					findViewById(R.id.geo_callout_pager_traffic_incident_content_next).setVisibility(View.VISIBLE);
				}
				break;
			}
			int position = mViewPager.getCurrentItem();
			// Setting the same adapter again makes ViewPager destroy its pages and instantiate
			// them anew, so they are inflated with the layout for the new orientation. The
			// adapter's notifyDataSetChanged alone keeps existing pages, because it does not
			// override getItemPosition. setAdapter also resets the current page, which is why the
			// saved position is restored afterwards.
			mViewPager.setAdapter(mViewPager.getAdapter());
			mViewPager.setCurrentItem(position);

		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();

			// Reading the orientation on attach makes the first layout match the screen, even
			// though no configuration change has happened yet.
			int orientation = getContext().getResources().getConfiguration().orientation;
			initLayoutForScreenOrientation(orientation);
		}

		@Override
		protected void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);

			// The cached drawing is dropped so that the pages rebuilt for the new orientation are
			// not drawn from a stale cache.
			mViewPager.destroyDrawingCache();
			initLayoutForScreenOrientation(newConfig.orientation);
		}

		@Override
		protected void onDetachedFromWindow() {
			// The timer is cancelled so that onFinish cannot dismiss a callout that is already
			// gone.
			mTimer.cancel();
			super.onDetachedFromWindow();
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Any touch that passes through the callout stops the countdown for good and hides the
			// label. After that, the callout no longer closes on its own.
			mTimer.cancel();
			mCountdownTimeLabel.setVisibility(View.GONE);
            return super.onInterceptTouchEvent(ev);
		}

		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			// The arrow alphas are updated each time the selected page changes, whether by swipe
			// or by the arrow buttons.
			initNavigationButtonView(position);
		}

		void setTrafficIncidentCalloutContentCallback(ScreenOrientationCallback callback) {
			mScreenOrientationCallback = callback;
		}
	}

	/**
	 * The adapter creates one page view per incident and also serves as the orientation callback,
	 * choosing between the portrait and landscape page layouts.
	 */
	private static class TrafficIncidentGeoCalloutPagerAdapterImpl extends PagerAdapter implements
			ScreenOrientationCallback {

		private final List<GeoOverlayItem> mItems;
		private final WSIMapSettingsHolder mSettingsHolder;
		/**
		 * Set by onOrientationChange, but instantiateItem overwrites it from the container's
		 * current configuration before each page is inflated.
		 */
		private int mScreenOrientation;


		private TrafficIncidentGeoCalloutPagerAdapterImpl(final List<GeoOverlayItem> items,
		                                                  final WSIMapSettingsHolder mapSettingsHolder) {
			this.mItems = items;
			this.mSettingsHolder = mapSettingsHolder;
		}

		/**
		 * The icon is set only for marker items, and their drawable must be a BitmapDrawable.
		 * Other items keep the image from the layout.
		 */
		private void fillRow(final Context context, final View view, final GeoOverlayItem item) {
			final ImageView iconView = (ImageView) view.findViewById(R.id.geo_callout_pager_traffic_incident_icon);
			if (item.isMarkerGeoOverlayItem()) {
				final Bitmap icon = ((BitmapDrawable) item.asMarkerGeoOverlayItem().getDrawable(context)).getBitmap();
				iconView.setImageBitmap(icon);
			}

			final TrafficIncident trafficIncident = item.getGeoObject().asTrafficIncident();

			final TextView typeView = (TextView) view.findViewById(R.id.geo_callout_pager_traffic_incident_type);
			typeView.setText(trafficIncident.getType().getTypeStringNameResId());

			final TextView severityView = (TextView) view.findViewById(R.id.geo_callout_pager_traffic_incident_severity);
			severityView.setText(trafficIncident.getSeverityStr(context));

			final TextView descriptionView = (TextView) view.findViewById(R.id.geo_callout_pager_traffic_incident_description);
			descriptionView.setText(item.getDescription(mSettingsHolder, context));

			// The incident type decides whether the start line shows time elapsed since the start
			// or an absolute start/end pair.
			if (trafficIncident.getType().isRelativeTimeUsed()) {
				setUpRelativeTime(context, view, trafficIncident);

			} else {
				setUpTimeFrame(context, view, trafficIncident);
			}
		}

		/**
		 * The result is truncated toward zero; for example, 47 hours gives 1 day. A start time in
		 * the future gives a negative value.
		 */
		private int getElapsedTimeInDays(Date fromDate, Date toDate) {
			long diffInMillisec = toDate.getTime() - fromDate.getTime();
			long dayInMillisec = 1000 * 60 * 60 * 24;

			return (int) (diffInMillisec / dayInMillisec);
		}

		private int getElapsedTimeInHours(Date fromDate, Date toDate) {
			long diffInMillisec = toDate.getTime() - fromDate.getTime();
			long hourInMillisec = 1000 * 60 * 60;

			return (int) (diffInMillisec / hourInMillisec);
		}

		private int getElapsedTimeInMinutes(Date fromDate, Date toDate) {
			long diffInMillisec = toDate.getTime() - fromDate.getTime();
			long minuteInMillisec = 1000 * 60;

			return (int) (diffInMillisec / minuteInMillisec);
		}

		private View populatePage(Context context, int position) {
			int layout = R.layout.geo_callout_traffic_incident_content_pager_item_layout;
			if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				layout = R.layout.geo_callout_traffic_incident_content_pager_item_layout_land;
			}
			// The view is inflated without a parent. instantiateItem adds it to the container
			// afterwards.
			View view = getLayoutInflater(context).inflate(layout, null);
			fillRow(context, view, mItems.get(position));
			return view;
		}

		private void setUpRelativeTime(Context context, View view, TrafficIncident trafficIncident) {
			TextView startTime = (TextView) view.findViewById(R.id.geo_callout_pager_traffic_incident_start_time);
			Date startDate = ParserUtils.dateValue(
					fixDateString(trafficIncident.getStartTime()), DATE_FORMAT);
			// If the start time cannot be parsed, the method returns early. The start text stays
			// as the layout had it, and the end-time view stays visible.
			if (startDate == null) {
				return;
			}
			Date endDate = new Date();
			int timeInDays = getElapsedTimeInDays(startDate, endDate);
			int timeInHours = getElapsedTimeInHours(startDate, endDate);
			int timeInMinutes = getElapsedTimeInMinutes(startDate, endDate);
			int elapsedTime = 0;
			String relativeTimeTemplate;
			// The largest whole unit wins. For example, a start 26 hours ago gives days=1, so the
			// days template gets "1". A start 90 minutes ago gives days=0 and hours=1, so the
			// hours template gets "1". A start 40 minutes ago uses the minutes template with "40".
			// A future start uses the minutes template with 0.
			if (timeInDays > 0) {
				relativeTimeTemplate =
						context.getString(R.string.android_geo_callout_traffic_incident_elapsed_time_days);
				elapsedTime = timeInDays;
			} else if (timeInHours > 0) {
				relativeTimeTemplate =
						context.getString(R.string.android_geo_callout_traffic_incident_elapsed_time_hours);
				elapsedTime = timeInHours;
			} else {
				relativeTimeTemplate =
						context.getString(R.string.android_geo_callout_traffic_incident_elapsed_time_minutes);
				if (timeInMinutes > 0) {
					elapsedTime = timeInMinutes;
				}
			}
			// The placeholder is replaced as a literal "%s" rather than with String.format, so the
			// template must contain exactly that token.
			String relativeTime = relativeTimeTemplate.replace("%s", String.valueOf(elapsedTime));
			startTime.setText(relativeTime);
			View endTimeView = view.findViewById(R.id.geo_callout_pager_traffic_incident_end_time);
			// An elapsed time has no end, so the end-time line is hidden.
			endTimeView.setVisibility(View.GONE);
		}

		private void setUpTimeFrame(Context context, View view, TrafficIncident trafficIncident) {
			// DateTimeHelper picks one of two pattern resources for display. The parsing still
			// uses DATE_FORMAT.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					DateTimeHelper.chooseFormat(R.string.geo_callout_traffic_incident_time_pattern, R.string
							.geo_callout_traffic_incident_time_pattern_h24, context));

			Date startTime = ParserUtils.dateValue(
					fixDateString(trafficIncident.getStartTime()), DATE_FORMAT);
			// Each time line is filled only when its value parses. An unparseable start or end
			// leaves that view's layout text as it is.
			if (startTime != null) {
				TextView startTimeView = (TextView) view.findViewById(R.id.geo_callout_pager_traffic_incident_start_time);
				String startTimeStr = context.getString(R.string.geo_callout_time_start) + " " + dateFormat.format(startTime);
				startTimeView.setText(startTimeStr);
			}

			Date endTime = ParserUtils.dateValue(
					fixDateString(trafficIncident.getEndTime()), DATE_FORMAT);
			if (endTime != null) {
				TextView endTimeView = (TextView) view.findViewById(R.id.geo_callout_pager_traffic_incident_end_time);
				String endTimeStr = context.getString(R.string.geo_callout_time_end) + " " + dateFormat.format(endTime);
				endTimeView.setText(endTimeStr);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the exact view that instantiateItem returned matches the identity check in
			// isViewFromObject.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The orientation is read from the container's current configuration each time, so
			// pages created after a rotation use the matching layout even without a callback.
			mScreenOrientation = container.getContext().getResources().getConfiguration().orientation;
			View view = populatePage(container.getContext(), position);
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void onOrientationChange(int newOrientation) {
			mScreenOrientation = newOrientation;
			notifyDataSetChanged();
		}
	}

	@Override
	protected ViewPager.OnPageChangeListener createOnPageChangeListener(PagerAdapter pagerAdapter) {
		// No separate page-change listener is supplied. The content view handles page selection in
		// its own onPageSelected override.
		return null;
	}

	@Override
	protected PagerAdapter createPageAdapter(Context context, WSIMapSettingsHolder mapSettingsHolder, List<GeoOverlayItem> items, Object additionalData) {
		return new TrafficIncidentGeoCalloutPagerAdapterImpl(items, mapSettingsHolder);
	}

	@Override
	protected WSIMapGeoCalloutContentViewWithViewPager createWSIMapGeoCalloutContentView(View view, WSIMapSettingsHolder mapSettingsHolder, ViewPager.OnPageChangeListener onPageChangeListener, Bundle savedInstanceState,
	                                      final WSIMapController mapController, PagerAdapter pagerAdapter) {
		WSIMapTrafficIncidentCalloutContentViewWithViewPager viewWithViewPager =
				new WSIMapTrafficIncidentCalloutContentViewWithViewPager(view, mapSettingsHolder, pagerAdapter,
						onPageChangeListener, savedInstanceState, mapController);
		// The orientation callback is connected only when the adapter is the traffic one. With any
		// other adapter, initLayoutForScreenOrientation leaves the indicator and arrows as they
		// are.
		if (pagerAdapter instanceof TrafficIncidentGeoCalloutPagerAdapterImpl) {
			viewWithViewPager
					.setTrafficIncidentCalloutContentCallback((TrafficIncidentGeoCalloutPagerAdapterImpl) pagerAdapter);
		}
		return viewWithViewPager;
	}

	@Override
	protected int getGeoCalloutContentViewLayout() {
		return R.layout.geo_callout_traffic_incident_content_pager_layout;
	}

	@Override
	public boolean isCalloutCancelable() {
		// Returning false means the callout reports that it cannot be cancelled. It closes through
		// the countdown or the dismiss button instead.
		return false;
	}

	@Override
	public boolean isViewHolderRequired() {
		return false;
	}

	@Override
	protected WSIMapGeoCalloutContentView prepareContentView(View view, WSIMapSettingsHolder mapSettingsHolder,
	                                                         List<GeoOverlayItem> items, Object additionalData,
	                                                         Bundle savedInstanceState,
	                                                         WSIMapController mapController) {
		List<GeoOverlayItem> geoOverlayItems = items;
		// Example: 11 items become the first 8. subList returns a view backed by the original
		// list, not a copy.
		if (items.size() > CALLOUT_MAX_ITEMS_COUNT) {
			geoOverlayItems = items.subList(0, CALLOUT_MAX_ITEMS_COUNT);
		}
		return super.prepareContentView(view, mapSettingsHolder, geoOverlayItems, additionalData, savedInstanceState,
				mapController);
	}


}
