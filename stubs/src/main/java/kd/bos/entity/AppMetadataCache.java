// Stand-in of the host platform's application metadata cache: applications read from the store.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public final class AppMetadataCache {

    private AppMetadataCache() {
    }

    /**
     * The application with the number, from the `bos_devportal_bizapp` rows (fields number, id); an
     * application without a row is known by its number, which then serves as its id.
     */
    public static AppInfo getAppInfo(String appNumber) {
        DynamicObject[] apps = Store.query("bos_devportal_bizapp", "id,number",
                new QFilter[]{new QFilter("number", "=", appNumber)}, null, 1);
        if (apps.length == 0) {
            return new AppInfo(appNumber, appNumber);
        }
        return new AppInfo(String.valueOf(apps[0].getPkValue()), appNumber);
    }
}
