// Stand-in of the recruiting base module's offer-template reader: tsrbd_offertemplate rows from the store.
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OfferTemplateHelper {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_offertemplate");

    /** The template row (name, number, enable, content_tag, ...), or null when there is none with that id. */
    public DynamicObject getOfferTemplate(long id) {
        return helper.loadSingle(id);
    }
}
