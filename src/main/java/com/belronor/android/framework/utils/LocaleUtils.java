/*
 * Resolves one display name from a map of localized names by trying, in order: an app string
 * resource named by the map's "key" entry, the entry for the device's default language, the entry
 * under a null key, the entry for the language of Constants.DEFAULT_LOCALE, and finally the map's
 * values in iteration order. Each missing step is logged through MapConfigInfo.e, and a null or
 * empty map yields null.
 */
package com.belronor.android.framework.utils;

import android.content.Context;
import android.text.TextUtils;

import com.belronor.android.framework.map.settings.MapConfigInfo;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class LocaleUtils {
    public static String getName(Context context, Map<String, String> localizedNames,
                                 String logDetails){

        String name = null;
        String lang, key    = null;

        if (localizedNames != null && !localizedNames.isEmpty()){
            key      = localizedNames.get("key");

            if(!TextUtils.isEmpty(key)){
                // -------------- first try to get the app-bundled locale String ---------------
                if (context == null) {
                    MapConfigInfo.e("LocaleUtils", "Missing context to get localized name for "+logDetails);
                } else {
                    // getIdentifier returns 0 when no string resource has this name, so only a
                    // real resource id passes the check below and ends the search.
                    int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
                    if(id > 0){
                        return context.getResources().getString(id);
                    }
                }

            }
            // Matched by bare language code, so a device set to "de" reads the "de" entry whatever
            // its country.
            name = localizedNames.get(Locale.getDefault().getLanguage());

            if(TextUtils.isEmpty(name)) {
                name = localizedNames.get(null);
            }

            if(TextUtils.isEmpty(name)){

                MapConfigInfo.e("LocaleUtils", "Missing string for localized key "+key
                        +" for "+logDetails);

                lang = Constants.DEFAULT_LOCALE.getLanguage();
                name = localizedNames.get(lang);

                // use any non-empty
                if(TextUtils.isEmpty(name)){
                    // Takes the first non-empty value; if every value is empty, the last one
                    // visited is returned.
                    Iterator<String> iter = localizedNames.values().iterator();
                    if(iter.hasNext()){
                        do {
                            name = iter.next();
                        } while(TextUtils.isEmpty(name) && iter.hasNext());
                    } else {
                        name = "?Locale Key? "+logDetails;
                    }
                }

            }
        } else {
            MapConfigInfo.e("LocaleUtils", "Missing localized names");
        }

        return name;
    }
}
