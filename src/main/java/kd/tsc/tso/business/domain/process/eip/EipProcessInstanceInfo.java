package kd.tsc.tso.business.domain.process.eip;

import java.io.Serializable;
import java.util.Map;

/**
 * One run of an integration (EIP) flow as the flow service reports it.
 */
public class EipProcessInstanceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id of the flow instance
     */
    private Long id;

    /**
     * number of the flow
     */
    private String number;

    /**
     * state of the instance as the flow service names it
     */
    private String state;

    /**
     * output values of the flow, by name
     */
    private Map<String, Object> output;

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Map<String, Object> getOutput() {
        return output;
    }

    public void setOutput(Map<String, Object> output) {
        this.output = output;
    }
}
