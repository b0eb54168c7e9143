/*
 * Keeps the field display switches of an induction info page as a JSON object of field keys to
 * switch codes. The object lives in the page cache under fieldSwitchCacheKey:
 * updateFieldSrcToPageCache changes its entries and getInfoFormCache reads one back.
 * updateFieldSwitch then persists the whole string to the tso_offerfieswit entity, inserting a
 * record on new forms and updating by SQL otherwise. The cache must already hold the JSON, because
 * updates only touch existing keys. Callers reach the class through a lazily created single
 * instance.
 */
package kd.tsc.tso.business.domain.induction.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;

/**
 * @Descriotion 字段显示开关服务
 **/
public class InductionFieldEditSwitchHelper {

    /**
     * Column of the switch entity that holds the JSON string.
     */
    private final static String FIELDENABLE_FIELDID = "displaycontrol";

    public static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tso_offerfieswit");


    /**
     * 从数据库及字段开关
     *
     * @param offerId
     * @return
     */
    public JSONObject queryFieldEnableJsonByOfferId(Long offerId) {
        // Reads only the display-control column of the one switch record for this offer.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tso_offerfieswit");
        QFilter qFilter = new QFilter("offer", QCP.equals, offerId);
        DynamicObject fieldEnableObj = helper.queryOne(FIELDENABLE_FIELDID, qFilter.toArray());

        // No stored record yields null rather than an empty object.
        if (Objects.isNull(fieldEnableObj)) {
            return null;
        }
        String fieldSrcJson = fieldEnableObj.getString(FIELDENABLE_FIELDID);
        return JSONObject.parseObject(fieldSrcJson);
    }


    /**
     * 录用信息表缓存中取值做回显，尽量不要使用id对数据库做查询
     *
     * @param formView 信息表视图对象
     * @param key      字段名称
     * @return 状态码
     */
    public OfferFieldEnableEnum getInfoFormCache(IFormView formView, String key) {
        // Reads the cached JSON so that no database query is needed.
        String str = formView.getPageCache().get("fieldSwitchCacheKey");
        JSONObject jsonObject = JSONObject.parseObject(str);
        // A missing or empty cache entry gives no object, so callers get null, the same result as
        // an unknown key.
        if (jsonObject == null) {
            return null;
        }
        String string = jsonObject.getString(key);
        // Codes are inverted: "1" means the field is not enabled and "0" means enabled. Any other
        // value, including an absent key, returns null.
        if ("1".equals(string)) {
            return OfferFieldEnableEnum.NOT_ENABLE;
        }
        if ("0".equals(string)) {
            return OfferFieldEnableEnum.ENABLE;
        }
        return null;
    }


    /**
     * 更新字段开关
     *
     * @param inducBaseView 录用单视图对象
     */
    public void updateFieldSwitch(IFormView inducBaseView) {
        // 获取录用信息表id
        Long inducInfoId = Long.parseLong(inducBaseView.getModel().getValue("id").toString());
        // Nothing is saved when the page cache holds no switch JSON.
        String fieldSwitchInfo = inducBaseView.getPageCache().get("fieldSwitchCacheKey");
        if (HRStringUtils.isEmpty(fieldSwitchInfo)) {
            return;
        }
        // A new form has no stored row yet, so a fresh record is inserted with the page key, the
        // JSON and the info id as offer. Otherwise the existing row is overwritten.
        if (inducBaseView.getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
            HRBaseServiceHelper fieldSwitchServiceHelper = new HRBaseServiceHelper("tso_offerfieswit");
            DynamicObject fieldEditObj = fieldSwitchServiceHelper.generateEmptyDynamicObject();
            fieldEditObj.set("pagekey", "tso_inductioninfo");
            fieldEditObj.set(FIELDENABLE_FIELDID, fieldSwitchInfo);
            fieldEditObj.set("offer", inducInfoId);
            fieldSwitchServiceHelper.saveOne(fieldEditObj);
        } else {
            updateOfferFieldSrcByOfferId("tso_inductioninfo", inducInfoId, fieldSwitchInfo);
        }
    }


    /**
     * 通过offerid及entityId更新src
     *
     * @param entityId
     * @param offerId
     * @param fieldEnableJson
     */
    public void updateOfferFieldSrcByOfferId(String entityId, Long offerId, String fieldEnableJson) {
        // Raw update on the backing table, keyed by offer id and page key. If no row matches,
        // nothing is written and no row is created.
        String updateSql = "update T_TSO_OFFERFIESWIT set FDISPLAYCONT = ? where FOFFERID = ? and FPAGEKEY = ?";
        HRDBUtil.update(TSCBaseConstants.DB_ROUTE_TSC, updateSql, new Object[]{fieldEnableJson, offerId, entityId});
    }

    /**
     * 更新开关选项到缓存
     *
     * @param enableEnum 开关状态
     * @param formView   视图对象
     * @param controlIds 字段Id
     */
    public void updateFieldSrcToPageCache(OfferFieldEnableEnum enableEnum, IFormView formView, String... controlIds) {
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        // Forms in view mode never change the cached switches.
        if (formShowParameter.getStatus() == OperationStatus.VIEW) {
            return;
        }
        IPageCache pageCache = formView.getPageCache();
        String fieldSrcObjStr = pageCache.get("fieldSwitchCacheKey");
        // An unseeded cache is left alone, so this method cannot create the JSON.
        if (HRStringUtils.isEmpty(fieldSrcObjStr)) {
            return;
        }
        JSONObject fieldSrcObj = JSONObject.parseObject(fieldSrcObjStr);
        for (String controlId : controlIds) {
            // Only keys already in the cached JSON are updated. Unknown control ids are ignored,
            // so new fields must be seeded first.
            if (fieldSrcObj.containsKey(controlId)) {
                // Stores the enum's ordinal as a number, which getInfoFormCache later reads back
                // through getString.
                fieldSrcObj.put(controlId, enableEnum.ordinal());
            }
        }
        // The modified object is written back whole, replacing the previous cache string.
        pageCache.put("fieldSwitchCacheKey", fieldSrcObj.toJSONString());
    }


    public static InductionFieldEditSwitchHelper getInstance() {
        return Instance.FIELDENABLEHELPER_INSTANCE;
    }

    /**
     * The holder class defers creating the single instance until getInstance first touches it.
     * This relies on class initialization being performed once.
     */
    private static class Instance {
        private static InductionFieldEditSwitchHelper FIELDENABLEHELPER_INSTANCE = new InductionFieldEditSwitchHelper();
    }

    private InductionFieldEditSwitchHelper() {
    }

}
