/*
 * Controls the edit base info button on the induction info page and puts the current view into
 * edit mode. isVisible needs three checks in order: the bar_modify permission in the record's
 * business unit, an application file in process, and PRE_APPLY offer status. canExecute checks
 * only the permission and returns its message when that check fails. The service is a singleton
 * with a private constructor.
 */
package kd.tsc.tso.business.domain.induction.service.info.btn;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.tsc.tso.business.domain.induction.service.InductionPermService;
import kd.tsc.tso.common.constants.offer.multilanguage.InductionOpMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferEditMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;

import org.apache.commons.lang3.tuple.Pair;

public class InductionEditBaseInfoService {
    private static class Instance {
        private static final InductionEditBaseInfoService EDIT_BASE_INFO = new InductionEditBaseInfoService();
    }

    public static InductionEditBaseInfoService getInstance() {
        return Instance.EDIT_BASE_INFO;
    }

    private InductionEditBaseInfoService() {
    }

    public boolean isVisible(DynamicObject offerBaseDt) {
        // The && operators stop at the first false, so the status is evaluated only when the
        // permission and application file checks pass.
        return verifyPerm(offerBaseDt).getLeft() && verifyAppFileStatus(offerBaseDt) && verifyStatus(offerBaseDt).getLeft();
    }

    public Pair<Boolean, String> canExecute(DynamicObject offerBaseInfoDt) {
        final Pair<Boolean, String> permPair = verifyPerm(offerBaseInfoDt);
        if(!permPair.getLeft()){
            return permPair;
        }
        // The application file and offer status are not checked again here; only the permission
        // decides.
        return Pair.of(Boolean.TRUE, "");
    }

    public boolean execute(IFormView formView) {
        changePageToEdit(formView);
        // Always returns true; the effect is the view change made by changePageToEdit.
        return true;
    }


    /*-------工具方法-------*/


    /**
     * 跳转到入职基本信息的编辑页面
     * @param formView ： 当前入职编辑界面视图
     */
    private void changePageToEdit(IFormView formView) {
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        // The status must be set before the refresh so that the reloaded page opens editable, and
        // the attachment panel is enabled explicitly alongside it.
        formShowParameter.setStatus(OperationStatus.EDIT);
        formView.setEnable(Boolean.TRUE, "attachmentpanelap");
        formView.invokeOperation("refresh");
    }

    /**
     * 编辑权限的验证
     * @param offerBaseInfoDt: 入职基本信息dt
     * @return
     * true : 拥有编辑权限
     * false : 不拥有编辑权限
     */
    private Pair<Boolean, String> verifyPerm(DynamicObject offerBaseInfoDt) {
        // busunit is dereferenced without a null check, unlike InductionEndHelper.verifyPerm, and
        // the app id is fixed to "tsrsc".
        long busUnitId = offerBaseInfoDt.getDynamicObject("busunit").getLong("id");
        boolean hasPerm = InductionPermService.getInstance().verifyHasPerm("bar_modify", "tso_inductioninfo", busUnitId, "tsrsc");
        if(!hasPerm) {
            return Pair.of(Boolean.FALSE, InductionOpMultiLangConstants.noPermitEditOffer());
        }
        return Pair.of(Boolean.TRUE, "");
    }

    /**
     * 验证该入职情况的应聘application的状态是否是在流程中，因为只有在流程中才能进行编辑
     * @param offerBaseInfoDt
     * @return true : 是在流程中的，可以进行编辑
     *         false :  不是在流程中的，不可以进行编辑操作
     */
    private boolean verifyAppFileStatus(DynamicObject offerBaseInfoDt) {
        final DynamicObject appFile = offerBaseInfoDt.getDynamicObject("appfile");
        return OfferUtils.checkAppFileInProcess(appFile);
    }

    /**
     * offer的状态是否为PRE_APPLY，只有该状态才允许编辑
     * @param offerBaseInfo
     * @return
     */
    private Pair<Boolean, String> verifyStatus(DynamicObject offerBaseInfo) {
        final OfferStatus offerStatus = OfferStatusUtil.getOfferStatus(offerBaseInfo);

        // The enum is compared by identity, so a null status takes the else branch and returns the
        // not-PRE_APPLY message.
        if (OfferStatus.PRE_APPLY == offerStatus) {
            return Pair.of(Boolean.TRUE, "");
        } else {
            return Pair.of(Boolean.FALSE, OfferEditMultiLangConstants.offerStatusIsNotPreApplyError());
        }
    }
}
