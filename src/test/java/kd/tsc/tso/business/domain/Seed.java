package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Broker;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;

import java.util.ArrayList;
import java.util.List;

/** Seeds rows into the stand-in store for the job tests, and reads back what the jobs sent. */
public final class Seed {

    public static final String OFFER_CHANGE_QUEUE = "kd.hr.service.message.tsc.tspr.offer_change";

    private Seed() {
    }

    /** Boots a fresh store, broker and recorder, acting as the preset administrator (user 1). */
    public static void boot() {
        Host.boot();
    }

    /** Writes a row of the entity from name/value pairs and returns its id. */
    public static long row(String entity, Object... pairs) {
        DynamicObject object = new DynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            object.set((String) pairs[i], pairs[i + 1]);
        }
        return Store.write(object);
    }

    /** Writes the name/value pairs into the stored row of the entity with the id; returns the id. */
    public static long set(String entity, long id, Object... pairs) {
        Object[] all = new Object[pairs.length + 2];
        all[0] = "id";
        all[1] = id;
        System.arraycopy(pairs, 0, all, 2, pairs.length);
        return row(entity, all);
    }

    public static DynamicObject read(String entity, long id) {
        return Store.read(entity, id);
    }

    /** A talent file in process. */
    public static long appFile(String name) {
        return row("tsrsc_appfile_viewmabr", "name", name, "filestatus", AppFileConstants.APP_FILE_STATUS_IN);
    }

    /** Writes the offer business parameters (tsrbd_offerconfig) with the given JSON; returns the row id. */
    public static long config(String json) {
        DynamicObject[] rows = Store.query("tsrbd_businessconfigdata", "id",
                new QFilter[]{new QFilter("number", "=", "tsrbd_offerconfig")}, null, 1);
        return rows.length > 0 ? set("tsrbd_businessconfigdata", rows[0].getLong("id"), "data", json)
                : row("tsrbd_businessconfigdata", "number", "tsrbd_offerconfig", "data", json);
    }

    /** A user that holds the edit lock of the object. */
    public static long lockedBy(String userName, String entity, long objectId) {
        long user = row("bos_user", "name", userName, "number", userName);
        row("bos_datalock", "entitykey", entity, "objectid", String.valueOf(objectId), "operationkey", "edit", "user", user);
        return user;
    }

    /** The operation records published with the given op number (e.g. "TSO_OP_003"), oldest first. */
    public static List<JSONObject> opRecords(String opNumber) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject record : models(OprecordMQ.QUEUE)) {
            if (opNumber.equals(record.getString("opnumber"))) {
                result.add(record);
            }
        }
        return result;
    }

    /** Every offer-status change sent to the talent files, in order. */
    public static List<JSONObject> offerChanges() {
        return models(OFFER_CHANGE_QUEUE);
    }

    private static List<JSONObject> models(String queue) {
        List<JSONObject> result = new ArrayList<>();
        for (Broker.Message m : Broker.messages(queue)) {
            for (Object o : JSON.parseArray(String.valueOf(m.body))) {
                result.add((JSONObject) o);
            }
        }
        return result;
    }
}
