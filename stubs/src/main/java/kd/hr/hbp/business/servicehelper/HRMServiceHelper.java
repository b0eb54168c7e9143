// Stand-in of the HR layer's service dispatcher to other HR modules: each call is recorded (Recorder) and
// answered from the stand-in store. The candidate library (hcf) keeps its rows per app file in the entities
// hcf_canbaseinfo, hcf_cancontactinfo, hcf_cancre, hcf_caneduexp and hcf_attachment, each with a field
// "appfile" (the app file id).
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Recorder;
import kd.bos.standin.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HRMServiceHelper {

    private static final String CANDIDATE_BASE = "hcf_canbaseinfo";
    private static final String CANDIDATE_CONTACT = "hcf_cancontactinfo";
    private static final String CANDIDATE_CREDENTIAL = "hcf_cancre";
    private static final String CANDIDATE_ATTACHMENT = "hcf_attachment";

    private HRMServiceHelper() {
    }

    /** Calls a service of an HR module of the given cloud and app. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object[] args) {
        Object[] params = args == null ? new Object[0] : args;
        Recorder.record(cloudId + "." + appId + "." + serviceName, methodName, params);
        if ("hcf".equals(appId) && "IHCFService".equals(serviceName)) {
            return candidateService(methodName, params);
        }
        throw new IllegalArgumentException("no such HR service in the stand-in: " + appId + "." + serviceName + "." + methodName);
    }

    /** Calls a service of an HR module of the HR master-data cloud (hrmp). */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        Object[] params = args == null ? new Object[0] : args;
        Recorder.record("hrmp." + appId + "." + serviceName, methodName, params);
        if ("hrcs".equals(appId) && "IHRCSStrategyService".equals(serviceName)
                && "getHrbuFromManageEmpStrategy".equals(methodName)) {
            return hrbuOfOrg(params[0]);
        }
        throw new IllegalArgumentException("no such HR service in the stand-in: " + appId + "." + serviceName + "." + methodName);
    }

    /**
     * The HR business unit that manages the given administrative org. The stand-in has no strategy rules:
     * the org (bos_org or haos_adminorghr row) manages itself; an org that is not stored gives an empty map.
     */
    private static Map<String, Object> hrbuOfOrg(Object orgId) {
        Map<String, Object> result = new HashMap<>();
        DynamicObject org = Store.read("bos_org", orgId);
        if (org == null) {
            org = Store.read("haos_adminorghr", orgId);
        }
        if (org != null) {
            result.put("hrbu", org);
        }
        return result;
    }

    private static Object candidateService(String methodName, Object[] args) {
        switch (methodName) {
            case "isExistCandidateByAppFileId":
                return rowsOf(CANDIDATE_BASE, args[0]).length > 0;
            case "getCandidateAttachs":
                return rowsOf((String) args[1], args[0]);
            case "getHcfAttachs":
                return attachmentsOf(args[0]);
            case "updateCancontactInfo":
                updateContact(args[0], (String) args[1], (String) args[2]);
                return null;
            case "updateCancreInfo":
                updateCredential(args[0], args[1], (String) args[2]);
                return null;
            case "updateAttachmentToHcf":
                replaceAttachments(args[0], (List<?>) args[1]);
                return null;
            default:
                throw new IllegalArgumentException("no such method of IHCFService in the stand-in: " + methodName);
        }
    }

    private static DynamicObject[] rowsOf(String entityName, Object appFileId) {
        return Store.query(entityName, null, new QFilter[]{new QFilter("appfile", "=", Store.toLong(appFileId))}, null, 0);
    }

    private static List<Map<String, Object>> attachmentsOf(Object appFileId) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : rowsOf(CANDIDATE_ATTACHMENT, appFileId)) {
            Object attachment = row.get("attachment");
            if (attachment instanceof Map) {
                Map<String, Object> copy = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) attachment).entrySet()) {
                    copy.put(String.valueOf(e.getKey()), e.getValue());
                }
                result.add(copy);
            }
        }
        return result;
    }

    /** Phone and email go onto every contact row of the candidate; a candidate without one gets one. */
    private static void updateContact(Object appFileId, String phone, String email) {
        DynamicObject[] rows = rowsOf(CANDIDATE_CONTACT, appFileId);
        if (rows.length == 0) {
            DynamicObject row = new DynamicObject(CANDIDATE_CONTACT);
            row.set("appfile", Store.toLong(appFileId));
            rows = new DynamicObject[]{row};
        }
        for (DynamicObject row : rows) {
            row.set("phone", phone);
            row.set("peremail", email);
            Store.write(row);
        }
    }

    /** Type and number go onto the candidate's major credential; a candidate without one gets one. */
    private static void updateCredential(Object appFileId, Object credentialTypeId, String number) {
        DynamicObject major = null;
        for (DynamicObject row : rowsOf(CANDIDATE_CREDENTIAL, appFileId)) {
            if (row.getBoolean("ismajor")) {
                major = row;
                break;
            }
        }
        if (major == null) {
            major = new DynamicObject(CANDIDATE_CREDENTIAL);
            major.set("appfile", Store.toLong(appFileId));
            major.set("ismajor", Boolean.TRUE);
        }
        major.set("credentialstype", Store.toLong(credentialTypeId));
        major.set("number", number);
        Store.write(major);
    }

    /** The candidate's attachments become the given ones. */
    private static void replaceAttachments(Object appFileId, List<?> attachments) {
        List<Long> old = new ArrayList<>();
        for (DynamicObject row : rowsOf(CANDIDATE_ATTACHMENT, appFileId)) {
            old.add(Store.toLong(row.getPkValue()));
        }
        Store.delete(CANDIDATE_ATTACHMENT, old);
        if (attachments == null) {
            return;
        }
        for (Object attachment : attachments) {
            DynamicObject row = new DynamicObject(CANDIDATE_ATTACHMENT);
            row.set("appfile", Store.toLong(appFileId));
            row.set("attachment", attachment instanceof Map ? new LinkedHashMap<>((Map<?, ?>) attachment) : attachment);
            Store.write(row);
        }
    }
}
