// Stand-in of the salary system (hsbs) behind the recruiting module's RPC: each call is recorded (Recorder,
// service "hsbs.HsbsRpcService"); a candidate's salary is kept as it was given, one row of
// hsbs_candidatesalary per offer (fields offerid, offercode, salary = the given data), and the amounts are
// answered from it. A user may see the candidate salary of an offer who holds the offer form's salary item
// (tsrsc, tso_somk_offerbase, 2W+L22GU4FRY) in the offer's admin org, by the permission rows.
package kd.tsc.tspr.business.domain.rpc.impl;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.standin.Recorder;
import kd.bos.standin.Store;
import kd.tsc.tspr.business.domain.rpc.IHsbsRpcService;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryAmountReqDTO;
import kd.tsc.tspr.common.dto.response.CommonRespDTO;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryAmountRespVal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HsbsRpcServiceImpl implements IHsbsRpcService {

    public static final String SERVICE = "hsbs.HsbsRpcService";
    private static final String ENTITY = "hsbs_candidatesalary";

    /** Keeps the candidate's salary of the offer ("offerId" required); answers {"success": true} or false with a "message". */
    public Map<String, Object> saveCandidateSalary(Map<String, Object> data) {
        Recorder.record(SERVICE, "saveCandidateSalary", data);
        Map<String, Object> result = new HashMap<>();
        long offerId = data == null ? 0L : Store.toLong(data.get("offerId"));
        if (offerId == 0L) {
            result.put("success", Boolean.FALSE);
            result.put("message", "offerId is required");
            return result;
        }
        DynamicObject row = salaryOf(offerId);
        if (row == null) {
            row = new DynamicObject(ENTITY);
            row.set("offerid", offerId);
        }
        row.set("offercode", data.get("offerCode"));
        row.set("salary", new LinkedHashMap<>(data));
        Store.write(row);
        result.put("success", Boolean.TRUE);
        return result;
    }

    public CommonRespDTO<Object> checkPermissionOfCandidateSalaryByOfferId(Long offerId) {
        Recorder.record(SERVICE, "checkPermissionOfCandidateSalaryByOfferId", offerId);
        DynamicObject offer = offerId == null ? null : Store.read("tso_somk_offerbase", offerId);
        Long orgId = offer == null ? null : Store.toLong(offer.get("adminorg"));
        if (PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), orgId, "tsrsc",
                "tso_somk_offerbase", "2W+L22GU4FRY") == 1) {
            return new CommonRespDTO<>(Boolean.TRUE, "", null);
        }
        return new CommonRespDTO<>(Boolean.FALSE, "您没有该候选人的薪酬查看权限，请联系管理员。", null);
    }

    @Override
    public CommonRespDTO<List<QuerySalaryAmountRespVal>> querySalaryAmount(QuerySalaryAmountReqDTO request) {
        Recorder.record(SERVICE, "querySalaryAmount", request.getOfferId(), request.getOfferCode(), request.getFormId(),
                request.getSalaryIdList());
        return new CommonRespDTO<>(Boolean.TRUE, "", amounts(request));
    }

    @Override
    public CommonRespDTO<List<QuerySalaryAmountRespVal>> querySalaryAmountByNoCheckPermission(QuerySalaryAmountReqDTO request) {
        Recorder.record(SERVICE, "querySalaryAmountByNoCheckPermission", request.getOfferId(), request.getOfferCode(),
                request.getFormId(), request.getSalaryIdList());
        return new CommonRespDTO<>(Boolean.TRUE, "", amounts(request));
    }

    private static DynamicObject salaryOf(long offerId) {
        DynamicObject[] rows = Store.query(ENTITY, null, new QFilter[]{new QFilter("offerid", "=", offerId)}, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * The confirmed amounts of the saved salary items (entryEntity: salarystditemId/confirmedamount,
     * entryEntityOffer: salaryStdItemOfferId/confirmedAmountOffer) that the request asks for (all when its
     * list is empty); an offer without saved salary gives an empty list.
     */
    private static List<QuerySalaryAmountRespVal> amounts(QuerySalaryAmountReqDTO request) {
        List<QuerySalaryAmountRespVal> result = new ArrayList<>();
        DynamicObject row = request.getOfferId() == null ? null : salaryOf(request.getOfferId());
        Object salary = row == null ? null : row.get("salary");
        if (!(salary instanceof Map)) {
            return result;
        }
        Map<?, ?> data = (Map<?, ?>) salary;
        add(result, data.get("entryEntity"), "salarystditemId", "confirmedamount", request.getSalaryIdList());
        add(result, data.get("entryEntityOffer"), "salaryStdItemOfferId", "confirmedAmountOffer", request.getSalaryIdList());
        return result;
    }

    private static void add(List<QuerySalaryAmountRespVal> result, Object entries, String idKey, String amountKey,
                            List<?> wanted) {
        if (!(entries instanceof List)) {
            return;
        }
        for (Object entry : (List<?>) entries) {
            if (!(entry instanceof Map) || ((Map<?, ?>) entry).get(idKey) == null) {
                continue;
            }
            Map<?, ?> item = (Map<?, ?>) entry;
            long itemId = Store.toLong(item.get(idKey));
            if (!wanted.isEmpty() && !contains(wanted, itemId)) {
                continue;
            }
            Object amount = item.get(amountKey);
            String text = amount == null ? "" : amount instanceof BigDecimal ? ((BigDecimal) amount).toPlainString() : amount.toString();
            result.add(new QuerySalaryAmountRespVal(itemId, text));
        }
    }

    private static boolean contains(List<?> ids, long id) {
        for (Object candidate : ids) {
            if (Store.looseEquals(candidate, id)) {
                return true;
            }
        }
        return false;
    }
}
