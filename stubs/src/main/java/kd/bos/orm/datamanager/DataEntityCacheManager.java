// Stand-in of the host platform's entity cache manager. The stand-in keeps no cache of loaded records (every load reads
// the store), so dropping an entity's cache has nothing to do.
package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityCacheManager {

    private final String name;

    public DataEntityCacheManager(String entityOrTableName) {
        this.name = entityOrTableName;
    }

    public DataEntityCacheManager(IDataEntityType type) {
        this.name = type.getName();
    }

    public void removeByDt() {
        // nothing cached for this entity or table: loads always read the store
    }

    @Override
    public String toString() {
        return "DataEntityCacheManager[" + name + "]";
    }
}
