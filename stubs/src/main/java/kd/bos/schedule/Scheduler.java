// Stand-in of the host platform's scheduler: runs a task bound in the module's bindings file by its name.
package kd.bos.schedule;

import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.standin.Bindings;
import kd.bos.standin.Recorder;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Scheduler {

    private Scheduler() {
    }

    /** Runs the task bound to the name with the current request context and the given parameters. */
    public static void run(String taskName, Map<String, Object> params) {
        String className = Bindings.task(taskName);
        if (className == null) {
            throw new IllegalArgumentException("no task bound to " + taskName);
        }
        AbstractTask task = (AbstractTask) Bindings.instantiate(className);
        Map<String, Object> taskParams = params == null ? new LinkedHashMap<>() : params;
        Recorder.record("schedule", "run", taskName, className);
        task.execute(RequestContext.get(), taskParams);
    }
}
