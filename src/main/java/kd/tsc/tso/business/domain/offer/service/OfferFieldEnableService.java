/*
 * Splits a JSON map of field keys and enable flags into a list of editable keys and a list of
 * locked keys. The only way to get an instance is a lazily created singleton.
 */
package kd.tsc.tso.business.domain.offer.service;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * offer 字段是否可编辑
 */
public class OfferFieldEnableService {
    /**
     * 将json形式的字段锁定分为可编辑字段和不可编辑字段
     */
    public Pair<List<String>, List<String>> partJsonByEnable(JSONObject fieldEnableJsonObj) {
        List<String> unEnableFieldList = new ArrayList<>(fieldEnableJsonObj.size());
        List<String> enableFieldList = new ArrayList<>(fieldEnableJsonObj.size());
        Set<Map.Entry<String, Object>> set = fieldEnableJsonObj.entrySet();
        // Each value is compared by equals with the Integer ordinal of the enum constant, so it
        // matches only an Integer of that value. Any other value, such as a String or a Long,
        // lands in neither list.
        for (Map.Entry<String, Object> entry : set) {
            //解析json获得key对应的value值
            if (entry.getValue().equals(OfferFieldEnableEnum.NOT_ENABLE.ordinal()))
                unEnableFieldList.add(entry.getKey());
            if (entry.getValue().equals(OfferFieldEnableEnum.ENABLE.ordinal()))
                enableFieldList.add(entry.getKey());
        }
        // The left list holds editable keys and the right list holds locked keys, both in the
        // JSONObject's iteration order.
        return Pair.of(enableFieldList, unEnableFieldList);
    }


    public static OfferFieldEnableService getInstance() {
        return Instance.FIELDENABLEINFO_INSTANCE;
    }

    private static class Instance {
        private static OfferFieldEnableService FIELDENABLEINFO_INSTANCE = new OfferFieldEnableService();
    }

    private OfferFieldEnableService() {

    }
}
