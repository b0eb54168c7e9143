package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.Scheduler;
import kd.bos.standin.Store;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Seeding for the scheduled-task and standard-item event tests (J38, J39). */
public final class TaskSeed {

    private static final String LETTER = "tso_offerletter";

    private TaskSeed() {
    }

    /** Today plus the given days, at the given hour. */
    public static Date day(int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** An offer on a new talent file; returns the offer id. */
    public static long offer(String name) {
        long file = Seed.appFile(name);
        return Seed.row("tso_somk_offerbase", "number", "OF-" + name, "candidatename", name, "appfile", file,
                "status", OfferStatus.APPLY_PASS.getCode(), "isdelete", "0");
    }

    /** An enabled, undeleted approval bill of the offer, created at the given time; returns the bill id. */
    public static long bill(long offer, Date createTime) {
        long bill = Seed.row("tso_somk_offerapproveinfo", "enable", "1", "deletestatus", "0", "createtime", createTime,
                "busunit", 100000L);
        DynamicObject billObj = Seed.read("tso_somk_offerapproveinfo", bill);
        billObj.set("billno", "BILL-" + bill);
        billObj.getDynamicObjectCollection("entryentity").addNew().set("offer", offer);
        Store.write(billObj);
        return bill;
    }

    /** A letter of a new offer with the given statuses, then further name/value pairs; returns the letter id. */
    public static long letter(Long letterStatus, Long dataStatus, Long replyStatus, Object... pairs) {
        long offer = offer("C" + System.nanoTime());
        long letter = Seed.row(LETTER, "offer", offer, "appfile", Seed.read("tso_somk_offerbase", offer).getLong("appfile.id"),
                "letterstatus", letterStatus, "datastatus", dataStatus, "replystatus", replyStatus, "isdelete", "0");
        Seed.set(LETTER, letter, pairs);
        Seed.row("tso_somk_offerbase", "id", offer, "offerletter", letter);
        return letter;
    }

    public static DynamicObject letter(long id) {
        return Seed.read(LETTER, id);
    }

    public static void run(String task) {
        run(task, new HashMap<>());
    }

    public static void run(String task, Map<String, Object> params) {
        Scheduler.run(task, params);
    }

    /** The offer-change models published, letter offer id -> model. */
    public static Map<Long, JSONObject> offerChanges() {
        Map<Long, JSONObject> models = new HashMap<>();
        for (JSONObject model : Seed.offerChanges()) {
            models.put(model.getLong("offerId"), model);
        }
        return models;
    }
}
