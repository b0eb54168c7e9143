// Stand-in of the recruiting base module's offer-letter template renderer interface.
package kd.tsc.tsrbd.business.domain.offer.service.modal;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface OfferLetterTemplateService {

    /** The template with its variables filled from the objects; with showEmptyFields TRUE an unfilled variable becomes "". */
    String previewOfferLetterTemplate(String templateContent, Boolean showEmptyFields, DynamicObject[] dys);

    /** The template with its variables filled from the objects; an unfilled variable is left as written. */
    String previewOfferLetterTemplate(String templateContent, DynamicObject[] dys);

    /** As above, the values map (e.g. salary item id -> amount text) also filling variables. */
    String previewOfferLetterTemplate(String templateContent, Map<String, String> valueMap, DynamicObject[] dys);
}
