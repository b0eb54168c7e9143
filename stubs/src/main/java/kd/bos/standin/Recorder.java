// Stand-in of the outside services (SMS, message centre, workflow, operations, other modules' services): their calls.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each call to an outside service is recorded here so that a caller can read it back.
 */
public final class Recorder {

    /** One recorded call: the service, the method and the arguments. */
    public static final class Call {
        public final String service;
        public final String method;
        public final List<Object> args;

        Call(String service, String method, Object[] args) {
            this.service = service;
            this.method = method;
            this.args = args == null ? Collections.emptyList() : Arrays.asList(args);
        }

        @Override
        public String toString() {
            return service + "." + method + args;
        }
    }

    private static final List<Call> CALLS = Collections.synchronizedList(new ArrayList<>());

    private Recorder() {
    }

    public static void record(String service, String method, Object... args) {
        CALLS.add(new Call(service, method, args));
    }

    public static List<Call> calls(String service) {
        List<Call> result = new ArrayList<>();
        synchronized (CALLS) {
            for (Call call : CALLS) {
                if (call.service.equals(service)) {
                    result.add(call);
                }
            }
        }
        return result;
    }

    public static void clear() {
        CALLS.clear();
    }
}
