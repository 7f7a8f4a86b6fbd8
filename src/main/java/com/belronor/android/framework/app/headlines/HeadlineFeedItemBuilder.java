/*
 * Gathers headline fields through chained setters, each returning the builder, and turns them into
 * a HeadlineServiceFeed.HeadlineFeedItem. Fields never set keep Java defaults: null references,
 * zero numbers, false for hasTime. When no unique id was supplied, createHeadlineFeedItem derives
 * one from the hash of toString, so builders holding the same content yield the same id. That
 * generated id is written back into the builder, so building again after changing fields keeps the
 * earlier id unless setUniqueID is called.
 */
package com.belronor.android.framework.app.headlines;

import android.text.TextUtils;

import com.belronor.android.framework.utils.StrUtils;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public class HeadlineFeedItemBuilder {
    private String type;
    private String title;
    private String description;
    private boolean hasTime;
    private String url;
    private String html;
    private int priority;
    private String iconName;
    private String thumbnailUrl;
    private Date bindToDate;
    private Date bindToDateStart;
    private Date bindToDateEnd;
    private Date bindToDateAndTime;
    private Date bindToDateAndTimeStart;
    private Date bindToDateAndTimeEnd;
    /**
     * Colors are passed to the item but left out of toString, so they never affect a generated id.
     */
    private int backgroundColor;
    private int textColor;
    /**
     * Start and expiry times default to 0 when not set and are forwarded unchanged.
     */
    private long startTimeMillis;
    private long expireTimeMillis;
    /**
     * Stored as the given reference; no copy is made here, so later changes to the caller's map
     * show in the built item.
     */
    private Map<String, String> parameters;
    private Set<String> tags;

    /**
     * Null or empty here triggers id generation in createHeadlineFeedItem.
     */
    private String uniqueID;

    public HeadlineFeedItemBuilder setType(String type) {
        this.type = type;
        return this;
    }

    public HeadlineFeedItemBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public HeadlineFeedItemBuilder setHasTime(boolean hasTime) {
        this.hasTime = hasTime;
        return this;
    }

    public HeadlineFeedItemBuilder setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
        return this;
    }

    public HeadlineFeedItemBuilder setExpireTimeMillis(long expireTimeMillis) {
        this.expireTimeMillis = expireTimeMillis;
        return this;
    }

    public HeadlineFeedItemBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public HeadlineFeedItemBuilder setHtml(String html) {
        this.html = html;
        return this;
    }

    public HeadlineFeedItemBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public HeadlineFeedItemBuilder setIconName(String iconName) {
        this.iconName = iconName;
        return this;
    }

    public HeadlineFeedItemBuilder setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public HeadlineFeedItemBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public HeadlineFeedItemBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public HeadlineFeedItemBuilder setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
        return this;
    }

    public HeadlineFeedItemBuilder setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
        return this;
    }

    public HeadlineFeedItemBuilder setBindToDate(Date bindToDate) {
        this.bindToDate = bindToDate;
        return this;
    }

    public HeadlineFeedItemBuilder setBindToDateStart(Date bindToDateStart) {
        this.bindToDateStart = bindToDateStart;
        return this;
    }

    public HeadlineFeedItemBuilder setBindToDateEnd(Date bindToDateEnd) {
        this.bindToDateEnd = bindToDateEnd;
        return this;
    }

    public HeadlineFeedItemBuilder setBindToDateAndTime(Date bindToDateAndTime) {
        this.bindToDateAndTime = bindToDateAndTime;
        return this;
    }

    public HeadlineFeedItemBuilder setBindToDateAndTimeStart(Date bindToDateAndTimeStart) {
        this.bindToDateAndTimeStart = bindToDateAndTimeStart;
        return this;
    }

    public HeadlineFeedItemBuilder setBindToDateAndTimeEnd(Date bindToDateAndTimeEnd) {
        this.bindToDateAndTimeEnd = bindToDateAndTimeEnd;
        return this;
    }

    /**
     * The same reference rule applies to the tags set below.
     */
    public HeadlineFeedItemBuilder setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
        return this;
    }

    public HeadlineFeedItemBuilder setTags(Set<String> tags) {
        this.tags = tags;
        return this;
    }

    public HeadlineServiceFeed.HeadlineFeedItem createHeadlineFeedItem() {
        // TextUtils.isEmpty is true for both null and "", so either case gets a generated id.
        if (TextUtils.isEmpty(uniqueID)) {
            //generate some unique id if service doesn't provide one, the same for the same headline.
            uniqueID = String.valueOf(toString().hashCode());
        }

        // Arguments are positional and must follow the constructor's order; note that the colors
        // sit between iconName and description here, unlike in toString.
        return new HeadlineServiceFeed.HeadlineFeedItem(type, title, startTimeMillis, expireTimeMillis,
                url, html, priority, iconName, backgroundColor, textColor, description, thumbnailUrl, uniqueID,
                bindToDate, bindToDateStart, bindToDateEnd, bindToDateAndTime, bindToDateAndTimeStart,
                bindToDateAndTimeEnd, parameters, tags);
    }

    @Override
    public String toString() {
        // Joins only content fields with spaces, leaving out hasTime, the colors and uniqueID. The
        // id generated from this text therefore depends on type, title, times, links, priority,
        // icon, text, date bindings, parameters and tags.
        return StrUtils.join(" ",
            type, title, startTimeMillis, expireTimeMillis,
            url, html, priority, iconName, description, thumbnailUrl,
            bindToDate, bindToDateStart, bindToDateEnd, bindToDateAndTime, bindToDateAndTimeStart, bindToDateAndTimeEnd,
            parameters, tags);
    }
}
