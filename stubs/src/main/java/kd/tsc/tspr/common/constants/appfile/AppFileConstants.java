// Stand-in of the recruiting module's app-file constants: the filestatus codes of a file still in process.
package kd.tsc.tspr.common.constants.appfile;

public final class AppFileConstants {

    /** filestatus of an app file in process (the stand-in's code). */
    public static final String APP_FILE_STATUS_IN = "1";

    /** filestatus of an app file whose candidate is to be employed (the stand-in's code). */
    public static final String APP_FILE_STATUS_TBEMP = "2";

    private AppFileConstants() {
    }
}
