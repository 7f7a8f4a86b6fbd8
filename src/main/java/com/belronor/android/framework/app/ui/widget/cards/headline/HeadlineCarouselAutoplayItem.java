/*
 * Builds one carousel card for a headline whose video may autoplay. The constructor stores the
 * item and the autoplay mode and creates the component that drives playback. onViewCreated sizes
 * the card, fills the title, live badge, play button and preview image, and, unless the mode is
 * NEVER, prepares the player with the item's video URL. A click saves or releases the player
 * according to the mode before opening the headline, and onAttach binds the stored URL to the
 * component again.
 */
package com.belronor.android.framework.app.ui.widget.cards.headline;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.MRSSFeedHolder;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.cards.AutoplayState;
import com.belronor.android.framework.app.ui.widget.cards.Card;
import com.belronor.android.framework.app.ui.widget.cards.CardUtil;
import com.belronor.android.framework.app.utils.Helper;
import com.belronor.android.framework.app.utils.WSIPicasso;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.videoplayer.CarouselAutoplayView;
import com.belronor.android.weather.ui.videoplayer.autoplay.AutoplayableComponent;
import com.belronor.android.weather.ui.viewholder.AutoplayableCard;

public class HeadlineCarouselAutoplayItem extends Card implements AutoplayableCard {
    
    private static final int LAYOUT_AUTOPLAY_ITEM_ID = R.layout.card_headline_carousel_item_autoplay;

    /**
     * With NEVER the player is never initialised, videoUrl stays null and clicks go straight to
     * the headline.
     */
    private AutoplayState mAutoplay = AutoplayState.NEVER;
    /**
     * Assigned only in onViewCreated when autoplay is on; until then onAttach passes null, and
     * update takes its idle path.
     */
    private String videoUrl;
    private boolean isLiveContent = false;

    private final HeadlineItem headlineItem;
    private final HeadlineItem.HeadlinesContext mHeadlinesContext;
    private AutoplayableComponent mAutoPlayComponent;

    public HeadlineCarouselAutoplayItem(Context context, HeadlineItem item, AutoplayState autoplay
                                        , HeadlineItem.HeadlinesContext headlinesContext
                                        , OnPlaybackProgressListener listener, boolean isLiveContent) {
        super(context);
        headlineItem = item;
        mHeadlinesContext = headlinesContext;
        mAutoplay = autoplay;
        // Always the headline variant, so update here uses its played-check and listener wiring.
        mAutoPlayComponent = new HeadlineAutoplayableComponent();
        mAutoPlayComponent.setOnPlaybackProgressListener(listener);
        this.isLiveContent = isLiveContent;
    }

    @Override
    protected View createView(ViewGroup parentView, LayoutInflater inflater) {
        return inflater.inflate(LAYOUT_AUTOPLAY_ITEM_ID, parentView, false);
    }

    @Override
    protected void onViewCreated(ViewGroup parentView, View createdView) {
        super.onViewCreated(parentView, createdView);

        // A 1080 px wide screen gives width 864, height 864 / 1.78 = 485 and title size 485 *
        // 0.105 = 50 px after truncation.
        int cardWidth = (int) (CardUtil.getScreenWidthPixels() * 0.8f);
        int cardHeight = (int) (cardWidth / 1.78f); //Maintain 16:9 aspect ratio
        int titleTextSize = (int) (cardHeight * 0.105f);

        ViewGroup.LayoutParams layoutParams = createdView.getLayoutParams();
        layoutParams.width = cardWidth;
        layoutParams.height = cardHeight;
        createdView.setLayoutParams(layoutParams);

        final String title = headlineItem.getTitle();

        final CarouselAutoplayView autoplayView = Ui.viewById(mView, R.id.autoplay_view);
        autoplayView.setTitleViewText(title);
        autoplayView.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        autoplayView.setIsLiveContent(isLiveContent);
        autoplayView.getLiveView().setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        // Without playable content the play button is hidden; with it, the button is made visible
        // only in NEVER mode and otherwise keeps the layout's setting.
        if (!headlineItem.hasPlayableContent()) {
            autoplayView.getPlayButtonWidget().setVisibility(View.GONE);
        } else {
            if (mAutoplay == AutoplayState.NEVER) {
                autoplayView.getPlayButtonWidget().setVisibility(View.VISIBLE);
            }
        }
        
        // A thumbnail URL wins; otherwise the item's drawable is used, where -1 means none and
        // falls back to plain black.
        if (!TextUtils.isEmpty(headlineItem.getThumbnailUrl())){    
            WSIPicasso.loadThumbnail(headlineItem.getThumbnailUrl(), autoplayView.getPreviewImage(), R.color.black);
        } else {
            int resource = headlineItem.getThumbnail(mWsiApp);
            if (resource != -1) {
                autoplayView.getPreviewImage().setImageResource(resource);
            } else {
                autoplayView.getPreviewImage().setImageResource(R.color.black);
            }
        }
        
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick();
            }
        });

        if (mAutoplay != AutoplayState.NEVER) {
            // The cast requires every item with autoplay enabled to be an MRSSFeedHolder; any
            // other HeadlineItem type throws ClassCastException here.
            this.videoUrl = ((MRSSFeedHolder) headlineItem).getVideoUrl();

            // The player is prepared and titled before update binds the URL and the listeners to
            // the view.
            mAutoPlayComponent.initMediaPlayer(getContext(), videoUrl, mComponentsProvider);
            mAutoPlayComponent.setVideoTitle(headlineItem.getTitle());
            mAutoPlayComponent.update(videoUrl);
        }
    }

    private void dispatchItemClick() {
        // ONCE marks the video as played and releases the player, so a later update shows the idle
        // state instead of binding it; any other non-NEVER mode saves the player state through the
        // components provider instead.
        if (mAutoplay != AutoplayState.NEVER && headlineItem.hasPlayableContent()) {
            if (mAutoplay == AutoplayState.ONCE) {
                mAutoPlayComponent.getVideoViewHolder().isPlayed = true;
                mAutoPlayComponent.releasePlayer();
            } else {
                mAutoPlayComponent.saveState(mComponentsProvider);
            }
        }
        // Runs in every mode, after any player handling, so navigation happens with the player
        // already saved or released.
        headlineItem.performInteraction(mHeadlinesContext, Navigator.NavigationAction.INLINE_HOME_HEADLINE_WITHOUT_ACKNOWLEDGE);
    }

    @Override
    public boolean isAutoPlayOn() {
        return mAutoplay != AutoplayState.NEVER;
    }

    @Override
    public AutoplayableComponent getAutoplayableComponent() {
        return mAutoPlayComponent;
    }

    @Override
    public void resetViewedState() {
        // Mark the video as not played so it can autoplay again
        if (Helper.notNull(mAutoPlayComponent, mAutoPlayComponent.getVideoViewHolder())) {
            mAutoPlayComponent.getVideoViewHolder().isPlayed = false;
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Runs on each attach, so listeners cleared by an earlier idle update are set again once
        // the holder is unplayed, for example after resetViewedState.
        if (mAutoplay != AutoplayState.NEVER) {
            mAutoPlayComponent.update(videoUrl);
        }
    }
}
