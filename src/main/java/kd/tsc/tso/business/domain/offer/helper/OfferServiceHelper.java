/*
 * Reads and writes offer records of the tso_somk_offerbase entity through inherited query, load
 * and update methods, and adds lookups by id, appfile, audit number and applicant. getInstance
 * hands out one lazily created shared instance, though the public constructor also allows
 * instances for other entity names. Results come back as DynamicObject arrays or as maps grouped
 * by appfile id. checkHasOldOfferWhenDelete turns offers into appfile ids and passes them to
 * queryAbandonOfferByAppFileIds. getLastOfferTemplate pairs the current user's latest matching
 * offer with a template lookup filtered by business unit, recruitment type and scene.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

public class OfferServiceHelper extends AbstractOfferBaseServiceHelper {

    private static final Log logger = LogFactory.getLog(OfferServiceHelper.class);

    public OfferServiceHelper(String entityName) {
        super(entityName);
    }

    public static OfferServiceHelper getInstance() {
        return Instance.OFFER_INSTANCE;
    }

    /**
     * In this holder class, OFFER_INSTANCE is created the first time getInstance touches it, and
     * JVM class initialisation runs that creation only once.
     */
    private static class Instance {
        private static OfferServiceHelper OFFER_INSTANCE = new OfferServiceHelper("tso_somk_offerbase");
    }

    public DynamicObject[] getMappingEmpRelationType(Long id) {
        // The query runs against the hbss_laborreltype entity, not the offer entity, and matches
        // types whose class id equals id.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_laborreltype");
        QFilter qFilter = new QFilter("laborreltypecls.id", QCP.equals, id);
        return serviceHelper.loadDynamicObjectArray(qFilter.toArray());
    }

    public DynamicObject[] queryOfferByIdList(List<Long> offerIdList, String selectProperties) {
        QFilter qFilter = new QFilter("id", QCP.in, offerIdList);

        return query(selectProperties, qFilter.toArray());
    }

    public DynamicObject queryOfferInfoById(String selectProperties, Long offerId) {
        return queryOne(selectProperties, offerId);
    }

    public DynamicObject queryAppFileByOfferId(Long offerId) {
        QFilter qFilter = new QFilter("id", QCP.equals, offerId);
        // Only id and appfile are selected; null is returned when no offer has this id.
        DynamicObject offerInfo = queryOne("id,appfile", qFilter);

        if (HRObjectUtils.isEmpty(offerInfo)) {
            return null;
        }

        return offerInfo.getDynamicObject("appfile");
    }

    public Map<Long, List<DynamicObject>> queryAbandonOfferByAppFileIds(String fields, List<Long> appFileIdList) {
        // A null or empty list returns an empty mutable map without running any query.
        if (CollectionUtils.isEmpty(appFileIdList)) {
            return new HashMap<>();
        }

        // Empty fields fall back to selecting id and appfile only.
        if (HRStringUtils.isEmpty(fields)) {
            fields = "id,appfile";
        }

        // Any field list used must include appfile, because the grouping step reads appfile from
        // every result.
        QFilter appFileFilter = new QFilter("appfile", QCP.in, appFileIdList);
        QFilter statusFilter = new QFilter("offerletter.datastatus", QCP.equals, OfferLetterDataStatus.INVALID.getCode());
        QFilter isNotDeleteFilter = new QFilter("isdelete", QCP.equals, DeleteEnum.NO_DELETE.getCode());
        // Only invalid, non-deleted offers match, and the newest modification comes first.
        DynamicObject[] offerInfos = query(fields, new QFilter[]{appFileFilter, statusFilter, isNotDeleteFilter}, "modifytime DESC");

        // groupingBy keeps query order inside each list, so each list starts with its most
        // recently modified offer; offers A (appfile 5, newer), B (appfile 5, older) and C
        // (appfile 7) give {5=[A,B], 7=[C]}.
        return Arrays.stream(offerInfos).collect(Collectors.groupingBy(offerInfo -> offerInfo.getDynamicObject("appfile").getLong("id")));
    }

    public void updateOffer(DynamicObject[] offerInfos) {
        update(offerInfos);
    }

    /**
     * 删除校验是否存在旧的offer
     *
     * @param offerInfos
     * @return
     */
    public Map<Long, List<DynamicObject>> checkHasOldOfferWhenDelete(DynamicObject[] offerInfos) {
        // Null or empty input throws IllegalStateException instead of returning an empty map.
        if (offerInfos == null || offerInfos.length <= 0) {
            throw new IllegalStateException("checkHasOldOfferWhenDelete.offerInfos have not value");
        }

        // Every offer must carry an appfile; repeated appfile ids are kept and only repeat entries
        // in the IN list.
        List<Long> appFileIdList = new ArrayList<>(offerInfos.length);
        for (DynamicObject offerInfo : offerInfos) {
            appFileIdList.add(offerInfo.getDynamicObject("appfile").getLong("id"));
        }

        String selectProperties = OfferUtils.getSelectProperties(new String[]{"appfile", "status", "offerletter"});
        // The map has entries only for appfiles that already have an invalid, non-deleted offer.
        return queryAbandonOfferByAppFileIds(selectProperties, appFileIdList);
    }

    /**
     * setControlToNull 清空控件值
     *
     * @param controlIds 控件集合
     */
    public void setControlToNull(IDataModel dataModel, String...controlIds){
        if (controlIds.length == 0){
            return;
        }
        for (int i = 0; i<controlIds.length; i++){
            // Only fields that hold a value are written, so controls that are already empty get no
            // setValue call.
            if (dataModel.getValue(controlIds[i]) != null){
                dataModel.setValue(controlIds[i],null);
            }
        }
    }

    public DynamicObject getOfferById(Long offerId) {
        return loadSingle(offerId);
    }
    
    public DynamicObject getOfferLetterById(Long offerId) {
    	String selectFields = "appfile.filestatus,offerletter.letterstatus,offerletter";
        // The appfile file status, the letter status and the whole offerletter are read through
        // queryOriginalOne.
        return queryOriginalOne(selectFields, offerId);
    }
    
 
	public DynamicObject getLastOfferTemplate(DynamicObject offerInfo) {
		// 招聘类型
    	DynamicObject recruitTyp = offerInfo.getDynamicObject("recrutyp");
    	DynamicObject recruScene = offerInfo.getDynamicObject("recruscene");
    	Long userId = TSCRequestContext.getUserId();
    	QFilter applicantFilter = new QFilter("applicant", QCP.equals, userId);
    	// recrutyp must be set on offerInfo because its id is read here unconditionally; when
    	// recruscene is absent the method returns null without querying.
    	QFilter recruitTypFilter = new QFilter("recrutyp", QCP.equals, recruitTyp.getLong("id"));
    	QFilter recruSceneFilter = null;
    	if(Objects.nonNull(recruScene)) {
    		recruSceneFilter = new QFilter("recruscene", QCP.equals, recruScene.getLong("id"));
    		String selectProperties = OfferUtils.getSelectProperties(new String[]{"template", "content_tag"});
    		String orderBy = "applytime desc";
    		QFilter[] filters = {applicantFilter, recruitTypFilter, recruSceneFilter};
    		// Only the single newest offer by this user with the same recruitment type and scene
    		// is fetched, ordered by applytime.
    		DynamicObject[] latestOffers = query(selectProperties, filters, orderBy, 1);
    		// 判断模版是否启用，分配的招聘业务组织和offer填写的是否一致
    		if(latestOffers!=null && latestOffers.length>0) {
    			DynamicObject templateTemp = latestOffers[0].getDynamicObject("template");
    			if(templateTemp==null) {
    				return null;
    			}else {
    				// 当前登录用户offer填写中 招聘业务组织 
    				long busUnitId = offerInfo.getDynamicObject("busunit").getLong("id");
    				// The template must be visible to the business unit of the offer being filled,
    				// so busunit must be set on offerInfo.
    				QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("tsrbd_offertemplate", busUnitId);
    				// The earlier template is checked again: same id, same recruitment type, the
    				// scene among its multiple scenes, and enabled; if any check fails the method
    				// returns null.
    				QFilter templateIdFilter = new QFilter("id",QCP.equals,templateTemp.getLong("id"));
    				templateIdFilter.and(new QFilter("recrutyp", QCP.equals, recruitTyp.getLong("id")));
    				if(Objects.nonNull(recruScene)) {
    					templateIdFilter.and(new QFilter("mulrecruscene.fbasedataid", QCP.equals, recruScene.getLong("id")));
    				}
    				templateIdFilter.and(new QFilter("enable",QCP.equals,"1"));
    				HRBaseServiceHelper templateHelper = new HRBaseServiceHelper("tsrbd_offertemplate");
    				QFilter[] qFilters = {baseDataFilter,templateIdFilter};
    				// Only content_tag is selected, and the first matching template is returned.
    				DynamicObject[] template = templateHelper.query("content_tag",qFilters);
    				if(template!=null && template.length>0) {
    					return template[0];
    				}else {
    					return null;
    				}
    			}
    		}else {
    			return null;
    		}
    	}else {
    		return null;
    	}
    }
    
    public DynamicObject[] getValidDynamicObjectByAppIdList(List<Long> appFileList) {
        if (CollectionUtils.isEmpty(appFileList)) {
            return new DynamicObject[0];
        }
        // Ids are compared with pindexes as strings, so each Long becomes its decimal text, for
        // example 1024L becomes "1024".
        List<String> appfileIdStrList = new ArrayList<>(appFileList.size());
        appFileList.forEach((appfile) -> {
            appfileIdStrList.add(appfile + "");
        });
        QFilter qFilter = new QFilter("pindexes", QCP.in, appfileIdStrList);
        return this.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * 设置薪酬状态为C
     * @param offerInfo
     */
	public void updateSalaryStatus(DynamicObject offerInfo) {
		// The field is set on the in-memory object only and nothing here saves it; updateOffer is
		// the method in this class that writes offers.
		offerInfo.set("salaryStatus", "C");
	}

	/**
	 * 根据审批编号查询数据
	 * @param offerAuditNo
	 * @return
	 */
	public DynamicObject queryOfferInfoByAuditNo(String selectProperties, String offerAuditNo) {
		QFilter offerFilter = new QFilter("offerauditno", QCP.equals, offerAuditNo);
		// The offer is looked up by offerauditno, returning only the fields the caller asks for.
		return queryOne(selectProperties, offerFilter.toArray());
	}

}
