/*
 * Shows a weather card for one location's current conditions: a large temperature, a description,
 * a feels-like value, an "updated" time, a condition icon and a table of detail rows, all drawn
 * over background images cropped to the card's height. The constructor picks a layout from the
 * Type and the screen, and onViewCreated binds the views and builds the rows. onWeatherUpdated
 * accepts only new data for this location, refreshes icon and text, then runs an AsyncTask that
 * decodes the backgrounds off the main thread and applies them in onPostExecute. The WxParameters
 * constants fill the rows through weak references to row views that are set while the rows are
 * built. onAttach starts a 30-second refresh of the updated text, and onDetach stops it.
 */
package com.belronor.android.framework.app.ui.widget.cards.weather.currentweather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belronor.android.framework.app.analytics.DataMonitorAnalytics;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.skin.BackgroundImage;
import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettings;
import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettingsParserImpl;
import com.belronor.android.framework.app.settings.ui.CardConfiguration;
import com.belronor.android.framework.app.ui.widget.cards.CardUtil;
import com.belronor.android.framework.app.ui.widget.cards.weather.CardWeather;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.app.weather.WeatherResponseParseSunLifeStyle;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.framework.utils.UnitsConvertor;
import com.belronor.android.framework.utils.WSIAppBitmapUtils;
import com.belronor.android.framework.utils.WSIResUtils;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.widget.customfont.CustomFontTextView;
import com.belronor.android.weather.utils.WeatherAppUtilConstants;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

/**
 * The click and touch listeners are registered only in debug builds, where they cycle the
 * background images by hand.
 */
public class CurrentWeather extends CardWeather implements View.OnClickListener, View.OnTouchListener {

    private static final int WX_CURRENT_WIDE_RES_ID = R.layout.card_wxcurrent_wide;
    private static final int WX_CURRENT_COMBO_RES_ID = R.layout.card_wxcurrent_combo;
    private static final int WX_CURRENT_DETAIL_RES_ID = R.layout.card_wxcurrent_detail;
    /**
     * Upper bound in pixels for the notch cut into the detail background. For example, a 1080 px
     * wide bitmap gives 1080 * 0.04 = 43.2, which is capped to 40.
     */
    private static final float MAX_NOTCH_WIDTH = 40f;

    /**
     * There are possible Type of Current Weather CARD
     */
    public enum Type {
        Summary,    // Show summary portion, if it is wide device, the detail portion will be displayed too
        Detail,     // Show detail portion
        Combo,      // Show both portions
    }

    private TextView mBigTempView;
    private TextView mDescriptionView;
    private TextView mFeelsLikeView;
    private TextView mLastUpdateView;
    private ViewGroup mCurrentDetailView;
    private ImageView mCurrentImageView;
    private View mCurrentDetailBgView;
    private View mCurrentSummaryBgView;

    /**
     * At most one background task is started at a time; updateBgImage returns early while an
     * earlier task has not finished.
     */
    private AsyncTask<Void, Void, WxBitmaps> mGetBgWxImageTask;

    /**
     * One instance reused across updates. The background task writes into it, and onPostExecute
     * reads the same object on the main thread.
     */
    private WxBitmaps mWxBitmaps = new WxBitmaps();

    /**
     * Holds the scaled backgrounds and the pixel heights they were cropped to; imageHeightChanged
     * compares the stored heights to decide whether to rescale.
     */
    static class WxBitmaps {
        public Bitmap summary;
        public int summaryHeight;
        public Bitmap detail;
        public int detailHeight;
    }

    /**
     * Debug image counters grow on each tap and are wrapped by a modulo in debugGetNextImage.
     */
    private int mDebugSummaryImageIdx = 0;
    private int mDebugDetailImageIdx = 0;
    private static String[] DebugWxImageNames = {"windy", "storm", "snow", "blizzard", "frost", "rain",
            "hail", "fog", "clouds", "overcast", "clear", "unknown"};
    private boolean mDebugIsDay = true;

    /**
     * Device time at which the last accepted update arrived. It stays null until the first one,
     * which keeps the updated text empty.
     */
    private DateTime mUpdateTime;
    /**
     * Set by buildUI. It stays null when the detail rows are never built, as for Summary on a
     * small device, so updateDetail then does nothing.
     */
    private WxParameters[] mWxParameters;
    private static final int DIVIDER_MARGIN_DP = 8;

    /**
     * These are static, so every constructor recomputes them for all instances.
     */
    private static int VALUE_RIGHT_MARGIN_PX, DIVIDER_MARGIN_PX;

    /**
     * The value view, label view and top divider for each row, keyed by parameter; the first row's
     * divider is null.
     */
    private Map<WxParameters, TextView> mViewMap = new HashMap<>();
    private Map<WxParameters, TextView> mLabelMap = new HashMap<>();
    private Map<WxParameters, View> mTopSeparatorMap = new HashMap<>();
    private Disposable mDisposable;
    /**
     * Defaults only; the constructor replaces both from dimension resources.
     */
    private float mShadowOffset = 2f;
    private float mShadowRadius = 3f;

    /**
     * Height in dp of a 16:9 area as wide as the screen. For example, 360 dp wide gives 360 * 9 /
     * 16 = 202 (integer division).
     */
    private int mHeight16by9Dp = 0;
    /**
     * Zero means nothing has been shown yet. It is reset on view creation and on attach so the
     * next update always redraws, and isViewable requires it to be nonzero.
     */
    private int mLastWeatherHash = 0;
    private final Type mType;
    private final int mLayoutResId;

    public CurrentWeather(final Context context, final String wsiLocationId, final Type type) {
        super(context, wsiLocationId);
        mLastWeatherHash = 0;
        mType = type;

        VALUE_RIGHT_MARGIN_PX = UnitsConvertor.convertDipToPx(16);
        DIVIDER_MARGIN_PX = UnitsConvertor.convertDipToPx(DIVIDER_MARGIN_DP);

        mHeight16by9Dp = CardUtil.pxToDp(CardUtil.getScreenWidthPixels()) * 9 / 16;

        mShadowOffset =  WSIResUtils.getFloat(context.getResources(), R.dimen.card_text_shadow_offset, 2.f);
        mShadowRadius =  WSIResUtils.getFloat(context.getResources(), R.dimen.card_text_shadow_radius, 3.f);

        // Both Summary branches fix the card height to 16:9. On a small device Summary reuses the
        // combo layout, and onViewCreated hides its detail part; Detail and Combo keep their
        // layout height.
        switch (type) {
            case Summary:
                if (CardUtil.isSmallDevice(768)) {
                    mLayoutResId = WX_CURRENT_COMBO_RES_ID;
                    setHeightDp(mHeight16by9Dp);
                } else {
                    mLayoutResId = WX_CURRENT_WIDE_RES_ID;
                    setHeightDp(mHeight16by9Dp);
                }
                break;
            case Detail:
                mLayoutResId = WX_CURRENT_DETAIL_RES_ID;
                break;
            case Combo:
                mLayoutResId = WX_CURRENT_COMBO_RES_ID;
                break;
            default:
                throw new IllegalStateException("CurrentWeather unknown type");
        }

    }

    /**
     * Reads the "Location" entry of the card parameters and uses it as the location id; a missing
     * entry passes null.
     */
    public static CurrentWeather create(final Context context, final CardConfiguration cardCfg, final Type type) {
        final String location = cardCfg.parameters.get("Location");
        final CurrentWeather card = new CurrentWeather(context, location, type);
        card.setConfig(cardCfg);
        return card;
    }

    @Override
    protected View createView(final ViewGroup parent, final LayoutInflater inflater) {
        // Inflated without attaching so the parent's layout params apply while the caller decides
        // where the view goes.
        return inflater.inflate(mLayoutResId, parent, false);
    }


    @Override
    protected void onViewCreated(final ViewGroup parent, final View view) {
        super.onViewCreated(parent, view);
        if (view != null) {
            // New views start empty, so the hash is cleared to make the next update redraw even if
            // the weather itself is unchanged.
            mLastWeatherHash = 0;
            mBigTempView = Ui.viewById(view, R.id.card_current_big_temp);
            mDescriptionView = Ui.viewById(view, R.id.card_current_description);
            mFeelsLikeView = Ui.viewById(view, R.id.card_current_feelslike);
            mLastUpdateView = Ui.viewById(view, R.id.card_updated_time);
            mCurrentDetailView = Ui.viewById(view, R.id.card_current_detail);

            // Both backgrounds default to the root view; only Combo points them at separate
            // panels.
            mCurrentDetailBgView = view;
            mCurrentSummaryBgView = view;

            switch (mType) {
                case Summary:
                    if (CardUtil.isSmallDevice(768)) {
                        // On a small device with the Summary type, the detail panel is hidden and
                        // no rows are built.
                        Ui.viewById(view, R.id.card_current_detail_bg).setVisibility(View.GONE);
                    } else {
                        buildUI(mCurrentDetailView, WxParameters.values());
                    }
                    break;

                case Detail:
                    buildUI(mCurrentDetailView, WxParameters.values());
                    break;

                case Combo:
                    buildUI(mCurrentDetailView, WxParameters.values());
                    mCurrentSummaryBgView = Ui.viewById(view, R.id.card_current_summary_bg);
                    mCurrentDetailBgView = Ui.viewById(view, R.id.card_current_detail_bg);

                    // The summary panel is forced to 16:9, and its minimum height is set too, so
                    // imageHeightChanged can read a height before layout has run.
                    int height16By9Px = UnitsConvertor.convertDipToPx(mHeight16by9Dp);
                    mCurrentSummaryBgView.getLayoutParams().height = height16By9Px;
                    mCurrentSummaryBgView.setMinimumHeight(height16By9Px);
                    break;
            }
            mCurrentImageView = Ui.viewById(view, R.id.card_current_icon);

            if (AppConfigInfo.DEBUG) {
                mView.setOnTouchListener(this);

                // In Summary and Detail both fields point to the root view, so the check below
                // keeps the listeners from being set twice on it.
                if (mCurrentSummaryBgView != null) {
                    mCurrentSummaryBgView.setOnClickListener(this);
                    mCurrentSummaryBgView.setOnTouchListener(this);
                }
                // change backgrounds for demo
                if (mCurrentDetailBgView != null && mCurrentDetailBgView != mCurrentSummaryBgView) {
                    mCurrentDetailBgView.setOnClickListener(this);
                    mCurrentDetailBgView.setOnTouchListener(this);
                }
            }
        }
    }

    /**
     * Unit preferences passed to every temperature and speed formatter here, including the ones in
     * the enum rows.
     */
    public  WSIMapMeasurementUnitsSettings getMeasureUnitSettings() {
        return mWsiApp.getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class);
    }

    @Override
    public void onAttach () {
        super.onAttach();

        // Ticks every 30 seconds on the main thread and rewrites the updated text so the shown
        // time stays current without new weather. Each attach creates a fresh subscription, which
        // onDetach disposes.
        mDisposable = Observable.interval(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) throws Exception {
                        if (mLastUpdateView != null) {
                            mLastUpdateView.setText(getLastUpdateString());
                        }
                    }
                });

        // Clearing the hash makes the first update after re-attaching repaint the card.
        mLastWeatherHash = 0;
    }

    @Override
    public void onDetach () {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDetach();
    }

    @Override
    public boolean isViewable() {
        // The card counts as viewable only after an accepted update has been drawn and at least
        // one background bitmap exists.
        return super.isViewable() &&
               mLastWeatherHash != 0 &&
               (mWxBitmaps.summary != null || mWxBitmaps.detail != null);
    }

    @Override
    public void onClick(final View view) {
        // The id of the tapped panel selects which background to cycle. The root view matches
        // neither case, so Summary and Detail fall back to the card's own type; Combo with an
        // unknown id changes nothing.
        final int id = view.getId();
        Type type = mType;
        switch (id) {
            case R.id.card_current_summary_bg:
                type = Type.Summary;
                break;
            case R.id.card_current_detail_bg:
                type = Type.Detail;
                break;
        }
        switch (type) {
            case Summary:
                setBackground(mCurrentSummaryBgView, debugGetNextImage(mDebugSummaryImageIdx, mDebugIsDay, "summary"));
                mDebugSummaryImageIdx++;
                break;
            case Detail:
                setBackground(mCurrentDetailBgView, debugGetNextImage(mDebugDetailImageIdx, mDebugIsDay, "details"));
                mDebugDetailImageIdx++;
                break;
        }
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                final int x = (int) event.getX();
                // A tap on the left half of the screen selects day images and the right half night
                // images. Returning false lets the click still be delivered to onClick.
                mDebugIsDay = x < (CardUtil.getScreenWidthPixels() / 2);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    @SuppressWarnings("SameParameterValue")
    private Bitmap debugGetNextImage(final int imageIdx, final boolean isDayTime, final String typeName) {
        // For example, index 13 gives 13 % 12 = 1, so "wx_storm"; for a day summary this becomes
        // "wx_storm_day_summary".
        String weatherImageName = "wx_" + DebugWxImageNames[imageIdx % DebugWxImageNames.length];
        if (!TextUtils.isEmpty(typeName)) {
            weatherImageName = weatherImageName + (isDayTime ? "_day_" : "_night_") + typeName;
        }

        final BackgroundImage bgImage = new BackgroundImage();
        bgImage.imageResourceId = WSIAppSkinSettingsParserImpl.getBackgroundImageRes(getContext(), weatherImageName);
        bgImage.alpha = 255;
        // A return of -1 from the lookup means no resource was found, and a placeholder image is
        // used instead.
        if (bgImage.imageResourceId == -1) {
            bgImage.imageResourceId = R.drawable.missing_thumb;
        }

        Toast.makeText(getContext(), weatherImageName, Toast.LENGTH_SHORT).show();
        // The type name picks which cached bitmap and height the image is scaled against.
        return typeName.equals("summary") ?
                getScaledImage(mWxBitmaps.summary, bgImage, mWxBitmaps.summaryHeight)  :
                getScaledImage(mWxBitmaps.detail , bgImage, mWxBitmaps.detailHeight);
    }

    private void initTextView(final TextView textView) {
        textView.setAllCaps(true);

        float alphaFactor = 0.9f;
        // 255 * 0.9 = 229.5 truncates to 229 (0xE5) and is shifted into the alpha byte, giving
        // black at about 90% opacity.
        int intTypeAlpha = (int) (255.0f * alphaFactor) << 24;
        int shadowColor = intTypeAlpha | 0x000000;

        textView.setShadowLayer( mShadowRadius,
                                 mShadowOffset,
                                 mShadowOffset,
                                 shadowColor);

        // Row values are CustomFontTextView instances and get the numeric style plus a typeface
        // loaded from assets; labels are plain TextViews and get the 14sp style.
        if (textView instanceof CustomFontTextView) {
            TextViewCompat.setTextAppearance(textView, R.style.Font16ForNumbers);
            final Typeface tf = Typeface.createFromAsset(textView.getContext().getAssets(),
                    "fonts/" + textView.getContext().getResources().getString(R.string.font_bariol_regular) + ".ttf");
            textView.setTypeface(tf);
        } else {
            TextViewCompat.setTextAppearance(textView, R.style.textNormal14sp);
        }
    }
    @Override
    protected void onWeatherUpdated(final WeatherInfo weatherInfo) {
        // With no view the update is only logged and dropped; the hash stays unchanged, so a later
        // update will still be applied.
        if (mView == null) {
            DataMonitorAnalytics.getInstance().fileLogSystemResources("Cwx view null");
            return;
        }
        // Updates without a current observation, or for another location, are logged in the else
        // branch and otherwise ignored.
        if (weatherInfo != null &&
            weatherInfo.getCurrentForecastObs() != null &&
            isOurLocation(weatherInfo.getLocation())) {

            final int weatherHash = weatherInfo.hashCode();
            // An update with the same hash as the last accepted one is skipped, which avoids
            // decoding the bitmaps again. Because 0 marks "nothing shown", a real hash of 0 is
            // never treated as a duplicate.
            if (mLastWeatherHash != 0 && mLastWeatherHash == weatherHash) {
                DataMonitorAnalytics.getInstance().fileLogSystemResources("Cwx Hash code same - ignore update " + mLastWeatherHash);
                return;
            }
            mLastWeatherHash = weatherHash;
            mUpdateTime = DateTime.now();
            DataMonitorAnalytics.getInstance().fileLogSystemResources("Cwx update, " + weatherInfo.getUrl());

            updateIcon(weatherInfo);
            updateText(weatherInfo);

            // Zeroing both heights makes imageHeightChanged report a change whenever a positive
            // height is measured, so new weather always reloads the backgrounds even at the same
            // size.
            mWxBitmaps.detailHeight = 0;
            mWxBitmaps.summaryHeight = 0;
            // The first attempt runs at once when a height is already known from a fixed or
            // minimum height; otherwise the layout listener below retries.
            if (imageHeightChanged()) {
                updateBgImage(weatherInfo);
            }
            // A one-shot listener that removes itself after the first layout pass. It starts a
            // second load only if the measured height differs from the one just used.
            mView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                // to get correct view (RecyclerView) height we need to do update background after layout (rv sets final height)
                @Override
                public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom,
                                           final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                    if (imageHeightChanged()) {
                        updateBgImage(weatherInfo);
                    }
                    mView.removeOnLayoutChangeListener(this);
                }
            });

        } else {
            DataMonitorAnalytics.getInstance().fileLogSystemResources("Cwx not our location " +
                    (weatherInfo == null ? "null" :
                    (weatherInfo.getLocation() == null ? "null location" : weatherInfo.getLocation().getShortDescription()) ));
        }
    }

    /**
     *  Check if height view changed from last update, when yes, we need to scale new image
     * @return -
     */
    private boolean imageHeightChanged() {
        // The method also stores the newly measured heights, so a second call with no size change
        // returns false.
        boolean result = false;
        switch (mType) {
            case Summary:
                final int previousSummaryHeight = mWxBitmaps.summaryHeight;
                // A fixed card height (mHeightPx > 0) wins; otherwise the larger of the measured
                // and minimum height is used, so a view not yet laid out still reports its
                // minimum.
                mWxBitmaps.summaryHeight = mHeightPx > 0 ? mHeightPx : Math.max(mView.getHeight(), mView.getMinimumHeight());
                result = previousSummaryHeight != mWxBitmaps.summaryHeight && mWxBitmaps.summaryHeight > 0;
                break;
            case Detail:
                final int previousDetailHeight = mWxBitmaps.detailHeight;
                mWxBitmaps.detailHeight = mHeightPx > 0 ? mHeightPx : Math.max(mView.getHeight(), mView.getMinimumHeight());
                result = previousDetailHeight != mWxBitmaps.detailHeight && mWxBitmaps.detailHeight > 0;
                break;
            case Combo:
                // Combo measures each panel on its own and reports a change if either panel's
                // height changed to a positive value.
                int previousHeight = mWxBitmaps.summaryHeight;
                mWxBitmaps.summaryHeight = Math.max(mCurrentSummaryBgView.getHeight(), mCurrentSummaryBgView.getMinimumHeight());
                result = previousHeight != mWxBitmaps.summaryHeight && mWxBitmaps.summaryHeight > 0;

                previousHeight = mWxBitmaps.detailHeight;
                mWxBitmaps.detailHeight = Math.max(mCurrentDetailBgView.getHeight(), mCurrentDetailBgView.getMinimumHeight());
                result |= previousHeight != mWxBitmaps.detailHeight && mWxBitmaps.detailHeight > 0;
        }
        return result;
    }

    private void updateText(final WeatherInfo weatherInfo) {
        // Summary fills the top texts, Detail fills the rows, and Combo fills both.
        switch (mType) {
            case Summary:
                updateSummary(weatherInfo);
                break;

            case Detail:
                updateDetail(weatherInfo);
                break;

            case Combo:
                updateSummary(weatherInfo);
                updateDetail(weatherInfo);
                break;

        }
    }

    private void updateBgImage(final WeatherInfo weatherInfo) {
        if (mGetBgWxImageTask != null) {
            if (mGetBgWxImageTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;     // task is running - let finish and maybe fresh weather come
            }
            mGetBgWxImageTask.cancel(true); // just in case - no task should be unFINISHED
        }

        mGetBgWxImageTask = new AsyncTask<Void, Void, WxBitmaps>() {
            @Override
            protected WxBitmaps doInBackground(final Void ... params) {
                // Retries after running out of memory: the first failure moves attempt from 0 to 1
                // and loops again, and the second failure breaks out and returns null, so there
                // are at most two tries.
                int attempt = 0;
                while (!isCancelled()) {
                    try {
                        return getWxBitmaps(weatherInfo);
                    } catch (OutOfMemoryError ignore) {
                        System.gc();
                        if (attempt++ == 1) {
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(final WxBitmaps result) {
                // A null result, such as after two memory failures, leaves the current backgrounds
                // in place.
                if (result != null) {
                    switch (mType) {
                        case Summary:
                            // Single-panel types draw their background on the root view.
                            setBackground(mView, result.summary);
                            break;
                        case Detail:
                            setBackground(mView, result.detail);
                            break;
                        case Combo:
                            setBackground(mCurrentSummaryBgView, result.summary);
                            if (result.detail != null) {
                                // The notch is centred at 30% of the bitmap width by default, then
                                // moved to the icon's horizontal centre once the icon has been
                                // laid out. For example, with 1080 px the centre is 324 and the
                                // width is 40.
                                float notchCenter = result.detail.getWidth() * .3f;
                                final float notchWidth = Math.min(MAX_NOTCH_WIDTH, result.detail.getWidth() * .04f);

                                if (mCurrentImageView != null && mCurrentImageView.getLeft() > 0) {
                                    notchCenter = (mCurrentImageView.getLeft() + mCurrentImageView.getRight()) / 2f;
                                }

                                // In daytime the notch helper is asked to darken the image.
                                final boolean darken = weatherInfo.isDayTime();
                                final Bitmap bmImage = WSIAppBitmapUtils.notchImage(result.detail, notchCenter, notchWidth, darken);
                                // The detail panel gets the notched image and is pulled up by the
                                // notch width through a negative top margin.
                                setBackground(mCurrentDetailBgView, bmImage);
                                ((RelativeLayout.LayoutParams)mCurrentDetailBgView.getLayoutParams()).topMargin = (int)-notchWidth;
                            }
                            break;
                    }
                }
            }
        };
        // post so the task starts after the view has its final height
        mView.post(new Runnable() {
            @Override
            public void run() {
                mGetBgWxImageTask.execute();
            }
        });
    }

    /**
     * Runs on the background thread. It overwrites the bitmaps in the shared mWxBitmaps using the
     * heights stored earlier by imageHeightChanged, then returns that same instance.
     */
    private WxBitmaps getWxBitmaps(final WeatherInfo weatherInfo) {
        switch (mType) {
            case Summary:
                mWxBitmaps.summary = getScaledImage(
                        mWxBitmaps.summary,
                        mSkinSettings.getBackgroundImageFromWeatherCondition(weatherInfo,
                                WSIAppSkinSettings.BackgroundType.summary),
                        mWxBitmaps.summaryHeight);
                break;

            case Detail:
                mWxBitmaps.detail =  getScaledImage(
                        mWxBitmaps.detail,
                        mSkinSettings.getBackgroundImageFromWeatherCondition(weatherInfo,
                                WSIAppSkinSettings.BackgroundType.details),
                        mWxBitmaps.detailHeight);
                break;

            case Combo:
                mWxBitmaps.summary = getScaledImage(
                        mWxBitmaps.summary,
                        mSkinSettings.getBackgroundImageFromWeatherCondition(weatherInfo,
                                WSIAppSkinSettings.BackgroundType.summary),
                        mWxBitmaps.summaryHeight);
                mWxBitmaps.detail =  getScaledImage(
                        mWxBitmaps.detail,
                        mSkinSettings.getBackgroundImageFromWeatherCondition(weatherInfo,
                                WSIAppSkinSettings.BackgroundType.details),
                        mWxBitmaps.detailHeight);
                break;
        }
        return mWxBitmaps;
    }

    private void setBackground(final View view, final Bitmap bgBitmap) {
        // A null bitmap leaves the view's existing background unchanged.
        if (bgBitmap != null) {
            view.setBackground(new BitmapDrawable(view.getResources(), bgBitmap));
        }
    }

    /**
     * Returns the previous bitmap unchanged when the skin defines no image. An id of -1 falls back
     * to a 1x1 transparent resource. Otherwise the full resource is decoded every time and
     * centre-cropped to the screen width and the given view height.
     */
    private Bitmap getScaledImage(final Bitmap prevScaled, final BackgroundImage bgImage, final int viewHeightPx) {
        Bitmap result = prevScaled;
        if (bgImage != null) {
            if (bgImage.imageResourceId == -1) {
                bgImage.imageResourceId = R.drawable.transparent1x1;
            }
            Bitmap bmImage = BitmapFactory.decodeResource(mWsiApp.getResources(), bgImage.imageResourceId);
            // The decoded bitmap is marked with the system display density before it is cropped.
            int dspDensity = Resources.getSystem().getDisplayMetrics().densityDpi;
            bmImage.setDensity(dspDensity);

            int screenWidthPx = Resources.getSystem().getDisplayMetrics().widthPixels;

            result = WSIAppBitmapUtils.scaleCenterCrop(bmImage, screenWidthPx, viewHeightPx);
        }
        return result;
    }

    private void updateIcon(final WeatherInfo weatherInfo) {
        if (mCurrentImageView != null) {
            if (weatherInfo != null) {
                // The icon resource name is built from the icon code with a "wx_" prefix; if no
                // such drawable exists, wx_86 is used.
                mCurrentImageView.setImageResource(ResourceUtils.getDrawableResourceId("wx_" + weatherInfo.getCurrentForecastObs().getIconCode(), getContext(), R.drawable.wx_86));
            } else {
                mCurrentImageView.setImageResource(R.drawable.wx_86);
            }
        }
    }

    /**
     * buildUI puts a value view in mViewMap for every entry of mWxParameters, so the lookups here
     * find a view for each row.
     */
    private void updateDetail(final WeatherInfo weatherInfo) {
        if (mView != null && mWxParameters != null) {
            if (weatherInfo == null) {
                for (WxParameters wxParameter : mWxParameters) {
                    mViewMap.get(wxParameter).setText("");
                }
            } else {
                for (WxParameters wxParameter : mWxParameters) {
                    wxParameter.updateWx(mViewMap.get(wxParameter), weatherInfo, this);
                }
            }
        }
    }

    private void updateSummary(final WeatherInfo weatherInfo) {
        if (mView != null) {
            if (weatherInfo == null) {
                // Only mBigTempView is checked. The other three views are assumed to come from the
                // same layout, and the data branch below assumes all of them exist.
                if (mBigTempView != null) {
                    mBigTempView.setText("");
                    mDescriptionView.setText("");
                    mFeelsLikeView.setText("");
                    mLastUpdateView.setText("");
                }
            } else {
                final WeatherForecastObservation obs = weatherInfo.getCurrentForecastObs();
                String tempStr = StringsHelper.getTemperatureString(mBigTempView.getResources(),
                        obs.getTempF(), obs.getTempC(), true, null, getMeasureUnitSettings());

                final SpannableString tempDegSpan = new SpannableString(tempStr);
                // The last character of the temperature string is raised by 0.4 of the ascent and
                // drawn at half size. For example, in a three-character string the span covers
                // index 2.
                int degIdx = tempDegSpan.length() - 1;
                tempDegSpan.setSpan(new SuperscriptSpanAdjuster(0.4), degIdx, tempDegSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tempDegSpan.setSpan(new RelativeSizeSpan(0.5f), degIdx, tempDegSpan.length(), 0);

                mBigTempView.setText(tempDegSpan);
                DataMonitorAnalytics.getInstance().fileLogSystemResources("Cwx update summary temp=" + tempDegSpan);

                // The sky text is shown when the weather text is null or empty.
                mDescriptionView.setText(obs.getWeather() == null || obs.getWeather().isEmpty() ? obs.getSky() : obs.getWeather());

                mFeelsLikeView.setText(StringsHelper.getTemperatureString(
                        mFeelsLikeView.getResources(),
                        weatherInfo.getCurrentForecastObs().getFeelsLikeF(),
                        weatherInfo.getCurrentForecastObs().getFeelsLikeC(),
                        true, null, getMeasureUnitSettings()));

                // The updated text is written only after an accepted update; the timer in onAttach
                // keeps it fresh afterwards.
                if (mUpdateTime != null) {
                    mLastUpdateView.setText(getLastUpdateString());
                }
            }
        }
    }

    @NonNull
    private String getLastUpdateString() {
        String update = "";
        if (mUpdateTime != null) {
            update = mWsiApp.getString(R.string.time_updated).toLowerCase() + " ";
            update += CardUtil.formatTime(mWsiApp, mUpdateTime.toDateTime(), true).toLowerCase();
        }
        return update;
    }

    // Builds UI based on the array of requested wxparameters.
    private void buildUI(final ViewGroup table, final WxParameters[] parameters) {
        final List<View> dividers = new ArrayList<>();
        // Remembers the row order so that updateDetail fills the same rows later.
        mWxParameters = parameters;

        // Rebuilding removes the old rows; the label and divider maps are not cleared, but each
        // put below replaces the entry for its parameter.
        table.removeAllViews();
        table.setVisibility(View.VISIBLE);
        mViewMap.clear();
        // A 1 px divider spanning the width, with equal top and bottom margins.
        LinearLayout.LayoutParams dividerLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1,
                0f);
        dividerLP.setMargins(0, DIVIDER_MARGIN_PX, 0, DIVIDER_MARGIN_PX);

        final int wxParametersSize =  mWxParameters.length;
        for (int i = 0; i < wxParametersSize; i++) {
            WxParameters wxParameter = mWxParameters[i];
            View dividerView = null;
            // Dividers go only between rows, so the first row's stored divider is null.
            if (i > 0) {
                dividerView = new View(table.getContext());
                dividerView.setBackgroundResource(R.drawable.divider);
                // Above the road row the divider keeps only its top margin, because that row has
                // its own half-margin padding and a shaded background.
                if (WxParameters.ROAD_CONDITION == wxParameter) {
                    LinearLayout.LayoutParams specdivider = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1,  0f);
                    specdivider.setMargins(0, DIVIDER_MARGIN_PX, 0, 0);
                    table.addView(dividerView, specdivider);
                } else {
                    table.addView(dividerView, dividerLP);
                }
                dividers.add(dividerView);
            }
            RelativeLayout rowLayout = new RelativeLayout(table.getContext());
            if (WxParameters.ROAD_CONDITION == wxParameter) {
                rowLayout.setPadding(0, DIVIDER_MARGIN_PX / 2, 0, DIVIDER_MARGIN_PX / 2);
                rowLayout.setBackgroundColor(ContextCompat.getColor(table.getContext(), R.color.road_conditions_shadow));
            }
            TextView labelView = new TextView(table.getContext());
            initTextView(labelView);

            // The enum sets the label text. SUNRISE_SUNSET instead registers the label with this
            // card so its text can change on update, and ROAD_CONDITION sets nothing until data
            // arrives.
            wxParameter.setLabel(labelView, this);

            RelativeLayout.LayoutParams labelLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            labelLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            if (WxParameters.ROAD_CONDITION == wxParameter) {
                labelLP.addRule(RelativeLayout.CENTER_VERTICAL);
                labelView.setGravity(Gravity.CENTER_VERTICAL);
            }
            rowLayout.addView(labelView, labelLP);

            TextView valueView = wxParameter.createView(table.getContext());
            initTextView(valueView);
            RelativeLayout.LayoutParams valueLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            valueLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Values are right-aligned with a 16 dp right margin; labels stay at the left edge of
            // the same row.
            valueLP.setMargins(0, 0, VALUE_RIGHT_MARGIN_PX, 0);
            rowLayout.addView(valueView, valueLP);

            table.addView(rowLayout);
            mViewMap.put(wxParameter, valueView);

            mLabelMap.put(wxParameter, labelView);
            mTopSeparatorMap.put(wxParameter, dividerView);
            // Enum constants exist once per process, so these references point at the rows of
            // whichever card was built last; ROAD_CONDITION re-points them on each update.
            wxParameter.setViews(labelView, valueView, dividerView);
        }
    }

    // Enum class for currently conditions weather parameters.
    enum WxParameters {
        HUMIDITY() {
            @Override
            public void updateWx(final TextView textView, final WeatherInfo wxInfo, final CurrentWeather currentWeather) {
                final String curHum = wxInfo.getCurrentForecastObs().getHumidity();
                // A null or empty humidity shows the no-data text; otherwise the value is shown
                // with a percent sign.
                textView.setText(curHum == null || "".equals(curHum) ? WeatherAppUtilConstants.NO_DATA : curHum + "%");
            }

            @Override
            public TextView createView(final Context context) {
                return new CustomFontTextView(context);
            }

            @Override
            public void setLabel(final TextView textView, final CurrentWeather currentWeather) {
                textView.setText(R.string.current_condition_humidity);
            }
        },

        DEWPOINT() {
            @Override
            public void updateWx(final TextView textView, final WeatherInfo wxInfo, final CurrentWeather currentWeather) {
                textView.setText(StringsHelper.getTemperatureString(textView.getResources(),
                        wxInfo.getCurrentForecastObs().getDewPtF(), wxInfo.getCurrentForecastObs().getDewPtC(), true, null, currentWeather.getMeasureUnitSettings()));
            }

            @Override
            public TextView createView(final Context context) {
                return new CustomFontTextView(context);
            }

            @Override
            public void setLabel(final TextView textView, final CurrentWeather currentWeather) {
                textView.setText(R.string.current_condition_dewPoint);
            }
        },

        WIND() {
            @Override
            public void updateWx(final TextView textView, final WeatherInfo wxInfo, final CurrentWeather currentWeather) {
                // A nonzero speed shows the cardinal direction (when present) and the speed in
                // caps; zero shows the calm text without caps. The caps flag is reset each time
                // because the same view is reused across updates.
                if (wxInfo.getCurrentForecastObs().getWndSpdMph() != 0) {
                    textView.setAllCaps(true);
                    final String curwindDir = wxInfo.getCurrentForecastObs().getWndDirCardinal();
                    textView.setText((TextUtils.isEmpty(curwindDir) ? "" : curwindDir + " ") +
                            StringsHelper.getSpeedString(textView.getResources(),
                                    wxInfo.getCurrentForecastObs().getWndSpdMph(),
                                    false, currentWeather.getMeasureUnitSettings()));
                } else {
                    textView.setAllCaps(false);
                    textView.setText(R.string.current_wind_calm);
                }
            }

            @Override
            public TextView createView(final Context context) {
                return new CustomFontTextView(context);
            }

            @Override
            public void setLabel(final TextView textView, final CurrentWeather currentWeather) {
                textView.setText(R.string.hourly_table_title_wind);
            }
        },

        SUNRISE_SUNSET() {
            @Override
            public void updateWx(final TextView textView, final WeatherInfo wxInfo, final CurrentWeather currentWeather) {
                // Needs daily entries 1 and 2, which are passed as today's and the next day's sun
                // times; otherwise the value and every registered label are cleared.
                if (wxInfo.getDailyForecasts() != null && wxInfo.getDailyForecast(1) != null &&
                    wxInfo.getDailyForecast(2) != null) {
                    final TimeZone timeZone = wxInfo.getWSITimeZone().getTimeZone();
                    final DateTime sunrise = new DateTime(wxInfo.getDailyForecast(1).getSunriseUtc(), DateTimeZone.forTimeZone(timeZone));
                    final DateTime sunset = new DateTime(wxInfo.getDailyForecast(1).getSunsetUtc(), DateTimeZone.forTimeZone(timeZone));
                    final DateTime nextDaySunrise = new DateTime(wxInfo.getDailyForecast(2).getSunriseUtc(), DateTimeZone.forTimeZone(timeZone));
                    final DateTime current = DateTime.now(DateTimeZone.forTimeZone(timeZone));

                    final SunsetSunrise sunsetSunrise = isSunsetComing(current, sunrise, sunset, nextDaySunrise);
                    setTime(textView, sunsetSunrise.getTime().toDate(), timeZone);
                    // The label switches between the sunrise and sunset wording in every label
                    // this card has registered.
                    updateTextLabel(currentWeather.labels, sunsetSunrise.getDescId());
                } else {
                    textView.setText("");
                    updateTextLabel(currentWeather.labels, -1);
                }
            }

            @Override
            public TextView createView(final Context context) {
                return new CustomFontTextView(context);
            }

            @Override
            public void setLabel(final TextView textView, final CurrentWeather currentWeather) {
                // Each buildUI call adds another weak reference; labels that have been collected
                // are skipped in updateTextLabel.
                currentWeather.labels.add(new WeakReference<>(textView));
            }
        },

        ROAD_CONDITION() {
            // Maps the driving difficulty index, as the strings "1" to "6", to the text shown in
            // the row's label.
            Map<String, Integer> conditionsMapping = new HashMap<>(6);

            {
                conditionsMapping.put("1", R.string.road_conditions_windy);
                conditionsMapping.put("2", R.string.road_conditions_foggy);
                conditionsMapping.put("3", R.string.road_conditions_wet);
                conditionsMapping.put("4", R.string.road_conditions_ponding);
                conditionsMapping.put("5", R.string.road_conditions_snowy);
                conditionsMapping.put("6", R.string.road_conditions_icy);
            }
            @Override
            public void updateWx(final TextView textView, final WeatherInfo wxInfo, final CurrentWeather currentWeather) {
                // the views of the card being updated, not of the card built last
                setViews(currentWeather.mLabelMap.get(this), textView, currentWeather.mTopSeparatorMap.get(this));

                // Only the first entry of the index list is used. A missing or empty list gives
                // "", which has no mapping, so the row is hidden below.
                if (wxInfo.getLifeStyles() != null) {
                    WeatherResponseParseSunLifeStyle.LifeStyle drivingCurrent = (WeatherResponseParseSunLifeStyle.LifeStyle) wxInfo.getLifeStyles().get("drivingDifficultyIndexCurrent");
                    if (drivingCurrent != null && drivingCurrent.items != null) {
                        ArrayList<String> categories = drivingCurrent.items.get("drivingDifficultyCategory");
                        ArrayList<String> indexes = drivingCurrent.items.get("drivingDifficultyIndex");

                        String index = (indexes == null || indexes.isEmpty()) ? "" : indexes.get(0);

                        // For a known index the row, its label, its divider and the value view are
                        // all made visible; the label shows the condition and the value shows only
                        // an icon at its end.
                        if (conditionsMapping.containsKey(index)) {
                            if (mLabelRef != null && mLabelRef.get() != null) {
                                TextView label = mLabelRef.get();

                                label.setVisibility(View.VISIBLE);
                                if (label.getParent() != null) {
                                    ((View) label.getParent()).setVisibility(View.VISIBLE);
                                }
                                int labelConditionRes = conditionsMapping.get(index);
                                label.setText(labelConditionRes);
                            }
                            if (mTopSeparatorRef != null && mTopSeparatorRef.get() != null) {
                                mTopSeparatorRef.get().setVisibility(View.VISIBLE);
                            }
                            textView.setVisibility(View.VISIBLE);
                            Drawable icon = ContextCompat.getDrawable(textView.getContext(), R.drawable.ic_road_conditions);
                            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null);
                            return;
                        }
                    }
                }

                // Any other case hides the whole row together with its divider.
                if (mLabelRef != null && mLabelRef.get() != null && mLabelRef.get().getParent() != null) {
                    ((View) mLabelRef.get().getParent()).setVisibility(View.GONE);
                }
                if (mTopSeparatorRef.get() != null) {
                    mTopSeparatorRef.get().setVisibility(View.GONE);
                }
            }

            @Override
            public TextView createView(final Context context) {
                return new CustomFontTextView(context);
            }

            @Override
            public void setLabel(final TextView textView, final CurrentWeather currentWeather) {
               //no operation. Setting label used individually
            }
        };

        /**
         * Writes this parameter's current value into the row's value view.
         */
        public abstract void updateWx(final TextView textView, final WeatherInfo wxInfo, final CurrentWeather currentWeather);

        /**
         * Creates the value view for this row; every constant returns a CustomFontTextView, which
         * initTextView styles as a number.
         */
        public abstract TextView createView(final Context context);

        /**
         * Sets the initial label; a constant may instead register the label or leave it empty.
         */
        public abstract void setLabel(final TextView textView, final CurrentWeather currentWeather);

        /**
         * Weak references, so these process-wide constants do not keep a card's views alive.
         */
        WeakReference<TextView> mLabelRef;
        WeakReference<TextView> mValueRef;
        WeakReference<View> mTopSeparatorRef;

        public void setViews(final TextView labelView, final TextView valueView, final View topSeparator) {
            mLabelRef = new WeakReference<>(labelView);
            mValueRef = new WeakReference<>(valueView);
            mTopSeparatorRef = new WeakReference<>(topSeparator);
        }

        /**
         * An id of -1 clears the labels instead of setting text.
         */
        public void updateTextLabel(final List<WeakReference<TextView>> labels, final @StringRes int resId) {
            for (WeakReference<TextView> label : labels) {
                final TextView text = label.get();
                if (text != null) {
                    if(resId != -1) {
                        text.setText(resId);
                    } else {
                        text.setText("");
                    }
                }
            }
        }

    }

    /**
     * A new formatter is built on each call, with a pattern chosen by DateTimeHelper from the two
     * string resources, and it formats in the location's time zone. A null time gives an empty
     * string.
     */
    private static void setTime(final TextView textView, final Date time, final TimeZone timeZone) {
        final SimpleDateFormat tzDateFormat = new SimpleDateFormat(
                DateTimeHelper.chooseFormat(R.string.daily_detailed_time_pattern_ipad,
                        R.string.daily_detailed_time_pattern_h24, textView.getContext()));
        tzDateFormat.setTimeZone(timeZone);
        textView.setText(time != null ? tzDateFormat.format(time) : "");
    }

    /**
     * Example with sunrise 06:00, sunset 18:00 and next sunrise 06:01: at 12:00 it returns sunset
     * 18:00, at 20:00 the next sunrise, and at 04:00 today's sunrise. Joda intervals exclude their
     * end, so exactly 18:00 already selects the next sunrise.
     */
    private static SunsetSunrise isSunsetComing(final DateTime current,
                                                final DateTime todaySunrise,
                                                final DateTime todaySunset,
                                                final DateTime nextDaySunrise) {
        SunsetSunrise sunsetSunrise;
        final Interval interval = new Interval(todaySunrise, todaySunset);
        if (interval.contains(current)) {
            sunsetSunrise = new SunsetSunrise(R.string.daily_sunset, todaySunset);
        } else {
            final Interval nightLight = new Interval(todaySunset, nextDaySunrise);
            if (nightLight.contains(current)) {
                sunsetSunrise = new SunsetSunrise(R.string.daily_sunrise, nextDaySunrise);
            } else {
                sunsetSunrise = new SunsetSunrise(R.string.daily_sunrise, todaySunrise);
            }
        }
        return sunsetSunrise;
    }

    /**
     * Weak references to the labels registered by SUNRISE_SUNSET.setLabel for this card.
     */
    private final List<WeakReference<TextView>> labels = new ArrayList<>();


    /**
     * Pairs the label text resource with the time to display.
     */
    private static class SunsetSunrise {
        @StringRes
        private final int descId;
        private final DateTime time;

        public SunsetSunrise(@StringRes int desc, DateTime time) {
            this.descId = desc;
            this.time = time;
        }

        public DateTime getTime() {
            return time;
        }

        public @StringRes
        int getDescId() {
            return descId;
        }
    }

    /**
     * Span added to text to increase superscript
     */
    public static class SuperscriptSpanAdjuster extends MetricAffectingSpan {
        /**
         * Fraction of the font ascent to shift by. Ascent is negative, so the baseline moves up;
         * for example, ratio 0.4 with ascent -50 gives a shift of -20.
         */
        double ratio = 0.5;

        public SuperscriptSpanAdjuster() {
        }

        public SuperscriptSpanAdjuster(double ratio) {
            this.ratio = ratio;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // The shift is applied while drawing and, below, while measuring, so the line height
            // allows for the raised glyph.
            paint.baselineShift += (int) (paint.ascent() * ratio);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.baselineShift += (int) (paint.ascent() * ratio);
        }
    }

}
