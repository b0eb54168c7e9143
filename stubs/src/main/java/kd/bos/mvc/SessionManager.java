// Stand-in of the host platform's session manager: the registry of the open views by page id.
package kd.bos.mvc;

import kd.bos.form.IFormView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** Registers an open view under its page id. */
    public void register(IFormView view) {
        views.put(view.getPageId(), view);
    }

    /** The open view with the page id, or null when no such page is open. */
    public IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }
}
