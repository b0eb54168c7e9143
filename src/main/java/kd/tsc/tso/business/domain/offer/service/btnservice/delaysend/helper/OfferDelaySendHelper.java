/*
 * Holds the checks and data access used by delay send. It covers per-offer checks on permission,
 * application file and letter status, a same-day check on last send times across offers, the offer
 * and letter queries, and the bulk letter update. The checks read the appfile, busunit and
 * offerletter fields of an offer, so offers passed in should come from
 * getOfferByIdListForDelaySend or carry those fields. A single instance is reached through
 * getInstance.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delaysend.helper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;

import org.apache.commons.lang3.time.DateUtils;

/**
 * <p>
 * 描述：延期发送Helper
 * <p>
 */
public class OfferDelaySendHelper {

    /**
     * 校验是否有操作权限
     *
     * @param dataEntity 数据实体
     * @return true，有操作权限；false，没有操作权限
     */
    public boolean verifyPerm(DynamicObject dataEntity) {
        // The offer must have its business unit loaded, since its id is read without a null check.
        Long busUnitId = dataEntity.getDynamicObject("busunit").getLong("id");
        return OfferPermService.getInstance().verifyHasPerm("bar_delaysend"
                , "tso_somk_offerbase"
                , busUnitId);
    }

    /**
     * 校验申请档案是否在录用流程中
     *
     * @param dataEntity 数据实体
     * @return true，在录用流程中；false，未在录用流程中
     */
    public boolean verifyAppFile(DynamicObject dataEntity) {
        DynamicObject appFile = dataEntity.getDynamicObject("appfile");
        return OfferUtils.checkAppFileInProcess(appFile);
    }


    /**
     * 校验 offer状态是否为 待发送、发送过期
     *
     * @param dataEntity 数据实体
     * @return true，合法；false，非法
     */
    public boolean verifyStatus(DynamicObject dataEntity) {

        OfferLetterStatus letterStatus = OfferStatusUtil.getLetterStatusByOffer(dataEntity);
        // Only PRE_SEND and NOSEND_OUTTIME pass; any other status, or none at all, fails.
        return letterStatus == OfferLetterStatus.PRE_SEND || letterStatus == OfferLetterStatus.NOSEND_OUTTIME;
    }
    
    /**
     * 校验列表中的最后送达时间是否在同一天，未设置的按前一天计
     * 
     * @param offerInfoList Offer列表
     * 
     * @return true，一致；false，不一致
     */
    public boolean verifyListHaveSameLastSendTime(List<DynamicObject> offerInfoList) {
    	// Zero or one offer cannot disagree with itself, so both cases pass at once.
    	if(offerInfoList.isEmpty()) {
    		return true;
    	}
    	if(offerInfoList.size()==1) {
    		return true;
    	}
    	// The first offer's letter date is the reference. Each offer must have its letter loaded,
    	// and a missing date counts as now minus one day. Example: if the first date is unset at
    	// noon on day 10, it counts as day 9. A second letter dated day 9 passes, and one dated
    	// day 10 fails.
    	DynamicObject offerLetter = offerInfoList.get(0).getDynamicObject("offerletter");
    	Date lastSendTime = Optional.ofNullable(offerLetter.getDate("lastsendtime"))
    			.orElseGet(()->DateUtils.addDays(new Date(),-1));
    	for (int i = 1; i < offerInfoList.size(); i++) {
			DynamicObject letter = offerInfoList.get(i).getDynamicObject("offerletter");
			Date lastSendTimeTemp = Optional.ofNullable(letter.getDate("lastsendtime"))
					.orElseGet(()->DateUtils.addDays(new Date(),-1));
			// isSameDay compares only the calendar day, so different times on the same day still
			// match.
			if(!DateUtils.isSameDay(lastSendTimeTemp, lastSendTime)) {
				return false;
			}
		}
    	return true;
    }

    /**
     * 更新录用通知
     *
     * @param letterList      录用通知列表
     * @param lastSendTime    延期发送的最后发送时间
     * @param delaySendDesc   延期发送的说明
     */
    public void updateLetter(List<DynamicObject> letterList, Object lastSendTime, Object delaySendDesc) {

        // Each letter gets the new send time and description, the reason marker "delaydesc" and
        // fresh modify info. Its status is set to PRE_SEND, which also returns send-expired
        // letters to pre-send.
        letterList.forEach(letter -> {
            letter.set("lastsendtime", lastSendTime);
            letter.set("delaydesc", delaySendDesc);
            letter.set("lastreasonsign", "delaydesc");
            OfferUtils.updateModifyInfo(letter);
            letter.set("letterstatus", OfferLetterStatus.PRE_SEND.getCode());
        });
        // All letters are changed in memory first, then written in a single update call.
        OfferLetterServiceHelper.getInstance().update(letterList.toArray(new DynamicObject[0]));
    }

    /**
     * 根据offerId获取Offer
     *
     * @param offerIdList offer IDList
     * @return Offer列表
     */
    public List<DynamicObject> getOfferByIdListForDelaySend(List<Long> offerIdList) {
        // Selects the fields the verify methods read (appfile, busunit, offerletter) along with
        // identifying and status fields.
        String selectProperties = OfferUtils.getSelectProperties(new String[]{"appfile"
                , "busunit"
                , "offerletter"
                , "recruposi"
                , "candidatename"
                , "modifier"
                , "modifytime"
                , "offerletter"
                , "status"
                , "number"
                , "name"});

        // Ids that match no offer are simply absent, so the result can be shorter than the input.
        QFilter qFilter = new QFilter("id", "in", offerIdList);
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove entries.
        return Arrays.asList(OfferServiceHelper.getInstance().query(selectProperties, qFilter.toArray()));
    }

    /**
     * 根据offerId获取录用通知
     *
     * @param offerIdList Offer IDList
     * @return 录用通知列表
     */
    public List<DynamicObject> getOfferLetterByOfferIdForDelaySend(List<Long> offerIdList) {
        OfferLetterServiceHelper letterServiceHelper = OfferLetterServiceHelper.getInstance();
        QFilter qFilter = new QFilter("offer", "in", offerIdList);
        // Only letters whose data status is DEFAULT or NULL are returned, so letters in any other
        // data status are never updated by delay send.
        qFilter.and(new QFilter("datastatus", "in"
                , Arrays.asList(OfferLetterDataStatus.DEFAULT.getCode(), OfferLetterDataStatus.NULL.getCode())));
        String selectProperties = letterServiceHelper.getLetterSelectProperties();
        return Arrays.asList(letterServiceHelper.query(selectProperties, qFilter.toArray()));
    }

    public static OfferDelaySendHelper getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static OfferDelaySendHelper INSTANCE = new OfferDelaySendHelper();
    }

    private OfferDelaySendHelper() {

    }
}
