// Stand-in of the host platform's card entry control: records which child elements each card row shows.
package kd.bos.form.cardentry;

import kd.bos.form.control.Control;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CardEntry extends Control {

    private final Map<Integer, Map<String, Boolean>> childVisible = new HashMap<>();

    public CardEntry(String key) {
        super(key);
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
        Map<String, Boolean> states = childVisible.computeIfAbsent(row, r -> new LinkedHashMap<>());
        for (String key : keys) {
            states.put(key, visible);
        }
    }

    /** Read-back: the visibility last set for the child element on the row, or null if never set. */
    public Boolean getChildVisible(int row, String key) {
        Map<String, Boolean> states = childVisible.get(row);
        return states == null ? null : states.get(key);
    }
}
