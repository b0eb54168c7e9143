/*
 * Counts non-deleted induction forms that came from a third-party system and that the current user
 * may see, split by induction status. Both counters build the same filter on status, system and
 * delete flag. They then add the user's data permission rule from getPermFilter and count
 * tso_inductionform records. An enum singleton supplies one shared instance bound to that entity.
 */
package kd.tsc.tso.business.domain.induction.helper;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.common.enums.TPSysEnum;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tsrbd.business.application.external.auth.BizHRCSDataPermissionService;
import kd.tsc.tsrbs.business.domain.common.service.HRStructureTreeOrgHelper;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * @Description 入转调离
 */
public class InductionFormHelper extends HRBaseServiceHelper {
    private static final Log log = LogFactory.getLog(InductionFormHelper.class);

    /**
     * Permission item id passed to both permission lookups in getPermFilter.
     */
    public static final String QUERY_PERM = "47150e89000000ac";

    /**
     * Enum-based singleton, so the helper is created once, when the enum initializes.
     */
    public static enum Singleton {
        INSTANCE;

        private final InductionFormHelper instance;

        private Singleton() {
            this.instance = new InductionFormHelper("tso_inductionform");
        }

        public InductionFormHelper getInstance() {
            return this.instance;
        }
    }


    public InductionFormHelper(String entityName) {
        super(entityName);
    }

    public int getPreInductionNum(){
        // The two tpsys conditions drop KD-system rows and rows whose system is a single space.
        QFilter qFilter = new QFilter("inductionstatus", QCP.in, InductionStatus.PRE_INDUCTION.getCode())
                .and("tpsys", QCP.not_equals, TPSysEnum.KD.getCode())
                .and("tpsys", QCP.not_equals, " ")
                .and("isdelete", QCP.equals, DeleteEnum.NO_DELETE.getCode())
                .and(getPermFilter());
        return count("tso_inductionform", qFilter.toArray());
    }

    /**
     * Same filter as getPreInductionNum, but for forms in the induction error status.
     */
    public int getLaunchErrorNum(){
        QFilter qFilter = new QFilter("inductionstatus", QCP.in, InductionStatus.INDUCTION_ERROR.getCode())
                .and("tpsys", QCP.not_equals, TPSysEnum.KD.getCode())
                .and("tpsys", QCP.not_equals, " ")
                .and("isdelete", QCP.equals, DeleteEnum.NO_DELETE.getCode())
                .and(getPermFilter());
        return count("tso_inductionform", qFilter.toArray());
    }

    /**
     * Resolves the data permission rule for the current request user on app tsrsc and entity
     * tso_inductioninfo.
     */
    private QFilter getPermFilter(){
        List<Long> allPermOrgIds = (List<Long>) HRStructureTreeOrgHelper.getIntHROrgStrucViewAndUserPermOrg("tsrsc",
                        "tso_inductioninfo", InductionFormHelper.QUERY_PERM).getValue();
        String appId = "tsrsc";
        QFilter returnQFilter = BizHRCSDataPermissionService.getDataRule(RequestContext.get().getCurrUserId(),
                appId, "tso_inductioninfo",InductionFormHelper.QUERY_PERM,null);
        // Logs the rule text, or null when no rule came back, to trace which rows the counts
        // cover.
        log.info("InductionFormHelper.getPermFilter request getDataRule returnQFilter : {}",returnQFilter!=null?returnQFilter.toString():null);
        return returnQFilter;
    }
}
