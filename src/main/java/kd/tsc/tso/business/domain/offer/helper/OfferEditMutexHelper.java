/*
 * Wraps the shared mutex helper so offer edit locks always use the operation key "edit". The
 * Long-only overloads lock and unlock the fixed entity "tso_somk_offerbase", while the form-view
 * overloads take the entity id from the given view. The ownership checks query "bos_datalock"
 * directly for a row matching the operation, entity, object id and current user. The
 * release-if-current-user methods run that check first and release only when it finds a row.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * @description : OfferEditMutexHelper
 */
public class OfferEditMutexHelper {
	/**
	 * Entity id used by every overload that takes no form view, including the lock-row filter in
	 * currentUserHasMutex(Long).
	 */
	private static final String ENTITY_ID = "tso_somk_offerbase";
	private static final String OPERATE_KEY = "edit";
	/**
	 * Field names on "bos_datalock" rows; the four filters in the currentUserHasMutex methods
	 * compare against them.
	 */
	private static final String MUTEX_OPERATE_KEY = "operationkey";
	private static final String MUTEX_ENTITY_ID = "entitykey";
	private static final String MUTEX_PK_ID = "objectid";
	private static final String MUTEX_DATA_LOCK_USER = "user";
	/**
	 * 申请编辑互斥
	 * 
	 * @param offerId
	 * @param msg
	 * @return
	 */
	public static boolean requireMutex(Long offerId, StringBuilder msg) {
		// Returns whatever TscMutexHelper reports for this entity, id and "edit"; msg is passed
		// through for the helper to fill.
		return TscMutexHelper.requireMutex(ENTITY_ID, offerId, OPERATE_KEY, msg);
	}

	/**
	 * 申请编辑互斥
	 * 
	 * @param formView
	 * @param offerId
	 * @param msg
	 * @return
	 */
	public static boolean requireMutex(IFormView formView, Long offerId, StringBuilder msg) {
		// The entity id comes from the view, so the lock belongs to the view's entity rather than
		// ENTITY_ID.
		return TscMutexHelper.requireMutex(formView, formView.getEntityId(), offerId, OPERATE_KEY, msg);
	}
	
	
	
	
	/**
	 * 释放互斥数据
	 *
	 * @param offerId
	 */
	public static void releaseMutex(Long offerId) {
		// Unlocks with the same entity, id and operation key as requireMutex(Long, StringBuilder),
		// so the pair matches the same lock.
		TscMutexHelper.releaseMutex(ENTITY_ID, offerId, OPERATE_KEY);
	}

	/**
	 * 释放锁
	 */
	public static void releaseMutex(IFormView formView, Long pkId) {
		String entityId = formView.getEntityId();
		TscMutexHelper.releaseMutex(entityId, pkId, OPERATE_KEY);
	}

	/**
	 * 释放锁
	 */
	public static void releaseMutex(IFormView formView) {
		// Only the view is passed, with no record id or operation key.
		TscMutexHelper.releaseMutex(formView);
	}

	/**
	 * 如果当前用户有互斥，释放
	 * 
	 * @param offerId
	 */
	public static void releaseMutexIfIsCurrentUser(Long offerId) {
		// The lock is released only when a lock row owned by the current user exists, so another
		// user's lock is left in place.
		boolean result = currentUserHasMutex(offerId);
		if(result){
			releaseMutex(offerId);
		}
	}

	/**
	 * 如果当前用户有互斥，释放
	 * 
	 * @param formView
	 * @param pkId
	 */
	public static void releaseMutexIfIsCurrentUser(IFormView formView, Long pkId) {
		// Ownership is checked against the view's entity id and pkId before the view-based release
		// runs.
		boolean result = currentUserHasMutex(formView, pkId);
		if(result) {
			releaseMutex(formView);
		}
	}

	/**
	 * 查询offer的编辑互斥数据
	 *
	 * @param offerIdList
	 * @return
	 */
	public static DynamicObject[] checkOfferIsEditing(List<Long> offerIdList) {
		// Returns what the shared helper finds for the given offer ids under ENTITY_ID and "edit".
		return TscMutexHelper.checkHasMutex(ENTITY_ID, offerIdList, OPERATE_KEY);
	}

	/**
	 * 当前用户是否有这个互斥
	 *
	 * @param offerId
	 * @return
	 */
	public static boolean currentUserHasMutex(Long offerId) {
		QFilter filterOp = new QFilter(MUTEX_OPERATE_KEY, QCP.equals, OPERATE_KEY);
		QFilter filterEntity = new QFilter(MUTEX_ENTITY_ID, QCP.equals, ENTITY_ID);
		// Lock rows store the object id as text, so the id is converted first; for example, 1001L
		// is compared as "1001".
		QFilter filterData = new QFilter(MUTEX_PK_ID, QCP.equals, String.valueOf(offerId));
		// Restricting to the current user turns this query into an ownership check, not just an
		// existence check.
		QFilter filterUser = new QFilter(MUTEX_DATA_LOCK_USER, QCP.equals, TSCRequestContext.getUserId());
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_datalock");
		DynamicObject[] dataLock =
				serviceHelper.query("id", new QFilter[]{filterData, filterOp, filterEntity, filterUser});
		// A null result and an empty array both count as "no lock held".
		if (dataLock != null && dataLock.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 *  当前用户是否有这个互斥
	 * @param formView
	 * @param pkId
	 */
	public static boolean currentUserHasMutex(IFormView formView, Long pkId) {
		QFilter filterOp = new QFilter(MUTEX_OPERATE_KEY, QCP.equals, OPERATE_KEY);
		// Same query as the Long overload, except that the entity comes from the view.
		QFilter filterEntity = new QFilter(MUTEX_ENTITY_ID, QCP.equals, formView.getEntityId());
		QFilter filterData = new QFilter(MUTEX_PK_ID, QCP.equals, String.valueOf(pkId));
		QFilter filterUser = new QFilter(MUTEX_DATA_LOCK_USER, QCP.equals, TSCRequestContext.getUserId());
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_datalock");
		DynamicObject[] dataLock =
				serviceHelper.query("id", new QFilter[]{filterData, filterOp, filterEntity, filterUser});
		if (dataLock != null && dataLock.length > 0) {
			return true;
		}
		return false;
	}
}
