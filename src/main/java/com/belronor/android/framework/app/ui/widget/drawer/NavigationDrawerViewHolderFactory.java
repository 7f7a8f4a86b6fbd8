/*
 * Creates the view holder for one navigation drawer row from its view type: it inflates the layout
 * for that type without attaching it to the parent and wraps it in the matching holder class.
 * Simple rows also depend on the app's UI theme: the SCROLL theme gets a scroll-styled layout and
 * a different holder subclass, and every other theme gets the plain layout. Each holder gets the
 * given action helper before it is returned, and an unknown type throws IllegalArgumentException.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.adapter.locationsettings.ItemActionHelper;

final class NavigationDrawerViewHolderFactory {

	/**
	 * Each layout is inflated with the parent passed in but attachToRoot set to false, so the
	 * parent's layout params apply to the row while the caller still decides when the view is
	 * added.
	 */
	NavigationDrawerViewHolder getViewHolder(@NonNull ViewGroup parent, int type, ItemActionHelper actionHelper) {
		final Context ctx = parent.getContext();
		final LayoutInflater inflater = LayoutInflater.from(ctx);

		NavigationDrawerViewHolder viewHolder = null;
		switch (type) {
		case NavigationDrawerItem.DRAWER_ITEM_WITH_HEADLINE_BADGE: {
			viewHolder = new NavigationDrawerViewHolder(getBadgeView(inflater, parent));
			break;
		}
		case NavigationDrawerItem.DRAWER_ITEM_TYPE_SIMPLE: {
			viewHolder = getSimpleViewHolder(inflater, parent);
			break;
		}
		case NavigationDrawerItem.DRAWER_ITEM_TYPE_DIVIDER: {
			viewHolder = new NavigationDrawerDividerViewHolder(getDividerView(inflater, parent));
			break;
		}
		case NavigationDrawerItem.DRAWER_ITEM_TYPE_FOLLOW_ME: {
			viewHolder = new FollowMeViewHolder(getFollowMeView(inflater, parent));
			break;
		}
		default:
			throw new IllegalArgumentException("Type " + type + " not defined");
		}
		// This line is reached only after a case has matched, because the default branch throws,
		// so viewHolder is never null here.
		viewHolder.setItemActionHelper(actionHelper);
		return viewHolder;
	}

	private View getBadgeView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.drawer_list_item_with_headline_badge, parent, false);
	}

	private View getDividerView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.drawer_list_separator, parent, false);
	}

	private View getFollowMeView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.drawer_list_follow_me_scroll, parent, false);
	}

	private NavigationDrawerViewHolder getSimpleViewHolder(LayoutInflater inflater, ViewGroup parent) {
		// The theme is looked up from the application on every call, so a theme change applies to
		// rows created after it.
		final UITheme uiTheme = WSIApp.from(parent.getContext()).getUITheme();

		NavigationDrawerStandartViewHolder viewHolder;
		switch (uiTheme) {
		case SCROLL: {
			View itemView = inflater.inflate(R.layout.drawer_list_item_scroll, parent, false);
			// The scroll holder is stored in a NavigationDrawerStandartViewHolder variable, so it
			// has to stay a subclass of that type.
			viewHolder = new NavigationDrawerSavingViewHolder(itemView);
			break;
		}
		default: {
			View itemView = inflater.inflate(R.layout.drawer_list_item, parent, false);
			viewHolder = new NavigationDrawerStandartViewHolder(itemView);
		}
		}
		return viewHolder;
	}
}
