/*
 * Publishes hsbs_standarditem entity events on the EventBus and checks how their handling keeps
 * offer data in step with the items. Save creates one tsrbd_fieldpool and one tsrbd_offerfield row
 * per new item and renames linked ones. Audit and enable set the item's message-template scheme
 * entries to "A", while disable and delete set them to "B" and the field's enable to "0". Each
 * test starts from two freshly seeded items. The item row is changed in the store before its event
 * is published, so the handler sees the new values.
 */
package kd.tsc.tso.business.domain;

import kd.bos.bec.EventBus;
import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;

class J39StandardItemEventTest {

    private static final String ITEM = "hsbs_standarditem";

    /**
     * Ids of the two seeded items; the seed method reassigns them for every test.
     */
    private long base;
    private long bonus;

    @BeforeEach
    void seed() {
        Seed.boot();
        // base has bizType "1,3" and bonus "3"; the last test shows an item with bizType "1" alone
        // gets no offer field.
        base = Seed.row(ITEM, "number", "SI001", "name", "基本工资", "status", "C", "enable", "1", "bizType", "1,3");
        bonus = Seed.row(ITEM, "number", "SI002", "name", "绩效奖金", "status", "C", "enable", "1", "bizType", "3");
    }

    /**
     * One event carries every given item id as a string key, so a single publish covers a batch.
     */
    private static void publish(String operation, long... items) {
        String[] keys = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            keys[i] = String.valueOf(items[i]);
        }
        // The entity name is used both as the event topic and as the event's entity.
        EventBus.publish(ITEM, new EntityEvent(ITEM, operation, Arrays.asList(keys)));
    }

    private static DynamicObject field(long item) {
        // Takes the first offer field whose bizfield is the item id; indexing [0] throws when the
        // item has no field.
        return Store.query("tsrbd_offerfield", null, new QFilter[]{new QFilter("bizfield", "=", item)}, null, 0)[0];
    }

    /** A message-template scheme with one entry per offer field of the items, all in the given status. */
    private static long scheme(String status, long... items) {
        // The scheme number comes from the item count, so it only needs to be unique within a
        // test.
        long scheme = Seed.row("tsrbd_msgtempfldscm", "number", "MSG-" + items.length);
        DynamicObject row = Seed.read("tsrbd_msgtempfldscm", scheme);
        for (long item : items) {
            DynamicObject entry = row.getDynamicObjectCollection("entryentity").addNew();
            entry.set("offerfield", field(item).getLong("id"));
            entry.set("fieldstatus", status);
        }
        // Entries are added to the loaded row in memory; writing it back is what stores them.
        Store.write(row);
        return scheme;
    }

    /**
     * Joins each entry's fieldstatus in entry order; for example, two entries both in "B" give
     * "BB".
     */
    private static String statuses(long scheme) {
        StringBuilder text = new StringBuilder();
        for (DynamicObject entry : Seed.read("tsrbd_msgtempfldscm", scheme).getDynamicObjectCollection("entryentity")) {
            text.append(entry.getString("fieldstatus"));
        }
        return text.toString();
    }

    @Test
    void syncsSavedItemsAndUpdatesThemOnTheNextSave() {
        // The first save of two unlinked items creates two pools and two fields.
        publish("save", base, bonus);

        assertEquals(2, Store.all("tsrbd_fieldpool").size());
        assertEquals(2, Store.all("tsrbd_offerfield").size());
        DynamicObject field = field(base);
        assertEquals("基本工资", field.getString("name"));
        assertEquals("SI001", field.getString("number"));
        assertEquals("1", field.getString("enable"));
        assertEquals(",0,", field.getString("bizrange"));
        DynamicObject pool = Seed.read("tsrbd_fieldpool", field.getLong("fieldpool.id"));
        // The pool's fieldkey is the item id as text, not the item number.
        assertEquals(String.valueOf(base), pool.getString("fieldkey"));
        assertEquals("基本工资", pool.getString("name"));

        // Both entries start in "A" so the next save can be seen changing them.
        long scheme = scheme("A", base, bonus);
        // Passing an existing id to Seed.row updates that item's name.
        Seed.row(ITEM, "id", base, "name", "月基本工资");
        publish("save", base, bonus);

        // Re-saving linked items reuses their rows, so the counts stay at two.
        assertEquals(2, Store.all("tsrbd_fieldpool").size());
        assertEquals(2, Store.all("tsrbd_offerfield").size());
        assertEquals("月基本工资", field(base).getString("name"));
        // Saving linked items moves every one of their entries to "B", giving "BB".
        assertEquals("BB", statuses(scheme));

        // a batch that mixes a new item with linked ones also syncs the new one
        long meal = Seed.row(ITEM, "number", "SI003", "name", "餐补", "status", "C", "enable", "1", "bizType", "3");
        publish("save", base, meal);
        assertEquals(3, Store.all("tsrbd_fieldpool").size());
        assertEquals("餐补", field(meal).getString("name"));
    }

    @Test
    void followsTheItemThroughAuditDisableAndDelete() {
        // Creates the fields first, so the scheme can reference base's field.
        publish("save", base, bonus);
        long scheme = scheme("B", base);

        // Auditing the item moves its entry from "B" to "A".
        publish("audit", base);
        assertEquals("A", statuses(scheme));
        // The stored item is disabled before the event; the field follows to "0" while bonus keeps
        // "1".
        Seed.row(ITEM, "id", base, "enable", "0");
        publish("disable", base);
        assertEquals("B", statuses(scheme));
        assertEquals("0", field(base).getString("enable"));
        assertEquals("1", field(bonus).getString("enable"));

        Seed.row(ITEM, "id", base, "enable", "1");
        publish("enable", base);
        assertEquals("A", statuses(scheme));
        assertEquals("1", field(base).getString("enable"));
        // The item row is removed before the delete event, yet its offer field stays, disabled,
        // and the entry goes back to "B".
        Store.delete(ITEM, Arrays.asList(base));
        publish("delete", base);
        assertEquals("0", field(base).getString("enable"));
        assertEquals("B", statuses(scheme));

        long other = Seed.row(ITEM, "number", "SI003", "name", "餐补", "status", "C", "enable", "1", "bizType", "1");
        publish("save", other);
        // bizType "1" alone yields no new offer field, so the count stays at the two from the
        // first save.
        assertEquals(2, Store.all("tsrbd_offerfield").size());
    }
}
