// Stand-in of the recruiting base module's HR data rule: limits onboarding records to the business units of the
// offers the user's permission rows grant (see TSCBizDataPermService).
package kd.tsc.tsrbd.business.application.external.auth;

import java.util.Collections;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public final class BizHRCSDataPermissionService {

    private BizHRCSDataPermissionService() {
    }

    /** The data rule of the user for the entity's permission item; null when it does not restrict. */
    public static QFilter getDataRule(Long userId, String appId, String entityNum, String permItem, Map<String, Object> params) {
        return TSCBizDataPermService.getUserAdminOrgsQFilter(userId == null ? 0L : userId, appId, entityNum, permItem,
                "busunit", Collections.emptyMap(), "offer.busunit");
    }
}
