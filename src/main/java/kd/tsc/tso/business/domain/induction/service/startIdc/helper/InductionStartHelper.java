/*
 * Provides a shared helper bound to the "tso_inductionform" entity for starting induction. It
 * loads offer rows by a list of ids and checks whether the current user may use the
 * start-induction button. The instance is created on first use by `getInstance()` through a holder
 * class. The offer query runs on the `InductionFormHelper` singleton, not on this instance. The
 * permission check scopes to the offer's business unit and falls back to the request's org when
 * there is none.
 */
package kd.tsc.tso.business.domain.induction.service.startIdc.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.business.domain.induction.helper.InductionFormHelper;
import kd.tsc.tso.business.domain.induction.service.InductionPermService;
import kd.tsc.tso.common.util.OfferUtils;

/**
 * @description：offer相关table取数工具类
 */
public class InductionStartHelper extends HRBaseServiceHelper {
    public InductionStartHelper(String entityName) {
        super(entityName);
    }

    /**
     * Selects a fixed field list in one "id in" query. `Arrays.asList` wraps the returned array,
     * so callers get a fixed-size list that cannot be added to or removed from.
     */
    public List<DynamicObject> getOfferByIdListForStartIdc(List<Long> offerIdList) {
        String selectProperties = OfferUtils.getSelectProperties(new String[]{"id", "number",
                    "inductionstatus", "depcytype", "adminorg", "peposition", "peadminorg",
                    "pejob", "positiontype", "laborreltypecls", "ishaveperiodterm", "pemploymenttime", "pperiodterm",
                    "pperiodtermunit", "labrelstatuscls", "regpaycu", "regbwages", "prpepaycu", "busunit",
                    "prpesacaltype", "prpesaratio", "prpebwages", "postassignmode", "pestdposition", "emprelationtype", "placework",
                    "candidatephone", "candidateemail", "credentialsnumber", "credentialstype",
                    "offer", "appfile"});
        QFilter qFilter= new QFilter("id", "in", offerIdList);
        return Arrays.asList(InductionFormHelper.Singleton.INSTANCE.getInstance().query(selectProperties, qFilter.toArray()));
    }

    /**
     * 校验用户所属业务单元权限
     */
    public boolean verifyPerm(DynamicObject offerInfo, IFormView view){
        DynamicObject busUnit = offerInfo.getDynamicObject("busunit");
        String permitPage = "tso_inductioninfo";

        // An offer with no business unit is checked against the current request's org id instead.
        long busUnitId = busUnit == null ? RequestContext.get().getOrgId() : busUnit.getLong("id");

        return InductionPermService.getInstance().verifyHasPerm("btn_startinduction", permitPage,
                busUnitId, view.getFormShowParameter().getAppId());
    }

    /**
     * The JVM initialises this holder class only on first access, so the instance is built once,
     * on the first `getInstance()` call.
     */
    private static class Instance {
        private static InductionStartHelper INSTANCE = new InductionStartHelper("tso_inductionform");
    }

    public static InductionStartHelper getInstance() {
        return InductionStartHelper.Instance.INSTANCE;
    }
}
