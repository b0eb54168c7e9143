package kd.tsc.tso.business.domain.moka.offer.create.postassignmode;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.common.util.OfferFieldEditSwitch;

/**
 * description: 选择指派模式的接口
 */
public interface PostassignModeInterface {

    /**
     * 设置指派信息
     */
    void setPostassignInfo(Map<String, Object> param,
                                  DynamicObject offerObj,
                                  OfferFieldEditSwitch fieldEditSetting);
}
