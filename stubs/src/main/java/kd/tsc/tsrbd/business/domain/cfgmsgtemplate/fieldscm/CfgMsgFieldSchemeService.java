// Stand-in of the recruiting base module's message-template field schemes: tsrbd_msgtempfldscm rows whose entries
// point at tsrbd_offerfield rows.
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.fieldscm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CfgMsgFieldSchemeService {

    private static final CfgMsgFieldSchemeService INSTANCE = new CfgMsgFieldSchemeService();

    public static CfgMsgFieldSchemeService getInstance() {
        return INSTANCE;
    }

    /**
     * The business-field ids ({@code bizfield}, e.g. salary standard item ids) of the enabled fields (entry
     * {@code fieldstatus} "A") of the scheme whose number is {@code schemeNumber}; empty when there is no such scheme.
     */
    public List<Long> getMsgTempFields(String schemeNumber) {
        List<Long> ids = new ArrayList<>();
        DynamicObject[] schemes = new HRBaseServiceHelper("tsrbd_msgtempfldscm")
                .query(null, new QFilter("number", "=", schemeNumber).toArray());
        for (DynamicObject scheme : schemes) {
            for (DynamicObject entry : scheme.getDynamicObjectCollection("entryentity")) {
                DynamicObject field = entry.getDynamicObject("offerfield");
                if (field == null || !"A".equals(entry.getString("fieldstatus"))) {
                    continue;
                }
                long bizField = field.getLong("bizfield");
                if (bizField != 0L && !ids.contains(bizField)) {
                    ids.add(bizField);
                }
            }
        }
        return ids;
    }
}
