package com.belronor.android.framework.app.analytics;

/**
 * An event or a page that analytics can report.
 */
public interface IApplicationEvent {
}
