/*
 * Fills the string map of offer-letter template variables from an offer record.
 * getOfferLetterTemplateParams picks the first supplied record of a recognised offer type. It
 * writes work place, position and contact values into the caller's map. It then uses
 * getCurrencyMapping to prefix currency signs onto amount entries the caller has already placed in
 * the map, while getPePosition resolves the position name through a fixed fallback order.
 */
package kd.tsc.tso.business.domain.offer.service.offerLetter;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.offer.service.modal.AbstractOfferLetterTemplateBizService;
import kd.tsc.tsrbd.common.utils.TerracePhoneFormChangeUtil;

public class DefaultOfferLetterTemplateBizService extends AbstractOfferLetterTemplateBizService {

    /**
     * Changes param in place and returns nothing. When no argument has one of the four type names,
     * the map is left exactly as it was. When several arguments match, only the first in argument
     * order is read.
     */
    @Override
    public void getOfferLetterTemplateParams(Map<String, String> param, DynamicObject... dys) {
        Arrays.stream(dys)
                .filter(dynamicObject ->
                        dynamicObject.getDynamicObjectType().getName().equals("tso_somk_offerbase")
                        ||
                        dynamicObject.getDynamicObjectType().getName().equals("tso_offerbase_info")
                        ||
                        dynamicObject.getDynamicObjectType().getName().equals("tso_somk_offerbaseinfo")
                        ||
                        dynamicObject.getDynamicObjectType().getName().equals("tso_somk_waitofferbase")
                )
                .findFirst()
                .ifPresent(dynamicObject -> {
                    DynamicObject placeWork = dynamicObject.getDynamicObject("placework");
                    // A missing work place yields an empty string rather than null, so "placework"
                    // is written whenever a record matched.
                    String placeWorkStr = Optional.ofNullable(placeWork).map(this::getWorkPlace).orElse("");
                    param.put("placework", placeWorkStr);
                    param.put("peposition", getPePosition(dynamicObject));

                    // 申请人
                    DynamicObject applicant = dynamicObject.getDynamicObject("applicant");
                    // An empty applicant stores null under both contact keys instead of removing
                    // them, so the keys exist either way.
                    if(HRObjectUtils.isEmpty(applicant)){
                        param.put("offercontact",null);
                        param.put("offercontactphone",null);
                    } else{
                        param.put("offercontact",applicant.getString("name"));
                        // The raw phone string is passed through TerracePhoneFormChangeUtil before
                        // storing, so the template gets the converted form rather than the stored
                        // value.
                        param.put("offercontactphone", TerracePhoneFormChangeUtil.getFormChangePhone(applicant.getString("phone")));
                    }
                    // 金额字段前加上币种符号
                    Map<String, String> currencyMapping = getCurrencyMapping(dynamicObject);
                    for (Map.Entry<String, String> entry : currencyMapping.entrySet()) {
                        String key=entry.getKey();
                        String value=entry.getValue();
                        String oldValue = param.get(key);
                        if(HRStringUtils.isNotEmpty(oldValue)){
                            param.put(key,value+oldValue);
                        }
                    }
                });
    }

    @Override
    public void getOtherFieldVariables(Map<String, String> param,Object obj){
    }

    private String getWorkPlace(DynamicObject dy) {
        return dy.getString("name");
    }

    /**
     * 获取字段与币种符号的映射
     */
    private Map<String, String> getCurrencyMapping(DynamicObject offer){
        // Each currency reference that is set adds five field keys, so the map holds at most
        // fifteen entries. An unset reference leaves its five fields out of the map, and their
        // amounts keep no sign.
        Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(16);
        DynamicObject regpaycu = offer.getDynamicObject("regpaycu");

        Optional.ofNullable(regpaycu).ifPresent(reg -> {
            String sign = reg.getString("sign");
            resultMap.put("regbwages", sign);
            resultMap.put("regpossub", sign);
            resultMap.put("regprp", sign);
            resultMap.put("regmonthly", sign);
            resultMap.put("regyearbonus", sign);
        });
        DynamicObject prpepaycu = offer.getDynamicObject("prpepaycu");
        Optional.ofNullable(prpepaycu).ifPresent(prp -> {
            String sign = prp.getString("sign");
            resultMap.put("prpebwages", sign);
            resultMap.put("prpepossub", sign);
            resultMap.put("prpeprp", sign);
            // "regmonthlyforprpe" takes its sign from the prpepaycu currency, not from regpaycu.
            resultMap.put("regmonthlyforprpe", sign);
            resultMap.put("prpemonthly", sign);
        });
        // 福利待遇币别
        DynamicObject welpaycu = offer.getDynamicObject("welpaycu");
        Optional.ofNullable(welpaycu).ifPresent(welpay -> {
            String sign = welpay.getString("sign");
            resultMap.put("trafaow", sign);
            resultMap.put("tietaryaow", sign);
            resultMap.put("municataow", sign);
            resultMap.put("rentalaow", sign);
            resultMap.put("housaow", sign);
        });
        logger.info("OfferAttachmentService.getCurrencyMapping:[{}]",resultMap);
        return resultMap;
    }

    /**
     * 获取入职岗位名称，依次取岗位、标准岗位、职位
     */
    private String getPePosition(DynamicObject dynamicObject){
        DynamicObject pePosition = dynamicObject.getDynamicObject("peposition");

        DynamicObject peJob = dynamicObject.getDynamicObject("pejob");

        DynamicObject peStdPosition = dynamicObject.getDynamicObject("pestdposition");
        // Returns an empty string when none of the three references is set. Note that pejob is
        // read before pestdposition but is only checked after it.
        String name = "";
        if (Objects.nonNull(pePosition)) {
            name=pePosition.getString("name");
        }
        else if (Objects.nonNull(peStdPosition)) {
            name=peStdPosition.getString("name");
        }
        else if (Objects.nonNull(peJob)) {
            name=peJob.getString("name");
        }
        return name;
    }
}
