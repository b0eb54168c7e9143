/*
 * Loads offers and their offer letters for the answer-on-behalf flow and holds the checks
 * OfferReplaceReplyService runs on them. Three checks each look at one offer: whether the reply
 * status is pending, whether the letter is discarded, and whether the letter's send type code is
 * "2". The fourth check compares send days across a list. Reads come in two forms: a narrow field
 * projection for checking, and full loads for the later update.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.replacereply.helper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;

import org.apache.commons.lang3.time.DateUtils;

/**
 * @Description OfferLetter代回复
 */
public class OfferReplaceReplyHelper {

    private OfferReplaceReplyHelper() {
    }

    //状态校验 1
    public boolean verifyReplyStatus(DynamicObject offer) {
        OfferLetterReplyStatus replyStatus = OfferStatusUtil.getLetterReplyStatusByOffer(offer);
        // Only PRE_REPLY passes; every other reply status fails.
        return replyStatus == OfferLetterReplyStatus.PRE_REPLY;
    }

    //状态校验 2
    public boolean verifyOfferLetterStatus(DynamicObject offer) {
        OfferLetterStatus letterStatus = OfferStatusUtil.getLetterStatusByOffer(offer);
        // Returns true for a discarded letter, so the caller treats true as a failure.
        return letterStatus == OfferLetterStatus.ALR_DISCARD;
    }

    //状态校验 3
    public boolean verifyOfferLetterSendType(DynamicObject offer) {
        // A missing offer or missing offerletter reference fails the check instead of throwing.
        if (HRObjectUtils.isEmpty(offer)) {
            return false;
        }
        DynamicObject letter = offer.getDynamicObject("offerletter");
        if (HRObjectUtils.isEmpty(letter)) {
            return false;
        }
        String sendType = letter.getString("sendtype");
        // Only send type code "2" passes; an empty code or any other code fails.
        return HRStringUtils.isNotEmpty(sendType) && HRStringUtils.equals("2", sendType);
    }

    //状态校验 4
    public boolean verifyListHaveSameSendTime(List<DynamicObject> offerInfoList) {
        // Empty and single-offer lists pass, since there is nothing to compare.
        if (offerInfoList.isEmpty()) {
            return true;
        }
        if (offerInfoList.size() == 1) {
            return true;
        }
        // Every other offer is compared with the first by calendar day through
        // DateUtils.isSameDay, not by exact time.
        DynamicObject offerLetter = offerInfoList.get(0).getDynamicObject("offerletter");
        // A null send time counts as one day before now. Two letters with no send time therefore
        // match each other, and such a letter also matches one sent on the previous calendar day.
        Date sendTime = Optional.ofNullable(offerLetter.getDate("sendtime")).orElseGet(() -> DateUtils.addDays(new Date(), -1));
        for (int i = 1; i < offerInfoList.size(); i++) {
            DynamicObject letter = offerInfoList.get(i).getDynamicObject("offerletter");
            Date sendTimeTemp = Optional.ofNullable(letter.getDate("sendtime")).orElseGet(() -> DateUtils.addDays(new Date(), -1));
            if (!DateUtils.isSameDay(sendTimeTemp, sendTime)) {
                return false;
            }
        }
        return true;
    }

    private static class Instance {
        private static OfferReplaceReplyHelper INSTANCE = new OfferReplaceReplyHelper();
    }

    public static OfferReplaceReplyHelper getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * @param offerIdList offer主键列表
     * @return 根据多个offerId获取所需投递信息,offerId不可为空
     */
    public List<DynamicObject> getOfferByIdListForReplaceReply(List<Long> offerIdList) {
        // The checks above read sendtype and sendtime through the offerletter field selected here.
        String selectProperties = OfferUtils.getSelectProperties(new String[]{"appfile", "busunit", "offerletter",
                "recruposi", "candidatename", "modifier", "modifytime", "status", "number", "name"});
        QFilter qFilter = new QFilter("id", "in", offerIdList);
        // Arrays.asList wraps the query array in a fixed-size list, so callers can read or replace
        // entries but not add or remove them.
        return Arrays.asList(OfferServiceHelper.getInstance().query(selectProperties, qFilter.toArray()));
    }

    public List<DynamicObject> getOfferByOfferId(List<Long> offerIdList) {
        QFilter qFilter = new QFilter("id", "in", offerIdList);
        // Loads whole offer objects rather than a projection; replaceReply saves these back in its
        // accept branch.
        return Arrays.asList(OfferServiceHelper.getInstance().loadDynamicObjectArray(qFilter.toArray()));
    }

    /**
     * 根据offer 获取offerLetter
     * @param offerList offer集合
     * @return Offer Letter 集合
     */
    public List<DynamicObject> getOfferLetterByOfferForReplaceReply(List<DynamicObject> offerList) {
        // Collects each offer's letter id; the letters are then queried with the letter helper's
        // own field list instead of a list chosen here.
        List<Long> offerLetterIdList = offerList.stream().map(offer -> offer.getDynamicObject("offerletter").getLong("id")).collect(Collectors.toList());
        OfferLetterServiceHelper letterServiceHelper = OfferLetterServiceHelper.getInstance();
        QFilter qFilter = new QFilter("id", "in", offerLetterIdList);
        String selectProperties = letterServiceHelper.getLetterSelectProperties();
        return Arrays.asList(letterServiceHelper.query(selectProperties, qFilter.toArray()));
    }
}
