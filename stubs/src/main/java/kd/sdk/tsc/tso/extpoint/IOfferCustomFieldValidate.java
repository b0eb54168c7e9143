// Stand-in of the recruiting SDK's extension point that adds checks of an offer's fields before it is
// submitted: it may add field tips and names of fields that must be filled.
package kd.sdk.tsc.tso.extpoint;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FieldTip;

import java.util.List;

public interface IOfferCustomFieldValidate {

    void doValidateField(DynamicObject offer, List<FieldTip> fieldTips, List<String> valueNotNullFields);
}
