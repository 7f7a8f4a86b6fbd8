package com.belronor.android.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void dataMonitorCountsPerActionAndCallsBack() throws Exception {
        final CountDownLatch updates = new CountDownLatch(3);
        DataMonitor.init(null, (item, allStates) -> updates.countDown());
        DataMonitor.add(DataMonitor.XML, "http://a/1", 100, 0);
        DataMonitor.add(DataMonitor.XML, "http://a/2", 0, 2);
        DataMonitor.add(DataMonitor.BYTES, "http://b/1", 7, 0);
        assertTrue(updates.await(5, TimeUnit.SECONDS));

        DataMonitor.DataMonitorState xml = DataMonitor.stateList[DataMonitor.XML];
        assertEquals(1, xml.successCnt);
        assertEquals(2, xml.failureCnt);
        assertEquals(100, xml.byteSize);
        assertEquals("http://a/2", xml.url);
        assertEquals(7, DataMonitor.stateList[DataMonitor.BYTES].byteSize);
        assertEquals(0, DataMonitor.stateList[DataMonitor.STRING].successCnt);

        DataMonitor.clear();
        assertEquals(0, xml.failureCnt);
        assertEquals("", xml.url);
    }

    @Test
    public void dayOfWeekShortAndLongInZone() {
        Date mondayNightUtc = new Date(1700522100000L); // 2023-11-20 23:15 UTC, Monday
        TimeZone tokyo = TimeZone.getTimeZone("Asia/Tokyo");
        assertEquals("Tue", DayOfWeekFormat.formatDay(mondayNightUtc, tokyo, true, Locale.US));
        assertEquals("Tuesday", DayOfWeekFormat.formatDay(mondayNightUtc, tokyo, false, Locale.US));
        assertEquals("Monday", DayOfWeekFormat.formatDay(mondayNightUtc, TimeZone.getTimeZone("UTC"), false, "en"));
        assertEquals("Di", DayOfWeekFormat.formatDay(mondayNightUtc, tokyo, true, Locale.GERMANY));
    }

    @Test
    public void localeNameLookupOrder() {
        Context ctx = RuntimeEnvironment.getApplication();
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
        Map<String, String> names = new HashMap<>();
        names.put("de", "Radar DE");
        assertEquals("Radar DE", LocaleUtils.getName(ctx, names, "any"));
        names.put("en", "Radar");
        assertEquals("Radar", LocaleUtils.getName(ctx, names, "default locale"));
        names.put(null, "Radar default");
        assertEquals("Radar default", LocaleUtils.getName(ctx, names, "null key"));
        names.put("fr", "Radar FR");
        assertEquals("Radar FR", LocaleUtils.getName(ctx, names, "device language"));
        names.put("key", "app_name");
        assertEquals(ctx.getString(com.belronor.android.weather.R.string.app_name), LocaleUtils.getName(ctx, names, "resource"));
        assertEquals(null, LocaleUtils.getName(ctx, new HashMap<String, String>(), "empty"));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void nullSafeHelpers() {
        assertTrue(ObjUtils.equals(null, null));
        assertFalse(ObjUtils.equals(null, "a"));
        assertTrue(ObjUtils.equals("a", new String("a")));
        assertEquals(0, ObjUtils.hashCode(null));
        assertTrue(ObjUtils.equals("abc", "ABC", String.CASE_INSENSITIVE_ORDER));
        assertFalse(ObjUtils.equals("abc", null, String.CASE_INSENSITIVE_ORDER));
        assertEquals(0, ObjUtils.compareTo(null, null));
        assertTrue(ObjUtils.compareTo(null, "a") < 0);
        assertTrue(ObjUtils.compareTo("a", null) > 0);
        assertTrue(ObjUtils.compareTo("a", "b") < 0);

        Map<String, List<Integer>> lists = new HashMap<>();
        List<Integer> first = DataUtils.map.putList(lists, "k", 1);
        assertSame(first, DataUtils.map.putList(lists, "k", 2));
        assertEquals(Arrays.asList(1, 2), lists.get("k"));
        assertTrue(DataUtils.list.inRange(1, first));
        assertFalse(DataUtils.list.inRange(2, first));
        assertFalse(DataUtils.list.inRange(-1, first));
        assertFalse(DataUtils.list.inRange(0, null));
        assertTrue(DataUtils.array.inRange(0, new String[]{"x"}));
        assertFalse(DataUtils.array.inRange(1, new String[]{"x"}));
        assertFalse(DataUtils.array.inRange(0, (String[]) null));
    }
}
