// Stand-in of the host platform's workflow service: approvers come from the wf_approver rows of the stand-in store.
package kd.bos.servicehelper.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Recorder;
import kd.bos.standin.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * A row is {businesskey: text (the record's id), approver: ref bos_user}; each call is recorded.
 */
public final class WorkflowServiceHelper {

    private WorkflowServiceHelper() {
    }

    /** The ids of the users who approve (or approved) the record, in row order, each once. */
    public static List<Long> getApproverByBusinessKey(String businessKey) {
        Recorder.record("workflow", "getApproverByBusinessKey", businessKey);
        List<Long> approvers = new ArrayList<>();
        QFilter filter = new QFilter("businesskey", "=", businessKey);
        for (DynamicObject row : Store.filter(Store.all("wf_approver"), new QFilter[]{filter})) {
            long approver = Store.toLong(row.get("approver"));
            if (approver != 0L && !approvers.contains(approver)) {
                approvers.add(approver);
            }
        }
        return approvers;
    }
}
