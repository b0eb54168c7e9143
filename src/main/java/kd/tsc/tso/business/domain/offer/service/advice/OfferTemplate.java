/*
 * Builds the parameter map for an offer message by running the default field service's three steps
 * in order, feeding the record list from the first step into both later steps.
 */
package kd.tsc.tso.business.domain.offer.service.advice;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.service.advice.impl.DefaultOfferFieldServiceImpl;

/**
 * <p>
 * offer消息组装模板
 */
public class OfferTemplate {


    /**
     * offer 字段组装(门户、平台 发送offer)
     *
     * @param offer offer
     * @return map param
     */
    public static Map<String, Object> assembleSendMessageTemplate(DynamicObject offer) {
        OfferFieldService offerFieldService = new DefaultOfferFieldServiceImpl();
        List<DynamicObject> list = offerFieldService.beforeAssemble(offer);
        Map<String, Object> map = offerFieldService.assembleCustom(list);
        // The returned map is the same map built by assembleCustom, with send parameters added.
        return offerFieldService.afterAssemble(list, map);
    }


}
