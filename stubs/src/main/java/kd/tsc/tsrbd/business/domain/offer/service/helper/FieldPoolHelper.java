// Stand-in of the recruiting base module's field pool: tsrbd_fieldpool rows grouped by the entity they belong to.
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class FieldPoolHelper {

    private FieldPoolHelper() {
    }

    /**
     * Entity key -> field keys of the enabled pool fields whose business range ({@code bizrange}, e.g. ",0,1,")
     * contains {@code bizRange}; rows without an entity key ({@code entitynum}) are left out.
     */
    public static Map<String, List<String>> getEntryField(String bizRange) {
        QFilter filter = new QFilter("enable", "=", "1")
                .and(new QFilter("bizrange", "like", "%," + bizRange + ",%"));
        DynamicObject[] rows = new HRBaseServiceHelper("tsrbd_fieldpool")
                .queryOriginalArray("entitynum,fieldkey", filter.toArray());
        Map<String, List<String>> result = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            String entity = row.getString("entitynum");
            String field = row.getString("fieldkey");
            if (entity == null || entity.trim().isEmpty() || field == null || field.trim().isEmpty()) {
                continue;
            }
            List<String> fields = result.computeIfAbsent(entity, k -> new ArrayList<>());
            if (!fields.contains(field)) {
                fields.add(field);
            }
        }
        return result;
    }
}
