// Stand-in of the host platform's start-up: loads the schemas, the module's bindings and the preset data.
package kd.bos.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import kd.bos.context.RequestContext;
import kd.bos.cache.CacheFactory;

public final class Host {

    private static boolean booted;

    private Host() {
    }

    /** Boots once: host and module schemas, the module's bindings, then a fresh store with the preset data. */
    public static synchronized void boot() {
        if (!booted) {
            Schema.load("standin/host-entities.json");
            Schema.load("tso-entities.json");
            Bindings.load("tso-bindings.json");
            booted = true;
        }
        reset();
    }

    /** Empties the store, the broker and the caches, seeds the preset data again and restores the default caller. */
    public static synchronized void reset() {
        RequestContext.set(new RequestContext());
        Store.clear();
        Broker.clear();
        Recorder.clear();
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().clear();
        seed("standin/preset-data.json");
    }

    private static void seed(String resource) {
        JSONObject root = Schema.json(resource);
        for (String entity : root.keySet()) {
            JSONArray rows = root.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                Store.putRow(entity, rows.getJSONObject(i));
            }
        }
    }
}
