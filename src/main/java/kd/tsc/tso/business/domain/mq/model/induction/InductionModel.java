/*
 * Serializable envelope for an induction queue message: an int messageType plus four payload slots
 * for create, abandon, acceptor and terminate data. The nested MessageType enum supplies the int
 * codes, so a sender sets messageType from getCode and fills the matching slot. Nothing here
 * checks that the code and the filled slot agree, or that only one slot is set.
 */
package kd.tsc.tso.business.domain.mq.model.induction;

import java.io.Serializable;

public class InductionModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Plain int with no range check; the enum codes run 1 to 4, and a freshly built instance holds
     * 0, which matches no MessageType.
     */
    private int messageType;
    private CreateInductionInfo createInductionInfo;
    private AbandonInductionInfo abandonInductionInfo;
    private AcceptorInductionInfo acceptorInductionInfo;

    private TerminateInductionInfo terminateInductionInfo;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public CreateInductionInfo getCreateInductionInfo() {
        return createInductionInfo;
    }

    public void setCreateInductionInfo(CreateInductionInfo createInductionInfo) {
        this.createInductionInfo = createInductionInfo;
    }

    public AbandonInductionInfo getAbandonInductionInfo() {
        return abandonInductionInfo;
    }

    public void setAbandonInductionInfo(AbandonInductionInfo abandonInductionInfo) {
        this.abandonInductionInfo = abandonInductionInfo;
    }

    public void setAcceptorInductionInfo(AcceptorInductionInfo acceptorInductionInfo) {
        this.acceptorInductionInfo = acceptorInductionInfo;
    }

    public AcceptorInductionInfo getAcceptorInductionInfo() {
        return acceptorInductionInfo;
    }

    public TerminateInductionInfo getTerminateInductionInfo() {
        return terminateInductionInfo;
    }

    public void setTerminateInductionInfo(TerminateInductionInfo terminateInductionInfo) {
        this.terminateInductionInfo = terminateInductionInfo;
    }

    // 枚举，包含MessageType类型
    public enum MessageType {
        CREATE_INDUCTION(1),

        /**
         * 作废
         */
        ABANDON_INDUCTION(2),
        ACCEPTOR_INDUCTION(3),
        TERMINATE_INDUCTION(4);
        /**
         * Explicit numeric code rather than the ordinal, e.g. TERMINATE_INDUCTION.getCode()
         * returns 4; this is the value meant for messageType.
         */
        private final int code;

        public int getCode() {
            return code;
        }

        MessageType(int code) {
            this.code = code;
        }
    }

}
