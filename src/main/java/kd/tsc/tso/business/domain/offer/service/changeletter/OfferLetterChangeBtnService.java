/*
 * Works out which buttons to show on an offer letter change bill. getBillShowButtons loads the
 * offer by id and returns an empty map if either the offer or the bill is missing. It then asks
 * checkBtnPerm for each button's permission against the offer's business unit. setBtnPerm replaces
 * each permission in that same map with a visibility result. That result depends on the operation
 * status, the bill's "billstatus", whether the application file is in process, and, for some
 * buttons, the permission. The Singleton enum holds one shared instance.
 */
package kd.tsc.tso.business.domain.offer.service.changeletter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBillAbandonService;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferUtils;

/**
 * offer函变更单据的按钮显示服务。
 *
 */
public class OfferLetterChangeBtnService {

    /**
     * Filled with eight button keys by the static block. It is the default list when checkBtnPerm
     * gets a null or empty list.
     */
    public static final List<String> BTN_LIST = new ArrayList<>(8);

    private static Log logger = LogFactory.getLog(OfferLetterChangeBtnService.class);

    static {
        BTN_LIST.add("bar_modify");
        BTN_LIST.add("bar_save");
        BTN_LIST.add("bar_submit");
        BTN_LIST.add("bar_unsubmit");
        BTN_LIST.add("bar_cancel");
        BTN_LIST.add("bar_close");
        BTN_LIST.add("bar_delete");
        BTN_LIST.add("bar_abandon");
    }

    private final OfferServiceHelper offerHelper = OfferServiceHelper.getInstance();

    private final OfferPermService offerPermService = OfferPermService.getInstance();

    /**
     * Returns one entry per distinct button name, checked against the "tso_changeletterbill" form
     * for the given unit. Because this is a HashMap, duplicate names collapse into one entry and
     * the entry order does not follow the list order.
     */
    public Map<String, Boolean> checkBtnPerm(long businitId, List<String> btns) {
        Map<String, Boolean> btnMap = new HashMap<>(8);
        List<String> btnList = (btns == null || btns.isEmpty() ? BTN_LIST : btns);
        btnList.forEach(btn -> {
            boolean isHasPerm = offerPermService.verifyHasPerm(btn, "tso_changeletterbill", businitId);
            btnMap.put(btn, isHasPerm);
        });
        return btnMap;
    }



    public Map<String, Boolean> getBillShowButtons(OperationStatus opStatus, DynamicObject letChBillObj, long offerId) {

        DynamicObject offerObj = offerHelper.loadSingle(offerId);

        if (offerObj == null || letChBillObj == null) {
            return Collections.emptyMap();
        }
        long businitId = offerObj.getLong("busunit.id");

        DynamicObject appFileObj = offerObj.getDynamicObject("appfile");

        boolean isInProcess = OfferUtils.checkAppFileInProcess(appFileObj);

        // Every key in BTN_LIST is put into the map, so setBtnPerm later finds a non-null Boolean
        // for each button.
        Map<String, Boolean> btnMap = this.checkBtnPerm(businitId, BTN_LIST);
        logger.info("【OfferLetterChangeBtnService】 \"OfferLetterChangeBtnService\" userId:{}  btnMap : {}", RequestContext.get().getUserName(), btnMap);
        // The map is changed in place, so the returned values mean visibility, not permission.
        setBtnPerm(opStatus, letChBillObj, isInProcess, btnMap);
        return btnMap;
    }

    private void setBtnPerm(OperationStatus opStatus, DynamicObject letChangeObj, boolean isInProcess, Map<String, Boolean> btnMap) {
        // Calling put on a key that already exists during HashMap.forEach only replaces the value
        // and does not trigger a concurrent-modification error. Adding a new key inside this loop
        // would trigger one.
        btnMap.forEach((button, perm) -> {
            boolean isShow = false;
            OfferAuditStatus auditStatus=OfferAuditStatus.getStatusByCode(letChangeObj.getString("billstatus"));
            switch (button) {
                case "bar_modify":
                    //修改
                    boolean statusMatch = auditStatus == OfferAuditStatus.TEMPORARY || auditStatus == OfferAuditStatus.WAIT_RESUBMIT;
                    // btnMap.get still returns the permission here, because this entry is
                    // overwritten only at the end of the loop body. For example, VIEW status,
                    // application file in process, permission true and TEMPORARY status gives
                    // true. The same bill in EDIT status gives false, and bar_save shows instead.
                    isShow = opStatus != OperationStatus.EDIT && isInProcess && btnMap.get(button) && statusMatch; // 不是编辑状态、在流程中且有权限，才显示修改
                    break;
                case "bar_submit":
                    //提交
                    statusMatch = auditStatus == OfferAuditStatus.TEMPORARY || auditStatus == OfferAuditStatus.WAIT_RESUBMIT;
                    isShow = isInProcess && btnMap.get(button) && statusMatch;
                    break;
                case "bar_save":
                    statusMatch = auditStatus == OfferAuditStatus.TEMPORARY || auditStatus == OfferAuditStatus.WAIT_RESUBMIT;
                    // 编辑状态、在流程中，且有权限，才显示保存
                    isShow = opStatus == OperationStatus.EDIT && isInProcess && btnMap.get(button) && statusMatch;
                    break;
                case "bar_cancel":
                    // 编辑状态
                    isShow = opStatus == OperationStatus.EDIT;
                    break;
                case "bar_unsubmit":
                    statusMatch = auditStatus == OfferAuditStatus.ALR_SUBMIT;
                    // 不是编辑状态、有权限
                    isShow = opStatus != OperationStatus.EDIT && btnMap.get(button) && statusMatch;
                    break;
                case "bar_close":
                    // 不是编辑状态
                    isShow = opStatus != OperationStatus.EDIT;
                    break;
                case "bar_abandon":
                    // 查看状态且待重审

                    isShow = opStatus == OperationStatus.VIEW && OfferBillAbandonService.getInstance().isWaitResubmit(letChangeObj);
                    break;
                case "bar_delete":
                    //暂存、新建状态显示
                    statusMatch = auditStatus == OfferAuditStatus.TEMPORARY || auditStatus == OfferAuditStatus.NULL;
                    // Delete also ignores permission. It shows outside EDIT for temporary or empty
                    // audit status.
                    isShow = opStatus != OperationStatus.EDIT && statusMatch;
                    break;
                default:
                    break;
            }
            btnMap.put(button, isShow);
        });
    }

    public enum Singleton {

        /**
         * instance
         */
        INSTANCE;

        private OfferLetterChangeBtnService instance;

        /**
         * The enum constant is created once, so every getInstance call returns this same service
         * object.
         */
        Singleton() {
            instance = new OfferLetterChangeBtnService();
        }

        public OfferLetterChangeBtnService getInstance() {
            return instance;
        }
    }
}
