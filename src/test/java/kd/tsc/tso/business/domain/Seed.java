package kd.tsc.tso.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

/** Seeds rows into the stand-in store for the job tests. */
public final class Seed {

    private Seed() {
    }

    public static void boot() {
        Host.boot();
    }

    /** Writes a row of the entity from name/value pairs and returns its id. */
    public static long row(String entity, Object... pairs) {
        DynamicObject object = new DynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            object.set((String) pairs[i], pairs[i + 1]);
        }
        return Store.write(object);
    }

    public static DynamicObject read(String entity, long id) {
        return Store.read(entity, id);
    }
}
