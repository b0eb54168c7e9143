/*
 * Decides whether an offer card row is in the pre-apply stage and, if it is, builds its header.
 * initProcess passes the row's "status" value and the PRE_APPLY code to the base class check.
 * initHeadData first applies the default header keyed on "status". It then chooses operation
 * buttons from the row's "billstatus" approval state.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.preapply;

import kd.bos.util.StringUtils;
import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/**
 * offer单据为拟申请的策略。
 */
public class OfferPreApplyStrategy extends AbstractOfferStrategy {

    /**
     * 是否属于该状态
     *
     * @param offerInfoCardBo 参数
     * @return 是否属于该状态
     */
    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {

        Long offerStatus = offerInfoCardBo.getPageRow().getLong("status");

        return super.initProcess(offerStatus, OfferStatus.PRE_APPLY.getCode(), offerInfoCardBo);
    }

    /**
     * 初始化头部数据
     *
     * @param offerInfoCardBo 参数
     */
    @Override
    public void initHeadData(OfferInfoCardBo offerInfoCardBo) {

        super.defHeadData(offerInfoCardBo, "status");

        // 拟申请流程的结果
        String auditStatus = offerInfoCardBo.getPageRow().getString("billstatus");

        // An empty billstatus and an abandoned one are handled the same way, as a bill with no
        // running approval flow. Any billstatus that matches none of the three branches falls
        // through, and this method sets no buttons for it.
        if (StringUtils.isEmpty(auditStatus) || OfferAuditStatus.ALR_ABANDON.getCode().equals(auditStatus)) {

            // 若单据的审批流程状态为空，则表示没有流程,或新增拟申请之后撤销

            // 初始化空页面字段
            offerInfoCardBo.getCardEntry()
                    .setChildVisible(false, offerInfoCardBo.getNewEntryRow(), "btn_down", "btn_super", "offer_card");

            // The first argument to showOptButton is true only when the applicant id read here is
            // 0. So a row with no applicant gets a different flag from one that has an applicant.
            long offerApplicant = offerInfoCardBo.getPageRow().getLong("applicant");
            showOptButton(offerApplicant == 0, offerInfoCardBo, "bar_modify", "bar_submit", "btn_view");

        } else if (OfferAuditStatus.TEMPORARY.getCode().equals(auditStatus)) {

            //若单据的审批流程状态暂存

            showOptButton(false, offerInfoCardBo, "bar_modify", "bar_offerletter", "btn_view");
        } else if (OfferAuditStatus.WAIT_RESUBMIT.getCode().equals(auditStatus)) {

            //若单据的审批流程状态待重审
            showOptButton(false, offerInfoCardBo, "bar_modify", "bar_abandon", "bar_offerletter", "btn_view");

        }
    }
}
