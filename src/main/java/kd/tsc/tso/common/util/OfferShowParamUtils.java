package kd.tsc.tso.common.util;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * Show parameters of the pages the offer pages open.
 */
public class OfferShowParamUtils {

    /**
     * Form of the candidate's application file.
     */
    private static final String APP_FILE_FORM_ID = "tspr_appfile";

    private OfferShowParamUtils() {
    }

    /**
     * @param appFileId    id of the application file
     * @param parentPageId page id of the calling page
     * @return parameter showing the application file, read-only, in a new tab of the main page
     */
    public static FormShowParameter getAppFileParam(long appFileId, String parentPageId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(APP_FILE_FORM_ID);
        parameter.setPkId(appFileId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setParentPageId(parentPageId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return parameter;
    }
}
