// Stand-in of the recruiting base service module's deletion flag: the code stored in isdelete.
package kd.tsc.tsrbs.common.enums;

public enum DeleteEnum {

    NO_DELETE("0"),
    PRE_DELETE("1");

    private final String code;

    DeleteEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
