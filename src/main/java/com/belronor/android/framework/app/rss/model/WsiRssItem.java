/*
 * Media item subtype with no members of its own, built from the same builder.
 */
package com.belronor.android.framework.app.rss.model;

public class WsiRssItem extends RssMediaItem {
	protected WsiRssItem(RssItemBuilder builder) {
		super(builder);
	}
}
