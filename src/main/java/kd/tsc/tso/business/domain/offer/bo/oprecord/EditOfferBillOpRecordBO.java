/*
 * Operation-log record for editing an offer bill. It adds the edited keywords and a flag telling
 * whether keywords changed.
 */
package kd.tsc.tso.business.domain.offer.bo.oprecord;

import kd.hr.hbp.common.util.HRStringUtils;

/**
 * <p>
 * Description: 修改录用时记录日志
 * </p>
 */
public class EditOfferBillOpRecordBO extends OfferOpRecordBO {

    private static final long serialVersionUID = 1L;
    private boolean isEditKeyWords;
    private String keyWords;

    public boolean isEditKeyWords() {
        return isEditKeyWords;
    }

    public void setEditKeyWords(boolean editKeyWords) {
        isEditKeyWords = editKeyWords;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        // Non-empty keywords turn the flag on, but empty or null keywords never turn it off. A
        // flag set earlier therefore stays true unless setEditKeyWords(false) is called.
        if (HRStringUtils.isNotEmpty(keyWords)) {
            isEditKeyWords = true;
        }
        this.keyWords = keyWords;
    }
}
