/*
 * Supplies the field checks and the batch query used by the send button service. Each verify
 * method tests one aspect of an offer that is already loaded: the process state of its application
 * file, its letter status, its offer status, or the send permission on its business unit.
 * getOfferByIdList loads offers with a fixed set of selected properties. One instance, built
 * lazily, is shared through getInstance.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.send.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;

/**
 * @description 发送输出工具类
 */
public class OfferSendServiceHelper {

    private OfferSendServiceHelper() {
    }

    public boolean verifyPerm(DynamicObject offerBaseInfoDt) {
        // The offer must carry a loaded busunit reference; that unit's id scopes the permission
        // check for the bar_send button on tso_somk_offerbase.
        final long busUnitId = offerBaseInfoDt.getDynamicObject("busunit").getLong("id");
        return OfferPermService.getInstance().verifyHasPerm("bar_send", "tso_somk_offerbase", busUnitId);
    }

    public boolean verifyAppFile(DynamicObject offerBaseInfoDt) {
        return OfferUtils.checkAppFileInProcess(offerBaseInfoDt.getDynamicObject("appfile"));
    }

    public boolean verifyStatus(DynamicObject offerBaseInfoDt) {
        OfferLetterStatus letterStatus = OfferStatusUtil.getLetterStatusByOffer(offerBaseInfoDt);
        // Passes only when the letter status is PRE_SEND; comparing with == works because the
        // statuses are enum constants.
        return letterStatus == OfferLetterStatus.PRE_SEND;
    }

    public boolean verifyOfferStatus(DynamicObject offerBaseInfoDt) {
        final OfferStatus offerStatus = OfferStatusUtil.getOfferStatus(offerBaseInfoDt);
        // APPLY_PASS stands on the left, so a null status simply fails the check.
        return OfferStatus.APPLY_PASS == offerStatus;
    }

    public List<DynamicObject> getOfferByIdList(List<Long> offerIdList) {
        List<DynamicObject> offerInfoList = new ArrayList<>(offerIdList.size());
        // Only these five properties are selected, so offers returned here carry no other field
        // values.
        final String selectProperties = OfferUtils.getSelectProperties(new String[] {"number", "appfile", "busunit",
            "status", "offerletter"});
        final DynamicObject[] offerArr =
            OfferServiceHelper.getInstance()
                .queryOfferByIdList(offerIdList, selectProperties);
        // Copies the query array into a mutable list that was pre-sized to the number of requested
        // ids.
        offerInfoList.addAll(Arrays.asList(offerArr));
        return offerInfoList;
    }

    public static OfferSendServiceHelper getInstance() {
        return Instance.BASE_INSTANCE;
    }

    private static class Instance {
        private static final OfferSendServiceHelper BASE_INSTANCE = new OfferSendServiceHelper();
    }
}
