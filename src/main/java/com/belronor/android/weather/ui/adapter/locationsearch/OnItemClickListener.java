package com.belronor.android.weather.ui.adapter.locationsearch;

/**
 * Told when a row of a list is tapped.
 */
public interface OnItemClickListener<T> {
    void onClick(T item);
}
