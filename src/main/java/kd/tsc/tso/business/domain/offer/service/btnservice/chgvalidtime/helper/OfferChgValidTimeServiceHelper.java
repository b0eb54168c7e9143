/*
 * Holds the single-offer checks used by the validity-change service, and the query that loads the
 * fields those checks read. Every verify method expects an offer loaded by
 * queryOfferByIdListForChgValidTime, whose select list includes the referenced "busunit",
 * "appfile" and letter-audit fields. A field missing from that list would leave a check reading
 * absent data.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.chgvalidtime.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;

public class OfferChgValidTimeServiceHelper {

    /**
     * 校验是否有变更有效期权限
     *
     * @param offerInfo 操作对象, 格式参考{@link OfferChgValidTimeServiceHelper#queryOfferByIdListForChgValidTime}
     * @param entityId  实体id
     * @return true: 有权限
     */
    public boolean verifyPerm(DynamicObject offerInfo, String entityId){
        // Permission is checked against the "bar_chgvalidtime" item, scoped to the offer's
        // business unit id.
        DynamicObject busUnit = offerInfo.getDynamicObject("busunit");
        return OfferPermService.getInstance().verifyHasPerm("bar_chgvalidtime", entityId,
                busUnit.getLong("id"));
    }

    /**
     * 校验应聘档案是否在流程中
     *
     * @param offerInfo 操作对象, 格式参考{@link OfferChgValidTimeServiceHelper#queryOfferByIdListForChgValidTime}
     * @return true: 在流程中
     */
    public boolean verifyAppFile(DynamicObject offerInfo){
        DynamicObject appFile = offerInfo.getDynamicObject("appfile");
        String fileStatus = (String) appFile.get("filestatus");
        // The file passes only when its "filestatus" equals one of the two application-file
        // constants.
        return HRStringUtils.equals(fileStatus, AppFileConstants.APP_FILE_STATUS_IN) || HRStringUtils.equals(fileStatus, AppFileConstants.APP_FILE_STATUS_TBEMP);
    }

    /**
     * 校验是否有拒绝offer
     *
     * @param offerInfo 操作对象, 格式参考{@link OfferChgValidTimeServiceHelper#queryOfferByIdListForChgValidTime}
     * @return true: 未拒绝过
     */
    public boolean verifyReplyStatus(DynamicObject offerInfo){
        OfferLetterReplyStatus replyStatus = OfferStatusUtil.getLetterReplyStatusByOffer(offerInfo);
        // Only an explicit ALR_REFUSE reply fails; every other reply status, including no reply,
        // passes.
        return replyStatus != OfferLetterReplyStatus.ALR_REFUSE;
    }

    /**
     * <p>校验候选人入职状态</p>
     * @param offerInfo 操作对象, 格式参考{@link OfferChgValidTimeServiceHelper#queryOfferByIdListForChgValidTime}
     * @return 是否可操作
     */
    public boolean verifyInductionStatus(DynamicObject offerInfo){
        DynamicObject appfile = offerInfo.getDynamicObject("appfile");
        // Delegates to OfferUtils on the same "appfile" object. The caller maps a false result to
        // the induction error.
        return OfferUtils.checkAppFileInProcess(appfile);
    }

    /**
     * 查询offer服务helper查询字段
     * @param offerIdList offer 主键列表
     * @return offer服务helper查询结果
     */
    public List<DynamicObject> queryOfferByIdListForChgValidTime(List<Long> offerIdList){
        String selectProperties = OfferUtils.getSelectProperties(new String[]{
                "busunit",
                "appfile",
                "offerletter",
                "candidatename",
                "recruposi",
                "number",
                "status",
                "inductionstatus",
                "letterauditstatus",
                "letterauditno"
        });
        // Arrays.asList wraps the returned array as a fixed-size list, so callers can iterate it
        // but add or remove would throw UnsupportedOperationException.
        return Arrays.asList(OfferServiceHelper.getInstance().queryOfferByIdList(offerIdList, selectProperties));
    }

    public static OfferChgValidTimeServiceHelper getInstance() {
        return Instance.INSTANCE;
    }

    private OfferChgValidTimeServiceHelper() {
    }

    private static class Instance {
        private static final OfferChgValidTimeServiceHelper INSTANCE = new OfferChgValidTimeServiceHelper();
    }
}
