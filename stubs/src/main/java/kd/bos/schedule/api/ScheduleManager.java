// Stand-in of the host platform's schedule manager: disabling jobs and schedules is recorded for the caller to read back.
package kd.bos.schedule.api;

import kd.bos.standin.Recorder;

public class ScheduleManager {

    public void disableJob(String jobId) {
        Recorder.record("schedule", "disableJob", jobId);
    }

    public void disableSchedule(String scheduleId) {
        Recorder.record("schedule", "disableSchedule", scheduleId);
    }
}
