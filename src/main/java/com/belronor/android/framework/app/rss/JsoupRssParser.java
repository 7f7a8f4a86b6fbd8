/*
 * Downloads a feed with jsoup's XML parser, stores the parsed document in a field and builds an
 * RSSFeed from it. Channel link, title, description and publication date are read through CSS
 * descendant selectors that yield an empty string when nothing matches. Items go to one of two
 * item parsers, chosen by the namespace declared on the rss root. The private helpers read
 * whatever document the latest parse call stored, so they only work after parse has set it.
 */
package com.belronor.android.framework.app.rss;

import com.belronor.android.framework.app.rss.parser.MediaItemsParser;
import com.belronor.android.framework.app.rss.parser.RssItemsParser;
import com.belronor.android.framework.utils.ParserUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

public class JsoupRssParser {

	public static final String RSS = "rss";
	public static final String MRSS_XMLNS = "http://search.yahoo.com/mrss/";
	public static final String XMLNS_MEDIA = "xmlns:media";
	public static final String RSS_CHANNEL_TITLE = "rss channel title";
	public static final String RSS_CHANNEL_LINK = "rss channel link";
	public static final String RSS_CHANNEL_DESCRIPTION = "rss channel description";
	public static final String RSS_CHANNEL_PUB_DATE = "rss channel pubDate";

	private Document document;

	public RSSFeed parse(final String url) throws IOException {
		// The XML parser keeps tag case and adds no HTML structure, so a selector such as pubDate
		// matches the feed's own element name.
		document = Jsoup.connect(url).parser(Parser.xmlParser()).get();
		RSSFeed feed = new RSSFeed();
		feed.setUrl(getFeedLink());
		feed.setTitle(getFeedTitle());
		feed.setDescription(getFeedDescription());
		feed.setPubDate(getFeedPubDate());
		// Items are added last, after the channel fields; a download failure throws IOException
		// before any feed is built.
		feed.addItems(getFeedItems());
		return feed;
	}

	private String getFeedLink() {
		return safeTextSelector(RSS_CHANNEL_LINK);
	}

	private String getFeedTitle() {
		return safeTextSelector(RSS_CHANNEL_TITLE);
	}

	private String getFeedDescription() {
		return safeTextSelector(RSS_CHANNEL_DESCRIPTION);
	}

	private Date getFeedPubDate() {
		// An absent pubDate reaches the date parser as an empty string, and what comes back for it
		// depends on ParserUtils.
		final String pubDateString = safeTextSelector(RSS_CHANNEL_PUB_DATE);
		return ParserUtils.dateValueRFC822(pubDateString);
	}

	private List<RSSItem> getFeedItems() {
		// On a selection, attr gives the value from the first element that has the attribute, or
		// an empty string, which selects the plain parser.
		String xmlnsMedia = document.select(RSS).attr(XMLNS_MEDIA);
		// feeds declaring the Media RSS namespace get the media-aware parser
		return (MRSS_XMLNS.equals(xmlnsMedia) ? new MediaItemsParser() : new RssItemsParser())
				.parseItems(document);
	}

	private String safeTextSelector(final String cssSelector) {
		// Only the first match in document order is used, so a later element matching the same
		// selector is ignored.
		Element element = document.select(cssSelector).first();
		return element != null ? element.text() : "";
	}

}
