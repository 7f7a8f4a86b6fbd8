package com.belronor.android.framework.app.settings.ui;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pages the app offers, in the order of its menu.
 */
public class PagesConfiguration {

    private final List<PageConfiguration> mPages = new ArrayList<>();

    PagesConfiguration(JSONArray pages) {
        for (int i = 0; pages != null && i < pages.length(); i++) {
            mPages.add(new PageConfiguration(pages.optJSONObject(i)));
        }
    }

    public List<PageConfiguration> getPages() {
        return Collections.unmodifiableList(mPages);
    }

    public PageConfiguration getPageConfiguration(String strId) {
        for (PageConfiguration page : mPages) {
            if (page.getDestinationEndPoint().getStrID().equals(strId)) {
                return page;
            }
        }
        return null;
    }
}
