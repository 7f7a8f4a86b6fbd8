package com.belronor.android.framework.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataUtils {
    public static class map {
        /**
         * Adds the item to the list stored under the key, creating the list if needed.
         * @return the list the item was added to
         */
        public static final <E> List<E> putList(@NonNull Map<String, List<E>> mapOfLists, @NonNull String key, E itemToAddToList){
            // A key mapped to null is treated like a missing key and gets a new list.
            List<E> list = mapOfLists.get(key);
            if (list == null) {
                list = new ArrayList<>();
                mapOfLists.put(key, list);
            }
            list.add(itemToAddToList);
            return list;
        }
    }

    public static class list {
        /**
         * Determines whether the index is a valid position in this data list
         */
        public static final <E> boolean inRange(int idx, List<E> dataList){
            // A null list gives false; for size 3 only 0, 1 and 2 pass.
            return dataList != null && idx >= 0 && idx < dataList.size();
        }
    }

    public static class array {
        /**
         * Determines whether the index is a valid position in this data array
         */
        public static final <E> boolean inRange(int idx, E[] dataArray){
            // Same rule as the list form: a null array is false, and valid indexes run from 0 to
            // length - 1.
            return dataArray != null && idx >= 0 && idx < dataArray.length;
        }
    }
}
