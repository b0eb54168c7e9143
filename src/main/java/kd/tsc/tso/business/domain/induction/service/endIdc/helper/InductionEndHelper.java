/*
 * Loads induction records for the end-induction flow and checks the end-induction button
 * permission. getOfferByIdListForEndIdc loads only the fields canExecute reads, and
 * getOfferByIdForEndIdc loads the fields that stopInduction sets or reads. verifyPerm checks
 * btn_endinduction on tso_inductioninfo for the record's business unit. The helper is a singleton
 * created through its holder class.
 */
package kd.tsc.tso.business.domain.induction.service.endIdc.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.tsc.tso.business.domain.induction.helper.InductionFormHelper;
import kd.tsc.tso.business.domain.induction.service.InductionPermService;
import kd.tsc.tso.common.util.OfferUtils;

/**
 * @description: 入职终止查询辅助
 */
public class InductionEndHelper {
    /**
     * 根据offerId查询Offer
     * @return
     */
    public List<DynamicObject> getOfferByIdListForEndIdc(List<Long> offerIdList){
        String selectProperties = OfferUtils.getSelectProperties(new String[] {"id", "number", "busunit", "inductionstatus", "modifytime"});
        QFilter qFilter = new QFilter("id", "in", offerIdList);
        // Arrays.asList returns a fixed-size list, so callers can read or iterate it but cannot
        // add or remove entries.
        return Arrays.asList(InductionFormHelper.Singleton.INSTANCE.getInstance().query(selectProperties, qFilter.toArray()));
    }

    /**
     * 根据offerId查询Offer
     * @return
     */
    public DynamicObject getOfferByIdForEndIdc(Long offerId){
        String selectProperties = OfferUtils.getSelectProperties(new String[] {"id", "number", "modifytime", "appfile", "launchindtime", "launchinderrdesc", "inductionstatus", "modifytime", "breakupreasontext", "offer", "inductionreasondesc"});
        QFilter qFilter = new QFilter("id", "=", offerId);
        // stopInduction uses this result directly and dereferences it, so an id that is not found
        // fails there.
        return InductionFormHelper.Singleton.INSTANCE.getInstance().queryOne(selectProperties, qFilter.toArray());
    }

    /**
     * 校验当前用户是否有终止入职权限
     * @param offerInfo
     * @param view
     * @return
     */
    public boolean verifyPerm(DynamicObject offerInfo, IFormView view){
        DynamicObject busUnit = offerInfo.getDynamicObject("busunit");
        String permitPage = "tso_inductioninfo";
        String permitBtn = "btn_endinduction";
        // A record without a business unit is checked against the org of the current request
        // context. The app id comes from the view's show parameter.
        long busUnitId = busUnit == null ? RequestContext.get().getOrgId() : busUnit.getLong("id");
        return InductionPermService.getInstance().verifyHasPerm(permitBtn, permitPage, busUnitId, view.getFormShowParameter().getAppId());
    }

    public static InductionEndHelper getInstance(){
        return InductionEndHelper.Instance.INSTANCE;
    }

    /**
     * 单例
     */
    private static class Instance{
        private static InductionEndHelper INSTANCE = new InductionEndHelper();
    }
}
