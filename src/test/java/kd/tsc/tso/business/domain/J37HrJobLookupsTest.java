/*
 * Tests the HR lookups behind the job fields. These are single-row queries through HRJobService
 * and the HRServiceHelper entries for positions, standard positions and admin orgs, plus the
 * QFilters that HBJMServiceImpl builds from job family scheme rows. A scheme row ties a jobscm and
 * a job family to a level scheme and a grade scheme. The filter's value is the list of entry-row
 * ids of the scheme it matches, and the filter is null when no such scheme is found. seed()
 * creates one jobscm and one family for both tests.
 */
package kd.tsc.tso.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.hr.helper.HRServiceHelper;
import kd.tsc.tso.business.domain.hr.service.HBJMServiceImpl;
import kd.tsc.tso.business.domain.hr.service.HRJobService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class J37HrJobLookupsTest {

    private long jobScm;
    private long family;

    @BeforeEach
    void seed() {
        Seed.boot();
        jobScm = Seed.row("hbjm_jobscmhr", "name", "技术条线");
        family = Seed.row("hbjm_jobfamilyhr", "name", "研发族");
    }

    /** A scheme whose entry rows are the given levels or grades. */
    private static long scheme(String entity, long... ids) {
        // Builds a scheme of the given entity with one entryentity row per id and stores it. The
        // returned id is what the family scheme rows reference.
        DynamicObject scheme = new DynamicObject(entity);
        for (long id : ids) {
            scheme.getDynamicObjectCollection("entryentity").addNew().set("id", id);
        }
        return Store.write(scheme);
    }

    @Test
    void lookupsReturnTheSeededJobData() {
        long org = Seed.row("haos_adminorghr", "name", "研发部");
        long job = Seed.row("hbjm_jobhr", "name", "开发工程师", "jobscm", jobScm, "jobfamily", family);
        long position = Seed.row("hbpm_positionhr", "name", "后端开发岗", "adminorg", org, "job", job);
        long stdPosition = Seed.row("hbpm_stposition", "name", "标准开发岗", "job", job);

        // queryOne takes a comma-separated field list and a row id. Reference fields are read back
        // through "jobscm.id".
        DynamicObject found = HRJobService.queryOne("name,jobscm", job);
        assertEquals("开发工程师", found.getString("name"));
        assertEquals(jobScm, found.getLong("jobscm.id"));
        assertEquals(job, HRServiceHelper.HR_POSITION.queryOne("job", position).getLong("job.id"));
        assertEquals(org, HRServiceHelper.HR_POSITION.queryOne("adminorg", position).getLong("adminorg.id"));
        assertEquals(job, HRServiceHelper.STP_POSITION.queryOne("job", stdPosition).getLong("job.id"));
        assertEquals("研发部", HRServiceHelper.ADMIN_ORGHR.queryOne("name", org).getString("name"));

        long levels = scheme("hbjm_joblevelscm", 501L, 502L);
        long grades = scheme("hbjm_jobgradescm", 601L);
        Seed.row("hbjm_jobfamilyscm", "jobscm", jobScm, "jobfamily", family, "joblevelscm", levels, "jobgradescm", grades);
        // A second scheme row for another family carries level 509. The level filter for the first
        // family still gives only 501 and 502, so rows are matched on both jobscm and family.
        Seed.row("hbjm_jobfamilyscm", "jobscm", jobScm, "jobfamily", Seed.row("hbjm_jobfamilyhr", "name", "产品族"),
                "joblevelscm", scheme("hbjm_joblevelscm", 509L));
        List<Long> scms = Collections.singletonList(jobScm);
        QFilter levelFilter = HBJMServiceImpl.getJobLevelFilterByJobScmIdsAndJobFamilyIds(scms, Collections.singletonList(family));
        assertEquals(Arrays.asList(501L, 502L), levelFilter.getValue());
        QFilter gradeFilter = HBJMServiceImpl.getJobGradeFilterByJobScmIdsAndJobFamilyIds(scms, Collections.singletonList(family));
        assertEquals(Collections.singletonList(601L), gradeFilter.getValue());
    }

    @Test
    void noSchemeOrNoGradeSchemeGivesNoFilter() {
        // With no family scheme row at all, the level filter is null. A row that has a level
        // scheme but no jobgradescm then gives a null grade filter.
        assertNull(HBJMServiceImpl.getJobLevelFilterByJobScmIdsAndJobFamilyIds(Collections.singletonList(jobScm), Collections.singletonList(family)));
        Seed.row("hbjm_jobfamilyscm", "jobscm", jobScm, "jobfamily", family, "joblevelscm", scheme("hbjm_joblevelscm", 501L));
        assertNull(HBJMServiceImpl.getJobGradeFilterByJobScmIdsAndJobFamilyIds(Collections.singletonList(jobScm), Collections.singletonList(family)));
    }
}
