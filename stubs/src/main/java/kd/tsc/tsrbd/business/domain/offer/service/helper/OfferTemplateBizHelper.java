// Stand-in of the recruiting base module's offer-notice checks: which required fields of an object are empty.
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public final class OfferTemplateBizHelper {

    private OfferTemplateBizHelper() {
    }

    /** The display names of the listed fields that are empty on the object, joined by "、"; "" when all are filled. */
    public static String judgeRequireMessage(DynamicObject dy, List<String> fields) {
        List<String> empty = new ArrayList<>();
        for (String field : fields) {
            if (isEmpty(dy.get(field))) {
                IDataEntityProperty property = dy.getDynamicObjectType().getProperty(field);
                empty.add(property == null ? field : property.getDisplayName().getLocaleValue());
            }
        }
        return String.join("、", empty);
    }

    private static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).trim().isEmpty();
        }
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return pk == null || "0".equals(pk.toString());
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Long) {
            // a reference held as a bare id: 0 is no reference
            return (Long) value == 0L;
        }
        return false;
    }
}
