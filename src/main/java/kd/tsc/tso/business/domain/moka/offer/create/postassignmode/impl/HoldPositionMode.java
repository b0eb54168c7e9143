/*
 * Handles the position model (code "1"). Admin org and job stay editable and company is locked.
 * The offer is then filled from the "pejob" and "peadminorg" entries of param. Each id is looked
 * up, passed with param to removeParam, and then applied.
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
 * description: 组织机构模型：1.岗位模型
 */
public class HoldPositionMode extends BaseHoldMode {
    @Override
    public void setPostassignInfo(Map<String, Object> param, DynamicObject offerObj, OfferFieldEditSwitch fieldEditSetting) {

        fieldEditSetting.addFieldEditSettings(OfferFieldEnableEnum.ENABLE, "peadminorg", "pejob");
        fieldEditSetting.addFieldEditSetting("pecompany", OfferFieldEnableEnum.NOT_ENABLE);
        Object pejob = param.get("pejob");
        // Null and the string "0" both mean no job was chosen, so the step is skipped.
        if (pejob != null && !"0".equals(pejob)) {
            DynamicObject jobObj = HRServiceHelper.HR_JOB.queryOne(pejob);
            AbstractCreateOfferCommonService.removeParam(param, "pejob");
            // The lookup result is set even when it is null. initJobInfo runs only for a job that
            // was found, and only after pejob is already on the offer.
            offerObj.set("pejob", jobObj);

            Optional.ofNullable(jobObj).ifPresent( obj -> {
                //初始化职位关联的信息
                AbstractCreateOfferCommonService.initJobInfo(offerObj, fieldEditSetting);
            });
        }
        Object peadminorg = param.get("peadminorg");
        // The same guard applies to the admin org: null or "0" skips it.
        if (peadminorg != null && !"0".equals(peadminorg)) {
            DynamicObject peadminorgObj = HRServiceHelper.ADMIN_ORGHR.queryOne(peadminorg);
            AbstractCreateOfferCommonService.removeParam(param, "peadminorg");
            // Admin org info comes from the record that was found; a missing record leaves the
            // offer as it is.
            Optional.ofNullable(peadminorgObj).ifPresent(obj ->{
                AbstractCreateOfferCommonService.initAdminOrgInfo(peadminorgObj, offerObj);
            });
        }
    }
}
