package kd.tsc.tso.common.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;

/**
 * Small helpers shared by the offer and onboarding services.
 */
public class OfferUtils {

    /**
     * Number of the preset "other" reason row (abandon and refuse reasons alike); its name is shown
     * in front of the free-text description.
     */
    private static final String OTHER_REASON_NUMBER = "other";

    private OfferUtils() {
    }

    /**
     * @param properties field names
     * @return the names joined by commas, as a select list
     */
    public static String getSelectProperties(String... properties) {
        return String.join(",", properties);
    }

    /**
     * @param dataList offers (or other rows)
     * @return a new, mutable list of their ids
     */
    public static List<Long> getOfferIdListByDts(List<DynamicObject> dataList) {
        List<Long> idList = new ArrayList<>(dataList.size());
        for (DynamicObject data : dataList) {
            idList.add(data.getLong("id"));
        }
        return idList;
    }

    /**
     * Sets {@code modifier} to the current user and {@code modifytime} to now.
     */
    public static void updateModifyInfo(DynamicObject data) {
        data.set("modifier", RequestContext.get().getCurrUserId());
        data.set("modifytime", new Date());
    }

    /**
     * Sets {@code creator} to the current user and {@code createtime} to now.
     */
    public static void updateCreateInfo(DynamicObject data) {
        data.set("creator", RequestContext.get().getCurrUserId());
        data.set("createtime", new Date());
    }

    /**
     * Sets creator, createtime, modifier and modifytime to the current user and now.
     */
    public static void updateOperateInfo(DynamicObject data) {
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        data.set("creator", userId);
        data.set("createtime", now);
        data.set("modifier", userId);
        data.set("modifytime", now);
    }

    /**
     * @param appFile application file with field {@code filestatus}
     * @return true when the file is in process or to be employed; false for null
     */
    public static boolean checkAppFileInProcess(DynamicObject appFile) {
        if (appFile == null) {
            return false;
        }
        String fileStatus = appFile.getString("filestatus");
        return AppFileConstants.APP_FILE_STATUS_IN.equals(fileStatus)
                || AppFileConstants.APP_FILE_STATUS_TBEMP.equals(fileStatus);
    }

    /**
     * @return true when the object's entity type has the property
     */
    public static boolean checkHasProperty(DynamicObject data, String property) {
        return data.getDataEntityType().getProperties().containsKey(property);
    }

    /**
     * @param reason abandon reason row, may be null
     * @return true when it is the "other" reason
     */
    public static boolean abandonReasonIsOth(DynamicObject reason) {
        return isOtherReason(reason);
    }

    /**
     * @param reason refuse reason row, may be null
     * @return true when it is the "other" reason
     */
    public static boolean refuseReasonIsOth(DynamicObject reason) {
        return isOtherReason(reason);
    }

    /**
     * @return true when {@code ishaveperiodterm} is "1" (the job has a probation period)
     */
    public static boolean hasPeriodTerm(DynamicObject data) {
        String value = data.getString("ishaveperiodterm");
        return value != null && "1".equals(value.trim());
    }

    /**
     * @param data  object holding a reference field, may be null
     * @param field the reference field
     * @return the id of the referenced row, 0 when empty
     */
    public static Long getDynamicObjectFieldId(DynamicObject data, String field) {
        if (data == null) {
            return 0L;
        }
        Object value = data.get(field);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return 0L;
        }
        return Long.valueOf(value.toString().trim());
    }

    private static boolean isOtherReason(DynamicObject reason) {
        if (reason == null) {
            return false;
        }
        String number = reason.getString("number");
        return number != null && OTHER_REASON_NUMBER.equalsIgnoreCase(number.trim());
    }
}
