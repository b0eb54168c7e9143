/*
 * Manages the offer letter lifecycle: creating letters for offers and linking them back to
 * application files, building a new letter with fresh validity dates, recording a candidate's
 * accept or reject reply, and pushing change messages and message-center notices. Accept and
 * reject each run a guarded SQL update inside a required transaction that matches only an
 * in-effect, already-sent letter. Only when that update changes a row do they clear the entity
 * cache, propagate the new status and write an operation record. Any exception inside the
 * transaction marks it for rollback and is rethrown as a business exception. Instances are
 * obtained through the nested Singleton enum, and the only shared state is the helper singletons
 * held in fields.
 */
package kd.tsc.tso.business.domain.offer.service.letter;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.business.domain.mq.model.OfferChangeModel;
import kd.tsc.tso.business.domain.mq.producer.OfferChangeProducer;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.induction.LaunchInductionStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tspr.business.domain.intreco.service.IntrecoBusinessHelper;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;
import kd.tsc.tsrbd.common.utils.DateUtils;

public final class OfferLetterService {
    private static final Log log = LogFactory.getLog(OfferLetterService.class);

    /**
     * Loads, builds, saves and queries offer letter objects for every method below.
     */
    private final OfferLetterServiceHelper letterHelper = OfferLetterServiceHelper.getInstance();
    private final OfferServiceHelper offerHelper = OfferServiceHelper.getInstance();

    private final OfferGenOpRecordService genOpRecordService = OfferGenOpRecordService.getInstance();
    /**
     * Supplies the "refuseoffer" switch that rejectOffer reads to decide whether a refused letter
     * also becomes invalid.
     */
    private OfferParamConfigService offerParamConfigService = OfferParamConfigService.getInstance();

    /**
     * Returns true only when the guarded letter update changed a row. A discarded letter, or one
     * whose reply is no longer pending, fails earlier in doCheckLetterStatus with a business
     * exception.
     */
    public boolean acceptOffer(Long offerLetterId) {
        DynamicObject letterObj = letterHelper.loadSingle(offerLetterId);

        doCheckLetterStatus(letterObj);

        // Only the in-memory object changes here; the stored reply status comes from the SQL
        // below, and this object is later handed to sendAcceptOfferMessage.
        letterObj.set("replystatus", OfferLetterReplyStatus.ALR_ACCEPT.getCode());

        // 生效且已发送的offerletter更新为已接受
        String updateSql = "update T_TSO_OFFERLETTER set FREPLYSTATUSID = ?, FMODIFYTIME = ?, FREPLYTIME = ? where FID = ? and FDATASTATUSID = ? and FSTATUSID = ?";
        // Parameters follow the placeholders: reply status, modify time, reply time, id, then the
        // two WHERE guards. If another action already changed the data or send status, no row
        // matches, the count stays 0 and the method returns false.
        Object[] objects = {OfferLetterReplyStatus.ALR_ACCEPT.getCode(), new Date(), new Date(), letterObj.getLong("id"), OfferLetterDataStatus.TAKE_EFFECT.getCode(), OfferLetterStatus.ALR_SEND.getCode()};
        String updateOfferASql = "UPDATE T_TSO_OFFER_A SET FLAUNCHINDSTATUS = ? where FID = ? ";
        // Resets the offer's induction launch status to not launched. It runs in the same
        // transaction whatever the letter update count is.
        Object[] offerAValues = {LaunchInductionStatus.NO_LAUNCH.getCode(), letterObj.getLong("offer.id")};

        // Loaded before the transaction starts so that the accept operation record can be written
        // from it.
        DynamicObject offerObj = offerHelper.loadSingle(letterObj.get("offer.id"));

        int updateCount = 0;

        try (TXHandle tx = TX.required()) {
            try {
                updateCount = HRDBUtil.update(TSCBaseConstants.DB_ROUTE_TSC, updateSql, objects);
                // 更新offer的入职发起状态
                HRDBUtil.update(TSCBaseConstants.DB_ROUTE_TSC, updateOfferASql, offerAValues);
                log.info("offer status update success");
                // Follow-up steps are skipped when the guards matched nothing, so a repeated
                // accept does not notify twice.
                if (updateCount > 0) {
                    // Clears cached letter entities so that later loads read the new reply status
                    // instead of a stale cached row.
                    DataEntityCacheManager dataEntityCacheManager = new DataEntityCacheManager(letterObj.getDataEntityType());
                    dataEntityCacheManager.removeByDt();
                    sendAcceptOfferMessage(letterObj);
                    genOpRecordService.genAcceptOfferOpRecord(offerObj);
                }

            } catch (Exception e) {
                log.error("offer accept error :", e);
                // Rolls back both SQL updates together, and any follow-up work done in the same
                // transaction.
                tx.markRollback();
                throw new KDBizException(OfferMultilingualConstants.acceptOfferError());
            }
        }
        return updateCount > 0;
    }

    /**
     * Builds a one-entry parameter list (application file id, offer id, accepted reply code) and
     * hands the same list to both the application-file status update and the business-count
     * update.
     */
    public void sendAcceptOfferMessage(DynamicObject letterObj) {
        // 16 is only an initial capacity; three keys are stored.
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("appFileId", letterObj.getDynamicObject("appfile").getLong("id"));
        paramMap.put("offerId", letterObj.getLong("offer.id"));
        paramMap.put("offerStatus", OfferLetterReplyStatus.ALR_ACCEPT.getCode());
        ArrayList<Map<String, Object>> paramMapList = Lists.newArrayList(paramMap);
        AppFileDataHelper.updateOfferStatus(paramMapList);
        IntrecoBusinessHelper.updateBizCountByList(paramMapList);
    }

    /**
     * The discard check runs first, so a discarded letter reports the discard error even if its
     * reply has also changed.
     */
    private void doCheckLetterStatus(DynamicObject letterObj) {
        long letterStatus = letterObj.getDynamicObject("letterstatus").getLong("id");
        if (letterStatus == OfferLetterStatus.ALR_DISCARD.getCode()) {
            throw new KDBizException(OfferMultilingualConstants.offerDiscard());
        }

        long replayStatus = letterObj.getDynamicObject("replystatus").getLong("id");
        // Any reply other than pending, for example already accepted or refused, is rejected as a
        // status change.
        if (replayStatus != OfferLetterReplyStatus.PRE_REPLY.getCode()) {
            throw new KDBizException(OfferMultilingualConstants.offerStatusChange());
        }
    }

    /**
     * 为offer初始化offerletter，并回写人员投递
     */
    public void initOfferLetter(DynamicObject[] offerObjs) {
        // 初始化offerletter
        Set<DynamicObject> offerLetterSet = Sets.newHashSetWithExpectedSize(offerObjs.length);
        // Offers whose generated letter is empty are skipped, so later they receive a null
        // "offerletter" reference.
        for (DynamicObject offerObj : offerObjs) {
            DynamicObject letterObj = letterHelper.generateNewOfferLetter(offerObj);
            if (!HRObjectUtils.isEmpty(letterObj)) {
                offerLetterSet.add(letterObj);
            }
        }
        // The saved objects are used afterwards because they carry the ids written back to offers
        // and application files.
        DynamicObject[] letterObjs = letterHelper.save(offerLetterSet.toArray(new DynamicObject[0]));

        // 获取offerid——> offerletter的映射
        Map<Long, DynamicObject> letterObjMap = Arrays.stream(letterObjs)
                .collect(Collectors.toMap(obj -> obj.getLong("offer"), obj -> obj));
        // 记录offerletter到offerobj的信息，将dy传递到后续操作
        for (DynamicObject offerObj : offerObjs) {
            // Attaches the saved letter to each offer object so that the operation record step can
            // read it. No database write happens here.
            offerObj.set("offerletter", letterObjMap.get(offerObj.getLong("id")));
        }

        genOpRecordService.genNewOfferLetterOpRecord(Arrays.asList(offerObjs), 1);

        // 回写候选人投递
        updateAppfileInfo(letterObjs);
    }

    /**
     * Writes each letter's id into the "offerletter" field of its application file; letters with
     * application file id 0 are ignored. Two letters for the same application file would make the
     * map building throw IllegalStateException from Collectors.toMap.
     */
    private void updateAppfileInfo(DynamicObject[] offerLetterDys) {
        // 回写人员投递
        // 获取人员投递
        Set<Long> appfileIds = Arrays.stream(offerLetterDys)
                .filter(dy -> dy.getLong("appfile") != 0L)
                .map(dy -> dy.getLong("appfile"))
                .collect(Collectors.toSet());

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        QFilter qFilter = new QFilter("id", "in", appfileIds);

        // Only id and offerletter are read, which is enough for the update below.
        DynamicObject[] appfileDys = serviceHelper.query("id,offerletter", new QFilter[]{qFilter});
        // Nothing is written when none of the referenced application files is found.
        if (HRArrayUtils.isEmpty(appfileDys)) {
            return;
        }
        // 构建，appfileId-letterId的映射
        Map<Long, Long> appfileToOfferLetterMaps = Arrays.stream(offerLetterDys)
                .filter(dy -> dy.getLong("appfile") != 0L)
                .collect(Collectors.toMap(dy -> dy.getLong("appfile"), dy -> dy.getLong("id")));

        // 遍历人员投递，回写offerletter
        Arrays.stream(appfileDys).forEach(appfileDy -> {
            long appfileId = appfileDy.getLong("id");
            // The query ids and the map keys come from the same filtered letters, so each returned
            // application file finds its letter id.
            appfileDy.set("offerletter_id", appfileToOfferLetterMaps.get(appfileId));
        });

        serviceHelper.update(appfileDys);

    }

    /**
     * 拒绝offer，根据参数配置决定是否将offerletter置为无效
     */
    public boolean rejectOffer(DynamicObject letterObj) {
        // One timestamp is reused for the modify, reply and, when invalidating, valid times so
        // that they match exactly.
        Date now = KDDateUtils.now();

        // SET and WHERE are kept apart so that the optional FVALIDTIME column can be appended
        // before the WHERE clause.
        String updateSetSql = "update T_TSO_OFFERLETTER set FREPLYSTATUSID = ?, FREJECTREASON = ?, FDATASTATUSID = ?, FMODIFYTIME = ?, FREPLYTIME = ?";
        String updateWhereSql = " where FID = ? and FDATASTATUSID = ? and FSTATUSID =? ";

        long letterDataStatus = OfferLetterDataStatus.TAKE_EFFECT.getCode();
        // 是否使用无效状态
        boolean isInvalid = offerParamConfigService.getInvalidConfig("refuseoffer");

        Object[] objects;

        // With the switch on, the data status becomes invalid and one extra time parameter is
        // inserted: 9 values (refuse, reason, invalid, now, now, now, id, in effect, sent) versus
        // 8 when it is off.
        if (isInvalid) {
            letterDataStatus = OfferLetterDataStatus.INVALID.getCode();
            updateSetSql = updateSetSql + ", FVALIDTIME = ?";
            objects = new Object[]{OfferLetterReplyStatus.ALR_REFUSE.getCode(), letterObj.getLong("rejectreason.id"), letterDataStatus, now, now, now, letterObj.getLong("id"), OfferLetterDataStatus.TAKE_EFFECT.getCode(), OfferLetterStatus.ALR_SEND.getCode()};
        } else {
            objects = new Object[]{OfferLetterReplyStatus.ALR_REFUSE.getCode(), letterObj.getLong("rejectreason.id"), letterDataStatus, now, now, letterObj.getLong("id"), OfferLetterDataStatus.TAKE_EFFECT.getCode(), OfferLetterStatus.ALR_SEND.getCode()};
        }

        String updateSql = updateSetSql + updateWhereSql;

        long offerId = letterObj.getLong("offer.id");
        // Loaded outside the transaction for the refuse operation record.
        DynamicObject offerObj = offerHelper.loadSingle(offerId);

        int updateCount;
        try (TXHandle tx = TX.required()) {
            try {
                updateCount = HRDBUtil.update(TSCBaseConstants.DB_ROUTE_TSC, updateSql, objects);

                if (updateCount > 0) {
                    // Also saves the in-memory letter object through the helper, but only after
                    // the guarded SQL matched a row.
                    letterHelper.updateOne(letterObj);
                    DataEntityCacheManager dataEntityCacheManager = new DataEntityCacheManager(letterObj.getDataEntityType());
                    dataEntityCacheManager.removeByDt();

                    // 通知offer状态变更
                    OfferChangeModel model = new OfferChangeModel();
                    model.setAppFileId(letterObj.getDynamicObject("appfile").getLong("id"));
                    model.setOfferId(letterObj.getLong("offer.id"));
                    model.setOfferStatus(OfferLetterReplyStatus.ALR_REFUSE.getCode());
                    OfferChangeProducer.sendOfferChangeMessage(model);
                    // Records the chosen reject reason, the free-text description and the action
                    // label.
                    genOpRecordService.genRefuseOfferOpRecord(offerObj, letterObj.getDynamicObject("rejectreason"), letterObj.getString("rejectdesc"), "拒绝");
                }

            } catch (Exception e) {
                log.error("offer reject error :", e);
                tx.markRollback();
                throw new KDBizException(OfferMultilingualConstants.rejectError());
            }
        }
        return updateCount > 0;
    }

    /**
     * offerId是原offer的id,由offer生成一个与之关联的新的offerLetter返回
     */
    public DynamicObject generateValidOfferLetter(Long offerId, Date validTime, Date lastreplytime, String changereason, boolean isAudit) {
        // The new letter takes its candidate, application file and template from the given offer
        // and is returned without being saved here.
        log.info("【OfferLetterService】\"generateValidOfferLetter\" param \"offerId:\"{} \"isAudit:\"{}", offerId, isAudit);

        DynamicObject offerInfo = offerHelper.getOfferById(offerId);

        DynamicObject letter = letterHelper.generateEmptyDynamicObject();
        letter.set("changevaliddesc", changereason);
        letter.set("lastreasonsign", "changevaliddesc");
        letter.set("offer", offerInfo.getLong("id"));
        long appfileId = offerInfo.getDynamicObject("appfile").getLong("id");
        letter.set("appfile", appfileId);
        String letterName = offerInfo.getString("candidatename") + OfferMultilingualConstants.getOfferLetterNameSuffix();
        letter.set("name", letterName);
        // The code rule receives the letter after offer, application file and name are set, so
        // those values are available when the number is made.
        String letterNo = CodeRuleServiceHelper.getNumber("tso_offerletter", letter, null);
        letter.set("billno", letterNo);
        // isAudit true gives the pre-generate status with a NULL data status and no last send
        // time. False gives pre-send with the default data status, plus a last send time from
        // DateUtils.afterNowDateTime(7).
        long letterStatus = isAudit ? OfferLetterStatus.PRE_GENERATE.getCode() : OfferLetterStatus.PRE_SEND.getCode();
        letter.set("letterstatus", letterStatus);
        long letterDataStatus = isAudit ? OfferLetterDataStatus.NULL.getCode() : OfferLetterDataStatus.DEFAULT.getCode();
        letter.set("datastatus", letterDataStatus);
        letter.set("lastreplytime", lastreplytime);
        letter.set("validtime", validTime);
        // 非审核时设置最晚发送时间
        if (!isAudit) {
            Date lastSendTime = DateUtils.afterNowDateTime(7);
            letter.set("lastsendtime", lastSendTime);
        }
        DynamicObject templateDy = offerInfo.getDynamicObject("template");
        // The template is optional; without one the field is left unset before the content is
        // generated.
        if (!HRObjectUtils.isEmpty(templateDy)) {
            letter.set("template", templateDy.getLong("id"));
        }
        // The content is generated last because the generator reads both the offer and the nearly
        // complete letter.
        String letterContent = OfferAttachmentService.getInstance().generateLetterContent(offerInfo, letter);
        letter.set("lettercontent_tag", letterContent);
        letter.set("isgtannex", "1");
        letter.set("isepannex", "1");

        OfferUtils.updateOperateInfo(letter);
        // The change message carries the letter status code, not a reply code, and is sent before
        // any caller saves the letter.
        sendOfferChangeMessage(appfileId, offerId, letterStatus);
        return letter;
    }

    /**
     * 发送offer状态变更通知
     *
     * @param appfileId     人员投递id
     * @param offerId       offerid
     * @param offerStatusId offer状态
     */
    public void sendOfferChangeMessage(Long appfileId, Long offerId, Long offerStatusId) {
        // Each missing argument is only logged, and the method returns without sending anything or
        // throwing.
        if (appfileId == null) {
            log.error("appfileId is null");
            return;
        }
        if (offerId == null) {
            log.error("offerId is null");
            return;
        }
        if (offerStatusId == null) {
            log.error("offerStatusId is null");
            return;
        }
        OfferChangeModel model = new OfferChangeModel();
        model.setAppFileId(appfileId);
        model.setOfferId(offerId);
        model.setOfferStatus(offerStatusId);
        // This overload marks the application file as in process; the letter-id overload below
        // does not.
        model.setAppfileInProcess("true");
        OfferChangeProducer.sendOfferChangeMessage(model);
    }

    /**
     * 根据offerletter发送offer状态变更通知
     */
    public void sendOfferChangeMessage(long offerLetterId, Long letterStatus) {
        DynamicObject letterObj = letterHelper.loadSingle(offerLetterId);
        long appfileId = letterObj.getDynamicObject("appfile").getLong("id");
        long offerId = letterObj.getDynamicObject("offer").getLong("id");
        OfferChangeModel model = new OfferChangeModel();
        model.setAppFileId(appfileId);
        model.setOfferId(offerId);
        model.setOfferStatus(letterStatus);
        OfferChangeProducer.sendOfferChangeMessage(model);
    }

    /**
     * 发送消息模板 到指定人员
     *
     * @param contentUrl    消息链接
     * @param userIds       人员列表
     * @param candidateName 人员名称
     * @param type          消息类型
     * @param bizDataId     offer id
     * @return 消息id
     */
    public long sendTemplateMessage(String contentUrl, List<Long> userIds, String candidateName, String type, Long bizDataId) {
        MessageInfo messageInfo = new MessageInfo();
        String msg = "";
        // Only "1" selects the acceptance text. Any other value, including null, sends the refusal
        // text.
        if ("1".equals(type)) {
            // 候选人已回复接受Offer，请您及时关注。
            msg = ResManager.loadKDString("候选人{0}已回复接受Offer，请您及时关注。", "tsc-tsrbd-business", "OfferLetterService_1", candidateName);
        } else {
            // 候选人已回复拒绝Offer，请您及时关注。
            msg = ResManager.loadKDString("候选人{0}已回复拒绝Offer，请您及时关注。", "tsc-tsrbd-business", "OfferLetterService_2", candidateName);
        }
        messageInfo.setTitle(msg);
        // Title and content are the same localized sentence with the candidate name filled in.
        messageInfo.setContent(msg);
        messageInfo.setBizDataId(bizDataId);
        messageInfo.setType("message");
        messageInfo.setContentUrl(contentUrl);
        messageInfo.setUserIds(userIds);
        messageInfo.setSenderId(0L);
        messageInfo.setSendTime(new Date());

        // Returns the message id produced by the message center.
        return MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * Notifies the user recorded as the letter's sender, and silently does nothing when the letter
     * has no offer or no sender.
     */
    public void noticeSendUser(Long letterId, String type) {

        DynamicObject letter = getOfferLetter(letterId);
        DynamicObject offer = letter.getDynamicObject("offer");
        DynamicObject sendUser = letter.getDynamicObject("senduser");
        if (HRObjectUtils.isEmpty(offer) || HRObjectUtils.isEmpty(sendUser)) {
            return;
        }
        long offerId = offer.getLong("id");
        long sendUserId = sendUser.getLong("id");
        String candidateName = offer.getString("candidatename");
        StringBuilder contentUrl = new StringBuilder();
        // For offer id 1001 the link becomes the domain context URL followed by
        // "/?formId=tso_somk_offerbaseinfo&offerId=1001".
        contentUrl.append(UrlService.getDomainContextUrl()).append("/?formId=");
        // offer详情页
        contentUrl.append("tso_somk_offerbaseinfo");
        contentUrl.append("&offerId=").append(offerId);
        sendTemplateMessage(contentUrl.toString(), Lists.newArrayList(sendUserId), candidateName, type, offerId);
    }

    public DynamicObject getOfferLetter(Long letterId) {
        // Only the sender and offer fields are requested, which is what noticeSendUser reads.
        return letterHelper.queryOne("senduser,offer", letterId);
    }

    /**
     * 单例生成器
     */
    public enum Singleton {
        /**
         * 单例的OfferLetterService
         */
        INSTANCE;

        private final OfferLetterService instance;

        Singleton() {
            // The single service instance is built when the enum constant is initialized, and the
            // JVM runs that class initialization only once.
            instance = new OfferLetterService();
        }

        public OfferLetterService getInstance() {
            return instance;
        }
    }

}
