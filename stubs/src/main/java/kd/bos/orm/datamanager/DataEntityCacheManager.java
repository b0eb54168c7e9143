// Stand-in of the host platform's entity cache manager: there is no cache of loaded records to drop.
package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Every load reads the stand-in store, so dropping an entity's cache has nothing to do.
 */
public class DataEntityCacheManager {

    public DataEntityCacheManager(String entityOrTableName) {
    }

    public DataEntityCacheManager(IDataEntityType type) {
    }

    public void removeByDt() {
        // nothing cached for this entity or table: loads always read the store
    }
}
