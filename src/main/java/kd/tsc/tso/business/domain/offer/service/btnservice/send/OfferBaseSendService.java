/*
 * Decides whether the send button shows for one offer and which offers in a batch may be sent.
 * Both methods leave the field tests to the shared send helper singleton. canExecute loads the
 * offers itself from the given ids and records each failure in the returned result instead of
 * throwing.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.send;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.send.helper.OfferSendServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSendMultiLangConstants;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;

/**
 * @description 发送意向基础业务服务类
 */
public class OfferBaseSendService {

    private OfferSendServiceHelper sendServiceHelper = OfferSendServiceHelper.getInstance();

    public boolean isVisible(DynamicObject offerBaseInfo) {
        return sendServiceHelper.verifyAppFile(offerBaseInfo) && sendServiceHelper.verifyStatus(offerBaseInfo);
    }

    public OfferVerifyResult canExecute(List<Long> offerIdList) {
        OfferVerifyResult verifyResult = new OfferVerifyResult();
        /*
         * 1. 根据意向表的id查询意向数据
         * 2. 遍历OfferInfo数组, 校验是否拟发offer, 拟发offer显示可发送
         * 3. 判断通过数量
         */
        final List<DynamicObject> offerByIdList = sendServiceHelper.getOfferByIdList(offerIdList);
        // 校验通过的offer的id列表
        final List<Long> passIds = new ArrayList<>(offerIdList.size());
        // An offer that fails the status check gets a failure entry, and the return leaves only
        // this lambda call, so the loop goes on with the next offer; only offers that pass are
        // added to passIds.
        offerByIdList.forEach(offer -> {
            if (!sendServiceHelper.verifyOfferStatus(offer)) {
                verifyResult.recordFailInfoForBase(offer, OfferErrorEnum.SEND_ERR_003,
                    OfferSendMultiLangConstants.statusNotPreSendError());
                return;
            }
            passIds.add(offer.getLong("id"));
        });
        // The total is offerByIdList.size(), the number of offers the query returned, not
        // offerIdList.size().
        verifyResult.setResultType(passIds.size(), offerByIdList.size());
        verifyResult.setPassIds(passIds);
        return verifyResult;
    }

    private OfferBaseSendService() {
    }

    public static OfferBaseSendService getInstance() {
        return Instance.BASE_INSTANCE;
    }

    /**
     * Holder class: the instance is built the first time getInstance reads it, and class
     * initialisation makes it one shared object.
     */
    private static class Instance {
        private static final OfferBaseSendService BASE_INSTANCE = new OfferBaseSendService();
    }
}
