package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.pm.ApplicationInfo;

import com.belronor.android.framework.map.settings.MapConfigInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.MissingResourceException;

@RunWith(RobolectricTestRunner.class)
public class MapSettingsTest {

    @After
    public void tearDown() {
        MapConfigInfo.enableLogging(false);
    }

    @Test
    public void sdkKeyThatIsNotValidIsRefused() {
        for (String key : new String[]{null, "", "D780A3A1-57C7-4004-8093-F96F600B3398", "not a key"}) {
            try {
                SDKType.getTypeFromKey(key);
                fail("accepted " + key);
            } catch (MissingResourceException expected) {
                assertEquals("sdkKey", expected.getKey());
            }
        }
    }

    @Test
    public void mapLogsOnlyWhenLoggingIsEnabled() {
        ShadowLog.clear();
        MapConfigInfo.e("Map", "hidden");
        MapConfigInfo.w("Map", "hidden", new RuntimeException());
        assertTrue(ShadowLog.getLogsForTag("Map").isEmpty());

        MapConfigInfo.enableLogging(true);
        MapConfigInfo.d("Map", "shown");
        MapConfigInfo.e("Map", "failed", new RuntimeException("x"));
        assertEquals(2, ShadowLog.getLogsForTag("Map").size());
        assertEquals("failed", ShadowLog.getLogsForTag("Map").get(1).msg);

        ApplicationInfo info = new ApplicationInfo();
        info.flags = ApplicationInfo.FLAG_DEBUGGABLE;
        MapConfigInfo.updateDebugState(info, true);
        assertTrue(MapConfigInfo.DEBUG && MapConfigInfo.MAIN);
        MapConfigInfo.updateDebugState(new ApplicationInfo(), false);
        assertFalse(MapConfigInfo.DEBUG || MapConfigInfo.MAIN);
    }
}
