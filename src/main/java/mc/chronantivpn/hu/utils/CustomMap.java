/*
 * Wraps a ConcurrentHashMap so that null keys and values are ignored instead of reaching the map:
 * a write with a null key or value is skipped, and a lookup with a null key gives null or false.
 * The map is private to each instance and can be shared across threads.
 */
package mc.chronantivpn.hu.utils;

import java.util.concurrent.ConcurrentHashMap;

public class CustomMap<Key, Value> {
    private final ConcurrentHashMap<Key, Value> cache = new ConcurrentHashMap<>();

    public void store(Key key, Value value) {
        if (key != null && value != null) {
            cache.put(key, value);
        }
    }

    public void storeIfAbsent(Key key, Value value) {
        if (key != null && value != null) {
            // An existing value for the key is kept; only a key not yet present is stored.
            cache.putIfAbsent(key, value);
        }
    }

    public Value get(Key key) {
        if (key != null) {
            return cache.get(key);
        }
        return null;
    }

    public Value getOrDefault(Key key, Value defaultValue) {
        // A null default gives null even when the key is present, so callers wanting the stored
        // value for any key should use get.
        if (key != null && defaultValue != null) {
            return cache.getOrDefault(key, defaultValue);
        }
        return null;
    }

    public boolean containsKey(Key key) {
        if (key != null) {
            return cache.containsKey(key);
        }
        return false;
    }

    public void remove(Key key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    public void clear() {
        cache.clear();
    }
}
