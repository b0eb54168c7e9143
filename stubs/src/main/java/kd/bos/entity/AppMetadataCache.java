// Stand-in of the host platform's application metadata cache: an application is known by its number.
package kd.bos.entity;

public final class AppMetadataCache {

    private AppMetadataCache() {
    }

    /** The application with the number; its number serves as its id, as the stand-in's permission rows name it. */
    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }
}
