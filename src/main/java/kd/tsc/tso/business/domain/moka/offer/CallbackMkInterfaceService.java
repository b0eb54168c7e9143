/*
 * Sends induction feedback and offers to an external system by running EIP processes synchronously
 * and returning each process's output map. Each method builds a positional parameter list and
 * picks a default process number from `MkProcessNumberConstants`. The departure, rejection and
 * send-offer methods first ask the `IMkProcessService` extension point whether to replace that
 * process number. Both send-offer variants need a sender email and return an empty map, without
 * running any process, when none is found.
 */
package kd.tsc.tso.business.domain.moka.offer;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.tso.extpoint.IMkProcessService;
import kd.tsc.tso.business.domain.process.eip.EipProcessInstanceInfo;
import kd.tsc.tso.business.domain.process.eip.EipProcessService;
import kd.tsc.tspr.business.domain.appfile.AppFileDataHelper;

/**
 * @description： 接口回调moka
 */
public class CallbackMkInterfaceService {
    private static final Log LOG = LogFactory.getLog(CallbackMkInterfaceService.class);

    /**
     * 接口回调moka入职反馈
     */
    public static Map<String, Object> doAlrInduction(Long appfileId, String hiredAt, int probation) {
        // The capacity is only a sizing hint. The order appended here is the positional contract
        // the process expects: app file id, hire time, probation.
        List<Object> params = Lists.newArrayListWithExpectedSize(8);
        params.add(appfileId);
        params.add(hiredAt);
        params.add(probation);
        EipProcessInstanceInfo eipProcessInstanceInfo = EipProcessService.synExecute(MkProcessNumberConstants.TSRSC_MK_PUTACCEPTINDUCTION, params);

        // The process output map is returned as-is to the caller.
        return eipProcessInstanceInfo.getOutput();
    }

    /**
     * moka转正反馈
     */
    public static Map<String, Object> doPosInduction(Long appfileId, int status, String correctedAt) {
        // Order is app file id, status, correction time.
        List<Object> params = Lists.newArrayListWithExpectedSize(8);
        params.add(appfileId);
        params.add(status);
        params.add(correctedAt);
        EipProcessInstanceInfo eipProcessInstanceInfo = EipProcessService.synExecute(MkProcessNumberConstants.TSRSC_MK_PUTPOSITIVEINDUCTION, params);

        return eipProcessInstanceInfo.getOutput();
    }

    /**
     * moka离职反馈
     */
    public static Map<String, Object> doDepInduction(Long appfileId, String detail, String depTime, Long depReasonId) {
        LOG.info("MkAlrInductionServiceImpl.doDepInduction param appfileId : {} depReasonId : {}", appfileId, depReasonId);
        List<Object> params = Lists.newArrayListWithExpectedSize(8);
        params.add(appfileId);
        params.add(detail);
        params.add(depTime);
        params.add(depReasonId);

        String processNumber = MkProcessNumberConstants.TSRSC_MK_PUTDEPARTUREINDUCTION;

        // The proxy is keyed by the extension point's method id. The lambda forwards the same
        // `params` list to a plugin's `doDepInduction` and yields null when the plugin object is
        // null.
        HRPluginProxy<IMkProcessService> proxy = HRPlugInProxyFactory.create(null, IMkProcessService.class,
                "kd.sdk.tsc.tso.extpoint.IMkProcessService#doDepInduction", null);
        List<String> callBackList = proxy.callReplace((obj) -> {
            IMkProcessService service = (IMkProcessService) obj;
            if (service != null) {
                return service.doDepInduction(params);
            }
            return null;
        });

        // The first string returned by any extension replaces the default process number. For
        // example, ["custom_proc"] runs "custom_proc", while a null or empty list keeps the
        // departure default.
        processNumber = (callBackList != null && callBackList.size() > 0) ? callBackList.get(0) : processNumber;
        EipProcessInstanceInfo eipProcessInstanceInfo = EipProcessService.synExecute(processNumber, params);

        return eipProcessInstanceInfo.getOutput();
    }

    /**
     * moka候选人拒绝反馈
     */
    public static Map<String, Object> doTerminateInduction(Long appfileId, long breakupReasonId) {
        LOG.info("MkAlrInductionServiceImpl.doTerminateInduction param appfileId : {} breakupReasonId : {}", appfileId, breakupReasonId);
        // Only two positional params here: app file id and breakup reason id.
        List<Object> params = Lists.newArrayListWithExpectedSize(4);
        params.add(appfileId);
        params.add(breakupReasonId);

        String processNumber = MkProcessNumberConstants.TSRSC_MK_PUTREJECTEDINDUCTION;

        HRPluginProxy<IMkProcessService> proxy = HRPlugInProxyFactory.create(null, IMkProcessService.class,
                "kd.sdk.tsc.tso.extpoint.IMkProcessService#doTerminateInduction", null);
        List<String> callBackList = proxy.callReplace((obj) -> {
            IMkProcessService service = (IMkProcessService) obj;
            if (service != null) {
                return service.doTerminateInduction(params);
            }
            return null;
        });
        // Same override rule as departure: the first returned string wins, otherwise the rejection
        // process number is kept.
        processNumber = (callBackList != null && callBackList.size() > 0) ? callBackList.get(0) : processNumber;
        EipProcessInstanceInfo eipProcessInstanceInfo = EipProcessService.synExecute(processNumber, params);

        return eipProcessInstanceInfo.getOutput();
    }

    /**
     * moka发送offer
     *
     * @param emailCC   邮件抄送人
     */
    public static Map<String, Object> doSendOffer(Long appfileId, long joblevel, String[] emailCC) {
        String email = "";
        DynamicObject appfileDy = AppFileDataHelper.queryAppFileById(appfileId);
        if (!HRObjectUtils.isEmpty(appfileDy)) {
            String tpdataId = appfileDy.getString("tpdataid");
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_atsmsgrecord");
            DynamicObject atsMsgRecordDy = serviceHelper.queryOne("id,tpdataid,operatormail", new QFilter("tpdataid", "=", tpdataId));
            // A missing message record ends the call with an empty map before any process runs.
            if (HRObjectUtils.isEmpty(atsMsgRecordDy)) {
                return new HashMap<>();
            }

            String operatormail = atsMsgRecordDy.getString("operatormail");
            if (HRStringUtils.isNotEmpty(operatormail)) {
                email = operatormail;
                // The CC list is replaced only when it is null, empty or all blank. A
                // caller-supplied non-blank CC list is kept unchanged.
                if (checkEmailCCIsAllEmpty(emailCC)) {
                    emailCC = new String[1];
                    emailCC[0] = operatormail;
                }
            }
        }

        // This also covers an app file that was not found and a blank operatormail, since `email`
        // stays empty in both cases.
        if (HRStringUtils.isEmpty(email)) {
            return new HashMap<>();
        }

        List<Object> params = Lists.newArrayListWithExpectedSize(4);
        params.add(appfileId);
        params.add(email);
        params.add(joblevel);
        // The CC array itself, not its contents, is passed as the fourth positional param.
        params.add(emailCC);

        String processNumber = MkProcessNumberConstants.TSRSC_MK_SENDOFFER;

        HRPluginProxy<IMkProcessService> proxy = HRPlugInProxyFactory.create(null, IMkProcessService.class,
                "kd.sdk.tsc.tso.extpoint.IMkProcessService#doSendOffer", null);
        List<String> callBackList = proxy.callReplace((obj) -> {
            IMkProcessService service = (IMkProcessService) obj;
            if (service != null) {
                return service.doSendOffer(params);
            }
            return null;
        });
        processNumber = (callBackList != null && callBackList.size() > 0) ? callBackList.get(0) : processNumber;
        EipProcessInstanceInfo eipProcessInstanceInfo = EipProcessService.synExecute(processNumber, params);

        return eipProcessInstanceInfo.getOutput();
    }

    /**
     * Returns true for a null or zero-length array or when every entry is empty. For example, {"",
     * null} gives true, while {"", "x"} gives false at the second entry.
     */
    private static boolean checkEmailCCIsAllEmpty(String[] emailCC) {
        if (HRArrayUtils.isEmpty(emailCC)) {
            return true;
        }

        boolean result = true;
        for (String email : emailCC) {
            if (HRStringUtils.isNotEmpty(email)) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * moka发送offer
     */
    public static Map<String, Object> doSendOffer(Long appfileId, long joblevel) {
        Map<String, Object> userInfoMap = UserServiceHelper.getUserInfoByID(RequestContext.get().getCurrUserId());
        String email = (String) userInfoMap.get("email");
        // A user without an email gets an empty map and no process is run.
        if (StringUtils.isEmpty(email)) {
            return new HashMap<>();
        }
        List<Object> params = Lists.newArrayListWithExpectedSize(4);
        params.add(appfileId);
        params.add(email);
        params.add(joblevel);

        String processNumber = MkProcessNumberConstants.TSRSC_MK_SENDOFFER;
        HRPluginProxy<IMkProcessService> proxy = HRPlugInProxyFactory.create(null, IMkProcessService.class,
                "kd.sdk.tsc.tso.extpoint.IMkProcessService#doSendOffer", null);
        List<String> callBackList = proxy.callReplace((obj) -> {
            IMkProcessService service = (IMkProcessService) obj;
            if (service != null) {
                return service.doSendOffer(params);
            }
            return null;
        });
        processNumber = (callBackList != null && callBackList.size() > 0) ? callBackList.get(0) : processNumber;
        EipProcessInstanceInfo eipProcessInstanceInfo = EipProcessService.synExecute(processNumber, params);

        return eipProcessInstanceInfo.getOutput();
    }
}
