/*
 * Batch-deletes offers in two calls. canExecute keeps the offers whose status allows deletion and
 * that no user is editing, and reports the rest. deleteOfferAndSendMq reloads the offers, sets
 * their delete fields and, inside a new transaction, saves them and writes a status back to each
 * application file. In the same transaction it records the operation, queues a message for
 * salary-type "2" offers and repoints each application file at its newest discarded offer. Any
 * failure rolls back the whole transaction and returns false; one shared instance is reached
 * through getInstance.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delete;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.SyncOfferStatusToAppFileService;
import kd.tsc.tso.business.domain.offer.service.btnservice.delete.helper.OfferDeleteHelper;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.business.domain.mq.producer.ProducerExecution;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

public class OfferBaseDeleteService {
	private Log logger = LogFactory.getLog(OfferBaseDeleteService.class);
	/**
	 * Shared helper that loads offers by id and decides whether an offer's status allows deletion.
	 */
	private OfferDeleteHelper deleteHelper = OfferDeleteHelper.getInstance();

	/**
	 * 删除前校验: 状态是否允许删除, 是否有用户正在编辑
	 * 
	 * @param offerIdList
	 * @return 校验结果
	 */
	public OfferVerifyResult canExecute(List<Long> offerIdList) {
		List<DynamicObject> offerInfoList = deleteHelper.getOfferByIdList(offerIdList);
		OfferVerifyResult offerVerifyResult = new OfferVerifyResult();
		List<DynamicObject> passVerifyOffers = new ArrayList<>(offerInfoList.size());
		offerInfoList.forEach(offer -> {
			// 校验状态是否允许删除
			if (!deleteHelper.verifyStatus(offer)) {
				// A failed offer is recorded and skipped; this return leaves only the lambda, so
				// the loop goes on.
				offerVerifyResult.recordFailInfoForBase(offer, OfferErrorEnum.DELETE_ERR_002, OfferDeleteMultiLangConstants.statusWrongError());
				return;
			}

			passVerifyOffers.add(offer);
		});

		// 判断是否互斥
		List<Long> noMutexOfferIds = verifyIfOfferIsEdit(passVerifyOffers, offerVerifyResult);

		// Gets the count that passed both checks and the count loaded, e.g. 5 loaded, 1 with a
		// wrong status and 1 being edited gives 3 of 5.
		offerVerifyResult.setResultType(noMutexOfferIds.size(), offerInfoList.size());
		offerVerifyResult.setPassIds(noMutexOfferIds);
		return offerVerifyResult;
	}



	/**
	 * Sets each offer's "status" to the value its application file should show and then syncs it.
	 * If the file has an older offer, the first one in the list is used: its letter-reply code if
	 * the letter was sent, its letter-status code if the offer is APPLY_PASS, otherwise its
	 * offer-status code. With no older offer the status is null.
	 */
	private void syncOfferStatusToAppFile(DynamicObject[] offerInfoArr) {
		Map<Long, List<DynamicObject>> oldOffersByAppFileId = OfferServiceHelper.getInstance().checkHasOldOfferWhenDelete(offerInfoArr);
		Arrays.stream(offerInfoArr).forEach(offerInfo -> {
			long appFileId = offerInfo.getDynamicObject("appfile").getLong("id");
			List<DynamicObject> oldOffers = oldOffersByAppFileId.get(appFileId);
			// 存在旧offer时, 以旧offer的状态回写
			if (oldOffers != null && !oldOffers.isEmpty()) {
				DynamicObject oldOffer = oldOffers.get(0);
				OfferLetterStatus letterStatus = OfferStatusUtil.getLetterStatusByOffer(oldOffer);
				Long statusId = null;
				if (letterStatus == OfferLetterStatus.ALR_SEND) {
					statusId = OfferStatusUtil.getLetterReplyStatusByOffer(oldOffer).getCode();
				} else {
					OfferStatus offerStatus = OfferStatusUtil.getOfferStatus(oldOffer);
					if (offerStatus == OfferStatus.APPLY_PASS) {
						statusId = letterStatus.getCode();
					} else {
						statusId = offerStatus.getCode();
					}
				}
				offerInfo.set("status", statusId);
			} else {
				offerInfo.set("status", null);
			}
		});
		// Runs once, after every offer in the array has its status set.
		SyncOfferStatusToAppFileService.syncOfferStatusToAppFile(offerInfoArr);
	}

	/**
	 * 
	 * verify是否有用户正在编辑
	 * 
	 * @param offerInfos
	 * @param offerVerifyResult
	 */
	private List<Long> verifyIfOfferIsEdit(List<DynamicObject> offerInfos, OfferVerifyResult offerVerifyResult) {
		// Starts from the ids of the offers that passed the status check; this list is trimmed and
		// returned as the pass list.
		List<Long> offerIdList = OfferUtils.getOfferIdListByDts(offerInfos);
		DynamicObject[] mutexDts = OfferEditMutexHelper.checkOfferIsEditing(offerIdList);

		List<Long> hasMutexOfferIdList = new ArrayList<>(offerInfos.size());
		Arrays.stream(mutexDts).forEach(dynamicObject -> {
			// "objectid" on a lock record is the id of the offer that is locked.
			long hasMutexOfferId = dynamicObject.getLong("objectid");
			hasMutexOfferIdList.add(hasMutexOfferId);
			DynamicObject offerInfo = offerInfos.stream().filter(offerInfoTemp -> hasMutexOfferId == offerInfoTemp.getLong("id")).findFirst().get();
			// Uses the offer's number, code "offerHasEditMutex" and a message naming the user who
			// holds the lock.
			offerVerifyResult.getFailInfos().add(new VerifyOfferFailedInfo(offerInfo.getString("number"),
					"offerHasEditMutex", MessageFormat.format(OfferMultilingualConstants.offerIsEditing(), dynamicObject.getString("user.name"))));
		});
		// removeAll drops every occurrence of a locked id, so duplicate ids are also excluded.
		offerIdList.removeAll(hasMutexOfferIdList);
		return offerIdList;
	}

	/**
	 * The holder class is initialised on first call, which creates the single instance lazily
	 * under JVM class-init locking.
	 */
	public static OfferBaseDeleteService getInstance() {
		return Instance.INSTANCE;
	}

	/**
	 * 在事务中批量删除offer, 同时发送mq消息
	 * @param offerIdList
	 * @param operateName
	 */
	public boolean deleteOfferAndSendMq(List<Long> offerIdList, String operateName) {

		// 根据前面传过来的id重新获取信息,防止数据发生变化
		List<DynamicObject> offerInfoList = deleteHelper.getOfferByIdList(offerIdList);
		// 设置删除所需的字段
		deleteHelper.updateOfferForDelete(offerInfoList);
		// Array form is what updateOffer and the application-file sync take.
		DynamicObject[] offerInfoArr = offerInfoList.toArray(new DynamicObject[0]);

		// requiresNew commits or rolls back on its own, separate from any transaction the caller
		// already has.
		TXHandle txHandle = TX.requiresNew();
		try {
			// Saves the delete fields set by updateOfferForDelete before the application files are
			// touched.
			OfferServiceHelper.getInstance().updateOffer(offerInfoArr);
			syncOfferStatusToAppFile(offerInfoArr);
			// 生成操作履历
			OfferGenOpRecordService.getInstance().genDeleteOfferOpRecord(offerInfoList, operateName);

			// 薪酬类型为2的offer发送删除消息
			Map<String, Object> contentMap = Maps.newHashMapWithExpectedSize(2);
			// Both streams apply the same filter to the same list, so offerCode and offerId line
			// up by index.
			List<String> offerCodes = offerInfoList.stream().filter(off -> "2".equals(off.getString("salarytype")))
					.map(off -> off.getString("number")).collect(Collectors.toList());
			List<Long> offerIds = offerInfoList.stream().filter(off -> "2".equals(off.getString("salarytype")))
					.map(off -> off.getLong("id")).collect(Collectors.toList());

			// The message is queued to "hcdm" only when at least one offer has salary type "2".
			if (0 != offerCodes.size()) {
				contentMap.put("offerCode", offerCodes);
				contentMap.put("offerId", offerIds);
				contentMap.put("offerStatus", "delete");
				// mq入库
				ProducerExecution.handleExecution("hcdm", contentMap);
			}
            // Runs last, so its query reads the offers after this transaction has updated them.
            updateAppfileOfferId(offerInfoList);
		} catch (Exception e) {
			// Any step's exception undoes the whole transaction, including the queued message, and
			// the failure is returned as false rather than thrown.
			txHandle.markRollback();
			logger.error("【deleteOffer】error:", e);
			return false;
		} finally {
			// Runs on success and on failure, after the rollback mark when there is one.
			txHandle.close();
		}
		return true;
	}

	/**
     * 删除offer时更新应聘档案中的offer_id和offerletter_id
     * 仍有已废弃的offer时，更新为其中id最大的offer
     * 没有已废弃的offer时，更新为0
     * @param offerInfoList
	 */

    private void updateAppfileOfferId(List<DynamicObject> offerInfoList) {
        //因可批量删除所以使用批量查询
        Set<Long> appfileIds = offerInfoList.stream().map(dy -> dy.getLong("appfile.id")).collect(Collectors.toSet());
        // A Set, so several offers of one file lead to a single lookup.
        QFilter appfileQfilter = new QFilter("appfile.id", "in", appfileIds);
        QFilter deleteQfilter = new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode());
        HRBaseServiceHelper offerServiceHelper = new HRBaseServiceHelper("tso_somk_offerbase");
        // Loads every non-deleted offer of the affected files in one query instead of one query
        // per file.
        DynamicObject[] offerDys = offerServiceHelper.query("id,status.id,appfile.id,offerletter.id", new QFilter[]{appfileQfilter, deleteQfilter});
        HRBaseServiceHelper appfileServiceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        QFilter idFilter = new QFilter("id", "in", appfileIds);
        DynamicObject[] appfileDys = appfileServiceHelper.query("id,offer,offerletter", new QFilter[]{idFilter});
        // If none of the files are found, nothing is written.
        if(HRArrayUtils.isEmpty(appfileDys)){
            return;
        }
        Arrays.stream(appfileDys).forEach(appfileDy -> {
            // Keeps this file's discarded offers, sorted by ascending id.
            List<DynamicObject> discardOfferDys = Arrays.stream(offerDys).filter(dy -> dy.getLong("appfile.id") == appfileDy.getLong("id")
                    && dy.getLong("status.id") == OfferStatus.ALR_DISCARD.getCode()).sorted(Comparator.comparingLong(dy -> dy.getLong("id"))).collect(Collectors.toList());
            if(CollectionUtils.isNotEmpty(discardOfferDys)){
                // The last element has the largest id; e.g. discarded ids 101 and 205 give offer
                // 205 and its letter.
                appfileDy.set("offer_id", discardOfferDys.get(discardOfferDys.size() - 1).get("id"));
                appfileDy.set("offerletter_id", discardOfferDys.get(discardOfferDys.size() - 1).getLong("offerletter.id"));
            } else {
                // With no discarded offer left, both references are reset to 0.
                appfileDy.set("offer_id", 0L);
                appfileDy.set("offerletter_id", 0L);
            }
        });
        // All files are saved in one batch call.
        appfileServiceHelper.update(appfileDys);
    }

	private static class Instance {
		private static final OfferBaseDeleteService INSTANCE = new OfferBaseDeleteService();
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private OfferBaseDeleteService() {
		// do nothing
	}
}
