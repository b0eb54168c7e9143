// Stand-in of the onboarding system's response, as it comes back to the offer module on the queue.
package kd.tsc.tspr.common.dto.response;

public class ResponseDTO<T> {

    private String onboardType;
    private Boolean success;
    private String message;
    private T result;

    public String getOnboardType() {
        return onboardType;
    }

    public void setOnboardType(String onboardType) {
        this.onboardType = onboardType;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
