// Stand-in of the HR job module's service (hbjm): the job family schemes (hbjm_jobfamilyscm rows with jobscm,
// jobfamily, joblevelscm and jobgradescm) of the given job lines and job families, from the stand-in store.
package kd.hr.hbjm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

import java.util.List;

public final class IHBJMService {

    private IHBJMService() {
    }

    public static DynamicObject[] getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds(List<Long> jobScmIds, List<Long> jobFamilyIds) {
        return Store.query("hbjm_jobfamilyscm", null, new QFilter[]{new QFilter("jobscm", "in", jobScmIds),
                new QFilter("jobfamily", "in", jobFamilyIds)}, "id", 0);
    }
}
