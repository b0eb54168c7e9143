/*
 * Scheduled task that copies offer data onto the offer approval bills that reference those offers.
 * It loads every enabled, undeleted approval created from two years ago up to three days ahead,
 * reads the offer id from each approval's first entry and loads those offers. Each offer is copied
 * onto each approval with an entry pointing to it, skipping the keys in ignoreKeys; then each
 * approval id gets a row in three side tables, all approvals are saved in one update, and one job
 * and one schedule with fixed ids are disabled.
 */
package kd.tsc.tso.business.domain.offer.task;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

public class OfferDataMigrationTask extends AbstractTask {
    private static final OfferServiceHelper OFFER_SERVICE_HELPER = OfferServiceHelper.getInstance();
    private static final HRBaseServiceHelper BILL_SERVICE_HELPER = new HRBaseServiceHelper("tso_somk_offerapproveinfo");
    private static final Log logger = LogFactory.getLog(OfferDataMigrationTask.class);

    /**
     * Passed to HRDynamicObjectUtils.copy as the keys to skip: the approval's own id, bill number,
     * status, audit, workflow, creator and time fields, plus names prefixed entryentity. for entry
     * fields. It is filled once in the static block and shared by every run.
     */
    private static final Set<String> ignoreKeys = Sets.newHashSet();
    static {
        ignoreKeys.add("id");
        ignoreKeys.add("billno");
        ignoreKeys.add("billstatus");
        ignoreKeys.add("creator");
        ignoreKeys.add("modifier");
        ignoreKeys.add("auditor");
        ignoreKeys.add("auditdate");
        ignoreKeys.add("modifytime");
        ignoreKeys.add("createtime");
        ignoreKeys.add("barcode");
        ignoreKeys.add("isexistsworkflow");
        ignoreKeys.add("inputdevicetype");
        ignoreKeys.add("auditstatus");
        ignoreKeys.add("tpdataid");
        ignoreKeys.add("tpdatanum");
        ignoreKeys.add("tptenantid");
        ignoreKeys.add("tpsys");
        ignoreKeys.add("applicant");
        ignoreKeys.add("applytime");
        ignoreKeys.add("terminatedesc");
        ignoreKeys.add("applycontent");
        ignoreKeys.add("busunit");
        ignoreKeys.add("applycompletetime");
        ignoreKeys.add("hireapprovalid");
        ignoreKeys.add("auditusers");
        ignoreKeys.add("offerabandondesc");
        ignoreKeys.add("deletestatus");
        ignoreKeys.add("enable");
        ignoreKeys.add("entryentity.offer");
        ignoreKeys.add("entryentity.offerauditstatus");
        ignoreKeys.add("entryentity.offerterminatedesc");
        ignoreKeys.add("entryentity.isdelete");
        ignoreKeys.add("entryentity.offermodifier");
        ignoreKeys.add("entryentity.signstatus");
        ignoreKeys.add("entryentity.offermodifytime");
        ignoreKeys.add("entryentity.appfile");
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("OfferDataMigrationTask begin");
        // Approvals are loaded in full, entries included, because both the id collection and the
        // copy walk the entries.
        DynamicObject[] approves = getApproveOffers();
        logger.info("in two years status is enable offerApproves.size()：{}", approves.length);
        List<Long> offerIds;
        try{
            // One list slot per approval, in load order; an approval with no entries, or with no
            // offer in its first entry, contributes null, and later entries are not read here.
            offerIds = Arrays.stream(approves).map(approve -> {
                if (CollectionUtils.isEmpty(approve.getDynamicObjectCollection("entryentity"))){
                    return null;
                }
                if (!HRObjectUtils.isEmpty(approve.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("offer"))){
                    return approve.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("offer").getLong("id");
                }
                return null;
            }).collect(Collectors.toList());
        }catch (Exception e){
            logger.error("OfferDataMigrationTask analysis error：",e);
            return;
        }
        logger.info("in two years status is enable offerIds.size()：{}", offerIds.size());
        DynamicObject[] offers = getOfferByOfferIds(offerIds);
        logger.info("in two years status is enable offers.size()：{}", offers.length);
        // Here the copy comes before insertId, and both finish before the single update that saves
        // the approvals.
        copyPropertiesToApprove(offers, approves);
        insertId(approves);
        // Saves all loaded approvals, including ones that no offer matched.
        BILL_SERVICE_HELPER.update(approves);
        // Reached only after the update returns, so an exception above leaves the job and schedule
        // enabled.
        ScheduleManager scheduleManager = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        // Disables the job and the schedule named by these fixed ids through the schedule service.
        scheduleManager.disableJob("414+SY4TZBIZ");
        scheduleManager.disableSchedule("414+ZRMRXRU7");
    }

    /**
     * 获取生效的近两年所有的offer审批单
     *
     * @return offer审批单
     */
    private DynamicObject[] getApproveOffers() {
        Calendar beginCalendar = Calendar.getInstance();
        beginCalendar.add(Calendar.YEAR, -2);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.DAY_OF_MONTH, 3);
        // Same window as the id-based load: not deleted, enable equal to 1, createtime strictly
        // after now minus two years and strictly before now plus three days.
        QFilter filter = new QFilter("deletestatus", "=", DeleteEnum.NO_DELETE.getCode()).and(new QFilter("enable", "=", "1"))
                .and(new QFilter("createtime", ">", beginCalendar.getTime())).and(new QFilter("createtime", "<", endCalendar.getTime()));
        // Queries only ids, then loads the full bills by those ids.
        DynamicObject[] objs = BILL_SERVICE_HELPER.query("id",filter.toArray());
        Object[] ids = Arrays.stream(objs).map(obj -> obj.getLong("id")).toArray();

        logger.info("OfferDataMigrationTask ids.size()：{}",ids.length);

        return BILL_SERVICE_HELPER.loadDynamicObjectArray(ids);
    }

    /**
     * 根据offerId获取对应的offer
     *
     * @param offerIds
     * @return offer
     */
    private DynamicObject[] getOfferByOfferIds(List<Long> offerIds) {
        // Matches the collected ids and keeps only offers whose isdelete is the not-deleted code;
        // ids of deleted or absent offers produce no offer and so no copy.
        QFilter qFilter = new QFilter("id", "in", offerIds).and(new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));

        return OFFER_SERVICE_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * 复制offer中的部分属性至offer审批单
     *
     * @param offers
     * @param approves
     */
    private void copyPropertiesToApprove(DynamicObject[] offers, DynamicObject[] approves) {
        // Every offer is checked against every entry of every approval. Example: offers 10 and 20,
        // approval Q with entries pointing at 10 and 20; Q gets offer 10 copied and then offer 20,
        // so fields copy writes from 20 replace those written from 10. An approval with two
        // entries pointing at the same offer gets that offer copied twice.
        for (DynamicObject offer : offers) {
            for (DynamicObject approve : approves) {
                for (DynamicObject entry : approve.getDynamicObjectCollection("entryentity")) {
                    DynamicObject entryOffer = entry.getDynamicObject("offer");
                    if (HRObjectUtils.isEmpty(entryOffer)) {
                        continue;
                    }
                    if (entryOffer.getLong("id") == offer.getLong("id")) {
                        try {
                            HRDynamicObjectUtils.copy(offer, approve, ignoreKeys);
                        } catch (Exception e) {
                            logger.error("OfferDataMigrationTask copyPropertiesToApprove error：",e);
                        }
                    }
                }
            }
        }
    }

    /**
     * 将ID插入对应的子AB C表中
     * @param approves
     */
    private void insertId(DynamicObject[] approves){
        // Collects approval ids in load order; below, each table gets a select and an insert only
        // where the select found nothing, so up to six statements run per approval.
        List<Long> approveIds = Arrays.stream(approves).map(approve -> approve.getLong("id")).collect(Collectors.toList());

        String queryACount = "SELECT (1) FROM T_TSO_OFFERAPPROVE_A WHERE FID = ?";
        String queryBCount = "SELECT (1) FROM T_TSO_OFFERAPPROVE_B WHERE FID = ?";
        String queryCCount = "SELECT (1) FROM T_TSO_OFFERAPPROVE_C WHERE FID = ?";

        String insertASql = "INSERT INTO T_TSO_OFFERAPPROVE_A (FID) VALUES (?)";
        String insertBSql = "INSERT INTO T_TSO_OFFERAPPROVE_B (FID) VALUES (?)";
        String insertCSql = "INSERT INTO T_TSO_OFFERAPPROVE_C (FID) VALUES (?)";
        for (Long approveId : approveIds) {
            Boolean isHasA = (Boolean) HRDBUtil.query(
                    TSCBaseConstants.DB_ROUTE_TSC,
                    queryACount,
                    new Object[]{approveId},
                    resultSet -> {
                        // The select returns a constant 1, so any row means the id is present; no
                        // row yields FALSE, which leads to the insert.
                        boolean next = resultSet.next();
                        if (next) {
                            return resultSet.getInt(1) >= 1;
                        }
                        return Boolean.FALSE;
                    }
            );
            // The inserted row holds only FID, set to the approval id; ids already present are
            // left alone, so a later run adds nothing for them.
            if (!isHasA){
                HRDBUtil.execute(TSCBaseConstants.DB_ROUTE_TSC,insertASql,new Object[]{approveId});
            }
            Boolean isHasB = (Boolean) HRDBUtil.query(
                    TSCBaseConstants.DB_ROUTE_TSC,
                    queryBCount,
                    new Object[]{approveId},
                    resultSet -> {
                        boolean next = resultSet.next();
                        if (next) {
                            return resultSet.getInt(1) >= 1;
                        }
                        return Boolean.FALSE;
                    }

            );
            if (!isHasB){
                HRDBUtil.execute(TSCBaseConstants.DB_ROUTE_TSC,insertBSql,new Object[]{approveId});
            }
            Boolean isHasC = (Boolean) HRDBUtil.query(
                    TSCBaseConstants.DB_ROUTE_TSC,
                    queryCCount,
                    new Object[]{approveId},
                    resultSet -> {
                        boolean next = resultSet.next();
                        if (next) {
                            return resultSet.getInt(1) >= 1;
                        }
                        return Boolean.FALSE;
                    }
            );
            if (!isHasC){
                HRDBUtil.execute(TSCBaseConstants.DB_ROUTE_TSC,insertCSql,new Object[]{approveId});
            }
        }

        // After the raw SQL inserts, which go around the ORM, the cache for the approval entity is
        // cleared.
        DataEntityCacheManager manager = new DataEntityCacheManager("tso_somk_offerapproveinfo");
        manager.removeByDt();
    }
}
