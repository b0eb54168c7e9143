/*
 * Fills one row of an offer card entry on a form, choosing which panels, fields and buttons that
 * row shows from a page row and the stored offer. A subclass calls initProcess with the row's
 * status and the status it handles, and only a match fills the row. Filling starts by hiding every
 * head element, operation button and the offer card. Then comes the initHeadData hook, then
 * initBody, which copies offer, letter, reason and attachment data into the model at
 * getNewEntryRow before the visibility rules read those values back. The helpers defHeadData,
 * showOptButton, showButtonNoCheckAppfileStatus and doShowDescInfo let subclasses fill head fields
 * and reveal buttons or description panels.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.constants.offer.OfferInfoCardConstants;
import kd.tsc.tso.common.constants.offer.approve.OfferApproveCardConstants;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

public abstract class AbstractOfferStrategy implements OfferCardStrategyApi {

    /**
     * Shared logger for this class and its subclasses; the messages log looked-up ids, attachment
     * lists and approver results.
     */
    public final static Log log = LogFactory.getLog(AbstractOfferStrategy.class);

    /**
     * Parameter configuration service, obtained once per strategy instance and open to subclasses.
     */
    protected OfferParamConfigService offerParamConfigService = OfferParamConfigService.getInstance();

    /**
     * Maps a card model field key to the page row column its value is copied from in defHeadData,
     * for example offer_number takes the row's number column.
     */
    private static final Map<String,String> HEAD_KEY_MAPPING;

    static {
        // Sized for 16 entries though ten are stored. Being a HashMap, the order in which
        // defHeadData walks these entries is not fixed.
        HEAD_KEY_MAPPING= Maps.newHashMapWithExpectedSize(16);
        HEAD_KEY_MAPPING.put("offer_number","number");
        HEAD_KEY_MAPPING.put("changevaliddesc_nick","changevaliddesc");
        HEAD_KEY_MAPPING.put("delaydesc_nick","delaydesc");
        HEAD_KEY_MAPPING.put("abandondesc_nick","abandondesc");
        HEAD_KEY_MAPPING.put("rejectdesc_nick","rejectreason");
        HEAD_KEY_MAPPING.put("lastreplytime","lastreplytime");
        HEAD_KEY_MAPPING.put("abandontime","offerabandontime");
        HEAD_KEY_MAPPING.put("sendtime","sendtime");
        HEAD_KEY_MAPPING.put("replytime","replytime");
        HEAD_KEY_MAPPING.put("delayreplaydesc_nick","delayreplaydesc");
    }

    /**
     * Key of the attachment control on the card entry's view that initAttachment posts the offer's
     * attachments to.
     */
    private static final String ATTACHMENT_FIELD = "attachmentfield";



    /**
     * Model fields that doHideFunction checks one by one, hiding the panel of the same key when
     * the value is null or prints as an empty string.
     */
    private static final String[] BASE_INFO = {"launchinderrdesc","rejectdesc","changevaliddesc","delaydesc","delayreplaydesc","launchinderrdesc","offerabandondesc"};

    /**
     * Returns false without touching the card when status is null or differs from eqStatus. This
     * lets a caller try several strategies in turn until one returns true. The hide steps run
     * first so that each later step only has to show what applies to this status.
     */
    public boolean initProcess(Object status, Object eqStatus, OfferInfoCardBo offerInfoCardBo) {
        if (status == null) return false;

        // Matching needs both values to be String or both to be Long; see isStatusEq.
        boolean statusEq = isStatusEq(status, eqStatus);
        if (!statusEq) return false;
        hideHeadData(offerInfoCardBo);
        hideOfferInfo(offerInfoCardBo);
        // initHeadData is empty here, so a subclass that does not override it shows no head data.
        initHeadData(offerInfoCardBo);
        initBody(offerInfoCardBo);
        // Because it runs last, the reason panel chosen from lastreasonsign stays visible even if
        // an overriding initBody hid it.
        showReasonPanel(offerInfoCardBo);
       return true;
    }

    /**
     * Shows the one panel tied to the latest reason. When lastreasonsign is empty but
     * offerabandondesc has text, the abandon description is the key instead; for example, an empty
     * sign with abandon text "x" looks up the panel for offerabandondesc.
     */
    private void showReasonPanel(OfferInfoCardBo offerInfoCardBo) {
        String lastreasonsign = offerInfoCardBo.getPageRow().getString("lastreasonsign");
        String offerabandondesc = offerInfoCardBo.getPageRow().getString("offerabandondesc");
        String elementKey = lastreasonsign;
        if(StringUtils.isEmpty(lastreasonsign)&&StringUtils.isNotEmpty(offerabandondesc)){
            elementKey = "offerabandondesc";
        }
        // The lookup may yield an empty key for an unknown element, and then nothing is shown.
        String panelKey = OfferInfoCardConstants.HeadElement.getVisibelElement(elementKey);
        if(StringUtils.isNotEmpty(panelKey)){
            offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(), panelKey);
        }

    }

    /**
     * Resets the description panels, shows the reason panel picked by the same rule as
     * showReasonPanel, and then fills the offer details through initOfferInfo.
     */
    @Override
    public void initBody(OfferInfoCardBo offerInfoCardBo){
        // The changevaliddesc, delaydesc, terminatedesc, abandondesc and delayreplaydesc panels are
        // hidden before the panel for lastreasonsign is shown again. rejectdesc is not in this list,
        // and subclasses show more desc panels after this method.
        offerInfoCardBo.getCardEntry().setChildVisible(false, offerInfoCardBo.getNewEntryRow(),
                "changevaliddesc","delaydesc","terminatedesc","abandondesc","delayreplaydesc");
        String lastreasonsign = offerInfoCardBo.getPageRow().getString("lastreasonsign");
        String offerabandondesc = offerInfoCardBo.getPageRow().getString("offerabandondesc");
        String elementKey = lastreasonsign;
        if(StringUtils.isEmpty(lastreasonsign)&&StringUtils.isNotEmpty(offerabandondesc)){
            elementKey = "offerabandondesc";
        }
        String panelKey = OfferInfoCardConstants.HeadElement.getVisibelElement(elementKey);
        if(StringUtils.isNotEmpty(panelKey)){
            offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(), panelKey);
        }
        // Runs after the panel choice, so the hide rules in doHideFunction can still hide the
        // reason panel again when its model value is empty.
        initOfferInfo(offerInfoCardBo);
    }

    /**
     * Compares statuses by value only when both share a supported type. Two Strings "A" and "A"
     * give true. A Long 3 against an Integer 3 gives false, because neither branch matches and the
     * default stays false.
     */
    private boolean isStatusEq(Object status, Object eqStatus) {
        boolean statusEq = false;
        if (status instanceof String && eqStatus instanceof String) {
            statusEq = status.equals(eqStatus);
        }
        if (status instanceof Long && eqStatus instanceof Long) {
            statusEq = (long) status == (long) eqStatus;
        }
        return statusEq;
    }

    /**
     * Copies the business unit and the change, delay and abandon descriptions from the page row
     * into the new entry row, and resolves the reject reason id to its name.
     */
    private void initOfferInfo(OfferInfoCardBo offerInfoCardBo) {
        IDataModel model = offerInfoCardBo.getModel();
        Row pageRow = offerInfoCardBo.getPageRow();
        int newEntryRow = offerInfoCardBo.getNewEntryRow();
        model.setValue("busunit",pageRow.getLong("busunit"),newEntryRow);
        model.setValue("changevaliddesc_nick",pageRow.getString("changevaliddesc"),newEntryRow);
        model.setValue("delaydesc_nick",pageRow.getString("delaydesc"),newEntryRow);
        model.setValue("abandondesc_nick",pageRow.getString("offerabandondesc"),newEntryRow);
        Long reasonId = pageRow.getLong("rejectreason");
        log.info("AbstractOfferStrategy.initOfferInfo.reasonId -> {}",reasonId);
        // A null or zero reject reason id means no reason, so rejectdesc_nick is left unset. A
        // lookup that returns null is also skipped through the Optional.
        if(Objects.nonNull(reasonId)&&0!=reasonId){
            Optional.ofNullable(BaseHelper.selectById(reasonId, "tsrbd_recrursn"))
                    .ifPresent(reason -> {
                        model.setValue("rejectdesc_nick",reason.getString("name"),newEntryRow);
                    });
        }
        // The offer fields must be in the model before doHideFunction runs, because
        // handlePeriodterm and setSacalValue read them back from the model.
        DynamicObject offerObj = initOfferDynamic(offerInfoCardBo);
        doHideFunction(offerInfoCardBo);
        initAttachment(offerInfoCardBo, offerObj);
    }

    /**
     * Loads the offer's attachments by the offer's primary key and posts them to the attachment
     * control for the new entry row; subclasses may override this to change that display.
     */
    protected void initAttachment(OfferInfoCardBo offerInfoCardBo, DynamicObject offerObj) {
        List<Map<String, Object>> offerAttachment =  OfferAttachmentService.getInstance().getOfferAttachment(offerObj.getPkValue());
        log.info("AbstractOfferStrategy.initAttachment offerAttachment : {} pk : {}  newEntryRow : {}",offerAttachment,offerObj.getPkValue(),offerInfoCardBo.getNewEntryRow());
        for (Map<String, Object> attachment : offerAttachment) {
            // For each attachment, the creator record is found by its uid and its ffileid becomes
            // the url. Map.replace only changes an existing url key, and a uid with no creator
            // record would make getString fail.
            DynamicObject  attachmentObj = AttachmentServiceHelper.getAttCreatorByUID(attachment.get("uid").toString());
            String url = attachmentObj.getString("ffileid");
            attachment.replace("url",url);
        }
        AttachmentEdit edit = (AttachmentEdit) offerInfoCardBo.getCardEntry().getView().getControl(ATTACHMENT_FIELD);
        edit.postBack(offerAttachment, offerInfoCardBo.getNewEntryRow(), offerInfoCardBo.getNewEntryRow());
    }

    /**
     * Finds the offer, either by id or, when the page row has no id (null or 0), by the pair of
     * offer number and appfile id. It then copies each offer base attribute and each letter
     * attribute into the new entry row and returns the offer for the attachment step.
     */
    private DynamicObject initOfferDynamic(OfferInfoCardBo offerInfoCardBo) {
        Long offerId = offerInfoCardBo.getPageRow().getLong("offer");
        DynamicObject offerObj;
        if(offerId==null|| 0 == (offerId)){//offer 为空的兼容
            Long appfileId = offerInfoCardBo.getPageRow().getLong("appfile");
            String offerNum = offerInfoCardBo.getPageRow().getString("number");
            QFilter offerFilter = new QFilter("number", "=",offerNum);
            QFilter appfileFilter = new QFilter("appfile.id", "=",appfileId);
            offerFilter.and(appfileFilter);
            offerObj = OFFER_SERVICE_HELPER.loadDynamicObject(offerFilter);
        }else{
            offerObj = OFFER_SERVICE_HELPER.queryOne(offerId);
        }


        // Each entry maps a card field key to an offer property. Three keys need conversion and
        // skip the plain copy at the end of the loop.
        Map<String, String> offerBaseAttrMap = OfferApproveCardConstants.OfferBaseEnum.getAttributeMap();
        for (Map.Entry<String, String> entry : offerBaseAttrMap.entrySet()) {
            if (OfferApproveCardConstants.OfferBaseEnum.KEY_DELIVER.getSrcKey().equals(entry.getKey())) {
                // deliver is a multi-valued base data collection, so the card field gets an array
                // of the referenced ids read from fbasedataid_id.
                Object[] pkArray = offerObj.getDynamicObjectCollection("deliver").stream().map(dy -> dy.get("fbasedataid_id")).toArray();
                offerInfoCardBo.getModel().setValue("deliver", pkArray, offerInfoCardBo.getNewEntryRow());
                continue;
            }
            if(OfferApproveCardConstants.OfferBaseEnum.KEY_WORKAGE.getSrcKey().equals(entry.getKey())){
                // Work age is stored as a BigDecimal and cut to an int before formatting, so 3.7
                // becomes 3 years; a null value here would fail on intValue.
                String workYearShow =ResumeAnalysisHelper.getWorkYearShow(((BigDecimal)offerObj.get(entry.getValue())).intValue());
                log.info("initOfferDynamic.worYearShow -> {}",workYearShow);
                offerInfoCardBo.getModel().setValue(entry.getKey(), workYearShow, offerInfoCardBo.getNewEntryRow());
                continue;
            }
            if (OfferApproveCardConstants.OfferBaseEnum.KEY_SUPERVISOR.getSrcKey().equals(entry.getKey())) {
                Object[] pkArray = offerObj.getDynamicObjectCollection("supervisor").stream().map(dy -> dy.get("fbasedataid_id")).toArray();
                offerInfoCardBo.getModel().setValue("supervisor", pkArray, offerInfoCardBo.getNewEntryRow());
                continue;
            }
            // All other attributes are copied unchanged from the offer property named by the entry
            // value.
            offerInfoCardBo.getModel().setValue(entry.getKey(), offerObj.get(entry.getValue()), offerInfoCardBo.getNewEntryRow());
        }

        Map<String, String> offerLetterAttrMap = OfferApproveCardConstants.OfferLetterEnum.getAttributeMap();
        // Letter fields are filled only when the offer has an offer letter; otherwise they keep
        // whatever the model already holds.
        DynamicObject letterObj = offerObj.getDynamicObject("offerletter");
        if (letterObj != null) {
            for (Map.Entry<String, String> entry : offerLetterAttrMap.entrySet()) {
                offerInfoCardBo.getModel().setValue(entry.getKey(), letterObj.get(entry.getValue()), offerInfoCardBo.getNewEntryRow());
            }
        }
        return offerObj;
    }


    /**
     * Applies the visibility rules that depend on filled values: salary and probation panels,
     * empty description panels, and the position fields chosen by postassignmode.
     */
    private void doHideFunction(OfferInfoCardBo offerInfoCardBo){
        Row pageRow = offerInfoCardBo.getPageRow();

        handlePeriodterm(pageRow,offerInfoCardBo);

        // A value is treated as empty when it is null or when String.valueOf gives an empty
        // string.
        Arrays.stream(BASE_INFO).forEach(baseInfo->{
            if(Objects.isNull(offerInfoCardBo.getModel().getValue(baseInfo))
                    || StringUtils.isEmpty(String.valueOf(offerInfoCardBo.getModel().getValue(baseInfo)))){
                offerInfoCardBo.getCardEntry()
                        .setChildVisible(false,offerInfoCardBo.getNewEntryRow(),baseInfo);
            }
        });

        // Mode 2 shows peposition and hides pestdposition, mode 3 does the reverse, and mode 1
        // hides both plus jobscm. Any other value changes none of them.
        String postMode = pageRow.getString("postassignmode");
        log.info("doHideFunction.postModeObj -> {}", postMode);
        if("2".equals(postMode)){
            offerInfoCardBo.getCardEntry()
                    .setChildVisible(true,offerInfoCardBo.getNewEntryRow(),"peposition");
            offerInfoCardBo.getCardEntry()
                    .setChildVisible(false,offerInfoCardBo.getNewEntryRow(),"pestdposition");
        }

        if("3".equals(postMode)){
            offerInfoCardBo.getCardEntry()
                    .setChildVisible(false,offerInfoCardBo.getNewEntryRow(),"peposition");
            offerInfoCardBo.getCardEntry()
                    .setChildVisible(true,offerInfoCardBo.getNewEntryRow(),"pestdposition");
        }

        if("1".equals(postMode)){
            offerInfoCardBo.getCardEntry()
                    .setChildVisible(false,offerInfoCardBo.getNewEntryRow(),"peposition","pestdposition","jobscm");
        }


    }


    /**
     * Chooses the salary panels by salarytype and the probation fields by the probation flag
     * already set in the model for this row.
     */
    private void handlePeriodterm(Row pageRow,OfferInfoCardBo offerInfoCardBo) {
        String salaryType = pageRow.getString("salarytype");
        Object periodterm = offerInfoCardBo.getModel().getValue(OfferApproveCardConstants.OfferBaseEnum.KEY_IS_HAVE_PERIODTERM.getSrcKey(), offerInfoCardBo.getNewEntryRow());
        String isPeriodTerm = periodterm!=null?periodterm.toString():"";
        // For salary type 1, the general salaryinfo panel gives way to the welfare and et panels.
        // A flag of "0" hides the probation salary and term fields but keeps the regular salary
        // panel; any other flag, including none, shows both and then applies the pay base rule.
        if ("1".equals(salaryType)) {
            offerInfoCardBo.getCardEntry().setChildVisible(Boolean.FALSE, offerInfoCardBo.getNewEntryRow(), "salaryinfo");
            offerInfoCardBo.getCardEntry().setChildVisible(Boolean.TRUE, offerInfoCardBo.getNewEntryRow(), "tso_offerwelfareinfo", "tso_offeretinfo");
            //是否有试用期
            if ("0".equals(isPeriodTerm)) {
                offerInfoCardBo.getCardEntry().setChildVisible(Boolean.FALSE, offerInfoCardBo.getNewEntryRow(), "tso_offerprpesainfo", "pperiodterm", "pperiodtermunit");
                offerInfoCardBo.getCardEntry().setChildVisible(Boolean.TRUE, offerInfoCardBo.getNewEntryRow(), "tso_offerregsainfo");
            }else {
                offerInfoCardBo.getCardEntry().setChildVisible(Boolean.TRUE, offerInfoCardBo.getNewEntryRow(),
                        "tso_offerprpesainfo", "pperiodterm", "pperiodtermunit", "tso_offerregsainfo");
                //设置比例的值是否取转正月薪资还是试用期薪资
                setSacalValue(offerInfoCardBo);
            }
        }else {
            // For any other salary type, only the probation term fields depend on the flag; the
            // four detailed salary panels are always hidden and salaryinfo is shown.
            if ("0".equals(isPeriodTerm)){
                offerInfoCardBo.getCardEntry().setChildVisible(Boolean.FALSE, offerInfoCardBo.getNewEntryRow(), "pperiodtermunit","pperiodterm");
            }
            offerInfoCardBo.getCardEntry().setChildVisible(Boolean.TRUE, offerInfoCardBo.getNewEntryRow(), "salaryinfo");
            offerInfoCardBo.getCardEntry().setChildVisible(Boolean.FALSE, offerInfoCardBo.getNewEntryRow(), "tso_offerregsainfo", "tso_offerprpesainfo", "tso_offerwelfareinfo", "tso_offeretinfo");
        }

    }

    /**
     * Sets the probation pay display from the pay base type in the model. For "P", the fixed-base
     * probation fields are hidden and the regular monthly salary is copied into
     * formalmonthlysalar. For "F", the ratio fields and their sign and help icon are hidden.
     */
    private  void setSacalValue(OfferInfoCardBo offerInfoCardBo){
        Object sacaltype = offerInfoCardBo.getModel().getValue(OfferApproveCardConstants.OfferBaseEnum.KEY_SACALTYPE.getSrcKey());
        // A null or empty type leaves every probation pay field as it is.
        if (sacaltype==null||"".equals(sacaltype+""))return;
        //按比例
        Optional.of(sacaltype).filter(value -> "P".equals(value)).ifPresent(matched -> {
            //隐藏以固定薪酬为基数试用期相关薪酬字段
            offerInfoCardBo.getCardEntry().setChildVisible(Boolean.FALSE, offerInfoCardBo.getNewEntryRow(), OfferApproveCardConstants.OfferBaseEnum.KEY_PRPEBWAGES.getSrcKey(), OfferApproveCardConstants.OfferBaseEnum.KEY_PRPEPOSSUB.getSrcKey(), OfferApproveCardConstants.OfferBaseEnum.KEY_PRPEPRP.getSrcKey());
            //转正工资带出
            offerInfoCardBo.getModel().setValue("formalmonthlysalar", offerInfoCardBo.getModel().getValue(OfferApproveCardConstants.OfferBaseEnum.KEY_REGMONTHLYSALARY.getSrcKey()), offerInfoCardBo.getNewEntryRow());

        });

        //按固定薪酬
        Optional.of(sacaltype).filter(value -> "F".equals(value)).ifPresent(matched -> {
            //隐藏比例value字段相关
            offerInfoCardBo.getCardEntry().setChildVisible(Boolean.FALSE, offerInfoCardBo.getNewEntryRow(), "formalmonthlysalar", "percent_sign", "help_icon",OfferApproveCardConstants.OfferBaseEnum.KEY_SARATIO.getSrcKey());
        });

    }

    /**
     * Hides every head element and every operation element listed in the card constants, so each
     * strategy starts from a blank head and button bar.
     */
    private void hideHeadData(OfferInfoCardBo offerInfoCardBo){
        offerInfoCardBo.getCardEntry().setChildVisible(false, offerInfoCardBo.getNewEntryRow(), OfferInfoCardConstants.HeadElement.getElementList());
        offerInfoCardBo.getCardEntry().setChildVisible(false, offerInfoCardBo.getNewEntryRow(), OfferInfoCardConstants.OptElement.getElementList());
    }

    /**
     * Hides the whole offer card block for the row; it is shown again only by code that runs
     * later.
     */
    private void hideOfferInfo(OfferInfoCardBo offerInfoCardBo) {
        offerInfoCardBo.getCardEntry().setChildVisible(false, offerInfoCardBo.getNewEntryRow(), "offer_card");
    }


    /**
     * Hook for status-specific head data; subclasses typically call defHeadData and the show
     * helpers from here.
     */
    @Override
    public void initHeadData(OfferInfoCardBo offerInfoCardBo) {
    }

    /**
     * Fills the common head fields of the new entry row: the status read from the page row column
     * named by statusKey, employment time, applicant, business unit, formatted apply time, the
     * HEAD_KEY_MAPPING fields, the offer id and the approver names. It then hides btn_super.
     */
    public void defHeadData(OfferInfoCardBo offerInfoCardBo,String statusKey){

        IDataModel model = offerInfoCardBo.getModel();
        int newEntryRow = offerInfoCardBo.getNewEntryRow();
        Row pageRow = offerInfoCardBo.getPageRow();
        Object statusObject = offerInfoCardBo.getPageRow().get(statusKey);
        model.setValue("offer_status",
                statusObject,
                newEntryRow);
        model.setValue("pemploymenttime_nick",pageRow.get("pemploymenttime"),newEntryRow);
        model.setValue("applicant",pageRow.getLong("applicant"),newEntryRow);
        // The apply time is formatted by the date format of the named form field; a null date
        // leaves applytime unset.
        Date applyTime = pageRow.getDate("applytime");
        model.setValue("org",pageRow.getLong("busunit"),newEntryRow);
        if(applyTime!=null){
            model.setValue("applytime", HRInteDateTimeUtil.formatDate("tso_somk_offerbaseinfo","applytime",applyTime),newEntryRow);
        }

        // Every mapped key is copied straight from the page row, except rejectdesc_nick. That key
        // resolves the reject reason id to its name with the same zero and null rules as
        // initOfferInfo.
        for (Map.Entry<String, String> entry : HEAD_KEY_MAPPING.entrySet()) {
            if("rejectdesc_nick".equals(entry.getKey())){
                //拒绝原因
                log.info("AbstractOfferStrategy.defHeadData.rejectReasonId -> {}",pageRow.get(entry.getValue()));
                // The cast to long needs the rejectreason column to hold a Long.
                if(Objects.nonNull(pageRow.get(entry.getValue()))&&0!=(long)pageRow.get(entry.getValue())){
                    Optional.ofNullable(BaseHelper.selectById((Long)pageRow.get(entry.getValue()), "tsrbd_recrursn"))
                            .ifPresent(reason -> {
                                model.setValue(entry.getKey(),reason.getString("name"),newEntryRow);
                            });
                }
                continue;
            }
            model.setValue(entry.getKey(),pageRow.get(entry.getValue()),newEntryRow);

        }

        // The offer is looked up again by number alone to get its id for offerid.
        QFilter offerFilter = new QFilter("number", "=", pageRow.getString("number"));
        DynamicObject offerObj = OFFER_SERVICE_HELPER.queryOne(offerFilter.toArray());
        model.setValue("offerid",offerObj.getLong("id"),newEntryRow);
        // Approvers come from the audit bill found by offerauditno. Listed audit users are shown
        // directly; otherwise the approvers are found by the workflow using the bill id as
        // business key. With no bill, approve is left unset.
        DynamicObject offerAuditObj = BILL_SERVICE_HELPER.queryOneByAuditNo(pageRow.getString("offerauditno"),"id,auditusers");
        //有审核人就都设置上，否则按照工作流获取提交给了哪个审批人
        if(offerAuditObj!=null){
            DynamicObjectCollection auditUsers = offerAuditObj.getDynamicObjectCollection("auditusers");
            String approverInfo = "";
            if(auditUsers !=null && auditUsers.size()>0){
                List<Long> userIds =auditUsers.stream().map(obj -> obj.getLong("fbasedataid_id")).collect(Collectors.toList());
                approverInfo =  getApproverInfoByUserIds(userIds);
            } else {
                approverInfo =  getApproverInfo(offerAuditObj.getString("id"));
            }
            model.setValue("approve",approverInfo,newEntryRow);
        }

        log.info("defHeadData.visible.super");
        // btn_super is hidden last, so a subclass that wants it must show it after calling this
        // method.
        offerInfoCardBo.getCardEntry().setChildVisible(false, newEntryRow, "btn_super");

    }

    /**
     * Returns the names of the workflow approvers for a business key joined by commas, for example
     * two users named A and B give "A,B". A null key gives an empty string.
     */
    public String getApproverInfo(String businessKey) {
        if(businessKey==null){
            return "";
        }
        List<Long> userIds = WorkflowServiceHelper.getApproverByBusinessKey(businessKey);
        log.info("AbstractOfferStrategy.getApproverInfo userIds {}  businessKey {}", userIds,businessKey);
        List<Map<String, Object>> userInfo = UserServiceHelper.getUserInfoByID(userIds);
        StringBuilder strBuilder = new StringBuilder();
        // A comma goes before each name once the builder holds text; a user map without a name
        // adds the text "null" through StringBuilder.append.
        userInfo.forEach(strMap->{
            if(!StringUtils.isEmpty(strBuilder.toString())){
                strBuilder.append(',');
            }
            Object name = strMap.get("name");
            strBuilder.append(name);
        });
        log.info("AbstractOfferStrategy.getApproverInfo strBuilder {}  businessKey {}", strBuilder,businessKey);

        return strBuilder.toString();
    }

    /**
     * Joins the names of the given users with commas in the same way as getApproverInfo, but
     * returns null instead of an empty string for a null or empty list.
     */
    public String getApproverInfoByUserIds(List<Long> userIds) {
        if(userIds==null||userIds.size()==0){
           return null;
        }
        List<Map<String, Object>> userInfo = UserServiceHelper.getUserInfoByID(userIds);
        StringBuilder strBuilder = new StringBuilder();
        userInfo.forEach(strMap->{
            if(!StringUtils.isEmpty(strBuilder.toString())){
                strBuilder.append(',');
            }
            Object name = strMap.get("name");
            strBuilder.append(name);
        });

        return strBuilder.toString();
    }


    /**
     * Shows each operation button together with its separator element, named the key plus "dv",
     * for the new entry row. Nothing shows unless the user may view offer base data for the row's
     * business unit.
     */
    public void showOptButton(boolean ignore, OfferInfoCardBo offerInfoCardBo, String... optKeys){
        boolean isApplicant = offerInfoCardBo.isApplicant();
        boolean isAppfileProcess = offerInfoCardBo.isAppfileProcess();
        long businitId = offerInfoCardBo.getPageRow().getLong("busunit");
        //基础资料－视图  true 才显示底部按钮
        boolean hasPerm = offerPermService.verifyHasPerm("btn_view", "tso_somk_offerbase", businitId);
        // For an applicant, bar_offerletter and btn_view are shown without the per-key permission
        // or appfile check.
        Arrays.stream(optKeys).filter(optKey-> hasPerm).forEach(optKey->{
            String separete = optKey + "dv";
            //候选人不判断角色，判断是否申请即可
            if(isApplicant
                    && ("bar_offerletter".equals(optKey) || "btn_view".equals(optKey))) {
                offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                        optKey, separete);
                return;
            }
            // Other keys need the applicant flag or ignore, the appfile process flag and the
            // permission for that key. For example, ignore=true, not an applicant, process true
            // and permission granted shows the key; the same case with process false does not.
            boolean isShow = isApplicant || ignore;
            //基础资料-xxx  true 才显示底部按钮
            boolean hasOptPerm = offerPermService.verifyHasPerm(optKey, "tso_somk_offerbase",businitId);
            // Buttons are only ever shown here, never hidden, so keys that fail the checks stay as
            // hideHeadData left them.
            if(isShow && isAppfileProcess && hasOptPerm){
                //如果需要显示以及是职位流程则继续
                offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                        optKey, separete);
            }
        });

    }


    /**
     * Same rules as showOptButton except that the appfile process flag is not checked.
     */
    public void showButtonNoCheckAppfileStatus(boolean isIgnore, OfferInfoCardBo offerInfoCardBo, String... optKeys) {

        boolean isApplicant = offerInfoCardBo.isApplicant();
        long businitId = offerInfoCardBo.getPageRow().getLong("busunit");
        //基础资料－视图  true 才显示底部按钮
        boolean hasPerm = offerPermService.verifyHasPerm("btn_view", "tso_somk_offerbase", businitId);
        // Worked once outside the loop, since the applicant flag and isIgnore do not change per
        // key.
        boolean isShow = isApplicant || isIgnore;
        Arrays.stream(optKeys).filter(optKey-> hasPerm).forEach(optKey->{
            String separete = optKey + "dv";
            //候选人不判断角色，判断是否申请即可
            if(isApplicant
                    && ("bar_offerletter".equals(optKey) || "btn_view".equals(optKey))) {
                offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                        optKey, separete);
                return;
            }
            //基础资料-xxx  true 才显示底部按钮
            boolean hasOptPerm = offerPermService.verifyHasPerm(optKey, "tso_somk_offerbase",businitId);
            if(isShow && hasOptPerm){
                offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                        optKey, separete);
            }
        });

    }

    /**
     * Shows the applicant, apply time and business unit panels. It also reads the delay and
     * validity change descriptions, which must hold OrmLocaleValue objects; a null value there
     * fails on getLocaleValue.
     */
    public void initOutSendHead(OfferInfoCardBo offerInfoCardBo) {
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "applicant_panel","applytime_panel","busunit_panel");
        //延迟发起
        String  delaydesc = ((OrmLocaleValue)offerInfoCardBo.getModel().getValue("delaydesc_nick")).getLocaleValue();
        boolean delaydescEmpty = delaydesc == null || "".equals(delaydesc);
        //生效变更
        String changevaliddesc = ((OrmLocaleValue)offerInfoCardBo.getModel().getValue("changevaliddesc_nick")).getLocaleValue();
        boolean changevaliddescEmpty = changevaliddesc == null || "".equals(changevaliddesc);
    }

    /**
     * Builds a consumer that shows elementKey for the new entry row when handed a localized value
     * with non-empty text.
     */
    public Consumer<Object> doShowDescInfo(String elementKey,OfferInfoCardBo offerInfoCardBo) {
        return (desc) -> {
            String descInfo = "";
            // Values that are not OrmLocaleValue, such as a plain String, leave descInfo empty, so
            // the element is never shown for them.
            if (desc instanceof OrmLocaleValue){
                descInfo = ((OrmLocaleValue) desc).getLocaleValue();
            }
            if(descInfo!=null &&!"".equals(descInfo)){
                offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(), elementKey);
            }
        };
    }

}
