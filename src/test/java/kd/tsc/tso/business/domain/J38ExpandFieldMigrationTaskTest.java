/*
 * Runs ExpandFieldMigrationTask, which reads the offer field name from "offerKey" and the bill
 * field name from "approveKey". It checks that only that one field is copied onto the approval
 * bill and that the task does nothing unless both keys are given. keys() builds the task's
 * parameter map.
 */
package kd.tsc.tso.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Recorder;
import kd.bos.standin.Store;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J38ExpandFieldMigrationTaskTest {

    private static final String TASK = "ExpandFieldMigrationTask";
    private static final String BILL = "tso_somk_offerapproveinfo";

    private long bill;

    @BeforeEach
    void seed() {
        Seed.boot();
        long offer = TaskSeed.offer("张三");
        Seed.row("tso_somk_offerbase", "id", offer, "candidatephone", "13800000000");
        bill = TaskSeed.bill(offer, TaskSeed.day(-1, 10));
    }

    private static Map<String, Object> keys(Object offerKey, Object approveKey) {
        Map<String, Object> params = new HashMap<>();
        params.put("offerKey", offerKey);
        params.put("approveKey", approveKey);
        return params;
    }

    @Test
    void copiesTheNamedOfferFieldOntoTheBills() {
        // Copies candidatephone into the bill's "phone". candidatename stays empty, a row is made
        // in table C, and exactly one schedule call is recorded.
        TaskSeed.run(TASK, keys("candidatephone", "phone"));

        DynamicObject copied = Seed.read(BILL, bill);
        assertEquals("13800000000", copied.get("phone"));
        assertNull(copied.get("candidatename"));
        assertTrue(Store.table("T_TSO_OFFERAPPROVE_C").containsKey(bill));
        assertEquals(1, Recorder.calls("schedule").size());
    }

    @Test
    void doesNothingWithoutBothKeys() {
        // Three runs: one with no parameters, one with a null approve key and one with a blank
        // offer key. None of them writes the field or any row in table A.
        TaskSeed.run(TASK);
        TaskSeed.run(TASK, keys("candidatephone", null));
        TaskSeed.run(TASK, keys(" ", "phone"));

        assertNull(Seed.read(BILL, bill).get("phone"));
        assertTrue(Store.table("T_TSO_OFFERAPPROVE_A").isEmpty());
    }
}
