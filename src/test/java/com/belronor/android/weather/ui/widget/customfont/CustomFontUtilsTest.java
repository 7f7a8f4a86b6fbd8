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
}
