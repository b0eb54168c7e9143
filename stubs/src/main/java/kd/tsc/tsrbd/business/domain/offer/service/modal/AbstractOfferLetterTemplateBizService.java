// Stand-in of the recruiting base module's extension point for offer-letter template variables: a module fills
// the variable map from its own objects.
package kd.tsc.tsrbd.business.domain.offer.service.modal;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class AbstractOfferLetterTemplateBizService {

    protected Log logger = LogFactory.getLog(getClass());

    /** Puts or changes template variables (field key -> text) taken from the given objects. */
    public abstract void getOfferLetterTemplateParams(Map<String, String> param, DynamicObject... dys);

    /** Puts further variables; {@code obj} is the array of objects the letter is rendered from. */
    public abstract void getOtherFieldVariables(Map<String, String> param, Object obj);
}
