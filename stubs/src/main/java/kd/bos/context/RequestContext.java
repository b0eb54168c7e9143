// Stand-in of the host platform's request context: who is calling, in which org and account.
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<RequestContext>() {
        @Override
        protected RequestContext initialValue() {
            return new RequestContext();
        }
    };

    /**
     * Fixed defaults in this stub; the platform fills these from the signed-in session.
     */
    private long currUserId = 1L;
    private long orgId = 100000L;
    private String userName = "administrator";
    private String accountId = "1";

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    /** A copy of this context, for a task run on another thread. */
    public RequestContext copy() {
        RequestContext copy = new RequestContext();
        copy.currUserId = currUserId;
        copy.orgId = orgId;
        copy.userName = userName;
        copy.accountId = accountId;
        return copy;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Built from the account id in this stub; the platform holds the tenant id separately.
     */
    public String getTenantId() {
        return "tenant-" + accountId;
    }
}
