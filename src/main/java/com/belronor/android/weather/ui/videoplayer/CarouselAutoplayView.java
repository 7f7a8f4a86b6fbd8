/*
 * Carousel tile for an autoplaying video preview. It inflates a layout holding a title, a live
 * badge and a letterboxed video texture view. When the ready state is shown it fades the title out
 * after a delay, and the playable and idle states cancel that fade and restore the title. The fade
 * animator is kept in a field so those later states can stop it.
 */
package com.belronor.android.weather.ui.videoplayer;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belronor.android.weather.R;

public class CarouselAutoplayView extends AutoplayView {

    private static final int HIDE_TITLE_ANIMATION_DURATION = 500;
    private static final int HIDE_TITLE_ANIMATION_DELAY = 1000;

    protected WSIVideoPlayerTextureView mVideoPlayerView;
    protected TextView  mTitleView;
    protected TextView  mLiveView;

    private ViewPropertyAnimatorCompat animatorCompat;
    private boolean isLiveContent = false;

    public CarouselAutoplayView(Context context) {
        super(context);
    }

    public CarouselAutoplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselAutoplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        // Attaches the carousel layout as children of this view; onFinishInflate looks up its
        // title, live-icon and texture-view ids.
        inflate(context, R.layout.carousel_autoplayable_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleView = (TextView) findViewById(R.id.video_title);
        mLiveView = (TextView) findViewById(R.id.video_live_icon);
        mVideoPlayerView = (WSIVideoPlayerTextureView)findViewById(R.id.video_texture_view);
        // With letterboxing on, the texture view's onMeasure sizes wide and square videos from the
        // tile's shorter side.
        mVideoPlayerView.setLetterBoxing(true);
    }

    /**
     * Title view getter.
     *
     * @return title view.
     */
    public TextView getTitleView() {
        return mTitleView;
    }

    /**
     * Live view getter.
     *
     * @return live view.
     */
    public TextView getLiveView() {
        return mLiveView;
    }

    /**
     * Set title text; the title view is hidden when the text is empty.
     *
     * @param title title text.
     */
    public void setTitleViewText(String title) {
        // Null and empty titles both hide the view with GONE, so it frees its layout space instead
        // of showing a blank line.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
            mTitleView.setVisibility(VISIBLE);
        } else {
            mTitleView.setVisibility(GONE);
        }
    }

    /**
     * Whether preview content is live or not.
     *
     * @param isLiveContent true if so.
     */
    public void setIsLiveContent(boolean isLiveContent) {
        this.isLiveContent = isLiveContent;
        // INVISIBLE rather than GONE keeps the badge's space reserved, so the layout does not
        // shift when the flag changes.
        mLiveView.setVisibility(isLiveContent ? VISIBLE : INVISIBLE);
    }

    @Override
    public void showPlayableState() {
        super.showPlayableState();
        // Cancels a fade from showReadyState that may still be in its delay or running, then
        // restores full opacity.
        if (animatorCompat != null) {
            animatorCompat.cancel();
        }
        mTitleView.setAlpha(1L);
    }

    @Override
    public void showReadyState() {
        super.showReadyState();
        mTitleView.setAlpha(1L);
        // Waits 1000 ms, then fades the title to transparent over 500 ms.
        animatorCompat = ViewCompat.animate(mTitleView)
                .setDuration(HIDE_TITLE_ANIMATION_DURATION)
                .alpha(0L)
                .setStartDelay(HIDE_TITLE_ANIMATION_DELAY);
        animatorCompat.start();
    }

    @Override
    public void showIdleState() {
        super.showIdleState();
        if (animatorCompat != null) {
            animatorCompat.cancel();
        }
        mTitleView.setAlpha(1L);

    }

}
