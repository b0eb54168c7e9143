/*
 * Supplies preview values for custom message templates of source type "5". It reads the offer id
 * from the first parameter map, loads that offer's recruposi and schoolnametext, and writes those
 * values into every map in the parameter list. The send-time hook leaves the parameters unchanged.
 */
package kd.tsc.tso.business.domain.demo;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.tsc.common.vo.CustomMessageParamBo;
import kd.sdk.tsc.tsrbd.extpoint.message.IMessageCustomParamService;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;

/**
 * @Description: 自定义Offer通知参数注入扩展点
 * 参数为Map<key,value>
 * key为自定义的字段标识
 * value为对应的字符串值
 */
public class OfferLetterCustomParamImpl implements IMessageCustomParamService {

    private static final Log log = LogFactory.getLog(OfferLetterCustomParamImpl.class);



    /**
     * offer发送通知参数注入，可以通过提供的对象获取到offer的相关信息，自行扩展，设置自定义参数
     */
    @Override
    public void setMessageCustomParam(CustomMessageParamBo bo) {

    }

    /**
     * 自定义消息参数注入扩展点，用于提供自定义消息模板的预览数据，通过fromType区分消息类型，通过业务主键id获取对应的单据数据。
     * 这里只处理fromType为5的预览
     */
    @Override
    public void setMessageCustomParamForPreview(CustomMessageParamBo bo) {
        // Any other fromType returns at once and leaves the parameters as they came in.
        if (!"5".equals(bo.getFromType())) {
            return;
        }
        List<Map<String, Object>> list = bo.getParam();
        // Only the first map supplies the offer id, and an empty list throws here.
        Map<String, Object> param = list.get(0);

        String id = String.valueOf(param.get("id"));

        // Commas are stripped before parsing, so "1,234" becomes 1234L. A missing id becomes the
        // text "null", which fails to parse.
        Long offerId = Long.valueOf(id.replaceAll(",", ""));

        String selectProperties = "recruposi,schoolnametext";
        OfferServiceHelper offerServiceHelper = OfferServiceHelper.getInstance();
        DynamicObject offerDy = offerServiceHelper.queryOne(selectProperties, offerId);

        DynamicObject recruposiDy = offerDy.getDynamicObject("recruposi");
        String schoolNameText = offerDy.getString("schoolnametext");
        // The position name is added only when the offer has a linked position, but schoolnametext
        // is written to every map even when it is null.
        if (!HRObjectUtils.isEmpty(recruposiDy)) {
            String value = recruposiDy.getString("name");
            list.forEach(map -> map.put("recruposi", value));
        }
        list.forEach(map -> map.put("schoolnametext", schoolNameText));

        log.info("OfferLetterCustomParamImpl.paramMap：{}", param);




    }
}
