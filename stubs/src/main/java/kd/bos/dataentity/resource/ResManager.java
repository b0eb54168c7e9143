// Stand-in of the host platform's resource manager: the default text, formatted with its arguments.
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        if (text.contains("{0}")) {
            return java.text.MessageFormat.format(text, args);
        }
        return String.format(text, args);
    }
}
