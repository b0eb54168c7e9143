/*
 * Static helpers for sending offer notices. They build in-container form parameters and normalise
 * custom parameters against the message template's field variables. They also keep values in a
 * page cache, build the signed login link and push notice data into a message form.
 * sendOfferLetter is the main write path: it loads the offer and the letter by the ids on the
 * notice object and copies the recipient lists from the operate option into the letter. It then
 * renders the letter content, stamps the letter as sent and saves it, then publishes an
 * offer-change message and writes an operation record. Attachment generation and the external send
 * call have their own entry points, and one of them runs on a shared pool.
 */
package kd.tsc.tso.business.domain.offer.helper;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.moka.offer.CallbackMkInterfaceService;
import kd.tsc.tso.business.domain.mq.model.OfferChangeModel;
import kd.tsc.tso.business.domain.mq.producer.OfferChangeProducer;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSendMultiLangConstants;
import kd.tsc.tso.common.constants.offer.notice.OfferAdviceConstants;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tso.common.util.OfferVerifyCodeUtils;
import kd.tsc.tso.common.util.Sha256Utils;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class OfferAdviceBizHelper implements OfferAdviceConstants{

    private static Log log  = LogFactory.getLog(OfferAdviceBizHelper.class);

    /**
     * Shared by every call of mokaSendOfferAdvice, so attachment jobs from concurrent requests all
     * run on this one named pool; the two numbers passed to newCachedThreadPool set its sizing.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("offerAdvice_pool", 10, 200);

    /**
     * Scene code passed with TYPE_NUMBER to the template query in getMsgFieldVariableByScene and
     * getMsgFieldByScene, and with TYPE_REPORT_PERSON_ID in getReportPersonMsgFieldByScene.
     */
    private static final String SCENE_NUMBER = "T_008";

    private static final String TYPE_NUMBER = "T_003";

    /**
     * Used instead of TYPE_NUMBER by getReportPersonMsgFieldByScene; being a Long rather than a
     * String, it makes Java pick the query overload that takes a Long second argument.
     */
    private static final Long TYPE_REPORT_PERSON_ID = 1011L;

    /***
     * 弹框
     * @param formId
     * @param targetKey
     * @param param
     * @return
     */
    public static FormShowParameter getInContainerForm(String formId, String targetKey, Map<String, Object> param){
        // targetKey names the container control on the current page that the form opens inside;
        // param is handed to setCustomParams as given.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.setCustomParams(param);
        parameter.getOpenStyle().setTargetKey(targetKey);
        return parameter;
    }

    /***
     * 自定义参数处理
     * @param paramMap
     * @param allFields
     * @return
     */
    public static Map<String, Object> getCustomParam(Map<String, Object> paramMap, Set<String> allFields){
        // Keys are lower-cased first, so a caller key "VerifyCode" matches the template field
        // "verifycode"; if two keys differ only in case, whichever comes later in the map's
        // iteration wins.
        Map<String, Object> customMap = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<String, Object> entry : paramMap.entrySet()){
            customMap.put(entry.getKey().toLowerCase(), entry.getValue());
        }
        Set<String> hadFields = customMap.keySet();
        // 求补集
        Sets.SetView<String> difference = Sets.difference(allFields, hadFields);
        difference.forEach(field->{
            customMap.put(field,"");
        });
        return customMap;
    }

    /***
     * 更新态获取缓存的FormView
     * @param pageCacheId
     * @return
     */
    public static IFormView getFormViewByCacheKey(String pageCacheId){
        // Looks the view up by page id in the current session, so it only finds a page that
        // session still holds.
        return SessionManager.getCurrent().getView(pageCacheId);
    }

    /***
     * 获取消息主题及通知内容模板
     * @return
     */
    public static Set<String> getMsgFieldVariableByScene(){
        DynamicObject[] dynamicObjects = CfgMsgTemplateHelper.queryMsgFieldVariableByScene(SCENE_NUMBER, TYPE_NUMBER);
        // Only the field names are kept, and duplicates across template rows collapse into one
        // entry; the set has the shape getCustomParam takes as allFields.
        return Arrays.stream(dynamicObjects).map(dy->dy.getString("fieldname")).collect(Collectors.toSet());
    }

    /***
     * 发送Offer邮件Advice
     * @param dataEntity
     */
    public static void sendOfferAdvice(DynamicObject dataEntity){
        // Generation runs synchronously on the caller's thread; any exception is logged and
        // rethrown as a KDBizException with the localized send-failed message and the original as
        // its cause.
        try {
            OfferAttachmentService.getInstance().generateLetterAttachment(dataEntity);
        }catch (Exception ex){
            log.error("sendOfferAcvice error -> ", ex);
            ErrorCode errorCode = new ErrorCode("", OfferSendMultiLangConstants.sendOfferFail());
            throw new KDBizException(errorCode, ex);
        }
    }

    /***
     * 发送Offer邮件Advice 外部接口调用Moka
     * @param dataEntity
     */
    public static void mokaSendOfferAdvice(DynamicObject dataEntity, String verifyCode){
        try {
            // 拷贝至Offer通知书对象
            DynamicObject adviceObj = BusinessDataServiceHelper.newDynamicObject("tso_somk_offernotice");
            HRDynamicObjectUtils.copy(dataEntity, adviceObj);
            adviceObj.set("verifycode", verifyCode);
            // The method returns as soon as the task is queued; only failures while copying or
            // submitting reach the catch below, since an exception inside the task is raised on
            // the pool thread.
            THREAD_POOL.execute(() -> OfferAttachmentService.getInstance().mokaGenerateLetterAttachment(adviceObj));
        }catch (Exception ex){
            log.error("sendOfferAcvice error -> ", ex);
            ErrorCode errorCode = new ErrorCode("", OfferSendMultiLangConstants.generateAttachmentError());
            throw new KDBizException(errorCode, ex);
        }
    }

    /***
     * 增加验证码
     * @param dataEntity
     * @return
     */
    public static String addVerifyCode(DynamicObject dataEntity){
        // An existing code is reused, so repeated sends keep the same code, and only a null or
        // empty one triggers a fresh code; the result is returned without being written back to
        // dataEntity.
        String verifyCode = dataEntity.getString("verifycode");
        if (HRStringUtils.isEmpty(verifyCode)){
            verifyCode = OfferVerifyCodeUtils.init().generateVerifyCode();
        }
        return verifyCode;
    }

    /***
     * 缓存处理
     * @param cache
     * @param key
     */
    public static void putParentCache(IPageCache cache, String key, String value){
        // An empty or null value removes the key rather than storing an empty entry.
        if (HRStringUtils.isEmpty(value)){
            cache.remove(key);
        }else {
            cache.put(key, value);
        }
    }

    /***
     * 获取缓存
     * @param cache
     * @param key
     * @return
     */
    public static String getParentCache(IPageCache cache, String key){
        return cache.get(key);
    }

    /***
     * 更新联系方式
     * @param dynamicObject
     */
    public static void updateConnInfo(DynamicObject dynamicObject){
        long letterId = dynamicObject.getLong("letterid");
        long offerId = dynamicObject.getLong("offerid");
        // Contact details live in a separate record found by letter id; when none exists, a new
        // one is created and linked to both the offer and the letter, otherwise the stored one is
        // overwritten.
        DynamicObject connect = OfferContHelper.getConnect(letterId);
        if (connect ==null){
            connect = OfferContHelper.generateDynamicObj();
            connect.set("offer",offerId);
            connect.set("offerletter",letterId);
        }
        // The three contact values are copied as they are, nulls included, so a null on the notice
        // is written through to the saved record.
        connect.set("contact",dynamicObject.get("contact"));
        connect.set("contactemail",dynamicObject.get("contactemail"));
        connect.set("contactphone",dynamicObject.get("contactphone"));
        OfferUtils.updateModifyInfo(connect);
        OfferContHelper.updateConnect(connect);

    }

    /**
     * 消息通知中跳转Offer登录链接
     * @param letterNo
     * @param candidatePhone
     * @return
     */
    public static String getOfferLetterLink(String letterNo, String candidatePhone) {
        String loginTypeCode = OfferParamConfigService.getInstance().getLoginType();
        // The signed key joins letter number, candidate phone and the configured login type with
        // underscores, e.g. "L001", "P1" and "T1" give "L001_P1_T1". Only its SHA-256 goes into
        // the link, while the letter number and login type travel in clear, so a changed phone or
        // login-type setting gives a different sign.
        String key = Joiner.on("_").join(letterNo,candidatePhone,loginTypeCode);
        String sign = Sha256Utils.getSha256(key);
        Object[] linkParam = new Object[] {UrlService.getDomainContextUrl(), "tso", "tso_offerloginmain", sign, letterNo,loginTypeCode,RequestContext.get().getAccountId()};
        // Placeholders {0} to {6} are filled in array order: domain URL, app number, login form
        // id, sign, letter number, login type and current account id; the user is always Guest.
        String url = "{0}/?userId=Guest&appNumber={1}&formId={2}&key={3}&letterNumber={4}&type={5}&accountId={6}";
        String loginUrl =  MessageFormat.format(url, linkParam);
        log.info("OfferLetterLink：{}",loginUrl);
        return loginUrl;
    }

    /***
     * 消息中心参数处理
     * @param msgFormView
     * @param dataEntity
     */
    public static void cacheMsgFormShowParameter(IFormView msgFormView, DynamicObject dataEntity) {
        // Values are written into the message form's own custom-parameter map, and
        // cacheFormShowParameter at the end stores the changed parameter for that view.
        Map<String, Object> customParams = msgFormView.getFormShowParameter().getCustomParams();
        Date lastReplyTime = dataEntity.getDate("lastreplytime");
        String formatDate = "";
        // A missing reply deadline becomes an empty string rather than null; otherwise it is
        // formatted with the settings of the lastreplytime field of tso_offerletter.
        if (Objects.nonNull(lastReplyTime)) {
            formatDate = HRInteDateTimeUtil.formatDate("tso_offerletter", "lastreplytime", lastReplyTime);
        }
        customParams.put("lastreplytime", formatDate);
        customParams.put("contactphone", dataEntity.get("contactphone"));
        DynamicObject contact = dataEntity.getDynamicObject("contact");
        // Only the referenced contact's name is passed on, or an empty string when no contact is
        // set; the report address below follows the same rule.
        String contactName = Optional.ofNullable(contact).map(dy -> dy.getString("name")).orElse("");
        customParams.put("contact", contactName);
        customParams.put("verifycode", dataEntity.getString("verifycode"));
        DynamicObject address = dataEntity.getDynamicObject("reportaddress");
        String addressName = Optional.ofNullable(address).map(dy -> dy.getString("name")).orElse("");
        customParams.put("reportaddress", addressName);
        customParams.put("contactemail", dataEntity.getString("contactemail"));
        msgFormView.cacheFormShowParameter();
    }

    /**
     * Uses the operation's own message only when there are no validation errors. Otherwise it
     * walks every error of every result and keeps the last message, so errors [a, b] then [c] give
     * c. It returns null when errors exist but none has any error info.
     */
    public static String getOperateResultMessage(OperationResult operationResult) {
        String message = null;
        ValidateResultCollection resultCollection = operationResult.getValidateResult();
        List<ValidateResult> validateErrors = resultCollection.getValidateErrors();
        if(validateErrors.isEmpty()){
            message = operationResult.getMessage();
        }else{
            for (ValidateResult validateError : validateErrors) {
                List<OperateErrorInfo> errorInfo = validateError.getAllErrorInfo();
                for (OperateErrorInfo operateErrorInfo : errorInfo) {
                    message = operateErrorInfo.getMessage();
                }
            }
        }
        return message;
    }

    /**
     * 发送Offer邮件
     * @param dynamicObject
     */
    public static void sendOfferLetter(DynamicObject dynamicObject, String operateName, OperateOption option) {
        //生成Offer信 会发送
        long offerId = dynamicObject.getLong("offerid");
        // The offer and the letter are re-read by the ids on the notice object, so the letter
        // updated below is the stored copy.
        DynamicObject offer = OfferServiceHelper.getInstance().queryOne(offerId);
        long letterId = dynamicObject.getLong("letterid");
        DynamicObject letter = OfferLetterServiceHelper.getInstance().queryOne(letterId);
        //设置邮件通知对象
        setEmailNoticeInfo(dynamicObject, letter, option);
        String letterContent = OfferAttachmentService.getInstance().generateLetterContent(Boolean.TRUE,offer,letter,dynamicObject);
        // sendtype comes from the operate option, not from the notice object.
        letter.set("sendtype", option.getVariableValue("sendtype"));
        // The letter is saved first; the status message to the application file and the operation
        // record both follow that save.
        updateOfferLetter(letter, dynamicObject, letterContent);
        //发送状态同步到申请文件
        syncStatusToAppFile(offer);
        //生成操作记录
        OfferGenOpRecordService.getInstance().genSendOfferLetterOpRecord(Collections.singletonList(offer), operateName);
    }

    //设置邮件通知对象
    private static void setEmailNoticeInfo(DynamicObject noticeObj, DynamicObject letter, OperateOption option) {
        // Both switches are copied to the letter whatever their value, but recipient lists are
        // read only when the matching switch is on and the option holds that variable.
        letter.set("candidatenoticeopen", noticeObj.getBoolean("candidatenoticeopen"));
        letter.set("rcpersonopen", noticeObj.getBoolean("rcpersonopen"));

        if (noticeObj.getBoolean("candidatenoticeopen")) {
            if (option.containsVariable("candidatenoticecr")) {
                // Each variable holds a JSON array of ids, and every id becomes a new row with
                // fbasedataid set in the letter collection of the same name. Rows are appended, so
                // existing rows stay and a repeated id adds a duplicate row.
                List<Object> mkUsers = (List) SerializationUtils.fromJsonString(option.getVariableValue("candidatenoticecr"), List.class);
                mkUsers.forEach(userId -> {
                    DynamicObject candidateNoticeCrObj = letter.getDynamicObjectCollection("candidatenoticecr").addNew();
                    candidateNoticeCrObj.set("fbasedataid", userId);
                });
            }
            if (option.containsVariable("candidatenoticesr")) {
                List<Object> bccUsers = (List) SerializationUtils.fromJsonString(option.getVariableValue("candidatenoticesr"), List.class);
                bccUsers.forEach(userId -> {
                    DynamicObject candidateNoticeSrObj = letter.getDynamicObjectCollection("candidatenoticesr").addNew();
                    candidateNoticeSrObj.set("fbasedataid", userId);
                });
            }
        }

        // Same pattern as above for the rcpersonopencr and rcpersonopensr variables and
        // collections.
        if (noticeObj.getBoolean("rcpersonopen")) {
            if (option.containsVariable("rcpersonopencr")) {
                List<Object> mkUsers = (List) SerializationUtils.fromJsonString(option.getVariableValue("rcpersonopencr"), List.class);
                mkUsers.forEach(userId -> {
                    DynamicObject rcPersonCrObj = letter.getDynamicObjectCollection("rcpersonopencr").addNew();
                    rcPersonCrObj.set("fbasedataid", userId);
                });
            }
            if (option.containsVariable("rcpersonopensr")) {
                List<Object> bccUsers = (List) SerializationUtils.fromJsonString(option.getVariableValue("rcpersonopensr"), List.class);
                bccUsers.forEach(userId -> {
                    DynamicObject rcPersonSrObj = letter.getDynamicObjectCollection("rcpersonopensr").addNew();
                    rcPersonSrObj.set("fbasedataid", userId);
                });
            }
        }
    }

    //更新Offer信头
    private static void updateOfferLetter(DynamicObject letter, DynamicObject dynamicObject, String letterContent){
        // One timestamp is taken, so sendtime and modifytime are always equal.
        Date nowDateTime = DateUtils.nowDateTime();
        letter.set("verifycode", dynamicObject.get("verifycode"));
        // Letter status, reply status and data status are overwritten on every send with fixed
        // codes, whatever they held before.
        letter.set("letterstatus", OfferLetterStatus.ALR_SEND.getCode());
        letter.set("replystatus", OfferLetterReplyStatus.PRE_REPLY.getCode());
        letter.set("datastatus", OfferLetterDataStatus.TAKE_EFFECT.getCode());
        // A validity time already on the letter is kept, so a resend does not move it; only a null
        // one is set from now plus the configured value.
        if (Objects.isNull(letter.get("validtime"))) {
            int validTimeConfig = OfferParamConfigService.getInstance().getValidTimeConfig();
            letter.set("validtime", DateUtils.afterNowDateTime(validTimeConfig));
        }
        letter.set("sendtime", nowDateTime);
        letter.set("modifytime", nowDateTime);
        // The current user is recorded as both modifier and sender.
        letter.set("modifier", TSCRequestContext.getUserId());
        letter.set("senduser", TSCRequestContext.getUserId());
        letter.set("lastreplytime", dynamicObject.get("lastreplytime")); //offer指令答复截止时间
        //offer内容sendlettercontent
        letter.set("sendlettercontent_tag", letterContent);
        //登录模式
        letter.set("logintype", dynamicObject.get("logintype"));
        //是否在线签署Offer
        letter.set("isepannex", dynamicObject.get("isepannex"));
        //是否包含在线共谈电子合同文件
        letter.set("isgtannex", dynamicObject.get("isgtannex"));
        //邮件模版
        DynamicObject template = dynamicObject.getDynamicObject("template");
        // Template and report address are stored as ids and only when present; an empty reference
        // leaves the letter's previous value in place.
        if(!HRObjectUtils.isEmpty(template)) {
            letter.set("template", template.get("id"));
        }
        //报到地
        DynamicObject reportAddress = dynamicObject.getDynamicObject("reportaddress");
        if(!HRObjectUtils.isEmpty(reportAddress)) {
            letter.set("reportaddress", reportAddress.get("id"));
        }
        // Every change above reaches storage only through this single update.
        OfferLetterServiceHelper.getInstance().updateOne(letter);
    }

    //更新该offer所关联的申请文件中的offer状态
    private static void syncStatusToAppFile(DynamicObject offer) {
        OfferChangeModel model = new OfferChangeModel();
        // The appfile reference on the offer is dereferenced directly, so a null one throws here.
        // The status sent is always the awaiting-reply code, in a one-element batch.
        model.setAppFileId(offer.getDynamicObject("appfile").getLong("id"));
        model.setOfferId(offer.getLong("id"));
        model.setOfferStatus(OfferLetterReplyStatus.PRE_REPLY.getCode());
        OfferChangeProducer.sendOfferChangeBatch(Collections.singletonList(model));
    }

    public static Map<String,String> getMsgFieldByScene(){
        DynamicObject[] dynamicObjects = CfgMsgTemplateHelper.queryMsgFieldVariableByScene(SCENE_NUMBER, TYPE_NUMBER);
        // Maps each template field name to its display name; if two rows share a field name, the
        // later row wins.
        Map<String,String> map = new HashMap<>(dynamicObjects.length);
        for (DynamicObject dy : dynamicObjects){
            map.put(dy.getString("fieldname"),dy.getString("name"));
        }
        return map;
    }

    public static void doInvokMokaSendInterface(DynamicObject adviceObject, OperateOption option){
        long offerId = adviceObject.getLong("offerid");
        // Only offerid is read from the notice object; the application file id and job level id
        // come from the stored offer and are sent, with the CC emails, to
        // CallbackMkInterfaceService.
        DynamicObject offer = OfferServiceHelper.getInstance().queryOne(offerId);

        long appfileId = offer.getDynamicObject("appfile").getLong("id");
        long joblevel = offer.getLong("joblevel.id");

        String[] emailCC =  getEmailCC(option);
        CallbackMkInterfaceService.doSendOffer(appfileId,joblevel,emailCC);
    }
    /**
     * 获取邮件CC
     * @return
     */
    private static String[] getEmailCC(OperateOption option) {

        // Without the candidatenoticecr variable the id list stays empty; the array is sized from
        // the id count.
        List<Long> ids = new ArrayList<>();
        if(option.containsVariable("candidatenoticecr")) {
            ids = (List<Long>)SerializationUtils.fromJsonString(option.getVariableValue("candidatenoticecr"), List.class);
        }

        log.info("OfferAdviceBizHelper-getEmailCC-ids: {}", ids);
        String[] emailCC = new String[ids.size()];
        List<Map<String, Object>> userInfoList = UserServiceHelper.getUserInfoByID(ids);
        // Emails are placed by position in the list the user lookup returns, so the array follows
        // that list's order, and a user with no email leaves a null entry.
        for (int i = 0; i < userInfoList.size(); i++) {
            Map<String, Object> userInfoMap = userInfoList.get(i);
            String email = (String) userInfoMap.get("email");
            emailCC[i] = email;
        }
        return emailCC;
    }

    public static Map<String,String> getReportPersonMsgFieldByScene(){
        // Same as getMsgFieldByScene, but queried with TYPE_REPORT_PERSON_ID instead of
        // TYPE_NUMBER.
        DynamicObject[] dynamicObjects = CfgMsgTemplateHelper.queryMsgFieldVariableByScene(SCENE_NUMBER, TYPE_REPORT_PERSON_ID);
        Map<String,String> map = new HashMap<>(dynamicObjects.length);
        for (DynamicObject dy : dynamicObjects){
            map.put(dy.getString("fieldname"),dy.getString("name"));
        }
        return map;
    }
}
