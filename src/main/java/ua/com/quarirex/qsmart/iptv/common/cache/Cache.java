package ua.com.quarirex.qsmart.iptv.common.cache;

import java.io.IOException;

/**
 * Cache stores values with specified key.
 *
 * @param <V> Cache value type
 */
public interface Cache<V> {
    /**
     * Puts value into cache by key
     *
     * @param key   Cache key
     * @param value Value to store
     * @return <b>true</b> - if value was put to cache successfully; <b>false</b> - if value was not put to cache
     */
    boolean put(String key, V value) throws IOException;

    /**
     * Returns value by key
     *
     * @param key Cache key
     * @return Value from cache (<b>null</b> - if value was not found by key)
     */
    V get(String key);

}
