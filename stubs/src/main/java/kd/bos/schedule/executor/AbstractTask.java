// Stand-in of the host platform's scheduled-task base class.
package kd.bos.schedule.executor;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

import java.util.Map;

public abstract class AbstractTask {

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;
}
