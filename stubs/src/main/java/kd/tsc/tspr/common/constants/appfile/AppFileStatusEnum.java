// Stand-in of the recruiting module's app-file status codes (filestatus). In process is "1" and to be
// employed "2" (AppFileConstants); the stand-in gives invalid the code "3".
package kd.tsc.tspr.common.constants.appfile;

public enum AppFileStatusEnum {

    INVALID("3");

    private final String value;

    AppFileStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
