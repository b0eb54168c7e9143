/*
 * Pulls salary standard items from a remote service and turns each one into two records: a field
 * pool record, then an offer field record that points back to it. The first loop generates each
 * pool id itself and writes it into that item's result map under "poolId". The second loop reads
 * that key to link the offer field, so the pool loop and its save must run first. The run ends by
 * loading one schedule record by a fixed number and setting its status to "0".
 */
package kd.tsc.tso.business.domain.offer.task;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QuerySalaryItemsByOfferTask extends AbstractTask {
    private static final Log log = LogFactory.getLog(QuerySalaryItemsByOfferTask.class);

    /**
     * Both helpers are static, so every run of the task shares them, and each is bound to one
     * entity name.
     */
    private static HRBaseServiceHelper OFFERFIELDHELPER = new HRBaseServiceHelper("tsrbd_offerfield");
    private static HRBaseServiceHelper FIELDPOOLSERVICEHELPER = new HRBaseServiceHelper("tsrbd_fieldpool");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        log.info("QuerySalaryItemsByOfferTask begin");

        // 调用服务 IHsbsService.querySalaryInfo
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("tsc", "tspr", "IHsbsService", "querySalaryInfo", new Object[0]);
        log.info("QuerySalaryItemsByOfferTask.resultList：{}", resultList);

        // 处理，存入 薪酬项库、字段维护
        // 薪酬项目库
        List<DynamicObject> dynamicObjects = Lists.newArrayListWithExpectedSize(resultList.size());
        for (Map<String, Object> salary : resultList) {
            DynamicObject dy = BusinessDataServiceHelper.newDynamicObject("tsrbd_fieldpool");
            // The id is generated before saving so that the same value can be kept in the item map
            // and reused as the link in the second loop.
            long id = ORM.create().genLongId(FIELDPOOLSERVICEHELPER.getEntityName());
            dy.set("id", id);
            dy.set("status", "C");
            dy.set("enable", "1");
            dy.set("number", salary.get("salaryStdItemNumber"));
            dy.set("name", salary.get("salaryStdItemName"));
            dy.set("fieldkey", salary.get("salaryStdItemNumber"));
            dynamicObjects.add(dy);
            // This changes the service's own result map, which both loops share. The key "poolId"
            // is the only link between each pool record and its offer field record.
            salary.put("poolId", id);
        }
        // All pool records are saved in one batch. An empty result list gives an empty array here.
        FIELDPOOLSERVICEHELPER.save(dynamicObjects.toArray(new DynamicObject[0]));

        // 字段维护
        List<DynamicObject> dys = Lists.newArrayListWithExpectedSize(resultList.size());
        for (Map<String, Object> salary : resultList) {
            DynamicObject dy = BusinessDataServiceHelper.newDynamicObject("tsrbd_offerfield");
            dy.set("status", "C");
            dy.set("enable", "1");
            dy.set("number", salary.get("salaryStdItemNumber"));
            dy.set("name", salary.get("salaryStdItemName"));
            // Every offer field record gets the same fixed group id.
            dy.set("group", 1564605693112209408L);
            // This takes the id stored by the first loop, so this loop depends on that loop having
            // run over the same list.
            dy.set("fieldpool", salary.get("poolId"));
            dy.set("bizfield", salary.get("salaryStdItemId"));
            dy.set("bizrange", ",0,");
            dys.add(dy);
        }
        OFFERFIELDHELPER.save(dys.toArray(new DynamicObject[0]));

        // 记录接口返回结果
        log.info("IHsbsService.querySalaryInfo.response：{}", resultList);

        // 完结当前定时任务

        HRBaseServiceHelper schedule = new HRBaseServiceHelper("sch_schedule");
        // Only the status and job fields are loaded. The update then writes status "0" back to
        // that single record.
        DynamicObject dynamicObject = schedule.queryOne("status,job", "3Y11UWE19NUT");
        dynamicObject.set("status", "0");
        schedule.updateOne(dynamicObject);
    }
}
