/*
 * Reads and writes offer approval bills in tso_somk_offerapproveinfo, each of which points to its
 * offer through rows of entryentity. generateNewOfferBillDt builds an unsaved bill from an offer,
 * saveOfferBill and updateOfferBill persist it, and the query methods find bills by offer id, by a
 * list of offer ids or by bill number. getOfferByBillDt goes the other way, from a bill to its
 * offer. The shared instance from getInstance is bound to that entity, so the inherited queries,
 * saves and updates called here run against it.
 */
package kd.tsc.tso.business.domain.offer.helper;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * Description:offer审批数据服务帮助类
 */
public class OfferBillServiceHelper extends HRBaseServiceHelper {
    /**
     * Public, so a helper can be built for another entity; getInstance always uses
     * tso_somk_offerapproveinfo.
     */
    public OfferBillServiceHelper(String entityName) {
        super(entityName);
    }

    public static OfferBillServiceHelper getInstance() {
        return OfferBillServiceHelper.Instance.INSTANCE;
    }

    private static class Instance {
        private static final OfferBillServiceHelper INSTANCE = new OfferBillServiceHelper("tso_somk_offerapproveinfo");

        private Instance() {
        }
    }

    /**
     * 生成审批条数据
     * @param offerBaseInfo
     * @return
     */
    public DynamicObject generateNewOfferBillDt(DynamicObject offerBaseInfo) {
        // Starts from an empty bill and copies every field of the offer except number.
        DynamicObject dynamicObject = generateEmptyDynamicObject();
        Set<String> ignoreKeys = Sets.newHashSet("number");
        HRDynamicObjectUtils.copy(offerBaseInfo, dynamicObject, ignoreKeys);
        OfferUtils.updateOperateInfo(dynamicObject);
        //明细
        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("entryentity");
        DynamicObjectType dynamicObjectType = dynamicObjectCollection.getDynamicObjectType();
        // Adds one entry row pointing back at the offer; getOfferByBillDt and the
        // entryentity.offer filters rely on this link.
        DynamicObject dt = new DynamicObject(dynamicObjectType);
        dt.set("offer",offerBaseInfo);
        dynamicObjectCollection.add(dt);

        // A new bill starts in the submitted status, with the current user as applicant and the
        // current time as apply time.
        dynamicObject.set("billstatus", OfferAuditStatus.ALR_SUBMIT.getCode());
        dynamicObject.set("applicant", RequestContext.get().getCurrUserId());
        dynamicObject.set("applytime", DateUtils.nowDateTime());
        dynamicObject.set("busunit",offerBaseInfo.get("busunit"));
        //编号
        String offerBillNo = CodeRuleServiceHelper.getNumber("tso_somk_offerbill",dynamicObject,null);
        dynamicObject.set("billno", offerBillNo);
        return dynamicObject;
    }

    /**
     * 保存审批条
     * @param offerBillDt
     */
    public void saveOfferBill(DynamicObject offerBillDt){
       this.saveOne(offerBillDt);
    }

    /**
     * 修改审批条
     * @param offerBillDt
     */
    public void updateOfferBill(DynamicObject offerBillDt){
       this.updateOne(offerBillDt);
    }

    /**
     * 查询offer关联的一条未删除审批条
     * @param offerId
     * @return
     */
    public DynamicObject queryByOfferId(Long offerId){
        // Only bills not marked deleted count, and queryOne yields a single record.
        QFilter qFilter = new QFilter("entryentity.offer","=",offerId)
                .and(new QFilter("deletestatus", "=", DeleteEnum.NO_DELETE.getCode())) ;
        String selectProperties = OfferUtils.getSelectProperties("billstatus", "applycontent",
                "applytime", "applicant","busunit", "entryentity.offer", "modifytime", "modifier", "billno");
       return this.queryOne(selectProperties,qFilter.toArray());
    }

    /**
     * 查询offer关联的所有审批条
     * @param offerIdList
     * @return
     */
    public DynamicObject[] queryByOfferIdList(List<Long> offerIdList){
        // There is no deletestatus filter here, so deleted bills are returned as well.
        QFilter qFilter = new QFilter("entryentity.offer","in",offerIdList);
        String selectProperties = OfferUtils.getSelectProperties("billstatus", "appfile","applycontent",
                "applytime","applicant","busunit", "modifytime", "modifier", "billno");
        return this.query(selectProperties,qFilter.toArray());
    }

    /**
     * 获取审批条关联的offer
     * @param offerBillDt
     * @return
     */
    public DynamicObject getOfferByBillDt(DynamicObject offerBillDt){
        // Only the first entry row is consulted; a bill without entries is rejected.
        DynamicObjectCollection entryEntity = offerBillDt.getDynamicObjectCollection("entryentity");
        if(entryEntity == null || entryEntity.isEmpty()) {
            throw new KDBizException("OfferBill's entryEntity cannot be null");
        }
        DynamicObject dynamicObject = entryEntity.get(0);
        DynamicObject offer = dynamicObject.getDynamicObject("offer");
        // When that row has no offer, the offer is looked up by an offerauditno equal to this
        // bill's billno, e.g. bill OB-001 matches the offer whose offerauditno is OB-001.
        if (HRObjectUtils.isEmpty(offer)){
            // 明细未关联offer时按审批编号查询
            String billNo = offerBillDt.getString("billno");
            QFilter qFilter = new QFilter("offerauditno","=",billNo);
            DynamicObject dy = OfferServiceHelper.getInstance().loadDynamicObject(new QFilter[]{qFilter});
            if(HRObjectUtils.isEmpty(dy)){
                throw new KDBizException("Offer cannot be null");
            }
            return dy;
        }
        // Reloads the offer by id, so the result is a full offer record and not the reference held
        // in the entry.
        return OfferServiceHelper.getInstance().queryOne(offer.getLong("id"));
    }

    /**
     * 查询offer关联的可用审批条，按创建时间倒序
     * @param offerId
     * @return
     */
    public DynamicObject[] getBillByOfferId(Long offerId){
        // The bill must be enabled and not deleted; results are sorted by createtime descending,
        // so index 0 is the newest bill.
        QFilter qFilter = new QFilter("entryentity.offer","=",offerId)
                .and(new QFilter("enable", "=", "1"))
                .and(new QFilter("deletestatus", "=", DeleteEnum.NO_DELETE.getCode())) ;
        String selectProperties = OfferUtils.getSelectProperties("offer","billstatus", "appfile","applycontent",
                "applytime", "applicant","busunit", "modifytime", "modifier", "billno");
        return this.query(selectProperties,qFilter.toArray(),"createtime desc");
    }

    /**
     * 根据审批编号查询审批条
     * @param auditNo
     * @param selectProperties
     * @return
     */
    public DynamicObject queryOneByAuditNo(String auditNo, String selectProperties){
        // Matches on billno alone, with no enable or delete filter; the caller chooses the fields.
        QFilter filter = new QFilter("billno", "=", auditNo);
        return this.queryOne(selectProperties,filter);
    }

}
