// Stand-in of the recruiting base module's message-form service: reads the channel ids a message form selected.
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.ArrayList;
import java.util.List;

public final class CfgMsgFormService {

    private CfgMsgFormService() {
    }

    /** The channel ids of a comma-separated channel list such as ",1001,1002,"; blanks are skipped. */
    public static List<Long> getChannelListId(String msgChannelList) {
        List<Long> ids = new ArrayList<>();
        if (msgChannelList == null) {
            return ids;
        }
        for (String part : msgChannelList.split(",")) {
            String id = part.trim();
            if (!id.isEmpty()) {
                ids.add(Long.valueOf(id));
            }
        }
        return ids;
    }
}
