/*
 * Tracks which key offer fields have changed on a form. The list is kept as a JSON set in the
 * form's page cache under one key. Only field keys in a fixed static whitelist are recorded, and
 * each record is a read, add and write-back of the whole set. Later the cached keys are turned
 * into display names, taken from the form's entity metadata. A few currency and paired fields get
 * special labels.
 */
package kd.tsc.tso.business.domain.offer.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.common.constants.offer.base.OfferConstants;

/**
 * 关键信息变动
 */
public class OfferKeyWordsChangeService implements OfferConstants {
    private static final Log LOGGER = LogFactory.getLog(OfferKeyWordsChangeService.class);
    /**
     * Filled once in the static block and only read afterwards; a key absent here is never
     * recorded.
     */
    private static final Set<String> KEY_WORD_SET = Sets.newHashSetWithExpectedSize(32);
    private static final String CACHE_KEY = "keyWordSetCache";

    static {
        KEY_WORD_SET.add("peposition");// 岗位
        KEY_WORD_SET.add("peadminorg");// 行政组织
        KEY_WORD_SET.add("supervisor");// 上级
        KEY_WORD_SET.add("jobscm");
        KEY_WORD_SET.add("pejob");// 职位
        KEY_WORD_SET.add("joblevel");// 职级
        KEY_WORD_SET.add("jobgrade");// 职等
        KEY_WORD_SET.add("placework");// 工作地点
        KEY_WORD_SET.add("positiontype");// 任职资格
        KEY_WORD_SET.add("laborreltypecls");// 用工关系分类
        KEY_WORD_SET.add("pemploymenttime");// 预计入职时间

        KEY_WORD_SET.add("regpaycu");//基本工资币别
        KEY_WORD_SET.add("regbwages");// 基本工资
        KEY_WORD_SET.add("regpossub");// 岗位津贴
        KEY_WORD_SET.add("regprp");// 绩效奖金
        KEY_WORD_SET.add("regyearbonus");// 年终奖

        KEY_WORD_SET.add("welpaycu");// 福利币别

        KEY_WORD_SET.add("trafaow");// 交通补助
        KEY_WORD_SET.add("tietaryaow");// 餐费补助
        KEY_WORD_SET.add("municataow");// 通信补助
        KEY_WORD_SET.add("rentalaow");// 住房补贴
        KEY_WORD_SET.add("housaow");// 住房补助


        KEY_WORD_SET.add("rsnum");// RS
        KEY_WORD_SET.add("rsyearvalue");// RS
        KEY_WORD_SET.add("rsyearcu");// RS
        KEY_WORD_SET.add("optionnum");// 期权、股权
        KEY_WORD_SET.add("optioncu");// 期权、股权
        KEY_WORD_SET.add("optionyearvalue");// 期权、股权

        KEY_WORD_SET.add("template");// 合同模版

        // 试用期
        KEY_WORD_SET.add("pperiodterm");// 试用期期限
        KEY_WORD_SET.add("prpepaycu");// 试用期
        KEY_WORD_SET.add("prpemonthly");// 试用期
    }

    /**
     * 缓存关键信息的变动记录
     * @param formView 表单视图
     * @param word 关键信息key
     */
    public static void cacheKeyWordChangeRecord(IFormView formView, String word) {
        // A null view is logged and ignored, and any word outside the whitelist, null included, is
        // dropped silently.
        if (formView == null) {
            LOGGER.error("formView cannot be null");
            return;
        }
        if (!KEY_WORD_SET.contains(word)) {
            return;
        }

        // Read, add and write-back of the whole set; because it is a set, recording the same key
        // twice leaves one entry.
        Set<String> keyWordList = getKeyWordList(formView);
        keyWordList.add(word);
        putToPageCache(formView, keyWordList);
    }

    /**
     * 获取表单的关键信息
     * @param formView
     * @return set
     */
    public static Set<String> getKeyWordList(IFormView formView){
        IPageCache pageCache = formView.getPageCache();
        String keyWordListStr = pageCache.get(CACHE_KEY);
        Set<String> keyWordList;
        // A missing or empty cache entry yields a new empty set; otherwise the stored JSON is
        // parsed back into a raw Set.
        if (HRStringUtils.isEmpty(keyWordListStr)) {
            keyWordList =  Sets.newHashSetWithExpectedSize(1);
        } else {
            keyWordList = JSON.parseObject(keyWordListStr, Set.class);
        }
        return keyWordList;
    }

    public static List<String> getKeyWordNameList(IFormView formView){
        Set<String> keyWordList = getKeyWordList(formView);

        List<String> keyWordNameList = new ArrayList<>(keyWordList.size());
        // The data entity is used only for its type metadata, to look up each key's display name.
        DynamicObject dataEntity = formView.getModel().getDataEntity(true);
        keyWordList.forEach(keyWord -> keyWordNameList.add(getNickName(dataEntity, keyWord)));

        return keyWordNameList;
    }

    private static String getNickName(DynamicObject dynamicObject, String keyWord){
        // The metadata label is looked up first for every key and then overridden: the three
        // currency keys get distinct labels.
        String keyWordName = dynamicObject.getDynamicObjectType().getProperty(keyWord).getDisplayName().getLocaleValue();
        if (HRStringUtils.equals(keyWord, "regpaycu")) {
            keyWordName = ResManager.loadKDString("付薪币别（薪资信息）", "OfferKeyWordsChangeService_0", "tsc-tso-business");
        }
        if (HRStringUtils.equals(keyWord, "prpepaycu")) {
            keyWordName = ResManager.loadKDString("付薪币别（试用期）", "OfferKeyWordsChangeService_1", "tsc-tso-business");
        }
        if (HRStringUtils.equals(keyWord, "welpaycu")) {
            keyWordName = ResManager.loadKDString("付薪币别（福利信息）", "OfferKeyWordsChangeService_2", "tsc-tso-business");
        }
        // rsyearcu reuses rsyearvalue's label, and optioncu reuses optionnum's, so if both keys of
        // a pair changed the same name appears twice in the result.
        if (HRStringUtils.equals(keyWord, "rsyearvalue") || HRStringUtils.equals(keyWord, "rsyearcu")) {
            keyWordName = dynamicObject.getDynamicObjectType().getProperty("rsyearvalue").getDisplayName().getLocaleValue();
        }
        if (HRStringUtils.equals(keyWord, "optionnum") || HRStringUtils.equals(keyWord, "optioncu")) {
            keyWordName = dynamicObject.getDynamicObjectType().getProperty("optionnum").getDisplayName().getLocaleValue();
        }
        return keyWordName;
    }

    private static void putToPageCache(IFormView formView, Set<String> keyWordList) {
        IPageCache pageCache = formView.getPageCache();
        // Overwrites the previous cached value with the full set serialized as JSON.
        pageCache.put(CACHE_KEY, JSON.toJSONString( keyWordList));
    }
}
