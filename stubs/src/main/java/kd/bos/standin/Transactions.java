// Stand-in of the host platform's transaction manager: an undo journal per transaction, messages held until commit.
package kd.bos.standin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Transactions {

    /** One open transaction: the rows as they were before its first write to each, and its pending messages. */
    public static final class Tx {
        final Map<String, Map<String, Object>> undo = new LinkedHashMap<>();
        final List<Runnable> onCommit = new ArrayList<>();
        public boolean rollback;
        boolean closed;
    }

    private static final ThreadLocal<Deque<Tx>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private Transactions() {
    }

    public static Tx current() {
        return OPEN.get().peek();
    }

    public static Tx begin() {
        Tx tx = new Tx();
        OPEN.get().push(tx);
        return tx;
    }

    static void journal(String table, long id, Map<String, Object> row) {
        Tx tx = current();
        if (tx == null) {
            return;
        }
        String key = table + "#" + id;
        if (!tx.undo.containsKey(key)) {
            tx.undo.put(key, Store.copyRow(row));
        }
    }

    /** Runs the action when the current transaction commits, or now when none is open. */
    public static void afterCommit(Runnable action) {
        Tx tx = current();
        if (tx == null) {
            action.run();
        } else {
            tx.onCommit.add(action);
        }
    }

    public static void end(Tx tx) {
        if (tx.closed) {
            return;
        }
        tx.closed = true;
        OPEN.get().remove(tx);
        if (tx.rollback) {
            List<String> keys = new ArrayList<>(tx.undo.keySet());
            for (int i = keys.size() - 1; i >= 0; i--) {
                String key = keys.get(i);
                int hash = key.lastIndexOf('#');
                Store.restore(key.substring(0, hash), Long.parseLong(key.substring(hash + 1)), tx.undo.get(key));
            }
            return;
        }
        // a transaction opened inside another one is independent (requiresNew): what it commits stays, whatever the outer one does
        for (Runnable action : tx.onCommit) {
            action.run();
        }
    }
}
