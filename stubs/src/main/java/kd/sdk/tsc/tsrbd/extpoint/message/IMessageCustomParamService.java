// Stand-in of the recruiting SDK's extension point that adds custom parameters to a message.
package kd.sdk.tsc.tsrbd.extpoint.message;

import kd.sdk.tsc.common.vo.CustomMessageParamBo;

public interface IMessageCustomParamService {

    void setMessageCustomParam(CustomMessageParamBo bo);

    void setMessageCustomParamForPreview(CustomMessageParamBo bo);
}
