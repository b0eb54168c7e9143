// Stand-in of the recruiting base module's business parameters: the JSON "data" of a tsrbd_businessconfigdata row.
package kd.tsc.tsrbd.business.domain.config.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BizConfigParamHelper {

    /** The value of {@code key} in the configuration whose number is {@code configNumber}; null when absent. */
    public Object get(String configNumber, String key) {
        DynamicObject config = new HRBaseServiceHelper("tsrbd_businessconfigdata")
                .queryOne("number,data", new QFilter("number", "=", configNumber));
        if (config == null) {
            return null;
        }
        String data = config.getString("data");
        if (data == null || data.trim().isEmpty()) {
            return null;
        }
        JSONObject json = JSON.parseObject(data);
        return json.get(key);
    }
}
