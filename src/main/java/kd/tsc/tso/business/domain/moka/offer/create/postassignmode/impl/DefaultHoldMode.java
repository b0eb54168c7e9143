/*
 * Keeps a registry from organisation-model codes to hold-mode handlers and acts as the fallback
 * that does nothing. Codes "1", "2" and "3" are registered when the class loads. addHoldMode can
 * add or replace entries, and getHoldMode looks up the handler for a code.
 */
package kd.tsc.tso.business.domain.moka.offer.create.postassignmode.impl;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.common.util.OfferFieldEditSwitch;

/**
 * description: 缺省处理类
 */

public class DefaultHoldMode extends BaseHoldMode{

    /**
     * A concurrent map, so that registration and lookup can happen from different threads.
     */
    private static final Map<String, BaseHoldMode> BASEHOLDMODEMAP = Maps.newConcurrentMap();

    // 注册内置的处理器
    static {
        //组织机构模型：1.岗位模型，2.任职岗位模型，3.标准岗位模型
        BASEHOLDMODEMAP.put("2", new HoldPostMode());
        BASEHOLDMODEMAP.put("3", new HoldStdPositionMode());
        BASEHOLDMODEMAP.put("1", new HoldPositionMode());
    }

    // 用户自定义注册
    public static void addHoldMode(String holdModeType, BaseHoldMode holdMode) {
        // An empty code or a null handler is ignored without any error.
        if(HRStringUtils.isEmpty(holdModeType)) {
            return;
        }
        if(holdMode == null) {
            return;
        }

        // Both branches leave holdMode stored under the code and replace any earlier handler.
        if(BASEHOLDMODEMAP.containsKey(holdModeType)) {
            BASEHOLDMODEMAP.replace(holdModeType, holdMode);
        } else {
            BASEHOLDMODEMAP.put(holdModeType, holdMode);
        }
    }

    // 获取对应的处理器，未注册时返回缺省处理类
    public static BaseHoldMode getHoldMode(String holdModeType) {
        BaseHoldMode baseHoldMode = BASEHOLDMODEMAP.get(holdModeType);
        // An unregistered code yields a new DefaultHoldMode, whose setPostassignInfo changes
        // nothing.
        return (baseHoldMode == null) ? new DefaultHoldMode() : baseHoldMode;
    }

    @Override
    public void setPostassignInfo(Map<String, Object> param, DynamicObject offerObj, OfferFieldEditSwitch fieldEditSetting) {
    }
}
