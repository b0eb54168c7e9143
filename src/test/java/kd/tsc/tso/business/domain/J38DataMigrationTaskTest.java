/*
 * Runs OfferDataMigrationTask over seeded offers and approval bills. It checks which bills receive
 * the offer's fields, which get rows in the three T_TSO_OFFERAPPROVE tables, and the schedule
 * calls that disable the task afterwards. A second run checks that the rows of those tables are
 * not inserted again. Bills are dated relative to now through TaskSeed.day.
 */
package kd.tsc.tso.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Recorder;
import kd.bos.standin.Store;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J38DataMigrationTaskTest {

    private static final String BILL = "tso_somk_offerapproveinfo";

    @Test
    void copiesOfferFieldsOntoRecentBillsAndDisablesItself() {
        Seed.boot();
        long offer = TaskSeed.offer("张三");
        long org = Seed.row("bos_org", "name", "子公司");
        Seed.row("tso_somk_offerbase", "id", offer, "candidatephone", "13800000000", "busunit", org);
        long bill = TaskSeed.bill(offer, TaskSeed.day(-30, 10));
        long oldBill = TaskSeed.bill(offer, TaskSeed.day(-800, 10));
        long deletedOffer = TaskSeed.offer("李四");
        Seed.row("tso_somk_offerbase", "id", deletedOffer, "isdelete", "1");
        long billOfDeleted = TaskSeed.bill(deletedOffer, TaskSeed.day(-1, 10));

        TaskSeed.run("OfferDataMigrationTask");

        DynamicObject copied = Seed.read(BILL, bill);
        assertEquals("13800000000", copied.getString("candidatephone"));
        assertEquals("张三", copied.getString("candidatename"));
        assertEquals("BILL-" + bill, copied.getString("billno"));
        // The bill's busunit is expected to be 100000, not the org set on the offer row.
        assertEquals(100000L, copied.getLong("busunit.id"));
        assertEquals(offer, copied.getLong("entryentity.offer.id"));
        // The bill from 800 days back and the bill of the deleted offer both get no copied name.
        assertNull(Seed.read(BILL, oldBill).get("candidatename"));
        assertNull(Seed.read(BILL, billOfDeleted).get("candidatename"));
        for (String table : new String[]{"T_TSO_OFFERAPPROVE_A", "T_TSO_OFFERAPPROVE_B", "T_TSO_OFFERAPPROVE_C"}) {
            // The bill of the deleted offer still gets rows in all three tables, while the
            // 800-day-old bill gets none.
            assertTrue(Store.table(table).containsKey(bill) && Store.table(table).containsKey(billOfDeleted), table);
            assertFalse(Store.table(table).containsKey(oldBill), table);
        }
        // The schedule calls at index 1 and 2 must be the job and the schedule being disabled,
        // each with the id shown. The call at index 0 is not checked.
        assertEquals("disableJob[414+SY4TZBIZ]", Recorder.calls("schedule").get(1).method + Recorder.calls("schedule").get(1).args);
        assertEquals("disableSchedule[414+ZRMRXRU7]", Recorder.calls("schedule").get(2).method + Recorder.calls("schedule").get(2).args);

        // a second run finds the sub-table rows and inserts none again
        TaskSeed.run("OfferDataMigrationTask");
        // After two runs table A still has just two rows, one for the recent bill and one for the
        // bill of the deleted offer.
        assertEquals(2, Store.table("T_TSO_OFFERAPPROVE_A").size());
    }
}
