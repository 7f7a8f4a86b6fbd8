/*
 * Lets the user find a location by name or pick one from the stored recent locations, then passes
 * the choice on. Each edit in the search box switches the shared list between recent mode and
 * search mode and posts a message to the UI thread handler. handleMessage routes that message to
 * searchLocation, which runs a background task whose results refill the same adapter. In recent
 * mode a tap makes the location current and pops back, with result extras written into this
 * fragment's arguments. In search mode a tap opens the nickname screen, and onNavigation forwards
 * a 1002 result back up the stack.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.WSIAppConsoleSettings;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.ProgressDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.LocationSearchEditText;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.adapter.locationsearch.LocationItemDecoration;
import com.belronor.android.weather.ui.adapter.locationsearch.LocationSearchAdapter;
import com.belronor.android.weather.ui.adapter.locationsearch.OnItemClickListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class LocationSearchFragment extends WSIAppFragment implements Navigator.OnNavigationListener, OnItemClickListener<WSILocation> {
    /**
     * A query starting with this prefix is never sent to the search provider; searchLocation
     * handles it locally and dismisses the progress dialog.
     */
    private static final String SECRET_LOCATION = "wsi.";
    /**
     * Message "what" value queued by sendSearchLocationMessage and routed to searchLocation by
     * handleMessage.
     */
    private static final int MSG_LOCATION_SEARCH = 1001;

    /**
     * The one query that enables the console settings in searchLocation.
     */
    private static final String SECRET_CONSOLE_LOCATION = "wsi.console";

    /**
     * Values of currentMode. In RECENT_MODE a tapped item is applied at once; in SEARCH_MODE it
     * opens the nickname screen.
     */
    private static final int SEARCH_MODE = 1024;
    private static final int RECENT_MODE = 1025;
    /**
     * Read from "param_add_recent_locations". While false, switchToRecentMode falls through to
     * search mode, so the recent list never shows and every tap goes to the nickname screen.
     */
    private boolean mAddRecentLocations = false;
    /**
     * Source-retention annotation only; it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface ListMode{}
    /**
     * Read from "param_show_nickname_editor", defaulting to true, and handed on to the nickname
     * screen.
     */
    private boolean isNickNameEditorVisible = true;
    private DestinationEndPoint mLocationExtorter;
    /**
     * Whether the soft keyboard is thought to be shown. showVirtualKeyboard and a tap on the
     * search box set it, and hideVirtualKeyboard clears it; the back button and the list touch
     * listener hide the keyboard only while it is true.
     */
    private boolean mVirtualKeyboardOn;
    private InputMethodManager mInputManager;
    /**
     * Latest search task. It is replaced on each search and cancelled before a new one starts and
     * on detach.
     */
    private LocationSearchTask mLocationSearchTask;
    private LocationSearchEditText mSearchBox;
    private ImageView mSearchButton, mClearTextButton;
    private WSIAppLocationsSettings locationsSettings;

    private ViewGroup recentContainer;
    private List<WSILocation> recentLocations;
    private int currentMode = RECENT_MODE;
    private RecyclerView mLocationRecyclerView;
    /**
     * Search text saved in onStop and restored in onStart.
     */
    private String mInputFieldValue;
    /**
     * The single adapter for both recent and search results; updateData swaps its list.
     */
    private LocationSearchAdapter adapter;

    @Override
    public DestinationEndPoint getScreenId() {
        return DestinationEndPoint.LOCATION_SEARCH;
    }

    @Override
    protected int getLayout() {
        return R.layout.location_search_view;
    }

    @Override
    protected void initDialogBuilders() {
        // Registers the progress dialog under id 10006, the same id that
        // showProgressIndicatorDialog and hideProgressIndicator use.
        mComponentsProvider.getNavigator().addDialogBuilder(
                createProgressIndicatorDialogBuilder(),
                10006, getScreenId());
    }

    @Override
    public void onStart() {
        super.onStart();
        // setText fires the text watcher, which switches mode and posts a search, so the text is
        // reset only when it actually differs.
        if (!mSearchBox.getText().toString().equals(mInputFieldValue)) {
            mSearchBox.setText(mInputFieldValue);
        }
        // Paired with the unregister in onStop, so navigation callbacks arrive only while the
        // fragment is started.
        mComponentsProvider.getNavigator().registerNavigationListener(this);
        if (getArguments() != null) {
            mLocationExtorter = (DestinationEndPoint) getArguments().getSerializable("location_extorter");
        }
    }

    @Override
    public void onStop() {
        // Saved here because onDestroyView later resets the field to an empty string.
        mInputFieldValue = mSearchBox.getText().toString();
        mComponentsProvider.getNavigator().unregisterNavigationListener(this);
        super.onStop();
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);
        locationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        // With this key mode, key presses the activity does not otherwise handle start a local
        // search.
        getActivity().setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
        mInputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View back = content.findViewById(R.id.configuration_screen_header_close_button);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the keyboard before popping, so it does not stay open over the
                    // previous screen.
                    if (mVirtualKeyboardOn) {
                        hideVirtualKeyboard();
                    }
                    mComponentsProvider.getNavigator().popBackStack();
                }
            });
        }
        TextView screenTitle = (TextView) content.findViewById(R.id.configuration_screen_header_title);
        screenTitle.setText(getResources().getString(R.string.location_search_title));
        mSearchButton = (ImageView) content.findViewById(R.id.location_search_button);
        if (mSearchButton != null) {
            mSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchLocations();
                }
            });
        }
        mLocationRecyclerView = (RecyclerView)content.findViewById(R.id.new_location_list);
        mLocationRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mLocationRecyclerView.addItemDecoration(getSearchItemDecoration());
        adapter = new LocationSearchAdapter(this, getSearchResultListViewItemLayout());
        mLocationRecyclerView.setAdapter(adapter);
        mLocationRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN hides the keyboard, so it runs once per gesture. Returning
                // false lets the list still scroll and receive item clicks.
                if (mVirtualKeyboardOn && event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideVirtualKeyboard();
                }
                return false;
            }
        });
        mClearTextButton = (ImageView) content.findViewById(R.id.location_item_edit_field_clear_btn);
        if (mClearTextButton != null) {
            mClearTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setText fires the text watcher, which also switches to recent mode and posts
                    // an empty query; searchLocation does nothing for an empty name beyond
                    // cancelling a running task.
                    mSearchBox.setText("");
                    switchToRecentMode();
                }
            });
        }
        // Fills the adapter with the stored recent list before the mode is chosen below.
        if (locationsSettings != null) {
            recentLocations = locationsSettings.getRecentLocations();
            adapter.updateAdapter(recentLocations);
        }
        // In landscape the separate hint view is hidden and the hint moves into the box itself.
        setSearchBox(content, getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        mSearchBox.setText("");
        isNickNameEditorVisible = getArguments().getBoolean("param_show_nickname_editor", true);

        mAddRecentLocations = getArguments().getBoolean("param_add_recent_locations", false);

        recentContainer = (ViewGroup)content.findViewById(R.id.recent_container);
        // Has to come after mAddRecentLocations and recentContainer are set, because
        // switchToRecentMode reads both.
        switchToRecentMode();
    }

    @Override
    public void onDestroyView() {
        // Cleared on view teardown, so the search box of a new view starts empty.
        mInputFieldValue = "";
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // cancel(true) makes AsyncTask skip onPostExecute, so results are not delivered to the
        // views after detach.
        cancelLocationSearchTaskIfRunning();
        super.onDetach();
    }

    /**
     * Overridable hook for the row layout that the adapter uses.
     */
    protected int getSearchResultListViewItemLayout() {
        return R.layout.location_search_item;
    }

    /**
     * Overridable hook for the divider drawable and padding between rows.
     */
    protected LocationItemDecoration getSearchItemDecoration(){
        return new LocationItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.search_item_decoration),
                getResources().getDimensionPixelSize(R.dimen.location_search_item_padding));
    }

    /**
     * In recent mode with a location and arguments present, the tap stores the location as
     * current, trims the stored list and writes result 1002 with its flags into the arguments. It
     * pops back either way, passing the arguments whether or not they were filled. In search mode
     * it hides the keyboard and hands the location to onSearchResultItemClick.
     */
    @Override
    public void onClick(WSILocation location) {
        Bundle params = getArguments();
        if (currentMode == RECENT_MODE) {
            if (location != null && params != null) {
                locationsSettings.addStationaryLocation(location);
                locationsSettings.setStationaryLocationAsCurrent(location);
                locationsSettings.cleanStationaryLocations();
                params.putInt("screen_result", 1002);
                params.putBoolean("location_set_as_home_key", false);
                params.putBoolean("location_set_as_current_key", true);
                params.putParcelable("location_key", location);
                params.putBoolean(AbstractLocationPinpointFragment.ACTION_DONE, true);
                mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.RECENT_LOCATION_SELECTED, "Recent");
            }
            mComponentsProvider.getNavigator().popBackStack(params);
        } else {
            hideVirtualKeyboard();
            onSearchResultItemClick(location);
        }
    }

    @Override
    public void onNavigation(DestinationEndPoint destination) {
        // Acts only when this screen is the destination and arguments exist. Result 1002 applies
        // the carried location as current when the flag says so, then passes the same bundle back
        // to the previous screen. Any other code leaves this screen open.
        if (getScreenId() == destination && getArguments() != null) {
            int resultCode = getArguments().getInt("screen_result");
            switch (resultCode) {
                case 1002:
                    if (getArguments().getBoolean("location_set_as_current_key", false)) {
                        WSILocation location = getArguments().getParcelable("location_key");
                        if (location != null) {
                            locationsSettings.setStationaryLocationAsCurrent(location);
                            locationsSettings.cleanStationaryLocations();
                        }
                    }
                    mComponentsProvider.getNavigator().popBackStack(getArguments());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Unknown "what" values are logged and reported as not handled.
        boolean handled = true;
        switch (msg.what) {
            case MSG_LOCATION_SEARCH:
                searchLocation((String) msg.obj);
                break;
            default:
                ALog.d.tagMsg(this, "handleMessage :: unknown message [", msg.what, "]");
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Overridable. By default it opens the nickname screen with setAsCurrent set to true.
     */
    protected void onSearchResultItemClick(WSILocation location) {
        startEditNicknameLocationScreen(location, true, isNickNameEditorVisible);
    }

    private void showRecentContainer() {
        if (recentContainer != null) {
            if (recentContainer.getVisibility() == View.GONE) {
                recentContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideRecentContainer() {
        if (recentContainer != null) {
            if (recentContainer.getVisibility() == View.VISIBLE) {
                recentContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the search box and its listeners. It also resets the saved text, so onStart does not
     * restore stale input into a fresh view.
     */
    private void setSearchBox(View content, boolean isInLandscapeMode) {
        mSearchBox = (LocationSearchEditText) content.findViewById(R.id.location_search_box);
        mSearchBox.setText("");
        mInputFieldValue = "";
        if (mSearchBox != null) {
            if (isInLandscapeMode) {
                TextView searchHint = (TextView) content.findViewById(R.id.location_search_hint);
                if (searchHint != null) {    // Search hint isn't displayed in landscape. Search field should display search hint instead
                    searchHint.setVisibility(View.GONE);
                }
                mSearchBox.setHint(R.string.location_search_label);
            }
            mSearchBox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean result = false;
                    // Enter is acted on only on key-up, so one press searches once. It takes the
                    // same path as the search button and consumes the event.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP) && (mSearchButton != null)) {
                            mSearchButton.performClick();
                        result = true;
                    }
                    return result;
                }
            });
            mSearchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Moving focus away from the box hides the keyboard.
                    if (!hasFocus) {
                        hideVirtualKeyboard();
                    }
                }
            });
            mSearchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear button shows only when there is text. Non-empty text enters search
                    // mode and empty text enters recent mode; either way the current text is
                    // posted as a query.
                    mClearTextButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                    if (s.length() > 0) {
                        switchToSearchMode();
                    } else {
                        switchToRecentMode();
                    }
                    sendSearchLocationMessage(s.toString());
                }
            });
            mSearchBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only records that the keyboard is up; tapping the box opens it.
                    mVirtualKeyboardOn = true;
                }
            });
        }
    }

    private void switchToSearchMode() {
        currentMode = SEARCH_MODE;
        hideRecentContainer();
        // Passing null empties the list until new results arrive.
        updateData(null);
    }

    private void switchToRecentMode() {
        if(!mAddRecentLocations) {
            switchToSearchMode();
        } else {
            currentMode = RECENT_MODE;
            // With a null or empty recent list, the mode still becomes recent, but the container
            // and the list stay as they were.
            if (recentLocations != null && !recentLocations.isEmpty()) {
                showRecentContainer();
                updateData(recentLocations);
            }
        }
    }


    private void updateData(List<WSILocation> items){
        adapter.updateAdapter(items);
    }

    /**
     * Used by the search button and Enter. Empty text just brings up the keyboard. Otherwise it
     * hides the keyboard, cancels any running search, shows the progress dialog and posts the
     * query. The dialog is dismissed by the task's onPostExecute or by the prefix branch in
     * searchLocation.
     */
    private synchronized void searchLocations() {
        String searchString;

        if(mSearchBox != null) {
            searchString = mSearchBox.getText().toString();
        } else {
            searchString = null;
        }
        if (searchString != null && !"".equals(searchString)) {
            hideVirtualKeyboard();
            cancelLocationSearchTaskIfRunning();
            showProgressIndicatorDialog();
            sendSearchLocationMessage(searchString);
        } else {
            showVirtualKeyboard();
        }
    }

    private void showVirtualKeyboard() {
        if ((mSearchBox != null) && (mInputManager != null)) {
            mSearchBox.requestFocus();
            // Flags value 0 asks for no special show behaviour.
            mInputManager.showSoftInput(mSearchBox, 0);
            mVirtualKeyboardOn = true;
        }
    }

    private void hideVirtualKeyboard() {
        if ((mSearchBox != null) && (mInputManager != null)) {
            mInputManager.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
            mVirtualKeyboardOn = false;
        }
    }

    /**
     * The synchronized helpers all lock on the fragment instance.
     */
    private synchronized void showProgressIndicatorDialog() {
        mComponentsProvider.getNavigator().showDialog(10006);
    }

    private synchronized void hideProgressIndicator() {
        if (mComponentsProvider != null) {
            mComponentsProvider.getNavigator().dismissDialog(10006);
        }
    }

    private DialogFragmentBuilder createProgressIndicatorDialogBuilder() {
        ProgressDialogFragmentBuilder dialogFragmentBuilder = DialogBuildersFactory.createProgressDialogFragmentBuilder(
                getActivity(), mComponentsProvider.getNavigator(), 10006
        );
        dialogFragmentBuilder.setMessage(R.string.location_search_progress_mes);
        dialogFragmentBuilder.setCancelable(true);
        return dialogFragmentBuilder;
    }

    /**
     * Drops any search message still waiting before queuing the new one. For example, if "P", "Pa"
     * and "Par" are posted before the looper runs, only "Par" is searched.
     */
    private void sendSearchLocationMessage(String locationName) {
        mUiThreadHandler.removeMessages(MSG_LOCATION_SEARCH);
        mUiThreadHandler.sendMessage(mUiThreadHandler.obtainMessage(MSG_LOCATION_SEARCH, locationName));
    }

    private void searchLocation(String name) {
        cancelLocationSearchTaskIfRunning();
        // Prefixed queries skip the network search. An exact console match turns console settings
        // on; then any task is cancelled and the progress dialog is closed.
        if (name.startsWith(SECRET_LOCATION)) {
            if (name.equals(SECRET_CONSOLE_LOCATION)) {
                WSIAppConsoleSettings consoleSettings = mWsiApp.getSettingsManager().getSettings(
                        WSIAppConsoleSettings.class);
                if (consoleSettings != null) {
                    consoleSettings.setEnabled(true);
                }
            }
            if (mLocationSearchTask != null) {
                mLocationSearchTask.cancel(true);
            }
            hideProgressIndicator();
        } else if (!name.isEmpty()) {
            mLocationSearchTask = new LocationSearchTask();
            mLocationSearchTask.execute(name);
        }
    }

    /**
     * isFinished is set only in onPostExecute, so a task cancelled earlier still counts as
     * unfinished; cancelling an already cancelled AsyncTask has no further effect.
     */
    private void cancelLocationSearchTaskIfRunning() {
        if (mLocationSearchTask != null && !mLocationSearchTask.isFinished()) {
            mLocationSearchTask.cancel(true);
        }
    }

    private void startEditNicknameLocationScreen(WSILocation location, boolean setAsCurrent, boolean isShowNickNameEditor) {
        // A null location is ignored. When recent locations are enabled, the location is marked as
        // recent with state 101 before it is passed on.
        if (location != null) {
            if (mAddRecentLocations) {
                location.setRecentLocation(true);
                location.setRecentLocationState(101);
            }
            // The bundle carries the location and the flags, so the nickname screen, and any
            // result it returns, see the same settings.
            Bundle params = new Bundle();
            params.putParcelable("location_key", location);
            params.putBoolean("location_set_as_current_key", setAsCurrent);
            params.putBoolean("new_location_key", true);
            params.putBoolean("param_show_nickname_editor", isShowNickNameEditor);
            params.putBoolean("param_add_recent_locations", mAddRecentLocations);
            mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATION_NICKNAME, params, Navigator.NavigationAction.OPEN_VIA_PAGE);
        }
    }

    /**
     * Runs the provider search off the UI thread and delivers the results to the shared adapter on
     * the UI thread.
     */
    private class LocationSearchTask extends AsyncTask<String, Void, List<WSILocation>> {
        private boolean isFinished;

        @Override
        protected List<WSILocation> doInBackground(String... params) {
            // Checks for cancellation before the network call. Connection and parse errors are
            // logged and null is returned, which onPostExecute treats the same as an empty result.
            if (!isDismissed()) {
                try {
                    return mWsiApp.getLocationSearchProvider().searchLocation(params[0], mWsiApp);
                } catch (ConnectionException ce) {
                    ALog.e.tagMsg(this, ce);
                } catch (XmlParseException xpe) {
                    ALog.e.tagMsg(this, xpe);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<WSILocation> locations) {
            if (!isDismissed()) {
                // A null or empty result brings up the keyboard so the user can retype. The
                // progress dialog is hidden whether or not the task was dismissed.
                if (locations != null && !locations.isEmpty()) {
                    updateData(locations);
                } else {
                    showVirtualKeyboard();
                }
            }
            hideProgressIndicator();
            isFinished = true;
        }

        private boolean isDismissed() {
            // cancel(true) interrupts the worker thread, so both flags are checked.
            return isCancelled() || Thread.currentThread().isInterrupted();
        }

        private boolean isFinished() {
            return isFinished;
        }
    }
}
