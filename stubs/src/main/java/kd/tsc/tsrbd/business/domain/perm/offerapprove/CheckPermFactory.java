// Stand-in of the recruiting base module's factory of permission checks, by check key.
package kd.tsc.tsrbd.business.domain.perm.offerapprove;

public final class CheckPermFactory {

    private static final CheckPermFactory INSTANCE = new CheckPermFactory();

    private CheckPermFactory() {
    }

    public static CheckPermFactory getInstance() {
        return INSTANCE;
    }

    /** The check for the key; "offerapprove" is the offer approval form's. */
    public OfferApproveCheckPerm getCheckPerm(String key) {
        if ("offerapprove".equals(key)) {
            return new OfferApproveCheckPerm();
        }
        throw new IllegalArgumentException("no permission check for " + key);
    }
}
