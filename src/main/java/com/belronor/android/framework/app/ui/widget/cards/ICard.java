/*
 * Declares the callbacks a card receives for attaching, starting, stopping, destroying and
 * releasing, plus building its view and refreshing it.
 */
package com.belronor.android.framework.app.ui.widget.cards;

import android.view.View;
import android.view.ViewGroup;

public interface ICard {

    void onAttach();

    void onDetach();
    
    boolean onPreStart();

    void onStart();

    void onStop();

    void onDestroy();

    void onRelease();

    void update();

    View createView(ViewGroup parent);
}
