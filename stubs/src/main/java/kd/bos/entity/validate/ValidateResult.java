// Stand-in of the host platform's result of one validation: its error infos.
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

import java.util.ArrayList;
import java.util.List;

public class ValidateResult {

    private final List<OperateErrorInfo> errorInfos = new ArrayList<>();

    /** The live list of the error infos. */
    public List<OperateErrorInfo> getAllErrorInfo() {
        return errorInfos;
    }
}
