/*
 * Wraps the tso_offercont entity in one shared HRBaseServiceHelper: getConnect loads the record
 * whose offerletter equals a letter id, updateConnect writes a changed record back, and
 * generateDynamicObj supplies a blank one.
 */
package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Description:OfferContHelper offer 信息 ( tso_offercont ) 实体服务帮组类
 */
public class OfferContHelper {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("tso_offercont");

    public static DynamicObject getConnect(Long letterId) {
        QFilter filter = new QFilter("offerletter","=", letterId);
        return SERVICE_HELPER.loadDynamicObject(filter);
    }

    public static void updateConnect(DynamicObject offerConnect) {
        SERVICE_HELPER.update(new DynamicObject[]{offerConnect});
    }

    public static DynamicObject generateDynamicObj() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

}
