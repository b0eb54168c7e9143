// Stand-in of the recruiting module's common RPC response: success flag, message and result.
package kd.tsc.tspr.common.dto.response;

public class CommonRespDTO<T> {

    private final Boolean success;
    private final String message;
    private final T result;

    public CommonRespDTO(Boolean success, String message, T result) {
        this.success = success;
        this.message = message;
        this.result = result;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
