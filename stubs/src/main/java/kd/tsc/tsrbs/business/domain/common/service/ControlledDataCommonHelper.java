// Stand-in of the recruiting base service module's controlled base-data filter: enabled, audited records that the org
// may use (created by it, or by no org).
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public final class ControlledDataCommonHelper {

    private ControlledDataCommonHelper() {
    }

    /**
     * Filters on the base-data entity's records: {@code enable = "1"}, {@code status = "C"} and, with an org, a
     * {@code createorg} of that org or none. {@code appId} and {@code entityNum} name the base data and do not change
     * the filters.
     */
    public static List<QFilter> getEnableAndPassStatusQFilter(String appId, String entityNum, Long orgId) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("enable", "=", "1"));
        filters.add(new QFilter("status", "=", "C"));
        if (orgId != null && orgId != 0L) {
            filters.add(new QFilter("createorg", "=", orgId).or(new QFilter("createorg", "is null", null)));
        }
        return filters;
    }
}
