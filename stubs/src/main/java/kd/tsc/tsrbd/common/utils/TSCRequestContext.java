// Stand-in of the recruiting base module's request-context shortcut: the caller as the host's RequestContext knows it.
package kd.tsc.tsrbd.common.utils;

import kd.bos.context.RequestContext;

public final class TSCRequestContext {

    private TSCRequestContext() {
    }

    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static long getOrgId() {
        return RequestContext.get().getOrgId();
    }

    public static String getUserName() {
        return RequestContext.get().getUserName();
    }
}
