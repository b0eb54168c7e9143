// Stand-in of the HR layer's extension plug-in proxy: calls each plug-in registered at one extension point.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final List<T> plugins;

    HRPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /** Calls the function on every plug-in and returns their results in order; no plug-in, empty list. */
    public <R> List<R> callReplace(Function<T, R> function) {
        if (plugins.isEmpty()) {
            return Collections.emptyList();
        }
        List<R> results = new ArrayList<>();
        for (T plugin : plugins) {
            results.add(function.apply(plugin));
        }
        return results;
    }
}
