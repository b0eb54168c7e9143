// Stand-in of the host platform's transaction entry points.
package kd.bos.db.tx;

import kd.bos.standin.Transactions;

public final class TX {

    private TX() {
    }

    /** Joins the open transaction, or opens one. */
    public static TXHandle required() {
        Transactions.Tx current = Transactions.current();
        return current == null ? new TXHandle(Transactions.begin(), true) : new TXHandle(current, false);
    }

    /** Opens an independent transaction. */
    public static TXHandle requiresNew() {
        return new TXHandle(Transactions.begin(), true);
    }
}
