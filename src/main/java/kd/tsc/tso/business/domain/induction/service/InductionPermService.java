/*
 * Decides whether the current request user may perform a named button or toolbar operation on an
 * entity. verifyHasPerm maps the operation key through PERM_MAP to a permission item id and asks
 * PermissionServiceHelper, using the org-less check when no org id is given and the org-scoped
 * check otherwise. PERM_MAP is filled once in the static block and only read afterwards. The
 * single instance is created through a nested holder class.
 */
package kd.tsc.tso.business.domain.induction.service;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * Offer权限管理
 *
 */
public class InductionPermService {
    private static final Log logger = LogFactory.getLog(InductionPermService.class);

    // 校验权限
    public boolean verifyHasPerm(String operateCode, String entityId, Long useOrgId, String appId) {
        // With no org id, the boolean overload answers directly. With an org id, the int overload
        // is used and only a result of 1 counts as granted. An operation code missing from
        // PERM_MAP makes PERM_MAP.get return null, and that null is passed on as the permission
        // item.
        if (useOrgId == null) {
            boolean hasPerm = PermissionServiceHelper.checkPermission(Long.valueOf(TSCRequestContext.getUserId()), appId, entityId, PERM_MAP.get(operateCode));
            logger.info("verifyHasFunctionPerm,entity:{},operateCode:{},userOrgId:{};perm:{}", entityId, operateCode, useOrgId, hasPerm);
            return hasPerm;
        }
        int hasPerm = PermissionServiceHelper.checkPermission(Long.valueOf(TSCRequestContext.getUserId()), useOrgId, appId, entityId, PERM_MAP.get(operateCode));
        logger.info("verifyHasFunctionPerm,entity:{},operateCode:{},userOrgId:{};perm:{}", entityId, operateCode, useOrgId, hasPerm);
        return hasPerm == 1;
    }

    /**
     * Keys are the operation codes callers pass; for example, "btn_view" from InductionFormService
     * resolves to VIEW_PERM. This field must stay above the static block, because static
     * initialisers run in textual order and the block would otherwise find PERM_MAP still null.
     */
    private static final Map<String, String> PERM_MAP = Maps.newHashMapWithExpectedSize(16);

    /**
     * Same text as the "btn_new_offer" key the static block maps to NEW_OFFER_PERM. The values
     * that follow are opaque permission item ids handed to PermissionServiceHelper.
     */
    public static final String KEY_NEW_OFFER = "btn_new_offer";
    // 录入权限
    public static final String EDIT_PERM = "0AQ3YJ2LET+U";
    // 作废权限
    public static final String ABANDON_PERM =  "0=KX5+R7YTRT";
    // 再次发送权限
    public static final String RESEND_PERM =  "1IR6ID9X8/GP";
    // 发送权限
    public static final String SEND_PERM =  "1IR6ID9X8/GP";
    //延迟发送权限
    public static final String DELAY_SEND_PERM =  "2209ZWI4D5RL";
    //查看权限
    public static final String VIEW_PERM =  "47150e89000000ac";
    //新增权限
    public static final String NEW_OFFER_PERM =  "1IR6LQ/8AA+B";
    //保存权限
    public static final String SAVE_PERM =  "0=KX5+QVF5+R";
    //删除权限
    public static final String DELETE_PERM =  "4715e1f1000000ac";
    //导出权限
    public static final String EXPORTLIST_PERM =  "4730fc9f000004ae";
    //提交权限
    public static final String SUBMIT_PERM =  "804f6478000000ac";
    //撤销权限
    public static final String UNSUBMIT_PERM =  "80513207000000ac";
    //修改offer有效时间权限
    public static final String CHANGE_VALID_TIME_PERM =  "220=3A=3P719";
    //入职管理-终止入职权限
    public static final String END_INDUCTION =  "2NPTLZ+CG1+/";
    //入职管理-发起入职权限
    public static final String START_INDUCTION =  "2NPTJV=VDLVR";
    //入职管理-获取offer权限
    public static final String GET_OFFER =  "2OI4=1O5+Y7U";
    //复制权限
    public static final String COPY_PERM =  "4730fc9f000020ae";
    //延迟回复权限
    public static final String DELAY_REPLY =  "2FTUW+B4TJZ2";

    static {
        /** 录入 */
        PERM_MAP.put("bar_modify", EDIT_PERM);
        /** 保存 */
        PERM_MAP.put("bar_save", SAVE_PERM);
        /** 作废 */
        PERM_MAP.put("bar_abandon", ABANDON_PERM);

        /** 再次发送  */
        PERM_MAP.put("bar_resend", RESEND_PERM);

        /** 发送  */
        PERM_MAP.put("bar_send", SEND_PERM);

        /** 删除 */
        PERM_MAP.put("bar_delete", DELETE_PERM);

        /** 查看 */
        PERM_MAP.put("btn_view", VIEW_PERM);

        /** 新增*/
        PERM_MAP.put("btn_new_offer", NEW_OFFER_PERM);

        /** 导出*/
        PERM_MAP.put("exportlist", EXPORTLIST_PERM);

        /** 提交*/
        PERM_MAP.put("bar_submit", SUBMIT_PERM);

        /** 撤销*/
        PERM_MAP.put("bar_unsubmit", UNSUBMIT_PERM);

        /** 修改offer有效时间*/
        PERM_MAP.put("bar_chgvalidtime", CHANGE_VALID_TIME_PERM);
        /** 延迟发送*/
        PERM_MAP.put("bar_delaysend", DELAY_SEND_PERM);

        /** 复制*/
        PERM_MAP.put("bar_copy", COPY_PERM);

        /** 延迟回复*/
        PERM_MAP.put("bar_delayedreply", DELAY_REPLY);
        /** 入职管理-发起入职 */
        PERM_MAP.put("btn_startinduction", START_INDUCTION);

        /** 入职管理-终止入职*/
        PERM_MAP.put("btn_endinduction", END_INDUCTION);
        /** 入职管理-获取offer */
        PERM_MAP.put("btn_getoffer", GET_OFFER);
    }

    /**
     * Instance is loaded on the first getInstance call, which creates the one service. Class
     * initialisation makes this creation happen once, even with concurrent first calls.
     */
    public static InductionPermService getInstance() {
        return Instance.OFFER_PERM_INSTANCE;
    }


    private static class Instance {
        private static InductionPermService OFFER_PERM_INSTANCE = new InductionPermService();
    }

    /**
     * The private constructor leaves getInstance as the only way to obtain the service.
     */
    private InductionPermService() {
    }


}
