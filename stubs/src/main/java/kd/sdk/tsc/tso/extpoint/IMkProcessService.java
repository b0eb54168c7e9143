// Stand-in of the recruiting SDK's extension point that replaces the process number of a callback to the
// external recruiting system; each method gets the callback's parameters and returns the process number.
package kd.sdk.tsc.tso.extpoint;

import java.util.List;

public interface IMkProcessService {

    String doDepInduction(List<Object> params);

    String doTerminateInduction(List<Object> params);

    String doSendOffer(List<Object> params);
}
