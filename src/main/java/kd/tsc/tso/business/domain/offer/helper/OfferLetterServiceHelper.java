/*
 * Service bound to the "tso_offerletter" entity, reached through a holder-class singleton.
 * generateNewOfferLetter builds an unsaved letter from an offer. It sets the id, links, name,
 * code-rule number, status, send deadline, template and generated content.
 * updateOfferLetterWhenSuccess recomputes the deadline on a stored letter and, when audited,
 * resets its statuses. The attachment-name methods derive a file name from the letter's offer
 * candidate, and checkValidDay counts whole days between a validity date and today.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.web.util.DateUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.util.OfferUtils;

/**
 * @description: offerletter服务层
 */
public class OfferLetterServiceHelper extends HRBaseServiceHelper {
    public OfferLetterServiceHelper(String entityName) {
        super(entityName);
    }

    public static OfferLetterServiceHelper getInstance(){
        return Instance.LETTER_INSTANCE;
    }

    private static class Instance{
        private static final OfferLetterServiceHelper LETTER_INSTANCE = new OfferLetterServiceHelper("tso_offerletter");
    }

    /**
     * 获取邀请函的附件名
     * @param offerLetterId
     * @return
     */
    public String getLetterAttachName(Long offerLetterId) {
        // Loads the letter, then reads the candidate name from its linked offer.
        DynamicObject offerLetter = OfferLetterServiceHelper.getInstance().queryOne(offerLetterId);
        DynamicObject offer = offerLetter.getDynamicObject("offer");
        String name = offer.getString("candidatename");
        // The localized "Offer Letter" label is followed by the name in parentheses; for example,
        // candidate "Li" gives "Offer Letter(Li)".
        return ResManager.loadKDString("Offer Letter", "OfferAttachmentHelper_0", "tsc-tso-business")
                + "(" + name + ")";
    }

    /**
     * 通过邀请函id获取邀请函的名字(补充后缀后)
     * @param letterId
     * @return
     */
    public String getLetterAttachNameWithExt(Long letterId) {
        String ext = ".zip";
        // For example, "Offer Letter(Li)" becomes "Offer Letter(Li).zip".
        return getLetterAttachName(letterId) + ext;
    }

    /**
     * 根据offer生成邀请函，生成的邀请函尚未持久化
     * @param offerInfo
     * @return
     */
    public DynamicObject generateNewOfferLetter(DynamicObject offerInfo) {
        DynamicObject letter = generateEmptyDynamicObject();
        // The id and fields are set before the code-rule call, so the rule receives the letter as
        // populated so far.
        letter.set("id", ID.genLongId());
        letter.set("offer", offerInfo.getLong("id"));
        letter.set("appfile", offerInfo.getDynamicObject("appfile").getLong("id"));
        letter.set("name", offerInfo.getString("candidatename") + OfferMultilingualConstants.getOfferLetterNameSuffix());
        String letterNo = CodeRuleServiceHelper.getNumber("tso_offerletter", letter, null);
        letter.set("billno", letterNo);
        // Every new letter starts in PRE_SEND status.
        letter.set("letterstatus", OfferLetterStatus.PRE_SEND.getCode());
        DynamicObject templateDy = offerInfo.getDynamicObject("template");
        // 生成 offerLetter 时，如果offer的模板不为空，数据状态取默认值
        if (!HRObjectUtils.isEmpty(templateDy)) {
            letter.set("datastatus", OfferLetterDataStatus.DEFAULT.getCode());
        }
        int lastSendTimeConfig = OfferParamConfigService.getInstance().getLastSendTimeConfig();
        // Send deadline (lastsendtime) is now plus the configured days, e.g. config 7 gives seven
        // days from now.
        letter.set("lastsendtime", HRDateTimeUtils.addDay(HRDateTimeUtils.getNowDateTime(), lastSendTimeConfig));
        // Stores the template id only when the offer has a template; otherwise the field stays
        // unset.
        if (!HRObjectUtils.isEmpty(offerInfo.getDynamicObject("template"))) {
            letter.set("template", offerInfo.getDynamicObject("template").getLong("id"));
        }
        // Content is generated from the offer, with Boolean.TRUE as the first argument.
        String letterContent = OfferAttachmentService.getInstance().generateLetterContent(Boolean.TRUE, offerInfo);
        letter.set("lettercontent_tag", letterContent);
        letter.set("isgtannex", "1");
        letter.set("isepannex", "1");
        // Fills the operator fields before the letter is returned for the caller to save.
        OfferUtils.updateOperateInfo(letter);
        return letter;
    }

    public String getLetterSelectProperties() {
        // Builds the field list for letter queries from these keys.
        return OfferUtils.getSelectProperties(new String[] {
                "letterstatus", "offer", "datastatus", "replystatus", "delaydesc", "lastreplytime", "lastsendtime",
                "validtime", "delaydesc", "changevaliddesc", "abandondesc", "rejectdesc", "modifytime", "modifier",
                "abandonreason", "abandontime", "rejectreason", "sendtime", "senduser", "appfile", "lettercontent_tag",
                "lastreasonsign", "replytime"});
    }

    /**
     * 发起邀请函时更新邀请函
     * @param offerLetterId
     */
    public void updateOfferLetterWhenSuccess(Long offerLetterId, boolean isAudit) {
        // Loads only the four fields that are changed below, so updateDataOne writes back only
        // this subset.
        DynamicObject offerLetter = this.queryOne("id,lastsendtime,letterstatus.id,datastatus.id", offerLetterId);
        // The deadline is recalculated from now with the same configured day count used when the
        // letter is created.
        offerLetter.set("lastsendtime", HRDateTimeUtils.addDay(HRDateTimeUtils.getNowDateTime(),
                OfferParamConfigService.getInstance().getLastSendTimeConfig()));
        // Audit resets the letter to PRE_SEND with default data status; without audit, only the
        // deadline changes.
        if (isAudit) {
            offerLetter.set("letterstatus", OfferLetterStatus.PRE_SEND.getCode());
            offerLetter.set("datastatus", OfferLetterDataStatus.DEFAULT.getCode());
        }
        this.updateDataOne(offerLetter);
    }

    /**
     * 校验有效期
     * @param validtime
     * @return > 0 说明 超过今天 小于0 则是过期
     */
    public long checkValidDay(Date validtime) {
        // A missing date returns -1, the same result as a date that expired one day ago.
        if (validtime == null) {
            return -1;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and re-parsing as yyyy-MM-dd drops the time of day, so both sides are
        // midnight values.
        validtime = DateUtil.str2Date(dateFormat.format(validtime), "yyyy-MM-dd");
        // Midnight today in the system time zone.
        Date nowDate = Date.from(LocalDate.now().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
        // Divides by the milliseconds in a day; for example, a date two days ahead gives 172800000
        // / 86400000 = 2, today gives 0 and yesterday gives -1.
        return (validtime.getTime() - nowDate.getTime()) / 86400000;
    }
}
