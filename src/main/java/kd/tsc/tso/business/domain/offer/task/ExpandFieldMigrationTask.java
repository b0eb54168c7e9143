/*
 * Scheduled task that copies one property from offers onto the offer approval bills that reference
 * them, with both property names taken from the job parameters offerKey and approveKey. It checks
 * both parameters, loads every enabled, undeleted approval created from two years ago up to three
 * days ahead, and makes sure each approval id has a row in the three side tables
 * T_TSO_OFFERAPPROVE_A, _B and _C. It then reads the offer id from each approval's first entry,
 * loads those offers, sets the value on every approval whose entries point at a matching offer,
 * and saves all loaded approvals in one update.
 */
package kd.tsc.tso.business.domain.offer.task;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

import org.apache.commons.lang3.StringUtils;

public class ExpandFieldMigrationTask extends AbstractTask {
    private static final OfferServiceHelper OFFER_SERVICE_HELPER = OfferServiceHelper.getInstance();
    private static final HRBaseServiceHelper BILL_SERVICE_HELPER = new HRBaseServiceHelper("tso_somk_offerapproveinfo");
    private static final Log logger = LogFactory.getLog(ExpandFieldMigrationTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("ExpandFieldMigrationTask begin");
        Object offerValue = map.get("offerKey");
        Object approveValue = map.get("approveKey");
        // A missing or blank parameter ends the run after logging, before any query or write.
        if (null == offerValue || null == approveValue) {
            logger.error("ExpandFieldMigrationTask param error -> offerKey：{},approveKey：{}", offerValue, approveValue);
            return;
        }
        String offerKey = offerValue.toString();
        String approveKey = approveValue.toString();

        if (StringUtils.isBlank(offerKey) || StringUtils.isBlank(approveKey)) {
            logger.error("ExpandFieldMigrationTask param error -> offerKey：{},approveKey：{}", offerKey, approveKey);
            return;
        }

        DynamicObject[] approves = getApproveOffers();
        logger.info("in two years status is enable offerApproves.size()：{}", approves.length);
        // Runs before the offer lookup, so the side-table rows are already written even if
        // collecting offer ids fails below and the task returns.
        insertId(approves);
        List<Long> offerIds ;
        try{
            // Gives one list slot per approval, in load order; an approval with no entries, or
            // whose first entry has no offer, contributes null, and later entries are not read
            // here.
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
        copyPropertiesToApprove(offers, approves,offerKey,approveKey);
        // Saves every loaded approval, including those that matched no offer and so kept their old
        // value.
        BILL_SERVICE_HELPER.update(approves);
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
        // Keeps approvals whose deletestatus is the not-deleted code, whose enable is 1, and whose
        // createtime lies strictly between now minus two years and now plus three days.
        QFilter filter = new QFilter("deletestatus", "=", DeleteEnum.NO_DELETE.getCode()).and(new QFilter("enable", "=", "1"))
                .and(new QFilter("createtime", ">", beginCalendar.getTime())).and(new QFilter("createtime", "<", endCalendar.getTime()));
        // Fetches only ids first, then loads the full objects, entry rows included, by those ids.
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
        QFilter qFilter = new QFilter("id", "in", offerIds).and(new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));

        return OFFER_SERVICE_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * 复制offer中的指定属性至offer审批单
     *
     * @param offers
     * @param approves
     */
    private void copyPropertiesToApprove(DynamicObject[] offers, DynamicObject[] approves, String offerKey,String approveKey) {
        // Counts matched entry and offer pairs; it is raised before the set, so a pair whose set
        // fails is still counted.
        int i = 0;
        // Compares every offer with every entry of every approval. Example: offers 10 and 20,
        // approval P with one entry pointing at 10, approval Q with entries pointing at 10 and 20;
        // P gets offer 10's value, Q gets 10's and then 20's, ending with 20's, and i ends at 3.
        for (DynamicObject offer : offers) {
            for (DynamicObject approve : approves) {
                for (DynamicObject entry : approve.getDynamicObjectCollection("entryentity")) {
                    DynamicObject entryOffer = entry.getDynamicObject("offer");
                    if (HRObjectUtils.isEmpty(entryOffer)) {
                        continue;
                    }
                    if (entryOffer.getLong("id") == offer.getLong("id")) {
                        try {
                            i++;
                            approve.set(approveKey, offer.get(offerKey));
                        } catch (Exception e) {
                            logger.error("OfferDataMigrationTask copyPropertiesToApprove error：",e);
                        }
                    }
                }
            }
        }
        logger.error("OfferDataMigrationTask copyPropertiesToApprove size()：{}：",i);
    }

    /**
     * 将ID插入对应的子AB C表中
     * @param approves
     */
    private void insertId(DynamicObject[] approves){
        List<Long> approveIds = Arrays.stream(approves).map(approve -> approve.getLong("id")).collect(Collectors.toList());

        String queryACount = "SELECT (1) FROM T_TSO_OFFERAPPROVE_A WHERE FID = ?";
        String queryBCount = "SELECT (1) FROM T_TSO_OFFERAPPROVE_B WHERE FID = ?";
        String queryCCount = "SELECT (1) FROM T_TSO_OFFERAPPROVE_C WHERE FID = ?";

        String insertASql = "INSERT INTO T_TSO_OFFERAPPROVE_A (FID) VALUES (?)";
        String insertBSql = "INSERT INTO T_TSO_OFFERAPPROVE_B (FID) VALUES (?)";
        String insertCSql = "INSERT INTO T_TSO_OFFERAPPROVE_C (FID) VALUES (?)";
        for (Long approveId : approveIds) {
            // The query selects a constant 1, so any returned row means the id is already present;
            // no row gives FALSE.
            Boolean isHasA = (Boolean) HRDBUtil.query(
                    TSCBaseConstants.DB_ROUTE_TSC,
                    queryACount,
                    new Object[]{approveId},
                    resultSet -> {
                        boolean next = resultSet.next();
                        if (next) {
                            return resultSet.getInt(1) >= 1;
                        }
                        return Boolean.FALSE;
                    }
            );
            // Inserts a row holding only FID when none exists, so a later run adds nothing for ids
            // already present.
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

        // Clears the cache kept for the approval entity after the direct SQL inserts, which go
        // around the ORM.
        DataEntityCacheManager manager = new DataEntityCacheManager("tso_somk_offerapproveinfo");
        manager.removeByDt();
    }

}
