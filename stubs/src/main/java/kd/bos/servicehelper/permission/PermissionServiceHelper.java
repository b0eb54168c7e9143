// Stand-in of the host platform's permission service, answering from the permission rows of the stand-in store.
package kd.bos.servicehelper.permission;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

/**
 * Entity perm_userpermission {user: ref bos_user, org: ref bos_org, app: text, entity: text, permitem: text}, one row
 * per grant; an empty org, app, entity or permitem in a row grants for every org, app, entity or item. A user whose
 * bos_user row has issuperuser true holds every permission.
 */
public final class PermissionServiceHelper {

    private static final String PERMISSIONS = "perm_userpermission";

    private PermissionServiceHelper() {
    }

    /** 1 when the user holds the permission item of the entity in the org, else 0. */
    public static int checkPermission(Long userId, Long orgId, String appId, String entityNum, String permItem) {
        if (userId == null) {
            return 0;
        }
        if (isSuperUser(userId)) {
            return 1;
        }
        for (DynamicObject row : Store.all(PERMISSIONS)) {
            if (grants(row, userId, appId, entityNum, permItem) && anyOrSame(row.get("org"), orgId)) {
                return 1;
            }
        }
        return 0;
    }

    /** Whether the user holds the permission item of the entity in any org. */
    public static boolean checkPermission(Long userId, String appId, String entityNum, String permItem) {
        if (userId == null) {
            return false;
        }
        if (isSuperUser(userId)) {
            return true;
        }
        for (DynamicObject row : Store.all(PERMISSIONS)) {
            if (grants(row, userId, appId, entityNum, permItem)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSuperUser(long userId) {
        DynamicObject user = Store.read("bos_user", userId);
        return user != null && Store.toBoolean(user.get("issuperuser"));
    }

    private static boolean grants(DynamicObject row, long userId, String appId, String entityNum, String permItem) {
        return Store.toLong(row.get("user")) == userId
                && anyOrSame(row.get("app"), appId)
                && anyOrSame(row.get("entity"), entityNum)
                && anyOrSame(row.get("permitem"), permItem);
    }

    /** An empty row value grants for any asked value; otherwise the two must be equal. */
    private static boolean anyOrSame(Object rowValue, Object asked) {
        if (rowValue == null || (rowValue instanceof DynamicObject ? Store.toLong(rowValue) == 0L
                : rowValue.toString().trim().isEmpty() || "0".equals(rowValue.toString().trim()))) {
            return true;
        }
        return asked != null && Store.looseEquals(rowValue, asked);
    }
}
