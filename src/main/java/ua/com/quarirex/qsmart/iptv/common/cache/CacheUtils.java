package ua.com.quarirex.qsmart.iptv.common.cache;

import java.io.IOException;

public final class CacheUtils {
    /**
     * Puts an empty value by key
     *
     * @param key   Cache key
     * @param cache {@linkplain Cache} cache
     */
    public static void putEmpty(String key, Cache cache) {
        try {
            // The raw Cache type lets an empty string be stored whatever the value type is. A
            // failed write is silently dropped.
            cache.put(key, "");
        } catch (IOException e) {
            // ignored
        }
    }

    /**
     * Returns <b>true</b> - if cache contains a value for the key; <b>false</b> - if not
     *
     * @param url Cache key
     */
    public static boolean hasEntry(String url, Cache cache) {
        // Only null counts as absent, so an entry stored as an empty string still returns true.
        return cache.get(url) != null;
    }
}
