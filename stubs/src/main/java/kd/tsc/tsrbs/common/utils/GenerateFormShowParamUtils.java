// Stand-in of the recruiting base service module's builder of the host's operation-result form parameter.
package kd.tsc.tsrbs.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public final class GenerateFormShowParamUtils {

    /** The host's form that lists the results of a batch operation. */
    public static final String OPERATION_RESULT_FORM = "bos_operationresult";

    private GenerateFormShowParamUtils() {
    }

    /**
     * The parameter of the operation-result form: custom params "title" (the summary line) and "errorMsgs" (one line
     * per failed object); opened as a modal dialog when {@code modal} is true.
     */
    public static FormShowParameter generateBosOperationResultFormShowParam(String title, List<String> errorMsgs, boolean modal) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(OPERATION_RESULT_FORM);
        parameter.setCaption(title);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("errorMsgs", errorMsgs == null ? new ArrayList<String>() : new ArrayList<>(errorMsgs));
        if (modal) {
            parameter.getOpenStyle().setShowType(ShowType.Modal);
        }
        return parameter;
    }
}
