// Stand-in of the recruiting base module's data permission: the orgs a user may see, from the host stand-in's
// permission rows (perm_userpermission: user, org, app, entity, permitem; an empty org grants every org).
package kd.tsc.tsrbd.business.application.external.auth;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.standin.Store;

public final class TSCBizDataPermService {

    private TSCBizDataPermService() {
    }

    /**
     * A filter {@code orgField in (orgs granted to the user for the entity's permission item)}; null when the user
     * may see every org (super user, or a grant without org). With no grant at all the filter matches nothing.
     * {@code field} (the entity's org field the orgs are for) and {@code params} do not narrow the grants here.
     */
    public static QFilter getUserAdminOrgsQFilter(long userId, String appId, String entityNum, String permItem,
                                                  String field, Map<?, ?> params, String orgField) {
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return null;
        }
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject row : Store.all("perm_userpermission")) {
            if (Store.toLong(row.get("user")) != userId
                    || !anyOrSame(row.get("app"), appId)
                    || !anyOrSame(row.get("entity"), entityNum)
                    || !anyOrSame(row.get("permitem"), permItem)) {
                continue;
            }
            long orgId = Store.toLong(row.get("org"));
            if (orgId == 0L) {
                return null;
            }
            if (!orgIds.contains(orgId)) {
                orgIds.add(orgId);
            }
        }
        return new QFilter(orgField, "in", orgIds);
    }

    private static boolean anyOrSame(Object rowValue, String asked) {
        if (rowValue == null || rowValue.toString().trim().isEmpty()) {
            return true;
        }
        return rowValue.toString().trim().equals(asked);
    }
}
