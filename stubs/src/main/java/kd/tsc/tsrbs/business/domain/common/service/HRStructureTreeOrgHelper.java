// Stand-in of the recruiting base service module's org-tree permission helper: the bos_org rows the current user's
// permission rows grant for an entity's permission item.
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;

public final class HRStructureTreeOrgHelper {

    private HRStructureTreeOrgHelper() {
    }

    /** Left: whether every org is granted; value: the ids of the granted orgs. */
    public static Pair<Boolean, List<Long>> getIntHROrgStrucViewAndUserPermOrg(String appId, String entityNum, String permItem) {
        QFilter filter = TSCBizDataPermService.getUserAdminOrgsQFilter(RequestContext.get().getCurrUserId(), appId,
                entityNum, permItem, "org", Collections.emptyMap(), "id");
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject org : Store.query("bos_org", "id", filter == null ? null : filter.toArray(), "id", 0)) {
            orgIds.add(Store.toLong(org.getPkValue()));
        }
        return Pair.of(filter == null, orgIds);
    }
}
