// Stand-in of the host platform's business exception: a runtime exception with a code and a message for the user.
package kd.bos.exception;

public class KDBizException extends KDException {

    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(ErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
