// Stand-in of the host platform's distributed cache: one in-memory map of text values, each with an optional time-out.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DistributeSessionlessCache {

    private static final class Entry {
        final String value;
        final long expiresAt;

        Entry(String value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }

        boolean expired(long now) {
            return expiresAt > 0 && now >= expiresAt;
        }
    }

    private final Map<String, Entry> entries = new HashMap<>();

    DistributeSessionlessCache() {
    }

    public synchronized String get(String key) {
        Entry entry = live(key);
        return entry == null ? null : entry.value;
    }

    public synchronized void put(String key, String value, int timeout, TimeUnit unit) {
        entries.put(key, new Entry(value, expiry(timeout, unit)));
    }

    public synchronized void remove(String key) {
        entries.remove(key);
    }

    /** Stand-in machinery (host reset): forgets every value. */
    public synchronized void clear() {
        entries.clear();
    }

    /** Adds one to the number held under the key (0 when absent), keeping its time-out. */
    public synchronized long inc(String key) {
        Entry entry = live(key);
        long value = next(entry);
        entries.put(key, new Entry(String.valueOf(value), entry == null ? 0L : entry.expiresAt));
        return value;
    }

    /** Adds one to the number held under the key (0 when absent) and sets its time-out anew. */
    public synchronized long inc(String key, int timeout, TimeUnit unit) {
        long value = next(live(key));
        entries.put(key, new Entry(String.valueOf(value), expiry(timeout, unit)));
        return value;
    }

    private Entry live(String key) {
        Entry entry = entries.get(key);
        if (entry != null && entry.expired(System.currentTimeMillis())) {
            entries.remove(key);
            return null;
        }
        return entry;
    }

    private static long next(Entry entry) {
        return entry == null || entry.value == null || entry.value.trim().isEmpty() ? 1L : Long.parseLong(entry.value.trim()) + 1L;
    }

    private static long expiry(int timeout, TimeUnit unit) {
        return timeout <= 0 ? 0L : System.currentTimeMillis() + unit.toMillis(timeout);
    }
}
