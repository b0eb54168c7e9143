package kd.tsc.tso.business.domain.offer.service.advice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * <p>
 * offer 消息发送
 */
public interface OfferSendService {

    /**
     * 校验保存前的 数据 (必填校验、邮箱格式校验、手机号校验、报到联系人开启时的邮箱必填校验等)
     *
     * @param offerSend offerSend信息
     * @return List<String> 校验提示信息
     */
    List<String> validateShowFormMessage(DynamicObject offerSend);

    /**
     * 校验展示窗
     * @param msgList msgList
     * @param views 表单视图
     * @return List<String> 校验提示信息
     */
    List<String> validateShowFormMessage(List<String> msgList, List<IFormView> views);
}
