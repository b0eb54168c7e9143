// Stand-in of the onboarding module's service as the recruiting module reaches it: each launch is recorded
// (Recorder, service "hom.HomOnBrdService") with its data and accepted.
package kd.tsc.tspr.business.domain.offer;

import kd.bos.standin.Recorder;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionOfferDataBo;
import kd.tsc.tspr.business.domain.offer.mq.model.LaunchInductionInfo;
import kd.tsc.tspr.common.dto.response.OnbrdRespVal;
import kd.tsc.tspr.common.dto.response.ResponseDTO;

public class HomOnBrdService {

    public static final String SERVICE = "hom.HomOnBrdService";

    /**
     * Creates the onboarding record of the app file: recorded with the app file id, the offer id and number
     * and the whole launch data. A launch without an app file is refused with an exception.
     */
    public ResponseDTO<OnbrdRespVal> createOnBrd(LaunchInductionInfo info) {
        if (info == null || info.getAppfileId() == 0L) {
            throw new IllegalArgumentException("createOnBrd: no app file to onboard");
        }
        InductionOfferDataBo offerData = info.getInductionOfferDataBo();
        Recorder.record(SERVICE, "createOnBrd", info.getAppfileId(),
                offerData == null ? null : offerData.getOfferId(),
                offerData == null ? null : offerData.getNumber(), info);
        OnbrdRespVal value = new OnbrdRespVal();
        value.setAppFileId(info.getAppfileId());
        ResponseDTO<OnbrdRespVal> response = new ResponseDTO<>();
        response.setSuccess(Boolean.TRUE);
        response.setResult(value);
        return response;
    }
}
