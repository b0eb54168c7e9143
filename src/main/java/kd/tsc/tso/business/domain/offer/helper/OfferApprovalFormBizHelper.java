/*
 * Builds the rows of an offer approval-bill list. offerIdWithApprove turns each bill's workflow
 * approvers into a comma-separated name string keyed by bill id. buildOfferBillEntry then fills a
 * TableValueSetter with one row per bill, fetching each bill's offer and taking the approver text
 * from that map. getOfferApprovalFormEntry supplies the bills for one offer id.
 */
package kd.tsc.tso.business.domain.offer.helper;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;

public class OfferApprovalFormBizHelper {
    private static final Log log  = LogFactory.getLog(OfferApprovalFormBizHelper.class);

    /**
     * Offer审批单审批人
     * @param dys
     * @return
     */
    public static Map<Long,String> offerIdWithApprove(DynamicObject[] dys) {
        int length = dys.length;
        Map<Long,String> approverNamesByBillId = Maps.newHashMapWithExpectedSize(length);
        Arrays.stream(dys).forEach(dynamicObject -> {
            // Approvers are found by using the bill's primary key as the workflow business key.
            // Names are joined with commas, e.g. users A and B give "A,B", and a bill with no
            // approver maps to an empty string.
            List<Long> userIds = WorkflowServiceHelper.getApproverByBusinessKey(dynamicObject.getPkValue().toString());
            log.info("OfferApprovalFormBizHelper.offerIdWithApprove.userIds:[{}]",userIds);
            List<Map<String, Object>> userInfo = UserServiceHelper.getUserInfoByID(userIds);
            StringBuilder approveName = new StringBuilder();
            for (Map<String, Object> user : userInfo) {
                if(!StringUtils.isEmpty(approveName.toString())){
                    approveName.append(',');
                }
                Object name = user.get("name");
                approveName.append(name);
            }
            approverNamesByBillId.put(dynamicObject.getLong("id"),approveName.toString());
        });
        return approverNamesByBillId;
    }

    public static DynamicObject[] getOfferApprovalFormEntry(Long offerId){
        // 获取OfferID 所关联的Offer审批单
        return OfferBillServiceHelper.getInstance().getBillByOfferId(offerId);
    }



    public static TableValueSetter buildOfferBillEntry(DynamicObject[] offerApproveArray, Map<Long,String> map) {

        log.info("OfferApprovalFormBizHelper.getOfferApprovalFormEntry.approve:[{}]",map);

        TableValueSetter vs = new TableValueSetter();
        int index = 0;
        // Rows are indexed 0 to n-1 in array order. Applicant and applytime are set only when
        // present, and a bill missing from the map gets a null approve value.
        for (DynamicObject dy: offerApproveArray) {
            DynamicObject offer = OfferBillServiceHelper.getInstance().getOfferByBillDt(dy);

            vs.set("name", offer.getString("name"), index);
            log.info("OfferApprovalFormBizHelper.buildOfferBillEntry.name:[{}]", offer.getString("name"));

            vs.set("number", dy.getString("billno"), index);
            log.info("OfferApprovalFormBizHelper.buildOfferBillEntry.number:[{}]",  dy.getString("billno"));

            String status = dy.getString("billstatus");
            vs.set("status",status,index);

            DynamicObject applicant = dy.getDynamicObject("applicant");
            if(Objects.nonNull(applicant)){
                vs.set("applicant",applicant.getLong("id"),index);
            }

            if(dy.getDate("applytime") != null){
                // The apply time is written as text formatted with the settings of the applytime
                // field of tso_somk_offerapproveinfo.
                vs.set("applytime", HRInteDateTimeUtil.formatDate("tso_somk_offerapproveinfo","applytime",dy.getDate("applytime")),index);
            }

            String approve = map.get(dy.getLong("id"));
            vs.set("approve",approve,index);

            vs.set("billid",dy.getLong("id"),index);

            index ++;
        }
        return vs;
    }
}
