// Stand-in of the host platform's collection of validation results of an operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {

    private final List<ValidateResult> validateErrors = new ArrayList<>();

    /** The live list of the failed validations. */
    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }
}
