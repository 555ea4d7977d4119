package mc.chronantivpn.hu.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * ConcurrentHashMap rejects null keys and values, so every method below filters nulls instead of
 * throwing.
 */
public class CustomMap<Data1, Data2> {
    private final ConcurrentHashMap<Data1, Data2> cache = new ConcurrentHashMap<>();

    public void store(Data1 data1, Data2 data2) {
        if (data1 != null && data2 != null) {
            cache.put(data1, data2);
        }
    }

    public void storeIfAbsent(Data1 data1, Data2 data2) {
        if (data1 != null && data2 != null) {
            cache.putIfAbsent(data1, data2);
        }
    }

    public Data2 get(Data1 data1) {
        if (data1 != null) {
            return cache.get(data1);
        }
        return null;
    }

    /**
     * A null default gives null back rather than the map's value, even when the key is present.
     */
    public Data2 getOrDefault(Data1 data1, Data2 data2) {
        if (data1 != null && data2 != null) {
            return cache.getOrDefault(data1, data2);
        }
        return null;
    }

    /**
     * A null key counts as absent instead of raising an exception.
     */
    public boolean containsKey(Data1 data1) {
        if (data1 != null) {
            return cache.containsKey(data1);
        }
        return false;
    }

    public void remove(Data1 data1) {
        if (data1 != null) {
            cache.remove(data1);
        }
    }

    public void clear() {
        cache.clear();
    }
}
