// Stand-in of the recruiting module's onboarding launch: the app file and the offer data it starts from.
package kd.tsc.tspr.business.domain.offer.mq.model;

public class LaunchInductionInfo {

    private long appfileId;
    private InductionOfferDataBo inductionOfferDataBo;

    public long getAppfileId() {
        return appfileId;
    }

    public void setAppfileId(long appfileId) {
        this.appfileId = appfileId;
    }

    public InductionOfferDataBo getInductionOfferDataBo() {
        return inductionOfferDataBo;
    }

    public void setInductionOfferDataBo(InductionOfferDataBo inductionOfferDataBo) {
        this.inductionOfferDataBo = inductionOfferDataBo;
    }

    @Override
    public String toString() {
        return "LaunchInductionInfo{appfileId=" + appfileId + ", inductionOfferDataBo=" + inductionOfferDataBo + "}";
    }
}
