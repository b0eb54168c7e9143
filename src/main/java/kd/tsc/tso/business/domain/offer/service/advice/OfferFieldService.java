package kd.tsc.tso.business.domain.offer.service.advice;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>
 * offer 字段组装
 */
public interface OfferFieldService {

    /**
     * 组装前数据(组装所需数据)
     *
     * @param offer offer信息
     * @return List<DynamicObject> offer相关信息
     */
    List<DynamicObject> beforeAssemble(DynamicObject offer);

    /**
     * 组装自定义变量数据
     *
     * @param dys offer相关信息
     * @return map [key:指定的系统变量,value:对应变量的值]
     */
    Map<String, Object> assembleCustom(List<DynamicObject> dys);

    /**
     * 组装后数据(对前端传的参数、后端组装的数据进行补充 如跳转链接、名称等)
     *
     * @param dys    offer相关信息
     * @param params 前端参数、后端补充参数
     * @return map
     */
    Map<String, Object> afterAssemble(List<DynamicObject> dys, Map<String, Object> params);
}
