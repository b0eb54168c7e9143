// Stand-in of the recruiting base module's message-template configuration: channels (tsrbd_msgchannel) and the
// field variables of a scene (tsrbd_cfgmsgfield) read from the store.
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class CfgMsgTemplateHelper {

    private static final String FIELD_ENTITY = "tsrbd_cfgmsgfield";

    private CfgMsgTemplateHelper() {
    }

    /** The channel rows (id, name, number, category "email"/"shortMsg"/"mobileApp") with these ids. */
    public static DynamicObject[] queryMsgChannels(List<Long> channelIds) {
        return new HRBaseServiceHelper("tsrbd_msgchannel").query(null, new QFilter("id", "in", channelIds).toArray());
    }

    /** The variables (fieldname, name) of the scene for the receiver type, both given by number. */
    public static DynamicObject[] queryMsgFieldVariableByScene(String sceneNumber, String recvTypeNumber) {
        QFilter filter = new QFilter("scene.number", "=", sceneNumber)
                .and(new QFilter("recvtype.number", "=", recvTypeNumber));
        return new HRBaseServiceHelper(FIELD_ENTITY).query(null, filter.toArray());
    }

    /** The variables (fieldname, name) of the scene (by number) for the receiver type (by id). */
    public static DynamicObject[] queryMsgFieldVariableByScene(String sceneNumber, Long recvTypeId) {
        QFilter filter = new QFilter("scene.number", "=", sceneNumber)
                .and(new QFilter("recvtype", "=", recvTypeId));
        return new HRBaseServiceHelper(FIELD_ENTITY).query(null, filter.toArray());
    }
}
