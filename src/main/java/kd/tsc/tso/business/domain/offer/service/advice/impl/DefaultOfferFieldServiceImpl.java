/*
 * Turns an offer record into the variable map for an offer-notice message. beforeAssemble gathers
 * the offer and, when one is found, the record that OfferContHelper.getConnect returns for the
 * offer letter id. assembleCustom copies the field-pool fields listed for each record's entity
 * type into a map and hands it to OfferAdviceBizHelper.getCustomParam. afterAssemble then adds the
 * scene, receiver, contact details, letter link and display names to that map. The list from
 * beforeAssemble must reach afterAssemble still holding the offer record.
 */
package kd.tsc.tso.business.domain.offer.service.advice.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferAdviceBizHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferContHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.advice.OfferFieldService;
import kd.tsc.tsrbd.business.domain.offer.service.helper.FieldPoolHelper;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;

public class DefaultOfferFieldServiceImpl implements OfferFieldService {


    private static final Log log = LogFactory.getLog(DefaultOfferFieldServiceImpl.class);
    /**
     * offer letter 链接
     */
    private static final String LETTER_LINK = "offerurl";

    /**
     * 申请人手机号
     */
    private static final String APPLICANT_PHONE = "applyphone";

    /**
     * offer letter 名称
     */
    private static final String OFFER_NAME = "offerurlname";
    /**
     * Used both as the parameter key for the candidate phone and as the field read from the
     * applicant record.
     */
    private static final String PHONE = "phone";

    @Override
    public List<DynamicObject> beforeAssemble(DynamicObject offer) {
        List<DynamicObject> list = Lists.newArrayListWithCapacity(16);
        // The offer always comes first, followed by at most one connect record.
        list.add(offer);
        long letterId = offer.getLong("offerletter.id");
        DynamicObject connect = OfferContHelper.getConnect(letterId);
        // With no connect record, only the offer's own fields are mapped later.
        if (null != connect) {
            list.add(connect);
        }
        return list;
    }

    @Override
    public Map<String, Object> assembleCustom(List<DynamicObject> dys) {
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);
        // The result is keyed by entity type name, and each value lists the field names to copy
        // for that type.
        Map<String, List<String>> entryField = FieldPoolHelper.getEntryField("1");
        for (DynamicObject dy : dys) {
            String entryNumber = dy.getDynamicObjectType().getName();
            List<String> list = entryField.get(entryNumber);
            // Records whose entity type has no entry add no fields.
            if (null == list) {
                continue;
            }
            for (String field : list) {
                // These two fields are never copied here, even when the field pool lists them.
                if (HRStringUtils.equals("offercontact", field) || HRStringUtils.equals("offercontactphone", field)) {
                    continue;
                }
                Object obj = dy.get(field);
                // A null value leaves the key absent rather than mapping it to null. If the offer
                // and the connect record share a field, the later connect value overwrites the
                // offer's.
                if (null != obj) {
                    String value = this.getDynamicObjectValue(obj);
                    resultMap.put(field, value);
                }
            }
        }
        Set<String> allFields = OfferAdviceBizHelper.getMsgFieldVariableByScene();
        return OfferAdviceBizHelper.getCustomParam(resultMap,allFields);
    }

    @Override
    public Map<String, Object> afterAssemble(List<DynamicObject> dys, Map<String, Object> params) {
        // The list must hold a tso_somk_offerbase record, or get() throws NoSuchElementException.
        DynamicObject offer = dys.stream().filter(dy -> dy.getDynamicObjectType().getName().equals("tso_somk_offerbase")).findFirst().get();
        // offer letter发送 -->场景：offer通知
        params.put("msgSceneType", CfgMsgScenes.OFFER_NOTIFY.getBaseDataId());
        params.put("msgReceiverType", CfgMsgRecvType.CANDIDATE.getBaseDataId());

        // 候选人邮箱
        String candidateEmail = offer.getString("candidateemail");
        // The same email goes under both keys, and the phone below is stored the same way.
        params.put("email", candidateEmail);
        params.put("candidateemail", candidateEmail);

        // 候选人手机号
        String candidatePhone = offer.getString("candidatephone");
        params.put(PHONE, candidatePhone);
        params.put("candidatephone", candidatePhone);

        // 云之家
        params.put("yunzhijia", null);

        // 查询关联的最新offerletter编码
        QFilter qFilter = new QFilter("offer", "=", offer.getLong("id"));
        // Sorting by billno descending returns the highest billno among letters that reference
        // this offer. For example, of L001 and L003 it returns L003.
        DynamicObject offerLetter = OfferLetterServiceHelper.getInstance().queryOriginalOne("billno", new QFilter[]{qFilter}, "billno desc");
        String letterNo = "";
        // When no letter references the offer, the billno of the offer's own offerletter reference
        // is used instead.
        if (null == offerLetter) {
            letterNo = offer.getDynamicObject("offerletter").getString("billno");
        } else {
            letterNo = offerLetter.getString("billno");
        }
        log.info("发送的offer letter编码：{}", letterNo);

        // offer letter 链接地址
        String offerLetterLink = OfferAdviceBizHelper.getOfferLetterLink(letterNo, candidatePhone);
        params.put(LETTER_LINK, offerLetterLink);

        // 申请人手机号
        DynamicObject applicant = offer.getDynamicObject("applicant");
        // Without an applicant, neither applyphone nor applicant is put.
        if (null != applicant) {
            params.put(APPLICANT_PHONE, applicant.getString(PHONE));
            // 申请人
            params.put("applicant", applicant.getString("name"));
        }
        // 入职地点
        DynamicObject placeWork = offer.getDynamicObject("placework");
        if (null != placeWork) {
            params.put("placework", placeWork.getString("name"));
        }

        // offer letter 名称
        String offerName = ResManager.loadKDString("查看Offer Letter", "DefaultOfferFieldServiceImpl_0", "tsc-tso-business", new Object[0]);
        params.put(OFFER_NAME, offerName);
        // 招聘类型
        DynamicObject recruitType = offer.getDynamicObject("recrutyp"); // 招聘方式
        // The id of the recruitment-type reference is stored, not its name.
        params.put("recruitmentType", recruitType.getLong("id"));
        // 候选人名称
        params.put("candidatename", offer.getString("candidatename"));
        // 人力公司
        DynamicObject peCompany = offer.getDynamicObject("pecompany");
        if (null != peCompany) {
            params.put("pecompany", peCompany.getString("name"));
        }
        // The caller's map is changed in place and returned.
        return params;
    }

    /**
     * A reference value becomes its name, and any other value becomes its toString text. For
     * example, a Long 5 becomes "5".
     */
    private String getDynamicObjectValue(Object obj) {
        String value = "";
        if (obj instanceof DynamicObject) {
            DynamicObject temDy = (DynamicObject) obj;
            value = temDy.getString("name");
        } else {
            value = obj.toString();
        }
        return value;
    }

}
