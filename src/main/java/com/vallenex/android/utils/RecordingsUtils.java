/*
 * Caches recordings fetched through the data manager in a process-wide map that nothing here ever
 * empties.
 */
package com.vallenex.android.utils;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecordingsUtils {
    private static final Map<String, CommonInfo> memorized = new ConcurrentHashMap<>();

    /**
     * A recording by its URI and source, looked up once and then remembered.
     */
    public static CommonInfo getMemorizedObject(String uri, String sourceTypeName, RecordingsDataManager_v3 recordings) throws Exception {
        // The source is part of the key, so the same URI from two sources is cached apart, e.g.
        // source "A" and URI "u" give "A:u".
        String key = sourceTypeName + ":" + uri;
        CommonInfo item = memorized.get(key);
        if (item == null) {
            item = recordings.getRecording(uri);
            memorized.put(key, item);
        }
        return item;
    }
}
