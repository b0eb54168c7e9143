// Stand-in of the host platform's login-data cache: values per type and key, kept in the shared cache with a time-out in seconds.
package kd.bos.login;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

import java.util.concurrent.TimeUnit;

public final class CacheLoginData {

    private CacheLoginData() {
    }

    public static String getAttribute(String type, String key) {
        return cache().get(cacheKey(type, key));
    }

    public static void setAttribute(String type, String key, String value, int timeoutSeconds) {
        cache().put(cacheKey(type, key), value, timeoutSeconds, TimeUnit.SECONDS);
    }

    public static void remove(String type, String key) {
        cache().remove(cacheKey(type, key));
    }

    private static DistributeSessionlessCache cache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    }

    private static String cacheKey(String type, String key) {
        return "logindata:" + type + ":" + key;
    }
}
