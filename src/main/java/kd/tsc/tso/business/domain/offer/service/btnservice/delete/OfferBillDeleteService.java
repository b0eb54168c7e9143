/*
 * Deletes an offer approval bill. isVisible decides whether the delete button is shown, and
 * checkCondition returns the first message that blocks deletion, or null. deleteBill marks the
 * bill as pre-deleted and clears the offer's audit number and bill status. Both saves happen in
 * one transaction, and the linked offer is always taken from the first row of "entryentity".
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delete;

import com.google.common.collect.Lists;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.btnservice.delete.helper.OfferBillDeleteHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * 
 * offer单据的删除服务
 *
 */
public class OfferBillDeleteService {

	private Log logger = LogFactory.getLog(OfferBillDeleteService.class);
	private OfferBillDeleteHelper billDeleteHelper = OfferBillDeleteHelper.getInstance();

	/**
	 * Both checks must pass; verifyPerm runs first, and the status check is skipped when it fails.
	 */
	public boolean isVisible(DynamicObject offerBillInfo) {
		// 校验权限和单据状态
		return billDeleteHelper.verifyPerm(offerBillInfo) && billDeleteHelper.verifyStatus(offerBillInfo);
	}

	/**
	 * Reloads the bill by id, so a stale caller copy does not matter. Checks run in order: already
	 * pre-deleted, offer locked by an editor, bill status, then salary permission for type "2";
	 * the first failure's message is returned.
	 */
	public String checkCondition(DynamicObject offerBillInfo) {
		offerBillInfo = OfferBillServiceHelper.getInstance().queryOne(offerBillInfo.get("id"));
		if (DeleteEnum.PRE_DELETE.getCode().equals(offerBillInfo.getString("deletestatus"))) {
			return OfferDeleteMultiLangConstants.dataHasDelete();
		}
		DynamicObjectCollection offerEntity = offerBillInfo.getDynamicObjectCollection("entryentity");
		// Only the first entry row is read to find the offer.
		long offerId = offerEntity.get(0).getLong("offer.id");
		DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);
		DynamicObject[] editObjs = OfferEditMutexHelper
				.checkOfferIsEditing(Lists.newArrayList(offer.getLong("id")));
		// The message names the user on the first lock record.
		if (editObjs != null && editObjs.length > 0) {
			return MessageFormat.format(OfferMultilingualConstants.offerIsEditing(),
					editObjs[0].getString("user.name"));
		}
		// 校验单据状态
		if (!billDeleteHelper.verifyStatus(offerBillInfo)) {
			return OfferDeleteMultiLangConstants.billStatusError();
		}
		//薪酬类型为2时校验薪酬权限
		if ("2".equals(offer.getString("salarytype"))){
			// A non-empty message from the permission check on "tso_somk_offerapproveinfo" blocks
			// deletion.
			String message = new OfferSalaryService().verifyHasPerm(offer.getLong("id"),"tso_somk_offerapproveinfo");
			if(!HRStringUtils.isEmpty(message)){
				return message;
			}
		}
		return null;
	}

	public void deleteBill(DynamicObject offerBillInfo) {
		offerBillInfo = OfferBillServiceHelper.getInstance().queryOne(offerBillInfo.get("id"));
		// Soft delete: the bill is flagged PRE_DELETE, which checkCondition then reports as
		// already deleted.
		offerBillInfo.set("deletestatus", DeleteEnum.PRE_DELETE.getCode());
		
		DynamicObjectCollection offerEntity = offerBillInfo.getDynamicObjectCollection("entryentity");
		long offerId = offerEntity.get(0).getLong("offer.id");
		
		DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOne(offerId);
		// Detaches the offer from the bill by blanking the audit number and resetting its bill
		// status.
		offerInfo.set("offerauditno", "");
		offerInfo.set("billstatus", OfferAuditStatus.NULL.getCode());
		
		// required joins a surrounding transaction if one exists. Errors are logged, rolled
		// back and rethrown to the caller.
		TXHandle tx = TX.required();
		try {
			// Both rows are saved in one transaction, so a failure in either leaves neither
			// changed.
			OfferBillServiceHelper.getInstance().updateOne(offerBillInfo);
			OfferServiceHelper.getInstance().updateOne(offerInfo);
		}catch(Exception e) {
			logger.error("【OfferBillDeleteService】\"deleteBill\" error :",e);
			tx.markRollback();
			throw new RuntimeException(e);
		}finally {
			tx.close();
		}
	}

	/**
	 * Returns the single instance created by the holder class.
	 */
	public static OfferBillDeleteService getInstance() {
		return Instance.INSTANCE;
	}

	private static class Instance {
		private static final OfferBillDeleteService INSTANCE = new OfferBillDeleteService();
	}
}
