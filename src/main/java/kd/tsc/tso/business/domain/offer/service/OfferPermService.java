/*
 * Answers whether the current user may perform offer operations by translating operation or button
 * keys into permission item IDs through PERM_MAP and asking
 * PermissionServiceHelper.checkPermission, where only a result of 1 counts as granted. The list
 * variant runs the single-key instance check per key and remembers granted items, so keys sharing
 * an item are queried once. A static variant takes an explicit app ID and rejects blank inputs
 * first. verifyHasAppFilePerm instead requires an application file and recruitment type on the
 * offer. Instance methods are reached through the lazily created singleton returned by
 * getInstance.
 */
package kd.tsc.tso.business.domain.offer.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.common.RsmCommonService;

public class OfferPermService {
    private static final Log logger = LogFactory.getLog(OfferPermService.class);

    /**
     * verify has rsm appfile perm
     * @param offerInfo offerInfo
     * @return true has perm
     */
    public boolean verifyHasAppFilePerm(DynamicObject offerInfo) {
        // The application file and the recruitment type must both be present; a missing one is
        // logged and denies access before any lookup.
        DynamicObject appFile = offerInfo.getDynamicObject("appfile");
        if (HRObjectUtils.isEmpty(appFile)) {
            logger.error("appFile is empty");
            return false;
        }
        // 招聘类型
        DynamicObject recruitType = offerInfo.getDynamicObject("recrutyp");
        if (HRObjectUtils.isEmpty(recruitType)) {
            logger.error("recruitType is empty");
            return false;
        }
        // Access is granted when the open-entity lookup for the application file's id returns
        // anything other than the empty string.
        String openAppFileEntity = RsmCommonService.getOpenAppFileEntityId(appFile.getLong("id"));
        return !"".equals(openAppFileEntity);
    }

    /**
     * @param operateCode operateCode
     * @param entityId    entityId
     * @param useOrgId    useOrgId
     * @return verify has perm
     */
    public boolean verifyHasPerm(String operateCode, String entityId, Long useOrgId) {
        // The app is always resolved from the fixed app number tsrsc, so only entityId and
        // useOrgId vary between calls; the operate code is translated through PERM_MAP before the
        // check.
        String appId = AppMetadataCache.getAppInfo("tsrsc").getId();
        int hasPerm = PermissionServiceHelper.checkPermission(
                TSCRequestContext.getUserId(), useOrgId, appId, entityId, PERM_MAP.get(operateCode));
        logger.info("verifyHasFunctionPerm,userName:{},appId:{},entity:{},operateCode:{},userOrgId:{};perm:{}",
                TSCRequestContext.getUserName(), appId, entityId, operateCode, useOrgId, hasPerm);
        return hasPerm == 1;
    }

    /**
     * @param operateCodeList operateCodeList
     * @param entityId        entityId
     * @param orgId    orgId
     * @return the operate codes that have permission
     */
    public List<String> verifyHasPerm(List<String> operateCodeList, String entityId, long orgId) {
        // Holds permission items already granted during this call; denials are not stored, so a
        // denied item is queried again for every key that maps to it.
        List<String> hasPermItems = new ArrayList<>(operateCodeList.size());
        return operateCodeList.stream().filter(operateCode -> {
            String operatePermItem = PERM_MAP.get(operateCode);
            // 已查询为有权限
            if (hasPermItems.contains(operatePermItem)) {
                return true;
            }
            // 当前没权限，查询权限
            boolean hasPerm = verifyHasPerm(operateCode, entityId, orgId);
            if (hasPerm) {
                hasPermItems.add(operatePermItem);
                return true;
            }
            return false;
        }).collect(Collectors.toList());
    }

    /**
     * verify app perm
     *
     * @param operateCode operateCode
     * @param entityId    entityId
     * @param useOrgId    useOrgId
     * @param appId       appId
     * @return true 代表有权限, false 否则无权限
     */
    public static boolean verifyHasPerm(String operateCode, String entityId, Long useOrgId, String appId) {
        // A blank operate code, entity id or app id, or a null org, returns false before the
        // permission service is called.
        if (HRStringUtils.isEmpty(operateCode)) {
            return false;
        }
        if (HRStringUtils.isEmpty(entityId)) {
            return false;
        }
        if (useOrgId == null) {
            return false;
        }
        if (HRStringUtils.isEmpty(appId)) {
            return false;
        }
        int hasPerm = PermissionServiceHelper.checkPermission(TSCRequestContext.getUserId(),
                useOrgId, appId, entityId, PERM_MAP.get(operateCode));
        logger.info("OfferPermService.verifyHasPerm userOrgId:{}, perm:{}", useOrgId, hasPerm);
        return hasPerm == 1;
    }

    /**
     * Declared before the static block so the map already exists when the block fills it, since
     * static initializers run in textual order; a key missing from the map yields a null
     * permission item.
     */
    private static final Map<String, String> PERM_MAP = Maps.newHashMapWithExpectedSize(16);
    public static final String KEY_NEW_OFFER = "btn_new_offer";
    public static final String EDIT_PERM = "4715a0df000000ac";
    public static final String ABANDON_PERM = "0=KX5+R7YTRT";
    public static final String RESEND_PERM = "1IR6ID9X8/GP";
    public static final String SEND_PERM = "1IR6ID9X8/GP";
    public static final String DELAY_SEND_PERM = "2209ZWI4D5RL";
    public static final String VIEW_PERM = "47150e89000000ac";
    public static final String NEW_OFFER_PERM = "1IR6LQ/8AA+B";
    public static final String SAVE_PERM = "0=KX5+QVF5+R";
    public static final String DELETE_PERM = "4715e1f1000000ac";
    public static final String EXPORTLIST_PERM = "4730fc9f000004ae";
    public static final String SUBMIT_PERM = "804f6478000000ac";
    public static final String UNSUBMIT_PERM = "80513207000000ac";
    public static final String CHANGE_VALID_TIME_PERM = "220=3A=3P719";
    public static final String END_INDUCTION = "2NPTLZ+CG1+/";
    public static final String START_INDUCTION = "2NPTJV=VDLVR";
    public static final String GET_OFFER = "2OI4=1O5+Y7U";
    public static final String COPY_PERM = "4730fc9f000020ae";
    public static final String DELAY_REPLY = "2FTUW+B4TJZ2";

    static {
        // Two keys may share one permission item, as bar_send and bar_resend do.
        PERM_MAP.put("bar_modify", EDIT_PERM);
        PERM_MAP.put("bar_save", SAVE_PERM);
        PERM_MAP.put("bar_abandon", ABANDON_PERM);
        PERM_MAP.put("bar_resend", RESEND_PERM);
        PERM_MAP.put("bar_send", SEND_PERM);
        PERM_MAP.put("bar_delete", DELETE_PERM);
        PERM_MAP.put("btn_view", VIEW_PERM);
        PERM_MAP.put(KEY_NEW_OFFER, NEW_OFFER_PERM);
        PERM_MAP.put("exportlist", EXPORTLIST_PERM);
        PERM_MAP.put("bar_submit", SUBMIT_PERM);
        PERM_MAP.put("bar_unsubmit", UNSUBMIT_PERM);
        PERM_MAP.put("bar_chgvalidtime", CHANGE_VALID_TIME_PERM);
        PERM_MAP.put("bar_delaysend", DELAY_SEND_PERM);
        PERM_MAP.put("bar_copy", COPY_PERM);
        PERM_MAP.put("bar_delayedreply", DELAY_REPLY);
        PERM_MAP.put("btn_startinduction", START_INDUCTION);
        PERM_MAP.put("btn_endinduction", END_INDUCTION);
        PERM_MAP.put("btn_getoffer", GET_OFFER);
    }

    /**
     * getInstance
     * @return OfferPermService
     */
    public static OfferPermService getInstance() {
        return OfferPermService.Instance.OFFER_PERM_INSTANCE;
    }

    /**
     * Hold the static inner class of the single case, delaying the initialization of the single case
     */
    private static class Instance {
        /**
         * Created only when Instance is first touched, which getInstance triggers, relying on
         * class initialization to build it once.
         */
        private static OfferPermService OFFER_PERM_INSTANCE = new OfferPermService();
    }

    /**
     * Private so getInstance is the only way to obtain the service.
     */
    private OfferPermService() {
    }
}
