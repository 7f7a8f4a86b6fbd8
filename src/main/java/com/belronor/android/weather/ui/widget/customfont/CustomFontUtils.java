/*
 * Applies a font and an optional underline to a TextView from its XML attributes. applyCustomFont
 * reads the font name, text style and underline flag, then passes the name and style to
 * selectTypeface. selectTypeface loads "<name>.ttf" through FontCache, falls back to the app's
 * default font, and returns a styled Typeface. If attrs is null or no font loads, the view's
 * typeface is left unchanged.
 */
package com.belronor.android.weather.ui.widget.customfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belronor.android.framework.log.ALog;
import com.belronor.android.weather.R;

public class CustomFontUtils {

    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public static void applyCustomFont(TextView customFontTextView, Context context, @Nullable AttributeSet attrs) {

        if (attrs != null) {

            final TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                    R.styleable.CustomFontTextViewAttributes);

            final String fontName = attributeArray.getString(R.styleable.CustomFontTextViewAttributes_font);
            if (fontName != null) {
                int textStyle = attributeArray.getInt(R.styleable.CustomFontTextViewAttributes_android_textStyle,
                        Typeface.NORMAL);
                // NORMAL may only mean the styled array had no value, so the raw android:textStyle
                // is read straight from the XML as a second source.
                if (textStyle == Typeface.NORMAL) {
                    textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
                }

                final Typeface tf = CustomFontUtils.selectTypeface(context, fontName, textStyle);
                if (tf != null) {
                    customFontTextView.setTypeface(tf);
                }
            }

            if (attributeArray.getBoolean(R.styleable.CustomFontTextViewAttributes_underline, false)) {
                // OR-ing keeps the paint flags already set and only adds underlining.
                customFontTextView.setPaintFlags(customFontTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }

            // Recycling must come after the last read of the array, including the underline lookup
            // above.
            attributeArray.recycle();
        }
    }

    public static Typeface selectTypeface(Context context, String fontFileName, int textStyle) {
        Typeface typeface = FontCache.getTypeface(fontFileName + ".ttf", context);

        // try applying default font
        if (typeface == null) {
            ALog.d.tagMsg(CustomFontUtils.class.getSimpleName(), "selectTypeface : can not find font ", fontFileName,
                    " - applying default font.");

            String defaultFont = context.getResources().getString(R.string.default_app_font);
            typeface = FontCache.getTypeface(defaultFont + ".ttf", context);
        }
        // For example, a textStyle of Typeface.BOLD gives the bold variant of the loaded font. If
        // neither font loads, this returns null, and applyCustomFont then skips setTypeface.
        return typeface != null ? Typeface.create(typeface, textStyle) : null;
    }

}
