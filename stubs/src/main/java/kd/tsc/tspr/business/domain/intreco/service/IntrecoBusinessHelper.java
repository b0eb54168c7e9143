// Stand-in of the recruiting module's internal-recommendation service: the offer-status changes it is told
// about are recorded (Recorder, service "tspr.IntrecoBusinessHelper"); nothing of this module reads its counts.
package kd.tsc.tspr.business.domain.intreco.service;

import kd.bos.standin.Recorder;

import java.util.List;
import java.util.Map;

public final class IntrecoBusinessHelper {

    private IntrecoBusinessHelper() {
    }

    public static void updateBizCountByList(List<Map<String, Object>> offerStatusList) {
        Recorder.record("tspr.IntrecoBusinessHelper", "updateBizCountByList", offerStatusList);
    }
}
