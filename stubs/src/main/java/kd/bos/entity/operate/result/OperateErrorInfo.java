// Stand-in of the host platform's error of an operation on one object.
package kd.bos.entity.operate.result;

public class OperateErrorInfo {

    private String message;

    public String getMessage() {
        return message;
    }
}
