/*
 * Runs QuerySalaryItemsByOfferTask over two seeded hsbs_standarditem rows and checks that each
 * item yields one tsrbd_fieldpool row and one tsrbd_offerfield row. The field row copies the
 * pool's name, points at the pool and stores the item id in bizfield. Afterwards a fixed
 * sch_schedule row must have status "0".
 */
package kd.tsc.tso.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class J38QuerySalaryItemsTaskTest {

    @Test
    void turnsTheSalaryItemsIntoFieldPoolAndOfferFieldRows() {
        Seed.boot();
        long base = Seed.row("hsbs_standarditem", "number", "SI001", "name", "基本工资");
        long bonus = Seed.row("hsbs_standarditem", "number", "SI002", "name", "绩效奖金");

        TaskSeed.run("QuerySalaryItemsByOfferTask");

        // Both queries sort by number, and the loop pairs index i of pools, fields and items, so
        // it relies on that order matching the seeding order SI001 then SI002.
        DynamicObject[] pools = Store.query("tsrbd_fieldpool", null, null, "number", 0);
        DynamicObject[] fields = Store.query("tsrbd_offerfield", null, null, "number", 0);
        assertEquals(2, pools.length);
        assertEquals(2, fields.length);
        long[] items = {base, bonus};
        for (int i = 0; i < 2; i++) {
            // Each pool's fieldkey equals its own number.
            assertEquals(pools[i].getString("number"), pools[i].getString("fieldkey"));
            assertEquals("C", pools[i].getString("status"));
            assertEquals("1", pools[i].getString("enable"));
            assertEquals("C", fields[i].getString("status"));
            assertEquals(pools[i].getString("name"), fields[i].getString("name"));
            assertEquals(items[i], fields[i].getLong("bizfield"));
            assertEquals(pools[i].getLong("id"), fields[i].getLong("fieldpool.id"));
            // Every generated field gets the same fixed group value and the bizrange ",0,".
            assertEquals(1564605693112209408L, fields[i].getLong("group"));
            assertEquals(",0,", fields[i].getString("bizrange"));
        }
        assertEquals("基本工资", pools[0].getString("name"));
        // The schedule is looked up by its fixed id; only its status field is read.
        DynamicObject schedule = Store.query("sch_schedule", "status",
                new QFilter[]{new QFilter("id", "=", "3Y11UWE19NUT")}, null, 0)[0];
        assertEquals("0", schedule.getString("status"));
    }
}
