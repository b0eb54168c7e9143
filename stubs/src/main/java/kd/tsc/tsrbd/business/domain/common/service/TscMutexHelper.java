// Stand-in of the recruiting base module's edit lock: lock rows in the store's bos_datalock table.
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public final class TscMutexHelper {

    private static final String LOCK_ENTITY = "bos_datalock";

    private TscMutexHelper() {
    }

    /** Takes the lock for the current user; refused (text naming the holder appended to msg) when another user holds it. */
    public static boolean requireMutex(String entityId, Long pk, String operationKey, StringBuilder msg) {
        return lock(null, entityId, pk, operationKey, msg);
    }

    /** As above; the lock is also tied to the view's page so that {@link #releaseMutex(IFormView)} can release it. */
    public static boolean requireMutex(IFormView view, String entityId, Long pk, String operationKey, StringBuilder msg) {
        return lock(view.getPageId(), entityId, pk, operationKey, msg);
    }

    /** Removes the lock on the object for the operation, whoever holds it. */
    public static void releaseMutex(String entityId, Long pk, String operationKey) {
        new HRBaseServiceHelper(LOCK_ENTITY).deleteByFilter(lockFilter(entityId, String.valueOf(pk), operationKey).toArray());
    }

    /** Removes every lock taken through the view. */
    public static void releaseMutex(IFormView view) {
        new HRBaseServiceHelper(LOCK_ENTITY).deleteByFilter(new QFilter("pageid", "=", view.getPageId()).toArray());
    }

    /** The lock rows (objectid, user, user.name, ...) held on any of the objects for the operation; empty when none. */
    public static DynamicObject[] checkHasMutex(String entityId, List<Long> pks, String operationKey) {
        if (pks == null || pks.isEmpty()) {
            return new DynamicObject[0];
        }
        List<String> objectIds = new ArrayList<>(pks.size());
        for (Long pk : pks) {
            objectIds.add(String.valueOf(pk));
        }
        QFilter filter = new QFilter("entitykey", "=", entityId)
                .and(new QFilter("operationkey", "=", operationKey))
                .and(new QFilter("objectid", "in", objectIds));
        return new HRBaseServiceHelper(LOCK_ENTITY).query(null, filter.toArray());
    }

    private static boolean lock(String pageId, String entityId, Long pk, String operationKey, StringBuilder msg) {
        long userId = TSCRequestContext.getUserId();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(LOCK_ENTITY);
        DynamicObject[] held = helper.query(null, lockFilter(entityId, String.valueOf(pk), operationKey).toArray());
        for (DynamicObject lock : held) {
            if (lock.getLong("user.id") != userId) {
                String holder = lock.getString("user.name");
                if (msg != null) {
                    msg.append(ResManager.loadKDString("数据正在被用户“%s”编辑，请稍后再试。", "TscMutexHelper_0",
                            "tsc-tsrbd-business", holder == null ? "" : holder));
                }
                return false;
            }
        }
        if (held.length > 0) {
            if (pageId != null) {
                DynamicObject lock = held[0];
                lock.set("pageid", pageId);
                helper.saveOne(lock);
            }
            return true;
        }
        DynamicObject lock = helper.generateEmptyDynamicObject();
        lock.set("entitykey", entityId);
        lock.set("objectid", String.valueOf(pk));
        lock.set("operationkey", operationKey);
        lock.set("user", userId);
        lock.set("locktime", DateUtils.nowDateTime());
        lock.set("pageid", pageId);
        helper.saveOne(lock);
        return true;
    }

    private static QFilter lockFilter(String entityId, String objectId, String operationKey) {
        return new QFilter("entitykey", "=", entityId)
                .and(new QFilter("operationkey", "=", operationKey))
                .and(new QFilter("objectid", "=", objectId));
    }
}
