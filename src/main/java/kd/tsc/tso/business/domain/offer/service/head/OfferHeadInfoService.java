/*
 * Builds the header data (OfferHeadInfoBO) for three offer views: the offer base page, the offer
 * approval bill and the notice page. Each view reads its record id from the "id" custom parameter,
 * loads the offer or the bill, and fills the number, recruit type, applicant, apply time, status
 * and business unit. On the base page, when the parent view is a copy, the header is filled from
 * the current user, the current time and the parent's data instead. Once an offer is approved, its
 * status is replaced by the letter status, and once the letter is sent, by the reply status. A
 * missing applicant or apply time falls back to the current user or the current time only in EDIT
 * status; otherwise it shows "-".
 */
package kd.tsc.tso.business.domain.offer.service.head;

import java.util.Date;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferHeadInfoBO;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.constants.offer.OfferHeadInfoConstants;
import kd.tsc.tso.common.enums.offer.status.IOfferStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class OfferHeadInfoService implements OfferHeadInfoConstants {

    /**
     * Defaults to 0 when the parameter is absent; a present value is cast directly, so it must be
     * stored as a Long.
     */
    public Long getPkId(IFormView headInfoView) {
        Long pkId = 0L;
        Object id = headInfoView.getFormShowParameter().getCustomParam("id");
        if (Objects.nonNull(id)) {
            pkId = (Long) id;
        }
        return pkId;
    }

    public OfferHeadInfoBO getOfferHeadInfoBoForBase(IFormView headInfoView) {
        // The copy flag comes from the parent view's show parameter, and only a value whose string
        // form is "1" takes the copy path.
        Object copy = headInfoView.getParentView().getFormShowParameter().getCustomParam("copy");
        // 复制特殊处理
        if (Objects.nonNull(copy) && "1".equals(copy.toString())) {
            return getHeadInfoForCopy(headInfoView);
        }
        DynamicObject offer = OfferServiceHelper.getInstance().queryOne(this.getPkId(headInfoView));
        OfferHeadInfoBO headInfoBO = new OfferHeadInfoBO();
        headInfoBO.setNumber(offer.getString("number"));

        DynamicObject recruitType = offer.getDynamicObject("recrutyp");
        if (!HRObjectUtils.isEmpty(recruitType)) {
            headInfoBO.setRecruitType(recruitType.getString("name"));
        }

        // The page status decides whether a missing applicant or apply time falls back to the
        // current user or the current time.
        OperationStatus pageStatus = headInfoView.getFormShowParameter().getStatus();

        headInfoBO.setApplicantName(this.getApplicantName(pageStatus, offer));

        headInfoBO.setApplyTime(this.getApplyTime(pageStatus, offer));

        headInfoBO.setOfferStatus(this.getStatus(offer));

        headInfoBO.setBusUnit(this.getBusUnit(offer));

        return headInfoBO;
    }

    /**
     * Used for both offers and bills; reads the business unit name through the busunit reference
     * and returns "" only when the object itself is empty.
     */
    private String getBusUnit(DynamicObject offer) {
        if (HRObjectUtils.isEmpty(offer)) {
            return "";
        }
        return offer.getString("busunit.name");
    }

    public OfferHeadInfoBO getOfferHeadInfoBoForBill(IFormView headInfoView) {
        Long pkId = this.getPkId(headInfoView);

        // Only these fields of the bill are loaded, so the recruit type is read from the offer
        // resolved from the bill, not from the bill itself.
        String properties = OfferUtils.getSelectProperties(new String[]{
                "entryentity.offer", "billno", "applicant", "applytime", "billstatus", "busunit.name"
        });

        DynamicObject offerBillDt = OfferBillServiceHelper.getInstance().queryOne(properties, pkId);
        DynamicObject offer = OfferBillServiceHelper.getInstance().getOfferByBillDt(offerBillDt);

        OfferHeadInfoBO headInfoBO = new OfferHeadInfoBO();
        headInfoBO.setNumber(offerBillDt.getString("billno"));

        DynamicObject recruitType = offer.getDynamicObject("recrutyp");
        if (!HRObjectUtils.isEmpty(recruitType)) {
            headInfoBO.setRecruitType(recruitType.getString("name"));
        }

        DynamicObject applicant = offerBillDt.getDynamicObject("applicant");
        if (!HRObjectUtils.isEmpty(applicant)) {
            headInfoBO.setApplicantName(applicant.getString("name"));
        }

        Date applyTime = offerBillDt.getDate("applytime");
        if (applyTime != null) {
            // Formats with the bill's own entity name, whereas the base and notice paths format
            // with tso_somk_offerbase's applytime field.
            headInfoBO.setApplyTime(HRInteDateTimeUtil.formatDate(offerBillDt.getDynamicObjectType().getName(), "applytime", applyTime));
        }

        // Bills show their audit status, not the offer, letter or reply status chain that
        // getStatus builds.
        headInfoBO.setOfferStatus(OfferStatusUtil.getOfferAuditStatus(offerBillDt));

        headInfoBO.setBusUnit(this.getBusUnit(offerBillDt));

        return headInfoBO;
    }

    /**
     * Always uses VIEW, so a missing applicant or apply time shows "-", never the current user or
     * now. An empty recruit type is left blank.
     */
    public OfferHeadInfoBO getOfferHeadInfoBoForNotice(IFormView headInfoView) {
        DynamicObject offer = OfferServiceHelper.getInstance().queryOne(this.getPkId(headInfoView));
        OfferHeadInfoBO headInfoBO = new OfferHeadInfoBO();
        DynamicObject recruitType = offer.getDynamicObject("recrutyp");
        if (!HRObjectUtils.isEmpty(recruitType)) {
            headInfoBO.setRecruitType(recruitType.getString("name"));
        }
        headInfoBO.setOfferStatus(this.getStatus(offer));
        headInfoBO.setNumber(offer.getString("number"));
        headInfoBO.setApplyTime(this.getApplyTime(OperationStatus.VIEW, offer));
        headInfoBO.setApplicantName(this.getApplicantName(OperationStatus.VIEW, offer));
        headInfoBO.setBusUnit(this.getBusUnit(offer));
        return headInfoBO;
    }

    /**
     * For example, APPLY_PASS with letter status ALR_SEND returns the reply status; APPLY_PASS
     * with any other letter status returns that letter status; and any other offer status is
     * returned unchanged.
     */
    public IOfferStatus getStatus(final DynamicObject offerInfo) {
        OfferStatus offerStatus = OfferStatusUtil.getOfferStatus(offerInfo);
        if (offerStatus == OfferStatus.APPLY_PASS) {
            OfferLetterStatus letterStatus = OfferStatusUtil.getLetterStatusByOffer(offerInfo);
            if (letterStatus == OfferLetterStatus.ALR_SEND) {
                return OfferStatusUtil.getLetterReplyStatusByOffer(offerInfo);
            }
            return letterStatus;
        }
        return offerStatus;
    }

    /**
     * Returns "-" when the entity has no applytime property. A null date in EDIT status becomes
     * the current time, for example on a new offer, while in any other status it shows "-".
     */
    public String getApplyTime(OperationStatus pageStatus, DynamicObject dynamicObject) {
        if (!OfferUtils.checkHasProperty(dynamicObject, "applytime")) {
            return "-";
        }
        Date applyTime = null;
        if (dynamicObject.getDate("applytime") == null) {
            if (pageStatus == OperationStatus.EDIT) {
                applyTime = DateUtils.nowDateTime();
            }
        } else {
            applyTime = dynamicObject.getDate("applytime");
        }

        if (Objects.isNull(applyTime)) {
            return "-";
        }

        return HRInteDateTimeUtil.formatDate("tso_somk_offerbase", "applytime", applyTime);
    }

    /**
     * Same pattern as getApplyTime: no applicant property, or a null applicant outside EDIT
     * status, gives "-". A null applicant in EDIT status shows the logged-in user's name.
     */
    public String getApplicantName(OperationStatus pageStatus, DynamicObject dynamicObject) {
        if (!OfferUtils.checkHasProperty(dynamicObject, "applicant")) {
            return "-";
        }
        String applicantName = "-";
        DynamicObject applicant = dynamicObject.getDynamicObject("applicant");

        if (Objects.isNull(applicant)) {
            if (pageStatus == OperationStatus.EDIT) {
                applicantName = RequestContext.get().getUserName();
            }
        } else {
            applicantName = applicant.getString("name");
        }

        return applicantName;
    }

    /**
     * A copy is shown as a new offer: the applicant is the current user, the apply time is now and
     * the status is PRE_APPLY. The number is set only when this view's "number" parameter is
     * non-empty.
     */
    private OfferHeadInfoBO getHeadInfoForCopy(IFormView formView) {
        OfferHeadInfoBO headInfoBO = new OfferHeadInfoBO();
        headInfoBO.setApplicantName(TSCRequestContext.getUserName());
        headInfoBO.setApplyTime(HRInteDateTimeUtil.formatDate("tso_somk_offerbase", "applytime", DateUtils.nowDateTime()));

        String number = (String) formView.getFormShowParameter().getCustomParam("number");
        if (HRStringUtils.isNotEmpty(number)) {
            headInfoBO.setNumber(number);
        }
        headInfoBO.setOfferStatus(OfferStatus.PRE_APPLY);

        DynamicObject dataEntity = formView.getParentView().getModel().getDataEntity(true);
        // 父页面数据：招聘类型
        DynamicObject recruitType = dataEntity.getDynamicObject("recrutyp");
        if (!HRObjectUtils.isEmpty(recruitType)) {
            headInfoBO.setRecruitType(recruitType.getString("name"));
        }

        // Unlike the recruit type, the business unit comes from this view's own model; it is ""
        // when the offer is empty or its business unit name is blank.
        DynamicObject offerDy = (DynamicObject) formView.getModel().getValue("offer");
        headInfoBO.setBusUnit(HRObjectUtils.isEmpty(offerDy) || HRStringUtils.isEmpty(offerDy.getString("busunit.name")) ? "" : offerDy.getString("busunit.name"));

        return headInfoBO;
    }

    public static OfferHeadInfoService getInstance() {
        return Instance.HEAD_INFO_INSTANCE;
    }

    /**
     * Holder class that creates the single instance on the first getInstance call.
     */
    private static class Instance {
        private static final OfferHeadInfoService HEAD_INFO_INSTANCE = new OfferHeadInfoService();
    }

    private OfferHeadInfoService() {
    }
}
