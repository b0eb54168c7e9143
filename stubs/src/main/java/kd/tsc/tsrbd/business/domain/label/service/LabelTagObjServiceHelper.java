// Stand-in of the recruiting base module's label-tag service; the module only names the class (for its logger).
package kd.tsc.tsrbd.business.domain.label.service;

public class LabelTagObjServiceHelper {
}
