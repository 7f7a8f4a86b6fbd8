/*
 * Extends an RSS item with Media RSS keywords, thumbnails and content entries, storing the
 * builder's collection references when the item is built.
 */
package com.belronor.android.framework.app.rss.model;

import java.util.List;
import java.util.Set;

public class RssMediaItem extends RssItem {
	protected Set<String> keywords;
	protected List<MediaThumbnail> thumbnails;
	protected List<MediaContent> content;

	protected RssMediaItem(RssItemBuilder builder) {
		super(builder);
		this.keywords = builder.mediaKeywords;
		this.thumbnails = builder.mediaThumbnails;
		this.content = builder.mediaContent;
	}

	public Set<String> getKeywords() {
		return keywords;
	}

	public List<MediaThumbnail> getThumbnails() {
		return thumbnails;
	}

	public List<MediaContent> getContent() {
		return content;
	}
}
