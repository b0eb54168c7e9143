// Stand-in of the recruiting base module's permission check of the offer approval form: approvers of the bill shown
// may see the candidate's resume; others need the view permission of the form's entity.
package kd.tsc.tsrbd.business.domain.perm.offerapprove;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.standin.Store;

public class OfferApproveCheckPerm {

    /** The view permission item. */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    /** Whether the resume tabs of the plug-in's form may be shown to the current user. */
    public boolean isVisible(AbstractFormPlugin plugin) {
        IFormView view = plugin.getView();
        long userId = RequestContext.get().getCurrUserId();
        return skipCheckPerm(view, userId)
                || PermissionServiceHelper.checkPermission(userId, "tsrsc", view.getEntityId(), VIEW_PERM_ITEM);
    }

    /** True when the user is one of the approvers ({@code auditusers}) of the bill the view shows. */
    public boolean skipCheckPerm(IFormView view, long userId) {
        if (view == null || view.getModel() == null) {
            return false;
        }
        DynamicObject bill = view.getModel().getDataEntity();
        if (bill == null || !bill.containsProperty("auditusers")) {
            return false;
        }
        for (DynamicObject row : bill.getDynamicObjectCollection("auditusers")) {
            if (Store.toLong(row.get("fbasedataid")) == userId) {
                return true;
            }
        }
        return false;
    }
}
