package com.belronor.android.weather.ui.widget.customfont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import com.belronor.android.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomFontUtilsTest {

    @Test
    public void underlinesAndKeepsTheTypefaceWhenTheAppHasNoSuchFont() {
        Context context = RuntimeEnvironment.getApplication();
        TextView text = new TextView(context);
        Typeface typeface = text.getTypeface();

        CustomFontUtils.applyCustomFont(text, context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.font, "bariol_regular").addAttribute(R.attr.underline, "true").build());
        assertEquals(Paint.UNDERLINE_TEXT_FLAG, text.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
        assertSame(typeface, text.getTypeface());

        TextView plain = new TextView(context);
        CustomFontUtils.applyCustomFont(plain, context, Robolectric.buildAttributeSet().build());
        assertEquals(0, plain.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
    }

    @Test
    public void aFontTheAppHasTakesTheTextStyleDeclaredWithIt() {
        Context context = RuntimeEnvironment.getApplication();
        // the app's fonts are read from its assets, which hold none here: the font goes straight into their cache
        Map<String, Typeface> fonts = ReflectionHelpers.getStaticField(FontCache.class, "sFonts");
        fonts.put("headline.ttf", Typeface.create("headline", Typeface.NORMAL));
        try {
            TextView text = new TextView(context);
            CustomFontUtils.applyCustomFont(text, context, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.font, "headline").addAttribute(android.R.attr.textStyle, "bold").build());
            assertEquals(Typeface.BOLD, text.getTypeface().getStyle());
        } finally {
            fonts.remove("headline.ttf");
        }
    }
}
