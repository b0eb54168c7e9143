// Stand-in of the host platform's transaction handle: closing commits unless rollback was marked.
package kd.bos.db.tx;

import kd.bos.standin.Transactions;

public class TXHandle implements AutoCloseable {

    private final Transactions.Tx tx;
    private final boolean owner;

    TXHandle(Transactions.Tx tx, boolean owner) {
        this.tx = tx;
        this.owner = owner;
    }

    public void markRollback() {
        tx.rollback = true;
    }

    @Override
    public void close() {
        if (owner) {
            Transactions.end(tx);
        }
    }
}
