/*
 * Shows the feedback screen: it sets the shared header's title and close button, and fills an
 * optional email entry and its description from the app's feedback settings. It registers itself
 * as the single click listener for the close button, the email entry and the report-problem entry.
 * Clicks either pop the navigator's back stack, start a share addressed to the configured feedback
 * email, or open UserVoice's contact screen. Views are wired once, when the base fragment calls
 * initializeContent with the inflated layout.
 */
package com.belronor.android.weather.ui.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.uservoice.uservoicesdk.UserVoice;
import com.belronor.android.framework.app.settings.WSIAppFeedbackSettings;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.ShareUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

public class FeedbackFragment extends WSIAppFragment implements View.OnClickListener {

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.FEEDBACK;
    }

    @Override
    protected int getLayout() {
        return R.layout.feedback_fragment;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View contentView) {
        // Base content setup runs before this fragment's own views are looked up and wired.
        super.initializeContent(inflater, contentView);
        initView(contentView);
    }

    @Override
    public void onClick(View v) {
        // All three views share this listener, so the view id picks the action; any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.configuration_screen_header_close_button: {
                mComponentsProvider.getNavigator().popBackStack();
                break;
            }

            case R.id.feedback_email_name: {
                // Settings are read again at click time rather than kept from initView, so the
                // address used is whatever the settings manager returns now.
                WSIAppFeedbackSettings feedbackSettings = mWsiApp
                        .getSettingsManager().getSettings(
                                WSIAppFeedbackSettings.class);
                // Passes the feedback address, the app name and an empty string as the last
                // argument.
                ShareUtils.share(getActivity(),
                        feedbackSettings.getEmailAddress(), mWsiApp.getAppName(), "");
                break;
            }

            case R.id.feedback_report_app_problem: {
                UserVoice.launchContactUs(getActivity());
                break;
            }
        }
    }

    private void initView(View contentView) {
        View closeButton = Ui.viewById(contentView,
                R.id.configuration_screen_header_close_button);
        closeButton.setOnClickListener(this);

        TextView screenTitle = Ui.viewById(contentView,
                R.id.configuration_screen_header_title);
        screenTitle.setText(R.string.feedback_title);

        final TextView emailName = Ui.viewById(contentView,
                R.id.feedback_email_name);
        emailName.setOnClickListener(this);

        Ui.viewById(contentView, R.id.feedback_report_app_problem).setOnClickListener(this);

        final WSIAppFeedbackSettings feedbackSettings = mWsiApp
                .getSettingsManager().getSettings(WSIAppFeedbackSettings.class);

        // The entry is shown only for a non-null, non-empty name; otherwise it keeps its layout
        // visibility, though its click listener is already set.
        if (!TextUtils.isEmpty(feedbackSettings.getEmailName())) {
            emailName.setVisibility(View.VISIBLE);
            emailName.setText(feedbackSettings.getEmailName());
        }

        // The description view is looked up only when there is text for it, under the same
        // non-empty rule.
        if (!TextUtils.isEmpty(feedbackSettings.getEmailDescription())) {
            TextView emailDescription = Ui.viewById(contentView,
                    R.id.feedback_email_description);
            emailDescription.setVisibility(View.VISIBLE);
            emailDescription.setText(feedbackSettings.getEmailDescription());
        }
    }
}
