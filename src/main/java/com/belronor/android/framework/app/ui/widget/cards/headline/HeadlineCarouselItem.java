/*
 * Builds one static headline card for a carousel. All the work happens in onViewCreated after the
 * layout is inflated: the card is sized to the screen, four text lines are shared between title
 * and description according to how many lines the title needs, a start time or a multi-hour or
 * multi-date range is shown, and a thumbnail is loaded. A click opens the headline.
 */
package com.belronor.android.framework.app.ui.widget.cards.headline;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.HeadlineUtils;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.cards.Card;
import com.belronor.android.framework.app.ui.widget.cards.CardUtil;
import com.belronor.android.framework.app.utils.WSIPicasso;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.DateFormatHeadlineUtil;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

import java.util.Date;
import java.util.TimeZone;

public class HeadlineCarouselItem extends Card {
    
    private static final int LAYOUT_ITEM_ID = R.layout.card_headline_carousel_item;
    /**
     * Time zone used only to format multi-hour ranges; fixed to GMT and never changed in this
     * class.
     */
    private TimeZone mTimeZone = Constants.GMT;

    private final HeadlineItem headlineItem;
    private final HeadlineItem.HeadlinesContext mHeadlinesContext;

    public HeadlineCarouselItem(Context context, HeadlineItem item, HeadlineItem.HeadlinesContext headlinesContext) {
        super(context);
        headlineItem = item;
        mHeadlinesContext = headlinesContext;
    }

    @Override
    protected View createView(ViewGroup parentView, LayoutInflater inflater) {
        return inflater.inflate(LAYOUT_ITEM_ID, parentView, false);
    }

    @Override
    protected void onViewCreated(ViewGroup parentView, View createdView) {
        super.onViewCreated(parentView, createdView);

        // A 720 px wide screen gives width 576, height 576 / 1.78 = 323 and text size 323 * 0.105
        // = 33 px after truncation.
        int cardWidth = (int) (CardUtil.getScreenWidthPixels() * 0.80f);
        int cardHeight = (int) (cardWidth / 1.78f); //Maintain 16:9 aspect ratio
        int textSize = (int) (cardHeight * 0.105F);

        ViewGroup.LayoutParams layoutParams = createdView.getLayoutParams();
        layoutParams.width = cardWidth;
        layoutParams.height = cardHeight;
        createdView.setLayoutParams(layoutParams);

        // The app object from the headlines context supplies the resources and the context for
        // time formatting.
        final Context context = mHeadlinesContext.getWSIApp();
        String header = headlineItem.getTitle();
        String details = headlineItem.getDescription();

        TextView tvTitle = Ui.viewById(mView, R.id.card_headline_title);
        TextView tvDetails = Ui.viewById(mView, R.id.card_headline_details);
        TextView tvTimestamp = Ui.viewById(mView, R.id.card_headline_timestamp);
        ImageView ivThumbnail = Ui.viewById(mView, R.id.card_headline_thumbnail);

        Resources resources = context.getResources();
        // Both margins read the same dimension; textWidth is the room one title line has, which
        // the line count below measures against.
        int textMarginRight = resources.getDimensionPixelSize(R.dimen.card_headline_carousel_item_text_margin);
        int textMarginLeft = resources.getDimensionPixelSize(R.dimen.card_headline_carousel_item_text_margin);
        int textWidth = cardWidth - textMarginLeft - textMarginRight;

        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvDetails.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvTimestamp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Measured after the text size is set, so the count matches the size actually drawn.
        int numTitleLines = CardUtil.getTextLinesNumber(textWidth, header, (int) tvTitle.getTextSize(), tvTitle.getTypeface());

        // Title and details share four lines: a two-line title leaves two for details, while four
        // or more title lines take all four and details are hidden further down.
        if (TextUtils.isEmpty(header)) { //when there is no Title
            tvDetails.setMaxLines(4);
        } else if (numTitleLines == 1) { //1 line
            tvTitle.setMaxLines(1);
            tvDetails.setMaxLines(3);
        } else if (numTitleLines == 2) { //2 lines
            tvTitle.setMaxLines(2);
            tvDetails.setMaxLines(2);
        } else if (numTitleLines == 3) {    //3 lines
            tvTitle.setMaxLines(3);
            tvDetails.setMaxLines(1);
        } else {    //num lines > 3
            tvTitle.setMaxLines(4);
        }

        tvTitle.setText(header);
        tvTitle.setVisibility(TextUtils.isEmpty(header) ? View.GONE : View.VISIBLE);

        //show details if there is room
        if(numTitleLines < 4) {
            // Only reached when the title needs fewer than four lines; an empty description hides
            // the details view.
            tvDetails.setText(headlineItem.getDescription());
            tvDetails.setVisibility(TextUtils.isEmpty(details) ? View.GONE : View.VISIBLE);
        } else {
            tvDetails.setVisibility(View.GONE);
        }

        //center the title in the text box when details are not showing
        if(tvDetails.getVisibility() == View.GONE && numTitleLines < 4) {
            // Reached only when details are gone for lack of text; dropping the BELOW rule lets
            // CENTER_IN_PARENT apply, and the cast requires the title's parent to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
            titleLayoutParams.removeRule(RelativeLayout.BELOW);
            titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            tvTitle.setLayoutParams(titleLayoutParams);
        }

        // Set first, so an expired item or an empty formatted duration below leaves this start
        // time showing.
        tvTimestamp.setText(CardUtil.formatTime(context, headlineItem.getStartTimeMillis(), false));

        //if the item is a multi-hour/multi-date item override the text set above
        if (!DateFormatHeadlineUtil.isBoundExpired(headlineItem) && (headlineItem.isMultiHour() || headlineItem.isMultiDate())) {
            // Only unexpired bound items flagged multi-hour or multi-date reach here, and they
            // replace the start time with a range.
            Date startDate = headlineItem.getBindToDateAndTimeStart();
            Date endDate = headlineItem.getBindToDateAndTimeEnd();

            String duration = DateFormatHeadlineUtil.getFormattedMultihourDuration(startDate, endDate, mTimeZone);
            if (!TextUtils.isEmpty(duration)) {
                tvTimestamp.setText(duration);
                // Visibility is forced on only for a range; the plain start time keeps whatever
                // visibility the layout gives it.
                tvTimestamp.setVisibility(View.VISIBLE);
            }
        }

        String thumbnailUrl = headlineItem.getThumbnailUrl();
        // An invalid URL falls back to the item's image resource, and an invalid resource falls
        // back to the blue box colour.
        if (HeadlineUtils.isValidUrl(thumbnailUrl)) {
            WSIPicasso.loadThumbnail(thumbnailUrl, ivThumbnail, R.color.blue_box_color);
        } else {
            int resource = HeadlineUtils.getImageResource(getContext(), headlineItem);
            if (!HeadlineUtils.isValidRes(resource)) {
                resource = R.color.blue_box_color;
            }
            ivThumbnail.setImageResource(resource);
        }

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes INLINE_HOME_HEADLINE, whereas the autoplay card passes the
                // WITHOUT_ACKNOWLEDGE variant of this action.
                headlineItem.performInteraction(mHeadlinesContext, Navigator.NavigationAction.INLINE_HOME_HEADLINE);
            }
        });
    }
}
