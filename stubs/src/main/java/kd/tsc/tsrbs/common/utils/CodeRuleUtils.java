// Stand-in of the recruiting base service module's code-rule shortcuts over the host's code rule service.
package kd.tsc.tsrbs.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public final class CodeRuleUtils {

    private CodeRuleUtils() {
    }

    /** Takes the entity's next number and sets it as {@code field} of the object. */
    public static void generateOneCodeRule(String field, String entityName, DynamicObject obj) {
        obj.set(field, CodeRuleServiceHelper.getNumber(entityName, obj, null));
    }

    /** Gives an unused number back to the entity's code rule (nothing for an empty number). */
    public static void releaseOneCodeRule(String entityName, DynamicObject obj, String number) {
        if (number != null && !number.trim().isEmpty()) {
            CodeRuleServiceHelper.recycleNumber(entityName, obj, null, number);
        }
    }

    /** Gives the numbers of the objects back, numbers[i] being the number of objs[i]. */
    public static void releaseBatchCodeRule(String entityName, DynamicObject[] objs, String[] numbers) {
        if (numbers == null) {
            return;
        }
        for (int i = 0; i < numbers.length; i++) {
            releaseOneCodeRule(entityName, objs != null && i < objs.length ? objs[i] : null, numbers[i]);
        }
    }
}
