// Stand-in of the recruiting module's onboarding message: a launch or a stop of an onboarding.
package kd.tsc.tspr.business.domain.offer.mq.model;

public class InductionCommModel {

    public enum MessageType {
        LAUNCH_INDUCTION(1),
        TERMINATE_INDUCTION(2);

        private final int code;

        MessageType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private int messageType;
    private LaunchInductionInfo launchInductionInfo;
    private StopInductionInfo stopInductionInfo;

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public LaunchInductionInfo getLaunchInductionInfo() {
        return launchInductionInfo;
    }

    public void setLaunchInductionInfo(LaunchInductionInfo launchInductionInfo) {
        this.launchInductionInfo = launchInductionInfo;
    }

    public void setStopInductionInfo(StopInductionInfo stopInductionInfo) {
        this.stopInductionInfo = stopInductionInfo;
    }

    @Override
    public String toString() {
        return "InductionCommModel{messageType=" + messageType + ", launchInductionInfo=" + launchInductionInfo
                + ", stopInductionInfo=" + stopInductionInfo + "}";
    }
}
