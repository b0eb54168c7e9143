/*
 * Decides which toolbar buttons to show and which to hide on the offer letter page and on the
 * offer approval bill page. Each getter walks a fixed list of button keys and applies a rule for
 * each key. The rule combines the page's operation status with a visibility check in that button's
 * service. Each key goes into exactly one of two lists, and the lists come back as a Pair of shown
 * and hidden. The letter page uses the form model's data entity, while the bill page reloads the
 * bill by the form's primary key.
 */
package kd.tsc.tso.business.domain.offer.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.tsc.tso.business.domain.induction.service.endIdc.InductionEndService;
import kd.tsc.tso.business.domain.induction.service.startIdc.InductionStartService;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBaseAbandonService;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBillAbandonService;
import kd.tsc.tso.business.domain.offer.service.btnservice.chgvalidtime.OfferChgValidTimeService;
import kd.tsc.tso.business.domain.offer.service.btnservice.delayreply.OfferDelayReplyService;
import kd.tsc.tso.business.domain.offer.service.btnservice.delaysend.OfferDelaySendService;
import kd.tsc.tso.business.domain.offer.service.btnservice.delete.OfferBillDeleteService;
import kd.tsc.tso.business.domain.offer.service.btnservice.edit.OfferEditBaseInfoService;
import kd.tsc.tso.business.domain.offer.service.btnservice.edit.OfferEditBillInfoService;
import kd.tsc.tso.business.domain.offer.service.btnservice.save.OfferBaseSaveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.save.OfferBillSaveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.send.OfferBaseSendService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.OfferBaseSubmitService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.OfferBillSubmitService;
import kd.tsc.tso.business.domain.offer.service.btnservice.unsubmit.OfferBillUnSubmitService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 功能按钮显示的控制类
 *
 */
public class OfferBtnShowService {

    /**
     * offer信封页面的按钮展示控制
     *
     * @return 返回一个可显示的按钮集合和隐藏button集合
     */
    public static Pair<List<String>, List<String>> getBaseShowButtons(IFormView offerInfoView) {
        //可显示按钮
        List<String> showButtons = new ArrayList<String>(16);
        //不可显示按钮
        List<String> notShowButtons = new ArrayList<String>(16);
        // Uses the offer held in the form model, so the checks see the page's current values
        // rather than a freshly queried record.
        DynamicObject offerInfo = offerInfoView.getModel().getDataEntity(true);
        List<String> allButtons = allButtonForBase();
        allButtons.forEach(button -> {
            boolean isShow = false;
            // The status is read for each button. In EDIT status the edit-only buttons, save and
            // cancel, can show, and every status-guarded view action is hidden.
            OperationStatus pageStatus = offerInfoView.getFormShowParameter().getStatus();
            // Keys come from ALL_BUTTONARR, and a key with no case stays hidden because isShow
            // starts false. For example, in EDIT status bar_save shows only if
            // OfferBaseSaveService allows it. In the same status bar_modify, bar_send and
            // bar_close are hidden whatever their services say.
            switch (button) {
                case "bar_modify":
                    // The && short-circuits, so in EDIT status the service check is not called.
                    isShow = pageStatus != OperationStatus.EDIT && OfferEditBaseInfoService.getInstance().isVisible(offerInfo);
                    break;
                case "bar_save":
                    isShow = pageStatus == OperationStatus.EDIT && OfferBaseSaveService.getInstance().isVisible(offerInfo);
                    break;
                case "bar_submit":
                    // Submit ignores page status and depends only on its service's check, as do
                    // delayed reply and the two induction buttons.
                    isShow = OfferBaseSubmitService.getInstance().isVisible(offerInfo);
                    break;
                case "bar_delaysend":
                    isShow = pageStatus != OperationStatus.EDIT && OfferDelaySendService.getInstance().isVisible(offerInfo);
                    break;
                case "bar_chgvalidtime":
                    isShow = pageStatus != OperationStatus.EDIT && OfferChgValidTimeService.getInstance().isVisible(offerInfo);
                    break;
                case "bar_send":
                    isShow = pageStatus != OperationStatus.EDIT && OfferBaseSendService.getInstance().isVisible(offerInfo);
                    break;
                case "bar_abandon":
                    isShow = pageStatus != OperationStatus.EDIT && OfferBaseAbandonService.getInstance().isVisible(offerInfo);
                    break;
                case "bar_close":
                    // Close and cancel are complementary, so for any status exactly one of them
                    // shows.
                    isShow = pageStatus != OperationStatus.EDIT;
                    break;
                case "bar_cancel":
                    isShow = pageStatus == OperationStatus.EDIT;
                    break;
                case "bar_delayedreply":
                    isShow = OfferDelayReplyService.getInstance().isVisible(offerInfo);
                    break;
                case "btn_startinduction":
                    // The induction services also receive the view itself along with the offer.
                    isShow = InductionStartService.getInstance().isVisible(offerInfo, offerInfoView);
                    break;
                case "btn_endinduction":
                    isShow = InductionEndService.getInstance().isVisible(offerInfo, offerInfoView);
                    break;
                default:
                    break;
            }
            // Every key lands in exactly one list, so the two lists together always hold the full
            // key set.
            if (isShow)
                showButtons.add(button);
            else
                notShowButtons.add(button);
        });
        // The left list holds shown keys and the right list holds hidden keys, each in the array's
        // order.
        return Pair.of(showButtons, notShowButtons);
    }

    /**
     * offer审批页面按钮展示控制
     */
    public static Pair<List<String>, List<String>> getBillShowButtons(IFormView offerApproveView) {
        //可显示按钮
        List<String> showButtons = new ArrayList<String>(16);
        //不可显示按钮
        List<String> notShowButtons = new ArrayList<String>(16);
        // The bill is re-queried by the form's primary key rather than taken from the model, so
        // visibility follows the stored record.
        DynamicObject offerBillInfo = OfferBillServiceHelper.getInstance().queryOne(offerApproveView.getModel().getDataEntity().getPkValue());
        List<String> allButtons = allButtonForBill();
        allButtons.forEach(button -> {
            boolean isShow = false;
            OperationStatus pageStatus = offerApproveView.getFormShowParameter().getStatus();
            switch (button) {
                case "bar_save":
                    isShow = pageStatus == OperationStatus.EDIT && OfferBillSaveService.getInstance().isVisible(offerBillInfo);
                    break;
                case "bar_submit":
                    isShow = OfferBillSubmitService.getInstance().isVisible(offerBillInfo);
                    break;
                case "bar_cancel":
                    isShow = pageStatus == OperationStatus.EDIT;
                    break;
                case "bar_modify":
                    // Unlike the letter page, modify here needs VIEW status specifically. Any
                    // status other than VIEW and EDIT hides it, yet still lets unsubmit, delete
                    // and close show.
                    isShow = pageStatus == OperationStatus.VIEW && OfferEditBillInfoService.getInstance().isVisible(offerBillInfo);
                    break;
                case "bar_unsubmit":
                    isShow = pageStatus != OperationStatus.EDIT && OfferBillUnSubmitService.getInstance().isVisible(offerBillInfo);
                    break;
                case "bar_delete":
                    isShow = pageStatus != OperationStatus.EDIT && OfferBillDeleteService.getInstance().isVisible(offerBillInfo);
                    break;
                case "bar_close":
                    isShow = pageStatus != OperationStatus.EDIT;
                    break;
                // Abandon also needs OfferPermService to grant bar_abandon on tso_somk_offerbill
                // for the request context's org id, and the bill must be waiting for resubmission.
                // Outside VIEW status both checks are skipped.
                case "bar_abandon":
                    //查看状态且 业务控制服务通过
                    isShow = pageStatus == OperationStatus.VIEW &&
                            OfferPermService.getInstance()
                                    .verifyHasPerm("bar_abandon", "tso_somk_offerbill", TSCRequestContext.getOrgId()) &&
                            OfferBillAbandonService.getInstance().isWaitResubmit(offerBillInfo);
                    break;
                default:
                    break;
            }
            if (isShow)
                showButtons.add(button);
            else
                notShowButtons.add(button);
        });
        return Pair.of(showButtons, notShowButtons);
    }


    /**
     * offer基础信封页面的所有操作按钮
     */
    private static String[] ALL_BUTTONARR = new String[]{"bar_submit", "bar_modify",
            "bar_delaysend", "bar_abandon", "bar_cancel",
            "bar_chgvalidtime", "bar_send", "bar_close", "bar_save",
            "bar_delayedreply", "btn_startinduction", "btn_endinduction"};

    /**
     * 获取offer基础信封页面的所有操作按钮
     */
    public static List<String> allButtonForBase() {
        // Copies the 12 keys into a new list on each call, so callers can change the result
        // without touching ALL_BUTTONARR.
        List<String> allButtons = new ArrayList<>(16);
        allButtons.addAll(Arrays.asList(ALL_BUTTONARR));
        return allButtons;
    }

    /**
     * offer基础单据页面的所有操作按钮
     */
    private static String[] BILL_ALL_BUTTONARR = new String[]{"bar_submit", "bar_modify",
            "bar_save", "bar_unsubmit", "bar_close", "bar_cancel", "bar_delete", "bar_abandon"};


    /**
     * 获取单据页面所有按钮
     */
    public static List<String> allButtonForBill() {
        // Uses the same copy pattern for the 8 bill-page keys, and the array's order sets the
        // order of both returned lists.
        List<String> allButtons = new ArrayList<>(16);
        allButtons.addAll(Arrays.asList(BILL_ALL_BUTTONARR));
        return allButtons;
    }
}
