/*
 * Builds ORM query filters for offer lookups: position, admin org, company, position type, job
 * system, employment relation type, status groups and the current user's own offers. The position,
 * admin-org, company and position-type builders start from a fresh enable-and-status filter from
 * getValidAndAuditFilter and AND further conditions onto it. The three organisation builders also
 * add the current user's admin-org data-permission filter when the permission service returns one.
 * Filters that involve the user read the user id from TSCRequestContext when they are built, so a
 * built filter reflects whoever was current at that moment.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.common.service.ControlledDataCommonHelper;

public class OfferQFilterHelper {

	private static final Log logger = LogFactory.getLog(OfferQFilterHelper.class);

	private OfferQFilterHelper(){
	}

	/**
	 * 仅状态为启用和已审核
	 *
	 * @return QFilter
	 */
	public static QFilter getValidAndAuditFilter() {
		// A new filter is built on every call because callers below AND more conditions onto the
		// returned object, and a shared instance would carry those conditions into later calls.
		return new QFilter("enable", QCP.equals, "1")
				.and(new QFilter("status", QCP.equals, "C"));
	}

	/**
	 * 岗位
	 *
	 * @return
	 */
	public static QFilter getPePositionFilter() {
		QFilter qFilter = OfferQFilterHelper.getValidAndAuditFilter();
		// The permission service is asked for the user's admin-org restriction with "adminorg" as
		// both the fifth and last arguments, whereas getPeAdminorgFilter passes "peadminorg" and
		// "id" and getPeCompanyFilter passes "adminorg" and "id".
		QFilter userAdminOrgFilter = TSCBizDataPermService.getUserAdminOrgsQFilter(TSCRequestContext.getUserId(),
				"tso", "tso_somk_offerbase", "47150e89000000ac", "adminorg", Collections.emptyMap(),
				"adminorg");
		// A null result adds no org restriction, so the filter then matches every record that
		// passes the base enable-and-status filter.
		if (userAdminOrgFilter != null) {
			// The value returned by and() is not used, so the condition is expected to be appended
			// to qFilter itself.
			qFilter.and(userAdminOrgFilter);
			logger.info("OfferQFilterHelper.getPePositionFilter.userAdminOrgFilter: {}", userAdminOrgFilter.toString());
		}

		return qFilter;
	}

	/**
	 * 招聘管理组织
	 *
	 * @return
	 */
	public static QFilter getPeAdminorgFilter() {
		QFilter qFilter = OfferQFilterHelper.getValidAndAuditFilter();
		QFilter userAdminOrgFilter = TSCBizDataPermService.getUserAdminOrgsQFilter(TSCRequestContext.getUserId(),
				"tso", "tso_somk_offerbase", "47150e89000000ac", "peadminorg", Collections.emptyMap(),
				"id");
		if (userAdminOrgFilter != null) {
			qFilter.and(userAdminOrgFilter);
			logger.info("OfferQFilterHelper.getPeAdminorgFilter.userAdminOrgFilter: {}", userAdminOrgFilter.toString());
		}

		return qFilter;
	}

	/**
	 * 法人
	 *
	 * @return
	 */
	public static QFilter getPeCompanyFilter() {
		QFilter qFilter = OfferQFilterHelper.getValidAndAuditFilter();
		// Admin-org type ids are limited to the values in this string before the permission filter
		// is appended.
		qFilter.and(new QFilter("adminorgtype.id", QCP.in, "1020,1010"));
		QFilter userAdminOrgFilter = TSCBizDataPermService.getUserAdminOrgsQFilter(TSCRequestContext.getUserId(),
				"tso", "tso_somk_offerbase", "47150e89000000ac", "adminorg", Collections.emptyMap(),
				"id");
		if (userAdminOrgFilter != null) {
			qFilter.and(userAdminOrgFilter);
			logger.info("OfferQFilterHelper.getPeCompanyFilter.userAdminOrgFilter: {}", userAdminOrgFilter.toString());
		}

		return qFilter;
	}

	/**
	 * 岗位类型
	 *
	 * @return
	 */
	public static QFilter getPositionTypeFilter() {
		// Unlike the organisation builders, the preset flag is the outer filter and the base
		// enable-and-status filter is ANDed onto it.
		QFilter qFilter = new QFilter("issyspreset", QCP.equals, "1");
		qFilter.and(getValidAndAuditFilter());
		return qFilter;
	}

	/**
	 * 职位-职位体系
	 *
	 * @return
	 */
	public static List<QFilter> getJobScmFilter(Long orgId) {
		// The whole filter list comes from the common controlled-data helper for hbjm_jobscmhr
		// under hbpm, scoped by orgId; getPeJobFilter makes the identical call.
		return ControlledDataCommonHelper.getEnableAndPassStatusQFilter("hbpm", "hbjm_jobscmhr",
				orgId);
	}

	/**
	 * 职位-职位体系
	 *
	 * @return
	 */
	public static List<QFilter> getPeJobFilter(Long orgId) {
		return ControlledDataCommonHelper.getEnableAndPassStatusQFilter("hbpm", "hbjm_jobscmhr",
				orgId);
	}

	/**
	 * 用工关系类型
	 *
	 * @param ids
	 * @return
	 */
	public static QFilter getEmpRelationTypeFilter(List<Long> ids) {
		// The ids go straight into an IN condition; this method makes no empty or null check.
		return new QFilter("id", QCP.in, ids);
	}

	/**
	 * offer回复状态 group number = '1040_S'
	 *
	 * @return
	 */
	public static QFilter getOfferReplyStatusFilter() {
		QFilter replyStatusFilter = new QFilter("group.number", QCP.equals, "1040_S");
		return replyStatusFilter;
	}

	/**
	 * offer数据状态
	 *
	 * @return
	 */
	public static QFilter getOfferLetterDataStatusFilter() {
		// This filter matches on group id, while the reply-status and letter-status filters match
		// on group number.
		QFilter dataStatusFilter = new QFilter("group.id", QCP.equals, 1030L);
		return dataStatusFilter;
	}

	/**
	 * offer信状态 1020_S
	 *
	 * @return
	 */
	public static QFilter getOfferLetterStatusFilter() {
		QFilter letterStatusFilter = new QFilter("group.number", QCP.equals, "1020_S");
		return letterStatusFilter;
	}

	/**
	 * 当前用户申请且处于提交或审批中的Offer
	 *
	 * @return
	 */
	public static List<QFilter> getTssrmFirstPageFilter(String timeRangeType) {

		// Two separate filters are returned rather than one combined filter, so the caller decides
		// how they are applied.
		List<QFilter> qFilters = new ArrayList<>(8);
		List<String> auditStatusList = new ArrayList<>(3);
		auditStatusList.add(OfferAuditStatus.ALR_SUBMIT.getCode());
		auditStatusList.add(OfferAuditStatus.WAIT_RESUBMIT.getCode());
		auditStatusList.add(OfferAuditStatus.AUDITING.getCode());
		// Audit status is read through the tso_offerbill path and must equal one of the submitted,
		// awaiting-resubmission or auditing codes.
		QFilter auditStatusFilter = new QFilter("tso_offerbill.auditstatus", QCP.in, auditStatusList);
		qFilters.add(auditStatusFilter);
		QFilter applicantFilter = new QFilter("applicant", QCP.equals, TSCRequestContext.getUserId());
		qFilters.add(applicantFilter);
		return qFilters;
	}

	/**
	 * 我创建的Offer
	 * @return
	 */
	public static QFilter mineCreateOfferFilter() {
		// This is the same applicant condition as the second filter of getTssrmFirstPageFilter,
		// without the audit-status restriction.
		return new QFilter("applicant", QCP.equals, TSCRequestContext.getUserId());
	}

}
