/*
 * Service bound to the "tso_offerletterrecord" entity, reached through a holder-class singleton.
 * setLetterRecordByOfferLetter fills a record in place: it sets the sender from the current user
 * id, then loads the referenced letter and copies its validity, applicant file, email, template
 * and content tag onto the record.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * @description : OfferLetterRecordHelper 邀请函记录实体服务
 */
public class OfferLetterRecordHelper extends HRBaseServiceHelper {
    private static final Log logger = LogFactory.getLog(OfferLetterRecordHelper.class);

    public OfferLetterRecordHelper(String entityName) {
        super(entityName);
    }


    private static class OfferLetterRecordHelperHolder{
        private static final OfferLetterRecordHelper OFFERLETTERRECORDHELPER = new OfferLetterRecordHelper("tso_offerletterrecord");
    }

    public static OfferLetterRecordHelper getInstance(){
        return OfferLetterRecordHelperHolder.OFFERLETTERRECORDHELPER;
    }

    /**
     * 根据邀请函设置邀请函记录数据
     * @param offerLetterRecord
     */
    public void setLetterRecordByOfferLetter(DynamicObject offerLetterRecord) {
        // The user id is read before the null check, but it is only written once the record is
        // known to be non-null.
        long userId = TSCRequestContext.getUserId();
        if (offerLetterRecord == null) {
            logger.error("param offerLetterRecord is null");
            return;
        }
        // senduser is set before the letter id is checked, so a record with letter id 0 still gets
        // its sender and only the letter fields are skipped.
        offerLetterRecord.set("senduser", userId);
        long offerLetterId = offerLetterRecord.getLong("offerletter_id");
        // 0 means no letter is referenced; the method logs and returns without querying.
        if (offerLetterId == 0) {
            logger.error("there is not available offerLetterId");
            return;
        }
        // Loads the full letter through the letter service singleton; its fields supply everything
        // copied below.
        DynamicObject offerLetter = OfferLetterServiceHelper.getInstance().queryOne(offerLetterId);
        offerLetterRecord.set("validtime", offerLetter.getDate("validtime"));
        DynamicObject appfile = offerLetter.getDynamicObject("appfile");
        offerLetterRecord.set("appfile", appfile);
        // A missing email is stored as an empty string instead of null.
        offerLetterRecord.set("sendemail", Optional.ofNullable(appfile.getString("email")).orElse(""));
        offerLetterRecord.set("offerletter",offerLetter);
        offerLetterRecord.set("template",offerLetter.get("template"));
        offerLetterRecord.set("lettercontent_tag",offerLetter.get("lettercontent_tag"));
    }
}
