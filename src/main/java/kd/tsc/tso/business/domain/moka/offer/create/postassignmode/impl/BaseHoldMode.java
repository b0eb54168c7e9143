/*
 * Base class for post-assignment handlers. Its shared initJobScmByJobObj fills an offer's job and
 * job-system fields from a job record, and the subclasses call it once they have found a job.
 */
package kd.tsc.tso.business.domain.moka.offer.create.postassignmode.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.hr.service.HRJobService;
import kd.tsc.tso.business.domain.moka.offer.create.AbstractCreateOfferCommonService;
import kd.tsc.tso.business.domain.moka.offer.create.postassignmode.PostassignModeInterface;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.util.OfferFieldEditSwitch;

/**
 * description: 基础维度的接口实现类
 */
public abstract class BaseHoldMode implements PostassignModeInterface {

    public void initJobScmByJobObj(DynamicObject jobObj,
                                   DynamicObject offerObj,
                                   OfferFieldEditSwitch fieldEditSetting){
        if(jobObj!=null){
            // Reloads the job by its id with "jobscm" passed to queryOne, and the reloaded record
            // replaces jobObj for the next lines.
            jobObj = HRJobService.queryOne("jobscm", jobObj.getLong("id"));
            offerObj.set("jobscm", jobObj.getDynamicObject("jobscm"));
            offerObj.set("pejob", jobObj.getLong("id"));
            //初始化职位关联的信息
            AbstractCreateOfferCommonService.initJobInfo(offerObj, fieldEditSetting);
            // Once the job and job system come from the record, both fields are made not editable.
            fieldEditSetting.addFieldEditSettings(OfferFieldEnableEnum.NOT_ENABLE, "pejob", "jobscm");
        } else {//职位为空时，初始化职位体系信息
            // With no job, only the job-system info is set up and no field is locked here.
            AbstractCreateOfferCommonService.initJobScmInfo(offerObj, fieldEditSetting);
        }
    }

}
