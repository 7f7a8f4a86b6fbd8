package com.belronor.android.weather.ui.widget.customfont;

import android.content.Context;
import android.graphics.Typeface;

import com.belronor.android.framework.log.ALog;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's fonts, each read once from its asset file.
 */
public class FontCache {

    private static final Map<String, Typeface> sFonts = new HashMap<>();

    /** The font in the asset file, or null when the app has no such font. */
    public static synchronized Typeface getTypeface(String assetFileName, Context context) {
        Typeface typeface = sFonts.get(assetFileName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetFileName);
                sFonts.put(assetFileName, typeface);
            } catch (RuntimeException e) {
                ALog.w.tagMsg(FontCache.class.getSimpleName(), "getTypeface :: no font ", assetFileName);
            }
        }
        return typeface;
    }
}
