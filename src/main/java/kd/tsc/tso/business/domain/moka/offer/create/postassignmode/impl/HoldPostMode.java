/*
 * Handles the hold-post model (code "2"), where the post decides the other fields. Admin org, job,
 * job system and company are all locked, and a "peposition" id in param is looked up and expanded.
 * initPostInfo sets the post, then its admin org, then its job through initJobScmByJobObj.
 */
package kd.tsc.tso.business.domain.moka.offer.create.postassignmode.impl;

import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.hr.helper.HRServiceHelper;
import kd.tsc.tso.business.domain.moka.offer.create.AbstractCreateOfferCommonService;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.util.OfferFieldEditSwitch;

/**
 * description: 任职岗位模型:2.任职岗位模型
 */
public class HoldPostMode extends BaseHoldMode {
    @Override
    public void setPostassignInfo(Map<String, Object> param, DynamicObject offerObj, OfferFieldEditSwitch fieldEditSetting) {
        fieldEditSetting.addFieldEditSettings(OfferFieldEnableEnum.NOT_ENABLE, "peadminorg", "pejob", "jobscm", "pecompany");
        Object peposition = param.get("peposition");
        // Null or the string "0" skips the step, and a lookup that finds nothing leaves the offer
        // unchanged.
        if (peposition != null && !"0".equals(peposition)) {
            DynamicObject postObj = HRServiceHelper.HR_POSITION.queryOne(peposition);
            AbstractCreateOfferCommonService.removeParam(param, "peposition");
            Optional.ofNullable(postObj).ifPresent( obj -> {
                initPostInfo(offerObj, obj, fieldEditSetting);
            });
        }
    }


    //通过岗位初始化行政组织，公司，职位信息
    public void initPostInfo(DynamicObject offerObj, DynamicObject postObj, OfferFieldEditSwitch fieldEditSetting){
        offerObj.set("peposition", postObj);
        DynamicObject adminOrgObj = postObj.getDynamicObject("adminorg");
        // A post without an admin org skips this step but still goes on to its job.
        Optional.ofNullable(adminOrgObj).ifPresent( dynamicObject -> {
            AbstractCreateOfferCommonService.initAdminOrgInfo(adminOrgObj, offerObj);
        });
        DynamicObject jobObj = postObj.getDynamicObject("job");
        // A null job here falls back to setting up only the job-system info.
        initJobScmByJobObj(jobObj, offerObj,fieldEditSetting);
    }
}
