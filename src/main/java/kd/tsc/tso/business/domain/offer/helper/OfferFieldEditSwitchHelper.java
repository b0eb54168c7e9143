/*
 * Keeps a per-offer JSON map of field keys to edit flags in two places: the page cache under
 * "fieldSwitchCacheKey" and "tso_offerfieswit" rows, where it is stored in displaycontrol with
 * pagekey "tso_somk_offerbase". updateFieldSrcToPageCache enables or disables controls and merges
 * the new flags into the cached map. getInfoFormCache reads a flag back, and updateFieldSwitch
 * persists the cached map, inserting a row for a new offer and running an SQL update otherwise.
 * queryFieldEnableJsonByOfferId reads the stored map. One shared instance comes from getInstance,
 * because the constructor is private.
 */
package kd.tsc.tso.business.domain.offer.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;

/**
 * @description : offer字段编辑开关服务，维护页面缓存与数据库中的字段可编辑状态
 */
public class OfferFieldEditSwitchHelper {


    /**
     * Column holding the JSON map, read in queryFieldEnableJsonByOfferId and written on insert.
     */
    private static final String FIELDENABLE_FIELDID = "displaycontrol";

    private static final Log log = LogFactory.getLog(OfferFieldEditSwitchHelper.class);

    /**
     * Shared helper for the switch entity, used by both insert paths.
     */
    public static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tso_offerfieswit");

    private OfferFieldEditSwitchHelper() {

    }

    /**
     * 从数据中获取最新的不可编辑列表
     * @param offerId
     * @return
     */
    public JSONObject queryFieldEnableJsonByOfferId(Long offerId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tso_offerfieswit");
        QFilter qFilter = new QFilter("offer", QCP.equals, offerId);
        DynamicObject fieldEnableObj = helper.queryOne(FIELDENABLE_FIELDID, qFilter.toArray());
        // An offer with no switch row yields null rather than an empty map.
        if (Objects.isNull(fieldEnableObj)){
            return null;
        }
        String fieldSrcJson = fieldEnableObj.getString(FIELDENABLE_FIELDID);
        return JSONObject.parseObject(fieldSrcJson);
    }

    /**
     * 根据页面缓存判断字段是否可编辑
     */
    public OfferFieldEnableEnum getInfoFormCache(IFormView formView,String key) {
            String fieldSwitchCache = formView.getPageCache().get("fieldSwitchCacheKey");
            // A missing cache entry makes fastjson return null, so the method returns null without
            // reading any key.
            JSONObject jsonObject = JSONObject.parseObject(fieldSwitchCache);
            if (jsonObject == null){
                return null;
            }
            // For example, with cache {"salary":"1"} and key "salary" the result is NOT_ENABLE. An
            // absent key or any value other than "0" or "1" falls through to null.
            String value = jsonObject.getString(key);
            if ("1".equals(value)){
                return OfferFieldEnableEnum.NOT_ENABLE;
            }
            if ("0".equals(value)){
                return OfferFieldEnableEnum.ENABLE;
            }
        return null;
    }

    /**
     * 更新不能编辑的字段列表
     */
    public void updateFieldSwitch(IFormView offerBaseView, Long offerId) {
        String fieldSwitchInfo = offerBaseView.getPageCache().get("fieldSwitchCacheKey");
        log.info("OfferFieldEditSwitchHelper.updateFieldSwitch-offerId：{}，fieldSwitchInfo：{}",offerId,fieldSwitchInfo);
        // Nothing has been cached for this page, so there is nothing to persist and the database
        // is left untouched.
        if (HRStringUtils.isEmpty(fieldSwitchInfo)) {
            return;
        }
        // 新增的offer还没存到数据库缓存在页面
        if (offerBaseView.getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
            DynamicObject fieldEditObj = HELPER.generateEmptyDynamicObject();
            fieldEditObj.set("pagekey", "tso_somk_offerbase");
            fieldEditObj.set(FIELDENABLE_FIELDID, fieldSwitchInfo);
            fieldEditObj.set("offer", offerId);
            HELPER.saveOne(fieldEditObj);
            return;
        }
        updateOfferFieldSrcByOfferId("tso_somk_offerbase", offerId, fieldSwitchInfo);
    }

    public void updateOfferFieldSrcByOfferId(String entityId, Long offerId, String fieldEnableJson) {
        // Only the row matching both the offer id and the page key is changed; if no such row
        // exists, the update affects nothing.
        String updateSql = "update T_TSO_OFFERFIESWIT set FDISPLAYCONT = ? where FOFFERID = ? and FPAGEKEY = ?";
        HRDBUtil.update(TSCBaseConstants.DB_ROUTE_TSC, updateSql, new Object[]{fieldEnableJson,offerId,entityId});
    }

    /**
     * 新增offer的字段编辑开关数据
     *
     * @param fieldSwitchInfo
     */
    public void insert(long offerId, String fieldSwitchInfo) {
        // Builds the same row as the ADDNEW branch of updateFieldSwitch, with the page key fixed
        // to "tso_somk_offerbase".
        DynamicObject fieldSwitch = HELPER.generateEmptyDynamicObject();
        fieldSwitch.set(FIELDENABLE_FIELDID, fieldSwitchInfo);
        fieldSwitch.set("offer", offerId);
        fieldSwitch.set("pagekey", "tso_somk_offerbase");
        HELPER.saveOne(fieldSwitch);
    }

    /**
     * 更新字段能编辑的列表，并缓存
     *
     * @param enableEnum
     * @param view
     * @param keys
     */
    public void updateFieldSrcToPageCache(OfferFieldEnableEnum enableEnum, IFormView view, String... keys){
        // 更新控件的可编辑状态
        updateFieldSrc(enableEnum, view, keys);
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // 如果是查看状态则无须缓存
        if (formShowParameter.getStatus() == OperationStatus.VIEW ){
            return;
        }
        // 更新缓存字段控制
        IPageCache pageCache = view.getPageCache();
        String fieldSrcObjStr = pageCache.get("fieldSwitchCacheKey");
        // The map is only merged into, never created here, so the cache must already be seeded for
        // flags to be recorded.
        if (HRStringUtils.isEmpty(fieldSrcObjStr)){
            return;
        }
        JSONObject fieldSrcObj = JSONObject.parseObject(fieldSrcObjStr);
        for (String key : keys) {
            // Stores the enum's ordinal, which getInfoFormCache later reads back as text and
            // matches against "0" and "1".
            fieldSrcObj.put(key, enableEnum.ordinal());
        }
        pageCache.put("fieldSwitchCacheKey", fieldSrcObj.toJSONString());
    }

    private void updateFieldSrc(OfferFieldEnableEnum enableEnum, IFormView view, String... keys) {
        if (OfferFieldEnableEnum.ENABLE == enableEnum) {
            view.setEnable(Boolean.TRUE, keys);
        } else {
            view.setEnable(Boolean.FALSE, keys);
        }
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialization makes that happen once.
     */
    private static class Instance{
        private static OfferFieldEditSwitchHelper FIELDENABLEHELPER_INSTANCE = new OfferFieldEditSwitchHelper();
    }

    public static OfferFieldEditSwitchHelper getInstance(){
        return Instance.FIELDENABLEHELPER_INSTANCE;
    }
}
