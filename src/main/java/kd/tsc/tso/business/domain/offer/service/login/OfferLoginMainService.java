/*
 * Validates the parameters that open an offer-letter page before login goes further.
 * checkDataValid runs three steps in a fixed order: every OfferLoginMainParamEnum key must be
 * non-null; the letter found by its bill number must exist, must not be discarded or belong to a
 * discarded offer, and must not be past its valid time; and the supplied key must equal a SHA-256
 * signature rebuilt from the letter number, candidate phone and type. Any failed step throws
 * OfferInvalidException. The checks also write letterid, offerid and candidatephone back into the
 * caller's map, which therefore doubles as output.
 */
package kd.tsc.tso.business.domain.offer.service.login;

import com.google.common.base.Joiner;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.common.enums.offer.login.OfferLoginMainParamEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.exception.OfferInvalidException;
import kd.tsc.tso.common.util.Sha256Utils;

public class OfferLoginMainService {
    private static final Log log = LogFactory.getLog(OfferLoginMainService.class);
    private OfferLetterServiceHelper letterServiceHelper = OfferLetterServiceHelper.getInstance();

    /**
     * 1.检查空值
     */
    private void checkParam(Map<String, Object> paramMap) {
        // Any failure, including a missing key, is wrapped in OfferInvalidException, so callers
        // see one exception type.
        try {
            for (OfferLoginMainParamEnum param : OfferLoginMainParamEnum.values()) {
                // Only null counts as missing; an empty value passes this step.
                if (paramMap.get(param.key) == null) {
                    log.error("{} is null", param.key);
                    throw new IllegalStateException(param.key + " is null");
                }
            }
        } catch (IllegalStateException e) {
            log.error("【OfferLoginMainService】param has exit null :", e);
            throw new OfferInvalidException(e);
        } catch (Exception e) {
            log.error("【OfferLoginMainService】check param error :", e);
            throw new OfferInvalidException(e);
        }
    }

    /**
     * 2.检查是否有效
     */
    private void checkValid(Map<String, Object> paramMap) {
        // Relies on checkParam having run first to reject a null letter number before toString is
        // called.
        final String letterNumber = paramMap.get(OfferLoginMainParamEnum.LETTER_NUMBER.key).toString();
        //校验是否已作废以及是否过期
        final QFilter qFilter = new QFilter("billno", "=", letterNumber);

        //查询offer和offer函数据
        final DynamicObject letterObj = letterServiceHelper.queryOne("offer,validtime,letterstatus", qFilter);
        if (letterObj == null) {
            throw new OfferInvalidException("offer letter empty");
        }
        //offer函作废
        long letterStatus = letterObj.getDynamicObject("letterstatus").getLong("id");
        if (letterStatus == OfferLetterStatus.ALR_DISCARD.getCode()) {
            throw new OfferInvalidException("offer letter status alr_discard");
        }
        //offer作废
        final DynamicObject offerObj = letterObj.getDynamicObject("offer");
        // A letter with no offer skips the offer-status check and is judged on its own status and
        // valid time.
        if (offerObj != null) {
            long status = offerObj.getDynamicObject("status").getLong("id");
            if (status == OfferStatus.ALR_DISCARD.getCode()) {
                throw new OfferInvalidException("offer status alr_discard");
            }
        }
        //offer函过期
        final Date validtime = letterObj.getDate("validtime");
        // A negative day count means the valid time has passed; zero still passes.
        long validDay = OfferLetterServiceHelper.getInstance().checkValidDay(validtime);
        log.info("【OfferLoginMainService】checkValid validDay {} :", validDay);
        if (validDay < 0) {
            throw new OfferInvalidException("offer letter empty");
        }
        // These ids are outputs for the caller; checkSign below does not read them.
        paramMap.put("letterid", letterObj.getLong("id"));
        paramMap.put("offerid", letterObj.getLong("offer.id"));
    }

    /**
     * 3.签名校验
     * 1）查询手机号
     * 2）校验签名
     */
    private void checkSign(Map<String, Object> paramMap) {
        final String letterNumber = paramMap.get(OfferLoginMainParamEnum.LETTER_NUMBER.key).toString();
        final QFilter qFilter = new QFilter("billno", "=", letterNumber);
        // Queries the letter again by bill number, loading only the offer, to obtain the candidate
        // phone for the signature.
        final DynamicObject letterObj = letterServiceHelper.queryOne("offer", qFilter);
        final DynamicObject offerObj = letterObj.getDynamicObject("offer");
        // The order of these values defines the signature: for letter L1, phone P and type T the
        // hashed string is L1_P_T.
        final Object[] paramList = {letterNumber, offerObj.getString("candidatephone"), paramMap.get(OfferLoginMainParamEnum.TYPE.key)};
        boolean signSuccess = checkSign(paramMap.get(OfferLoginMainParamEnum.KEY.key).toString(), paramList);
        log.info("OfferLoginMainService.checkSign:{}", signSuccess);
        if (!signSuccess) {
            throw new OfferInvalidException();
        }
        paramMap.put("candidatephone", offerObj.getString("candidatephone"));
    }

    /**
     * Returns false rather than throwing on an empty sign; the comparison with the computed hash
     * is exact, so case must match what Sha256Utils produces.
     */
    private static boolean checkSign(String sign, Object[] paramList) {
        // 签名参数为空
        if (HRStringUtils.isEmpty(sign)) {
            return false;
        }
        // 签名参数不能为空
        if (HRArrayUtils.isEmpty(paramList)) {
            return false;
        }
        String key = Joiner.on("_").join(paramList);
        // 计算sign
        String nSign = Sha256Utils.getSha256(key);
        return sign.equals(nSign);
    }

    /**
     * The order matters: checkValid and checkSign read the letter number without a null check,
     * relying on checkParam having passed.
     */
    public void checkDataValid(Map<String, Object> paramMap) {
        //参数非空
        this.checkParam(paramMap);
        //数据是否有效
        this.checkValid(paramMap);
        //参数和签名是否匹配
        this.checkSign(paramMap);
    }

    /**
     * INSTANCE holds one service created at enum initialisation, shared by every caller of
     * getInstance.
     */
    public enum Singleton {
        /**
         * singleton instance
         */
        INSTANCE;
        private final OfferLoginMainService instance = new OfferLoginMainService();

        public OfferLoginMainService getInstance() {
            return instance;
        }
    }
}
