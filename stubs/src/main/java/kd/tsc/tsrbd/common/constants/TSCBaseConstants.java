// Stand-in of the recruiting base module's constants: the database route of the recruiting cloud.
package kd.tsc.tsrbd.common.constants;

import kd.bos.db.DBRoute;

public final class TSCBaseConstants {

    public static final DBRoute DB_ROUTE_TSC = new DBRoute("tsc");

    private TSCBaseConstants() {
    }
}
