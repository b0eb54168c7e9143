// Stand-in of the recruiting base service module's resume/application-file service: which form opens an application
// file for the current user.
package kd.tsc.tsrbs.business.domain.rsm.common;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.standin.Store;

public final class RsmCommonService {

    /** The application-file form. */
    private static final String APPFILE_ENTITY = "tsrsc_appfile_viewmabr";

    /** The view permission item. */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private RsmCommonService() {
    }

    /** The entity id of the form that opens the application file; "" when it does not exist or the user may not view it. */
    public static String getOpenAppFileEntityId(long appFileId) {
        if (Store.read(APPFILE_ENTITY, appFileId) == null) {
            return "";
        }
        long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.checkPermission(userId, "tsrsc", APPFILE_ENTITY, VIEW_PERM_ITEM) ? APPFILE_ENTITY : "";
    }
}
