/*
 * Collects the outcome of validating offers: an overall code from OfferVerifyResultEnum, the ids
 * that passed and one VerifyOfferFailedInfo per failure. A new instance starts as ALL_PASS. The
 * count-based setResultType derives the code from pass and total counts, while each recordFailInfo
 * call forces ALL_FAIL and appends an entry. Both lists are created lazily on first get, so
 * callers add to them through the getters.
 */
package kd.tsc.tso.business.domain.offer.bo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;

/**
 * <p>
 * Description: 校验结果.
 * </p>
 */
public class OfferVerifyResult {

    private static final long serialVersionUID = 1L;
    private Integer resultType;
    private List<VerifyOfferFailedInfo> failInfos;
    private List<Long> passIds;

    public OfferVerifyResult() {
        resultType = OfferVerifyResultEnum.ALL_PASS.getCode();
    }

    public OfferVerifyResult(Integer resultType) {
        this.resultType = resultType;
    }

    public Integer getResultType() {
        return resultType;
    }

    /**
     * Zero passes gives ALL_FAIL even when allDtSize is also 0. For example, 3 of 5 gives
     * PART_PASS and 5 of 5 gives ALL_PASS; a pass count above the total also ends in ALL_PASS.
     */
    public void setResultType(int passDtSize, int allDtSize) {
        if (passDtSize == 0) {
            this.resultType = OfferVerifyResultEnum.ALL_FAIL.getCode();
        } else if (passDtSize < allDtSize) {
            this.resultType = OfferVerifyResultEnum.PART_PASS.getCode();
        } else {
            this.resultType = OfferVerifyResultEnum.ALL_PASS.getCode();
        }
    }

    public void setResultType(Integer resultType) {
        this.resultType = resultType;
    }

    public List<VerifyOfferFailedInfo> getFailInfos() {
        if (Objects.isNull(failInfos)) {
            failInfos = new ArrayList<>();
        }
        return failInfos;
    }

    public void setFailInfos(List<VerifyOfferFailedInfo> failInfos) {
        this.failInfos = failInfos;
    }

    public List<Long> getPassIds() {
        if (Objects.isNull(passIds)) {
            passIds = new ArrayList<>();
        }
        return passIds;
    }

    public void setPassIds(List<Long> passIds) {
        this.passIds = passIds;
    }

    public OfferVerifyResult recordFailInfoForBase(DynamicObject offerInfo, OfferErrorEnum errorEnum,
                                                   String errorMsg) {
        // Sets ALL_FAIL unconditionally, overwriting any PART_PASS or ALL_PASS computed before, so
        // a later count-based call is the only way to change it back.
        this.setResultType(OfferVerifyResultEnum.ALL_FAIL.getCode());
        // The entry is keyed by the record's number field, whereas recordFailInfoForBill reads
        // billno. Both store the enum code as the failed reason.
        this.getFailInfos().add(new VerifyOfferFailedInfo(offerInfo.getString("number"), errorEnum.getCode(), errorMsg));
        return this;
    }

    public OfferVerifyResult recordFailInfoForBill(DynamicObject dynamicObject, OfferErrorEnum errorEnum,
                                                   String errorMsg) {
        this.setResultType(OfferVerifyResultEnum.ALL_FAIL.getCode());
        this.getFailInfos().add(new VerifyOfferFailedInfo(dynamicObject.getString("billno"), errorEnum.getCode(), errorMsg));
        return this;
    }

}
