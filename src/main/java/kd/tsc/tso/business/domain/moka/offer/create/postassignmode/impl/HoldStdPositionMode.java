/*
 * Handles the standard-position model (code "3"). Admin org stays editable while job, job system
 * and company are locked. The "pestdposition" entry in param is resolved first and fills the job
 * from the standard position. The "peadminorg" entry is then resolved separately, because the
 * standard-position step sets no admin org.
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
 * description: 组织机构模型：3.标准岗位模型
 */
public class HoldStdPositionMode extends BaseHoldMode {
    @Override
    public void setPostassignInfo(Map<String, Object> param, DynamicObject offerObj, OfferFieldEditSwitch fieldEditSetting) {

        fieldEditSetting.addFieldEditSetting("peadminorg", OfferFieldEnableEnum.ENABLE);
        fieldEditSetting.addFieldEditSettings(OfferFieldEnableEnum.NOT_ENABLE, "pejob", "jobscm", "pecompany");
        Object pestdposition = param.get("pestdposition");
        // Null or the string "0" means no standard position was chosen, and a failed lookup leaves
        // the offer untouched.
        if (pestdposition != null && !"0".equals(pestdposition)) {
            DynamicObject pestdpositionObj = HRServiceHelper.STP_POSITION.queryOne(pestdposition);
            AbstractCreateOfferCommonService.removeParam(param, "pestdposition");
            Optional.ofNullable(pestdpositionObj).ifPresent( obj -> {
                initStdPositionInfo(fieldEditSetting, pestdpositionObj, offerObj);
            });
        }
        Object peadminorg = param.get("peadminorg");
        // This runs whether or not a standard position was found, so the admin org here comes only
        // from param.
        if (peadminorg != null && !"0".equals(peadminorg)) {
            DynamicObject peadminorgObj = HRServiceHelper.ADMIN_ORGHR.queryOne(peadminorg);
            AbstractCreateOfferCommonService.removeParam(param, "peadminorg");
            Optional.ofNullable(peadminorgObj).ifPresent( obj -> {
                AbstractCreateOfferCommonService.initAdminOrgInfo(peadminorgObj, offerObj);
            });
        }
    }

    /**
     * Sets the standard position on the offer, then passes its job to initJobScmByJobObj; with no
     * job, only the job-system info is filled.
     */
    private void initStdPositionInfo(OfferFieldEditSwitch fieldEditSetting, DynamicObject positionObj, DynamicObject offerObj) {
        offerObj.set("pestdposition", positionObj);
        DynamicObject jobObj = positionObj.getDynamicObject("job");
        initJobScmByJobObj(jobObj, offerObj, fieldEditSetting);
    }
}
