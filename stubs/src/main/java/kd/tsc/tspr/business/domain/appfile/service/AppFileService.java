// Stand-in of the recruiting module's app-file service: the resume behind an app file.
package kd.tsc.tspr.business.domain.appfile.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;

import java.util.HashMap;
import java.util.Map;

public class AppFileService {

    private static final AppFileService INSTANCE = new AppFileService();

    public static AppFileService getInstance() {
        return INSTANCE;
    }

    /**
     * The app file's resume: "tstpm_rsm" the resume that the app file's {@code appres} references, and
     * "tstpm_rsmeduexp" its education row marked {@code ishighestdegree} (else its first one), rows of
     * tstpm_rsmeduexp linked by {@code rsm}. A key is absent when there is no such row.
     */
    public Map<String, DynamicObject> getResumeInfoByAppFileId(long appFileId) {
        Map<String, DynamicObject> result = new HashMap<>();
        DynamicObject appFile = Store.read(AppFileHelper.ENTITY, appFileId);
        long resumeId = appFile == null ? 0L : appFile.getLong("appres");
        if (resumeId == 0L) {
            return result;
        }
        DynamicObject resume = Store.read("tstpm_rsm", resumeId);
        if (resume != null) {
            result.put("tstpm_rsm", resume);
        }
        DynamicObject[] educations = Store.query("tstpm_rsmeduexp", null,
                new QFilter[]{new QFilter("rsm", "=", resumeId)}, null, 0);
        DynamicObject chosen = educations.length == 0 ? null : educations[0];
        for (DynamicObject education : educations) {
            if (education.getBoolean("ishighestdegree")) {
                chosen = education;
                break;
            }
        }
        if (chosen != null) {
            result.put("tstpm_rsmeduexp", chosen);
        }
        return result;
    }
}
