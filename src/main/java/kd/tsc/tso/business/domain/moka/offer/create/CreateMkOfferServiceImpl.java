/*
 * Creates or updates an offer from a request map sent by an external system, and returns the offer
 * id, or a message when creation is refused or fails. The map is shared state that changes along
 * the way: each step removes the keys it has applied, and what is left is stored as JSON in
 * tpsysfield, so the order of steps in create matters. A field-edit record that lists which offer
 * fields are enabled is built alongside. The offer, that record and the application file link are
 * saved in one transaction.
 */
package kd.tsc.tso.business.domain.moka.offer.create;

import com.alibaba.fastjson.JSON;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.moka.offer.create.postassignmode.impl.BaseHoldMode;
import kd.tsc.tso.business.domain.moka.offer.create.postassignmode.impl.DefaultHoldMode;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferFieldEditSwitch;
import kd.tsc.tso.common.util.OfferUniqueKeyUtils;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.common.constants.deserializer.DefaultDeserializer;
import kd.tsc.tsrbd.common.constants.deserializer.impl.BaseDeserializer;
import kd.tsc.tsrbd.common.enums.ThirdPartSystemEnum;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

public final class CreateMkOfferServiceImpl extends AbstractCreateOfferCommonService {

    private static final Log LOG = LogFactory.getLog(CreateMkOfferServiceImpl.class);

    private final OfferServiceHelper offerService = OfferServiceHelper.getInstance();

    /**
     * Returns one of three results: a localized message when the candidate already has a live
     * offer or induction, the text "create offer error" when saving fails, or the saved offer's
     * primary key.
     */
    public Object create(Map<String, Object> param) {
        LOG.info("CreateMkOfferServiceImpl.create.param: {}", param);
        Object appfileId = param.get("appfileId");
        // 校验候选人是否有正常的offer或入职协同单
        if (validateEffectiveOffer(appfileId)) {
            LOG.info("CreateMkOfferServiceImpl.create.stop: the candidate has a valid offer and entry documents.");
            return ResManager.loadKDString("候选人已存在有效的Offer或入职协同单据。", "CreateMkOfferServiceImpl_0",
                    "tsc-tso-business",
                    new Object[0]);
        }
        Object offerId = param.get(OFFERID);
        DynamicObject offerObj = null;
        // For an update, entries that would overwrite filled offer fields with null or 0 are
        // dropped before anything is applied.
        if (offerId != null) {
            offerObj = offerService.loadSingle(offerId);
            removeNullParam(param, offerObj);
        }
        OfferFieldEditSwitch fieldEditSetting = OfferFieldEditSwitch.init();
        offerObj = initOfferObj(param, fieldEditSetting, offerObj);
        // positionId and appfileId are removed only after initOfferObj, which reads both, so they
        // do not end up in the surplus JSON.
        removeParam(param, "positionId", "appfileId");
        initSurplusParam(param, offerObj);
        // offerId is read from the map again here to choose between loading and creating the
        // field-edit record.
        DynamicObject fieldEditObj = initDynamicFieldEdit(param, fieldEditSetting);
        return endTransaction(offerObj, fieldEditObj, appfileId);
    }

    /**
     * 校验候选人是否有正常的offer或入职协同单
     */
    private boolean validateEffectiveOffer(Object appfileId) {
        // Returns true when the application file shows an offer whose status id is non-zero and is
        // neither APPLY_TERM nor ALR_DISCARD, or when it has any non-empty induction status. A
        // null id or a missing record returns false. Example: status id 0 with an empty induction
        // status gives false, so creation goes ahead.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        DynamicObject appfileDy = appfileId == null ? null : serviceHelper.queryOne(appfileId);
        if (appfileDy == null) {
            return false;
        }
        long offerStatusId = appfileDy.getLong("offer.status.id");
        if (offerStatusId != 0
                && offerStatusId != OfferStatus.APPLY_TERM.getCode()
                && offerStatusId != OfferStatus.ALR_DISCARD.getCode()) {
            return true;
        }
        String inductionStatus = appfileDy.getString("inductioninfo.inductionstatus");
        return !HRStringUtils.isEmpty(inductionStatus);
    }

    private void removeNullParam(Map<String, Object> param, DynamicObject offerObj) {
        LOG.info("CreateMkOfferServiceImpl.removeNullParam before param {}", param);
        if (param.isEmpty() || offerObj == null) {
            return;
        }
        // Only keys that name an offer property with a non-null current value are checked; such an
        // entry is removed when the request value is null or prints as 0. Example: busunit=0
        // against an offer whose busunit is set keeps the stored value. Removal goes through the
        // iterator, which the lambda runs at once.
        DataEntityPropertyCollection properties = offerObj.getDataEntityType().getProperties();
        Iterator<Entry<String, Object>> iterator = param.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> entry = iterator.next();
            IDataEntityProperty iDataEntityProperty = properties.get(entry.getKey());
            Optional.ofNullable(iDataEntityProperty).ifPresent(entityProperty -> {
                Object targetObj = offerObj.get(entry.getKey());
                if (targetObj != null) {
                    if (entry.getValue() == null || "0".equals(entry.getValue().toString())) {
                        iterator.remove();
                    }
                }
            });
        }
        LOG.info("CreateMkOfferServiceImpl.removeNullParam after param {}", param);
    }

    private Object endTransaction(DynamicObject offerObj, DynamicObject fieldEditObj,
            Object appfileId) {
        // TX.required joins the current transaction or opens one. The offer is saved first because
        // its primary key is then written into the field-edit record's offer field.
        try (final TXHandle tx = TX.required()) {
            try {
                offerService.saveOne(offerObj);
                Object offerId = offerObj.getPkValue();
                fieldEditObj.set("offer", offerId);
                OfferFieldEditSwitchHelper.HELPER.saveOne(fieldEditObj);
                updateAppFile(offerObj, appfileId);
            } catch (Exception e) {
                LOG.error("CreateMkOfferServiceImpl.endCreate error :", e);
                // Any failure marks the transaction for rollback, which covers the offer,
                // field-edit and application file writes, and the caller gets the error text.
                tx.markRollback();
                return "create offer error";
            }
        }
        return offerObj.getPkValue();
    }

    private void updateAppFile(DynamicObject offerObj, Object appfileId) {
        // Links the application file to the offer by id and resets offerletter_id to 0. A null id
        // or a missing record skips the update.
        LOG.info("CreateMkOfferServiceImpl.updateAppFile.appfileId:{}", appfileId);
        if (appfileId == null) {
            return;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        DynamicObject appfileDy = serviceHelper.queryOne(appfileId);
        LOG.info("CreateMkOfferServiceImpl.updateAppFile.appfileDy:{}", appfileDy);
        if (!HRObjectUtils.isEmpty(appfileDy)) {
            appfileDy.set("offer_id", offerObj.getLong("id"));
            appfileDy.set("offerletter_id", 0L);
            serviceHelper.updateOne(appfileDy);
        }
    }

    private DynamicObject initDynamicFieldEdit(Map<String, Object> param, OfferFieldEditSwitch fieldEditSetting) {
        // For an existing offer, its stored record is loaded by offer id, so field-edit settings
        // built during this call are not written to it. A new record is tagged with the offer page
        // key and stores the settings as JSON.
        Object offerId = param.get(OFFERID);
        DynamicObject fieldEditObj;
        if (offerId != null) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("tso_offerfieswit");
            QFilter qFilter = new QFilter("offer", "=", Long.parseLong(offerId.toString()));
            fieldEditObj = helper.loadDynamicObject(qFilter.toArray());
        } else {
            fieldEditObj = BusinessDataServiceHelper.newDynamicObject("tso_offerfieswit");
            fieldEditObj.set("pagekey", "tso_somk_offerbase");
            fieldEditObj.set("displaycontrol", JSON.toJSON(fieldEditSetting.getFieldEditSetting()));
        }
        return fieldEditObj;
    }

    /**
     * 初始化OFFER
     */
    private DynamicObject initOfferObj(Map<String, Object> param, OfferFieldEditSwitch fieldEditSetting,
            DynamicObject offerObj) {
        // Order matters: base info uses up its fixed keys, candidate data and status read
        // appfileId and positionId, job handling may drop or apply the post keys, and the generic
        // copy runs last on whatever keys remain.
        offerObj = initBaseInfo(param, fieldEditSetting, offerObj);
        initUserInfo(offerObj, fieldEditSetting, param.get("appfileId"));
        setDefaultInitStatus(param, offerObj);
        initJobInfo(param, offerObj, fieldEditSetting);
        initParamToObj(offerObj, param);
        return offerObj;
    }

    private void initParamToObj(DynamicObject offerObj, Map<String, Object> param) {
        // Each remaining entry whose key names an offer property is parsed with the deserializer
        // for that property's type and removed. Keys with no matching property stay for
        // tpsysfield.
        if (param.isEmpty()) {
            return;
        }
        DataEntityPropertyCollection properties = offerObj.getDataEntityType().getProperties();
        Iterator<Entry<String, Object>> iterator = param.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> entry = iterator.next();
            IDataEntityProperty iDataEntityProperty = properties.get(entry.getKey());
            Optional.ofNullable(iDataEntityProperty).ifPresent(entityProperty -> {
                String className = entityProperty.getPropertyType().getSimpleName();
                BaseDeserializer deserializer = DefaultDeserializer.getDeserializer(className);
                deserializer.parserValue(offerObj, entry.getKey(), entry.getValue(), null);
                iterator.remove();
            });
        }
    }

    /**
     * 初始化岗位信息
     */
    private void initJobInfo(Map<String, Object> param, DynamicObject offerObj, OfferFieldEditSwitch fieldEditSetting) {
        //OFFER录用类型影响试用期设置
        if (param.get("laborreltypecls") == null && offerObj.get("laborreltypecls") == null) {
            // flex_haveperiodterm is disabled only when laborreltypecls is missing from both the
            // request and the offer.
            fieldEditSetting.addFieldEditSetting("flex_haveperiodterm", OfferFieldEnableEnum.NOT_ENABLE);
        }
        // An offer that already has a post assignment mode keeps it: peposition and postassignmode
        // are dropped from the request so neither is changed.
        if (StringUtils.isNotEmpty(offerObj.getString("postassignmode"))) {
            removeParam(param, "peposition", "postassignmode");
            return;
        }
        Object postassignMode = param.get("postassignmode");
        // With no mode in the request, the offer defaults to mode 1 and no hold-mode handler runs.
        if (postassignMode == null) {
            offerObj.set("postassignmode", "1");
        } else {
            if (StringUtils.isEmpty(offerObj.getString("postassignmode"))) {
                offerObj.set("postassignmode", param.get("postassignmode"));
            }
            initPostassignInfo(param, offerObj, fieldEditSetting);
        }
    }

    private void initPostassignInfo(Map<String, Object> param, DynamicObject offerObj,
            OfferFieldEditSwitch fieldEditSetting) {
        String postassignMode = offerObj.getString("postassignmode");
        // Delegates to the handler that DefaultHoldMode returns for the offer's mode string,
        // passing it the request, the offer and the field-edit settings.
        BaseHoldMode holdMode = DefaultHoldMode.getHoldMode(postassignMode);
        holdMode.setPostassignInfo(param, offerObj, fieldEditSetting);
    }

    private void setDefaultInitStatus(Map<String, Object> param, DynamicObject offerObj) {
        offerObj.set("appfile", param.get("appfileId"));
        // recruposi is set only for a non-null positionId that is not equal to the string 0.
        if (param.get("positionId") != null && ! param.get("positionId").equals("0")) offerObj.set("recruposi", param.get("positionId"));
        //设置初始化Offer的录用状态为 未入职协同
        offerObj.set("inductionstatus", InductionStatus.DEFAULT.getCode());
        //offer初始状态：待申请
        offerObj.set("status", OfferStatus.PRE_APPLY.getCode());
        //offer初始删除状态：未删除
        offerObj.set("isdelete", DeleteEnum.NO_DELETE.getCode());
        //初始化OFFER来源外部系统
        offerObj.set("tpsys", ThirdPartSystemEnum.MK.getTpSys());
        //更新最后更新人
        OfferUtils.updateOperateInfo(offerObj);
        //更新唯一索引
        String primaryIndex = OfferUniqueKeyUtils.getPrimaryIndex(offerObj, OfferUniqueKeyUtils.Strategy.INIT);
        // The unique index is computed last, using the INIT strategy on the offer as filled so
        // far.
        offerObj.set("pindexes", primaryIndex);
    }
}
