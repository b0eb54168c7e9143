// Stand-in of the recruiting module's adapter to the job system (hbss): the job levels or grades between the
// low and high bounds of a recruitment position (tspr_position) or a job (hbjm_jobhr). The bounds are the
// references lowjoblevel/highjoblevel and lowjobgrade/highjobgrade; the levels and grades are rows of
// hbjm_joblevelhr and hbjm_jobgradehr ordered by "sequence".
package kd.tsc.tspr.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

import java.util.ArrayList;
import java.util.List;

public final class HbssJobAdapter {

    private static final String[] OWNERS = {"tspr_position", "hbjm_jobhr"};

    private HbssJobAdapter() {
    }

    public static ArrayList<Long> getJobLevelRangeByLevelId(long ownerId) {
        return range(ownerId, "lowjoblevel", "highjoblevel", "hbjm_joblevelhr");
    }

    public static ArrayList<Long> getJobGradeRangeByGradeId(long ownerId) {
        return range(ownerId, "lowjobgrade", "highjobgrade", "hbjm_jobgradehr");
    }

    /** Ids of the rows whose sequence lies between the low and high bound's (inclusive), in sequence order. */
    private static ArrayList<Long> range(long ownerId, String lowField, String highField, String boundEntity) {
        ArrayList<Long> ids = new ArrayList<>();
        for (String ownerEntity : OWNERS) {
            DynamicObject owner = Store.read(ownerEntity, ownerId);
            if (owner == null) {
                continue;
            }
            long lowId = owner.getLong(lowField);
            long highId = owner.getLong(highField);
            if (lowId == 0L || highId == 0L) {
                return ids;
            }
            DynamicObject low = Store.read(boundEntity, lowId);
            DynamicObject high = Store.read(boundEntity, highId);
            if (low == null || high == null) {
                return ids;
            }
            long from = Math.min(low.getLong("sequence"), high.getLong("sequence"));
            long to = Math.max(low.getLong("sequence"), high.getLong("sequence"));
            List<DynamicObject> rows = Store.all(boundEntity);
            Store.sort(rows, "sequence");
            for (DynamicObject row : rows) {
                long sequence = row.getLong("sequence");
                if (sequence >= from && sequence <= to) {
                    ids.add(Store.toLong(row.getPkValue()));
                }
            }
            return ids;
        }
        return ids;
    }
}
