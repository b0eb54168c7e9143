// Stand-in of the recruiting SDK's message parameter object handed to a custom message-parameter plug-in:
// the message's source type and its parameter maps, which the plug-in fills in place.
package kd.sdk.tsc.common.vo;

import java.util.List;
import java.util.Map;

public class CustomMessageParamBo {

    private final String fromType;
    private final List<Map<String, Object>> param;

    public CustomMessageParamBo(String fromType, List<Map<String, Object>> param) {
        this.fromType = fromType;
        this.param = param;
    }

    public String getFromType() {
        return fromType;
    }

    public List<Map<String, Object>> getParam() {
        return param;
    }
}
