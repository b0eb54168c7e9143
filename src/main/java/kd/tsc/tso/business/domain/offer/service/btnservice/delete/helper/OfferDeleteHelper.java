/*
 * Supports deleting offers. verifyPerm and verifyStatus decide whether an offer may be deleted,
 * with the permission checked against the delete button of "tso_somk_offerbase" in the offer's
 * business unit. getOfferByIdList loads offers with a field list that includes "isdelete" and
 * "pindexes". updateOfferForDelete then sets those fields on the loaded objects. It changes only
 * the objects passed in, so persisting them is left to the caller.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delete.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUniqueKeyUtils;
import kd.tsc.tso.common.util.OfferUtils;

public class OfferDeleteHelper {

    public boolean verifyPerm(DynamicObject offerInfo) {
        DynamicObject busUnit = offerInfo.getDynamicObject("busunit");
        return OfferPermService.getInstance().verifyHasPerm("bar_delete", "tso_somk_offerbase", busUnit.getLong("id"));
    }

    public boolean verifyStatus(DynamicObject offerInfo) {
        OfferStatus offerStatus = OfferStatusUtil.getOfferStatus(offerInfo);
        OfferAuditStatus auditStatus = OfferStatusUtil.getOfferAuditStatus(offerInfo);
        // Both conditions must hold. For example, a PRE_APPLY offer with audit status ALR_ABANDON
        // passes. An offer not in PRE_APPLY fails whatever its audit status.
        return  offerStatus == OfferStatus.PRE_APPLY
            && (auditStatus == OfferAuditStatus.TEMPORARY
                || auditStatus == OfferAuditStatus.NULL
                || auditStatus == OfferAuditStatus.ALR_ABANDON
            );
    }

    public List<DynamicObject> getOfferByIdList(List<Long> offerIdList) {
        String selectProperties = OfferUtils.getSelectProperties(new String[]{
            "status", "isdelete", "modifier", "modifytime", "busunit", "number",
            "appfile", "salarytype", "billstatus", "recruposi", "candidatename",
            "offerauditno", "pindexes"
        });
        DynamicObject[] offerInfos = OfferServiceHelper.getInstance().queryOfferByIdList(offerIdList, selectProperties);
        // Arrays.asList returns a fixed-size list backed by the query's array. Callers may set
        // fields on the elements but cannot add or remove entries.
        return Arrays.asList(offerInfos);
    }

    public void updateOfferForDelete(List<DynamicObject> offerInfoList) {
        offerInfoList.forEach(offerInfo->{
            // Setting isdelete to 1 flags the offer as deleted instead of removing it. pindexes is
            // then recomputed with the DELETE strategy for the flagged offer.
            offerInfo.set("isdelete", 1);
            OfferUtils.updateModifyInfo(offerInfo);
            offerInfo.set("pindexes", OfferUniqueKeyUtils.getPrimaryIndex(offerInfo, OfferUniqueKeyUtils.Strategy.DELETE));
        });
    }

    public static OfferDeleteHelper getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static final OfferDeleteHelper INSTANCE = new OfferDeleteHelper();
    }

    /**
     * With the constructor private, getInstance is the only way to obtain this helper.
     */
    private OfferDeleteHelper(){}

}
