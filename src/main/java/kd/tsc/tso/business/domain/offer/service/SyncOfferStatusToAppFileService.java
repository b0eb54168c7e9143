/*
 * Publishes offer status changes for application files. syncOfferStatusToAppFile builds one change
 * message per offer with its application file id, offer id and a single status code, then sends
 * all messages in one batch. getOfferStatusId computes that code: an approved offer reports its
 * letter status instead, and a sent letter reports its reply status, so the message carries the
 * most specific stage.
 */
package kd.tsc.tso.business.domain.offer.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.mq.model.OfferChangeModel;
import kd.tsc.tso.business.domain.mq.producer.OfferChangeProducer;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

/**
 * @Description: 同步offer状态到应聘档案
 */
public class SyncOfferStatusToAppFileService {
    public static void syncOfferStatusToAppFile(DynamicObject[] offerInfos) {
        // 传递变更消息
        List<OfferChangeModel> modelList = new ArrayList<>(offerInfos.length);
        // Each offer must have an appfile reference, since its id is read without a null check.
        Arrays.stream(offerInfos).forEach(offerInfo -> {
            OfferChangeModel model = new OfferChangeModel();
            model.setAppFileId(offerInfo.getDynamicObject("appfile").getLong("id"));
            model.setOfferId(offerInfo.getLong("id"));
            // 获取offer的最新状态
            Long statusId = getOfferStatusId(offerInfo);

            // Only a discarded offer sets appfileInProcess to "true"; for other statuses the field
            // is left unset.
            if (OfferStatus.ALR_DISCARD.getCode().longValue() == statusId.longValue()) {
                // 已放弃时标记应聘档案的流程状态
                model.setAppfileInProcess("true");
            }
            model.setOfferStatus(statusId);
            modelList.add(model);
        });
        OfferChangeProducer.sendOfferChangeBatch(modelList);
    }

    /**
     * The status field may hold either a reference object or a raw Long id; any other type, or
     * null, yields 0.
     */
    private static Long getOfferStatusId( DynamicObject offerInfo) {
        Long statusId = 0L;
        Object offerStatusObj = offerInfo.get("status");
        if (offerStatusObj instanceof DynamicObject) {
            // 获取offer当前状态
            OfferStatus offerStatus = OfferStatusUtil.getOfferStatus(offerInfo);
            // An approved offer is refined by its letter: a sent letter gives the reply status
            // code, and any other letter status gives that letter status code.
            if (offerStatus == OfferStatus.APPLY_PASS) {
                // 获取offer函当前状态
                OfferLetterStatus letterStatus = OfferStatusUtil.getLetterStatusByOffer(offerInfo);
                if (letterStatus == OfferLetterStatus.ALR_SEND) {
                    // 获取offer函回复状态
                    OfferLetterReplyStatus replyStatus = OfferStatusUtil.getLetterReplyStatusByOffer(offerInfo);
                    statusId = replyStatus.getCode();
                } else {
                    statusId = letterStatus.getCode();
                }
            } else {
                statusId = offerStatus.getCode();
            }
        } else if (offerStatusObj instanceof Long) {
            Long offerStatus = (Long) offerStatusObj;
            // Same refinement as above, but it is applied when the stored Long equals the approved
            // code.
            if (offerStatus.equals(OfferStatus.APPLY_PASS.getCode())) {
                // 获取offer函当前状态
                OfferLetterStatus letterStatus = OfferStatusUtil.getLetterStatusByOffer(offerInfo);
                if (letterStatus == OfferLetterStatus.ALR_SEND) {
                    // 获取offer函回复状态
                    OfferLetterReplyStatus replyStatus = OfferStatusUtil.getLetterReplyStatusByOffer(offerInfo);
                    statusId = replyStatus.getCode();
                } else {
                    statusId = letterStatus.getCode();
                }
            } else {
                // Non-approved Long statuses are returned unchanged.
                statusId = (Long) offerStatusObj;
            }
        }
        return statusId;
    }
}
