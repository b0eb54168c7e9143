// Stand-in of the recruiting module's salary service (tspr IHsbsService): the salary standard items that the salary
// system holds (hsbs_standarditem rows: id, number, name), from the stand-in store.
package kd.tsc.tspr.mservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class IHsbsService {

    private IHsbsService() {
    }

    /** One map per standard item: salaryStdItemId, salaryStdItemNumber, salaryStdItemName. */
    public static List<Map<String, Object>> querySalaryInfo() {
        List<Map<String, Object>> items = new ArrayList<>();
        for (DynamicObject row : Store.query("hsbs_standarditem", "id,number,name", null, "number", 0)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("salaryStdItemId", row.getLong("id"));
            item.put("salaryStdItemNumber", row.getString("number"));
            item.put("salaryStdItemName", row.getString("name"));
            items.add(item);
        }
        return items;
    }
}
