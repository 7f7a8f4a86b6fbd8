package com.belronor.android.framework.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.app.IPermissionProvider;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * Base of the app's screens. The host activity provides the components; the Navigator shows and hides the screen.
 */
public abstract class WSIAppFragment extends Fragment implements Handler.Callback {

    protected WSIApp mWsiApp;
    protected WSIAppComponentsProvider mComponentsProvider;
    protected Handler mUiThreadHandler;
    protected View mFragmentView;

    protected abstract int getLayout();

    protected abstract DestinationEndPoint getScreenId();

    @Override
    public void onAttach(Context context) {
        mWsiApp = WSIApp.from(context);
        mComponentsProvider = (WSIAppComponentsProvider) context;
        mUiThreadHandler = new Handler(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(getLayout(), container, false);
        initializeContent(inflater, mFragmentView);
        onRestoreInstanceState(savedInstanceState);
        initDialogBuilders();
        return mFragmentView;
    }

    @Override
    public void onDestroy() {
        mUiThreadHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Sets up the inflated layout. */
    protected void initializeContent(LayoutInflater inflater, View content) {
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /** Registers the screen's dialogs with the Navigator. */
    protected void initDialogBuilders() {
    }

    /** Called by the Navigator when the screen becomes the current one. */
    public final void performShow() {
        doPerformShow();
    }

    /** Called by the Navigator when the screen stops being the current one. */
    public final void performHide() {
        doPerformHide();
    }

    public final DestinationEndPoint getDestination() {
        return getScreenId();
    }

    protected void doPerformShow() {
    }

    protected void doPerformHide() {
    }

    public int getEnterAnimation() {
        return 0;
    }

    public int getExitAnimation() {
        return 0;
    }

    /** Whether the screen handles back itself before the Navigator leaves it. */
    public boolean hasInternalBackStack() {
        return false;
    }

    /** Handles back; true keeps the screen, false lets the Navigator leave it with the data as its result. */
    public boolean popInternalBackStack(Bundle data) {
        return false;
    }

    protected RxPermissions getRxPermission() {
        return ((IPermissionProvider) getActivity()).getRxPermission();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
