// Stand-in of the HR layer's extension plug-in proxy factory. No product extension plug-ins are installed
// here, so an extension point has only the default plug-in it is given (none when that is null).
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;

public final class HRPlugInProxyFactory {

    private HRPlugInProxyFactory() {
    }

    public static <T> HRPluginProxy<T> create(T defaultPlugin, Class<T> type, String extensionPoint, Object filter) {
        List<T> plugins = new ArrayList<>();
        if (defaultPlugin != null) {
            plugins.add(defaultPlugin);
        }
        return new HRPluginProxy<>(plugins);
    }
}
