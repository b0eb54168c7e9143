/*
 * Builds operation-record messages for offer, offer application form and offer letter change form
 * operations, and sends them through OprecordMQ. sendOpRecord validates the business object with
 * checkBO, then looks up a generator for its OpDefEnum in FUNCTION_HASH_MAP. That map is filled at
 * class load from method-reference fields on the lazily created singleton. Each generator walks
 * the object's DynamicObject list and finds the offer record, either the object itself, the
 * "offer" of the first entryentity row, or the "offer" of a change-letter bill. It then builds the
 * text with OfferOpRecordTexts and fills one OprecordMessageModel through generateOpMessageModel,
 * setBizMapToModel and, for some operations, updateSkipInfo or updateOperatorToCandidate. Every
 * model starts with the current request user as operator; a few generators later replace it.
 */
package kd.tsc.tso.business.domain.offer.service.oprecord;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.business.domain.offer.bo.oprecord.AbandonOfferOpRecordBO;
import kd.tsc.tso.business.domain.offer.bo.oprecord.AgreeApprovalOfferOpRecordBO;
import kd.tsc.tso.business.domain.offer.bo.oprecord.ChgOfferValidTimeOpRecordBO;
import kd.tsc.tso.business.domain.offer.bo.oprecord.DelaySendOfferOpRecordBO;
import kd.tsc.tso.business.domain.offer.bo.oprecord.EditOfferBillOpRecordBO;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferOpRecordBO;
import kd.tsc.tso.business.domain.offer.bo.oprecord.RefuseOfferOpRecordBO;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferOpRecordTexts;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * <h1>Offer操作记录服务</h1>
 */
public class OfferSendOpRecordService {

    /**
     * Shared logger for the entry log, the serialized model list and MQ send failures.
     */
    private static final Log LOG = LogFactory.getLog(OfferSendOpRecordService.class);

    /**
     * Entry point. It returns without doing anything when checkBO rejects the object or when no
     * generator is registered for its OpDefEnum, so unmapped operations produce no record. The
     * generator runs outside the try block, so its exceptions reach the caller, for example the
     * KDBizException thrown when the object is not the subtype that generator requires. Only a
     * KDException thrown while sending is caught.
     */
    public void sendOpRecord(OfferOpRecordBO offerOpRecordBO) {
        if (!checkBO(offerOpRecordBO)) {
            return;
        }
        OpDefEnum opDefEnum = offerOpRecordBO.getOpDefEnum();
        String operateName = offerOpRecordBO.getOperateName();
        // The ids are collected from a parallel stream, but Collectors.toList keeps encounter
        // order, so they are logged in list order.
        LOG.info("OfferSendOpRecord type:{}, operateName:{}, pkIdList:{}", opDefEnum.getCode(), operateName,
            offerOpRecordBO.getDynamicObjectList().parallelStream()
                .map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList()));
        // Returns null for any OpDefEnum that the static block did not register.
        OfferOpRecordFunction<OfferOpRecordBO> offerOpRecordFunction = FUNCTION_HASH_MAP.get(opDefEnum);
        if (Objects.nonNull(offerOpRecordFunction)) {
            // Every mapped generator except deleteOfferBill returns one model per input object, in
            // input order.
            List<OprecordMessageModel> modelList = offerOpRecordFunction.generateOpMessageModel(offerOpRecordBO);
            LOG.info("OfferSendOpRecord type:{}, modelList:{}", opDefEnum.getCode(), JSON.toJSONString(modelList));
            // A KDException thrown by the MQ layer is logged and swallowed, so a failure to send
            // the record does not fail the operation that triggered it.
            try {
                // The whole list is sent in one call rather than one message per model.
                OprecordMQ.sendOpRecordChangeMessage(modelList);
            } catch (KDException ex) {
                LOG.error("OfferSendOpRecord error:", ex);
            }
        }
    }

    /**
     * Written only in the static block below and only read afterwards; class initialisation makes
     * the filled map visible to all threads. It must be declared above that block; a use by simple
     * name before the declaration is an illegal forward reference and does not compile.
     */
    private static final Map<OpDefEnum, OfferOpRecordFunction<OfferOpRecordBO>> FUNCTION_HASH_MAP =
        Maps.newHashMapWithExpectedSize(16);

    static {
        // The first getInstance call initializes the holder class Instance, which constructs the
        // singleton and therefore sets every method-reference field before any of them is read
        // here. Each later call returns that same object.
        FUNCTION_HASH_MAP.put(OpDefEnum.EDIT_OFFER, getInstance().editOffer);
        FUNCTION_HASH_MAP.put(OpDefEnum.ADD_OFFER, getInstance().newOffer);
        FUNCTION_HASH_MAP.put(OpDefEnum.DELETE_OFFER, getInstance().deleteOffer);
        FUNCTION_HASH_MAP.put(OpDefEnum.SUBMIT_OFFER, getInstance().submitOfferBase);
        FUNCTION_HASH_MAP.put(OpDefEnum.ABANDON_OFFER, getInstance().abandonOffer);
        // FOUND_OFFER_APPFORM and FOUND_OFFER_LETTER_CHANGE_FROM both end in newOfferBill, which
        // branches on the enum to choose how to find the offer.
        FUNCTION_HASH_MAP.put(OpDefEnum.FOUND_OFFER_APPFORM, getInstance().newOfferBill);
        FUNCTION_HASH_MAP.put(OpDefEnum.EDIT_OFFER_APPFROM, getInstance().editOfferBill);
        FUNCTION_HASH_MAP.put(OpDefEnum.SUB_OFFER_APPFORM, getInstance().submitOfferBill);
        FUNCTION_HASH_MAP.put(OpDefEnum.REVOKE_OFFER_APPFORM, getInstance().unSubmitOfferBill);
        // deleteOfferBill returns null, so this operation produces no models.
        FUNCTION_HASH_MAP.put(OpDefEnum.DELETE_OFFER_APPFORM, getInstance().deleteOfferBill);
        FUNCTION_HASH_MAP.put(OpDefEnum.ABANDON_OFFER_APPFORM, getInstance().abandonOfferBill);
        // AGREE_OFFER_APPFORM requires an AgreeApprovalOfferOpRecordBO; any other subtype makes
        // agreeApproval throw.
        FUNCTION_HASH_MAP.put(OpDefEnum.AGREE_OFFER_APPFORM, getInstance().agreeApproval);
        FUNCTION_HASH_MAP.put(OpDefEnum.DISAGREE_OFFER_APPROVE, getInstance().disagreeApproval);
        FUNCTION_HASH_MAP.put(OpDefEnum.SEND_OFFER_LETTER, getInstance().sendOfferLetter);
        FUNCTION_HASH_MAP.put(OpDefEnum.DELAY_SEND_OFFER_LETTER, getInstance().delaySendOfferLetter);
        FUNCTION_HASH_MAP.put(OpDefEnum.ABANDON_OFFER_LETTER, getInstance().abandonOfferLetter);
        // ACCEPT_OFFER and REFUSE_OFFER produce records attributed to the candidate, not to the
        // current user.
        FUNCTION_HASH_MAP.put(OpDefEnum.ACCEPT_OFFER, getInstance().acceptOffer);
        FUNCTION_HASH_MAP.put(OpDefEnum.REFUSE_OFFER, getInstance().refuseOffer);
        FUNCTION_HASH_MAP.put(OpDefEnum.FOUND_OFFER_LETTER, getInstance().newOfferLetter);
        // The letter change form entries go through thin delegating methods into the
        // application-form generators, which switch on OpDefEnum to choose the entity shape and
        // the text.
        FUNCTION_HASH_MAP.put(OpDefEnum.FOUND_OFFER_LETTER_CHANGE_FROM, getInstance().newOfferLetterBill);
        FUNCTION_HASH_MAP.put(OpDefEnum.EDIT_OFFER_LETTER_CHANGE_FROM, getInstance().editOfferLetterBill);
        FUNCTION_HASH_MAP.put(OpDefEnum.COMMIT_OFFER_LETTER_CHANGE_FROM, getInstance().submitOfferLetterBill);
        FUNCTION_HASH_MAP.put(OpDefEnum.REVOKE_OFFER_LETTER_CHANGE_FROM, getInstance().unSubmitOfferLetterBill);
        FUNCTION_HASH_MAP.put(OpDefEnum.ABANDON_OFFER_LETTER_CHANGE_FROM, getInstance().abandonOfferLetterBill);
        FUNCTION_HASH_MAP.put(OpDefEnum.AGREE_OFFER_LETTER_CHANGE_FROM, getInstance().agreeApprovalOfferLetterBill);
        FUNCTION_HASH_MAP.put(OpDefEnum.DISANDEND_OFFER_LETTER_CHANGE_FROM,
            getInstance().disagreeApprovalOfferLetterBill);
        // CHANGE_OFFER_LETTER_VALID requires a ChgOfferValidTimeOpRecordBO.
        FUNCTION_HASH_MAP.put(OpDefEnum.CHANGE_OFFER_LETTER_VALID, getInstance().changeOfferLetterValidTime);
    }


    /**
     * agreeApproval reads "offer" directly from the bill here because the enum is
     * AGREE_OFFER_LETTER_CHANGE_FROM. It still requires an AgreeApprovalOfferOpRecordBO.
     */
    private List<OprecordMessageModel> agreeApprovalOfferLetterBill(OfferOpRecordBO offerOpRecordBO) {
        return agreeApproval(offerOpRecordBO);
    }

    /**
     * disagreeApproval picks the letter-bill text and the bill's own "offer" field when the enum
     * is DISANDEND_OFFER_LETTER_CHANGE_FROM.
     */
    private List<OprecordMessageModel> disagreeApprovalOfferLetterBill(OfferOpRecordBO offerOpRecordBO) {
        return disagreeApproval(offerOpRecordBO);
    }

    /**
     * newOfferBill reloads the change letter bill by its billno when the enum is
     * FOUND_OFFER_LETTER_CHANGE_FROM.
     */
    private List<OprecordMessageModel> newOfferLetterBill(OfferOpRecordBO offerOpRecordBO) {
        return newOfferBill(offerOpRecordBO);
    }

    /**
     * editOfferBill uses the bill's "offer" field for EDIT_OFFER_LETTER_CHANGE_FROM, unless the
     * keyword path applies.
     */
    private List<OprecordMessageModel> editOfferLetterBill(OfferOpRecordBO offerOpRecordBO) {
        return editOfferBill(offerOpRecordBO);
    }

    /**
     * submitOfferBill handles COMMIT_OFFER_LETTER_CHANGE_FROM, including the fallback lookup by
     * audit number.
     */
    private List<OprecordMessageModel> submitOfferLetterBill(OfferOpRecordBO offerOpRecordBO) {
        return submitOfferBill(offerOpRecordBO);
    }

    /**
     * unSubmitOfferBill handles REVOKE_OFFER_LETTER_CHANGE_FROM in the same way submitOfferBill
     * handles commit.
     */
    private List<OprecordMessageModel> unSubmitOfferLetterBill(OfferOpRecordBO offerOpRecordBO) {
        return unSubmitOfferBill(offerOpRecordBO);
    }

    /**
     * abandonOfferBill finds the change letter bill through ChangeLetterBillHelper by the object's
     * "letterauditno".
     */
    private List<OprecordMessageModel> abandonOfferLetterBill(OfferOpRecordBO offerOpRecordBO) {
        return abandonOfferBill(offerOpRecordBO);
    }

    /**
     * Builds one model per offer for FOUND_OFFER_LETTER. The operator depends on the business
     * object's status. When the status equals STATUS_OFFER_LETTER_BILL, the operator is the
     * offer's applicant. Otherwise it is the current request user.
     */
    private List<OprecordMessageModel> newOfferLetter(OfferOpRecordBO offerOpRecordBO) {
        List<DynamicObject> dynamicObjectList = offerOpRecordBO.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        RequestContext requestContext = RequestContext.get();
        dynamicObjectList.forEach(offer -> {
            String positionName = offer.getDynamicObject("recruposi").getString("name");
            String candidateName = offer.getString("candidatename");

            String operatorName = "";
            long operatorId = 0L;
            // Status 1 (STATUS_OFFER_LETTER_BILL) selects the applicant as operator. Any other
            // value keeps the request user.
            if (offerOpRecordBO.getStatus() == STATUS_OFFER_LETTER_BILL) {
                DynamicObject applicant = null;
                // The applicant field may hold either a raw user id or a loaded reference, so both
                // forms are handled.
                if (offer.get("applicant") instanceof Long) {
                    QFilter qFilter = new QFilter("id", "=", offer.getLong("applicant"));
                    // One bos_user query runs per offer, fetching only id and name.
                    applicant = QueryServiceHelper.queryOne("bos_user", "id,name", qFilter.toArray());
                } else {

                    applicant = offer.getDynamicObject("applicant");
                }

                // When no applicant is found, operatorName stays "" and operatorId stays 0. These
                // defaults still overwrite the request-user values that generateOpMessageModel
                // sets.
                if (applicant != null) {
                    operatorName = applicant.getString("name");
                    operatorId = applicant.getLong("id");
                }
            } else {
                operatorName = requestContext.getUserName();
                operatorId = requestContext.getCurrUserId();
            }

            // The text is built with the resolved operator name, not the request user's name.
            String opRecordText = OfferOpRecordTexts.newOfferLetter(operatorName, positionName, candidateName);
            OprecordMessageModel offerModel = generateOpMessageModel(candidateName, offer.getLong("id"),
                opRecordText, offerOpRecordBO.getOpDefEnum());
            // This must come after generateOpMessageModel, which sets the operator to the current
            // request user.
            offerModel.setOperator(operatorId);
            offerModel.setOperatorname(operatorName);
            setBizMapToModel(offerModel, offer);
            modelList.add(offerModel);
        });
        return modelList;
    }

    /**
     * Shares abandonOfferLetter, which tells ABANDON_OFFER apart from ABANDON_OFFER_LETTER by the
     * enum. Both require an AbandonOfferOpRecordBO.
     */
    private List<OprecordMessageModel> abandonOffer(OfferOpRecordBO offerOpRecordBO) {
        return abandonOfferLetter(offerOpRecordBO);
    }

    /**
     * Returns null instead of a list. sendOpRecord passes that value unchanged to the JSON log and
     * to OprecordMQ.
     */
    private List<OprecordMessageModel> deleteOfferBill(OfferOpRecordBO offerOpRecordBO) {
        return null;
    }

    /**
     * Requires an AbandonOfferOpRecordBO and throws KDBizException otherwise. Each input object is
     * read as the offer itself. The enum decides which audit-number field is read and which helper
     * looks up the bill: "offerauditno" with OfferBillServiceHelper for ABANDON_OFFER_APPFORM, or
     * "letterauditno" with ChangeLetterBillHelper for ABANDON_OFFER_LETTER_CHANGE_FROM.
     */
    private List<OprecordMessageModel> abandonOfferBill(OfferOpRecordBO offerOpRecordBO) {
        if (!(offerOpRecordBO instanceof AbandonOfferOpRecordBO)) {
            throw new KDBizException("generate abandonOfferOpRecord fail");
        }
        AbandonOfferOpRecordBO opRecordBO = (AbandonOfferOpRecordBO)offerOpRecordBO;
        List<DynamicObject> dynamicObjectList = opRecordBO.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        RequestContext requestContext = RequestContext.get();

        dynamicObjectList.forEach(dynamicObject -> {

            DynamicObject offerDy = null;
            // Both supported enums use the input object itself as the offer.
            if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.ABANDON_OFFER_APPFORM) {
                offerDy = dynamicObject;
            } else if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.ABANDON_OFFER_LETTER_CHANGE_FROM) {
                offerDy = dynamicObject;
            }

            String positionName = offerDy.getDynamicObject("recruposi").getString("name");
            String candidateName = offerDy.getString("candidatename");
            String opRecordText = "";
            String billNo = "";
            DynamicObject bill = null;

            // The text includes the current user name, the operate name and the abandon reason
            // carried by the business object.
            if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.ABANDON_OFFER_APPFORM) {
                opRecordText = OfferOpRecordTexts.abandonOfferBill(requestContext.getUserName(),
                    opRecordBO.getOperateName(), positionName, candidateName, opRecordBO.getAbandonReason());

                billNo = dynamicObject.getString("offerauditno");
                // Only the id field is fetched, because the bill is needed only to fill the skip
                // primary key.
                bill = OfferBillServiceHelper.getInstance().queryOneByAuditNo(billNo, "id");
            } else if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.ABANDON_OFFER_LETTER_CHANGE_FROM) {
                opRecordText = OfferOpRecordTexts.abandonOfferLetterBill(requestContext.getUserName(),
                    opRecordBO.getOperateName(), positionName, candidateName, opRecordBO.getAbandonReason());

                billNo = dynamicObject.getString("letterauditno");

                bill = ChangeLetterBillHelper.getInstance().queryOneByAuditNo(billNo);
            }

            OprecordMessageModel offerModel = generateOpMessageModel(candidateName, offerDy.getLong("id"),
                opRecordText, opRecordBO.getOpDefEnum());
            setBizMapToModel(offerModel, offerDy);
            // The click number is the audit number read from the offer, not the bill's own number.
            offerModel.setClicknumber(billNo);
            // When no bill matches the audit number, the skip primary key is left unset while the
            // click number is still filled.
            if (bill != null) {
                offerModel.setSkipPKId(bill.getString("id"));
            }
            // The skip form id comes from the business object for both enums.
            offerModel.setSkipFormId(offerOpRecordBO.getSkipFormId());
            modelList.add(offerModel);
        });
        return modelList;
    }

    /**
     * One model per offer for ADD_OFFER. Each input object is the offer itself and must carry a
     * loaded "recruposi" reference. The operate name is passed as the last text argument here,
     * while editOffer and submitOffer take it second.
     */
    private List<OprecordMessageModel> newOffer(OfferOpRecordBO offerOpRecordBO) {
        List<DynamicObject> dynamicObjectList = offerOpRecordBO.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        RequestContext requestContext = RequestContext.get();
        dynamicObjectList.forEach(dynamicObject -> {
            // getDynamicObject returns the referenced position, and its "name" becomes the
            // position shown in the text.
            String positionName = dynamicObject.getDynamicObject("recruposi").getString("name");
            String candidateName = dynamicObject.getString("candidatename");

            String opRecordText = OfferOpRecordTexts.newOffer(requestContext.getUserName(), positionName, candidateName,
                offerOpRecordBO.getOperateName());
            OprecordMessageModel offerModel = generateOpMessageModel(candidateName, dynamicObject.getLong("id"),
                opRecordText, offerOpRecordBO.getOpDefEnum());
            setBizMapToModel(offerModel, dynamicObject);
            modelList.add(offerModel);
        });
        return modelList;
    }

    /**
     * Registered under EDIT_OFFER through the editOffer field. The text combines the current user,
     * the operate name, the position and the candidate.
     */
    private List<OprecordMessageModel> editOfferBase(OfferOpRecordBO offerOpRecordBO) {
        List<DynamicObject> dynamicObjectList = offerOpRecordBO.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        RequestContext requestContext = RequestContext.get();
        dynamicObjectList.forEach(dynamicObject -> {
            String positionName = dynamicObject.getDynamicObject("recruposi").getString("name");
            String candidateName = dynamicObject.getString("candidatename");

            String opRecordText = OfferOpRecordTexts.editOffer(requestContext.getUserName(),
                offerOpRecordBO.getOperateName(), positionName, candidateName);
            OprecordMessageModel offerModel = generateOpMessageModel(candidateName, dynamicObject.getLong("id"),
                opRecordText, offerOpRecordBO.getOpDefEnum());
            setBizMapToModel(offerModel, dynamicObject);
            modelList.add(offerModel);
        });
        return modelList;
    }

    /**
     * Registered under SUBMIT_OFFER. It builds the same shape of record as editOfferBase but with
     * the submit text.
     */
    private List<OprecordMessageModel> submitOfferBase(OfferOpRecordBO offerOpRecordBO) {
        List<DynamicObject> dynamicObjectList = offerOpRecordBO.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        RequestContext requestContext = RequestContext.get();
        dynamicObjectList.forEach(dynamicObject -> {
            String positionName = dynamicObject.getDynamicObject("recruposi").getString("name");
            String candidateName = dynamicObject.getString("candidatename");

            String opRecordText = OfferOpRecordTexts.submitOffer(requestContext.getUserName(),
                offerOpRecordBO.getOperateName(), positionName, candidateName);
            OprecordMessageModel offerModel = generateOpMessageModel(candidateName, dynamicObject.getLong("id"),
                opRecordText, offerOpRecordBO.getOpDefEnum());
            setBizMapToModel(offerModel, dynamicObject);
            modelList.add(offerModel);
        });
        return modelList;
    }

    /**
     * Handles creation of an application form or a letter change form. For FOUND_OFFER_APPFORM,
     * the offer is the first entryentity row's "offer", and the click number and skip primary key
     * both stay "". For FOUND_OFFER_LETTER_CHANGE_FROM, the input's billno is used to reload the
     * change letter bill. If the bill is found, its id becomes the skip primary key and the
     * reloaded bill replaces the input for reading "offer".
     */
    private List<OprecordMessageModel> newOfferBill(OfferOpRecordBO offerOpRecordBO) {
        List<DynamicObject> dynamicObjectList = offerOpRecordBO.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        RequestContext requestContext = RequestContext.get();
        dynamicObjectList.forEach(dynamicObject -> {

            DynamicObject offerDy = null;
            String billNo = "";
            String skipPkId = "";
            if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.FOUND_OFFER_APPFORM) {
                // Only the first entry row is read. The form must have at least one row, otherwise
                // get(0) throws IndexOutOfBoundsException.
                offerDy =
                    dynamicObject.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("offer");
            } else if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.FOUND_OFFER_LETTER_CHANGE_FROM) {
                billNo = dynamicObject.getString("billno");
                DynamicObject offerLetterBill = ChangeLetterBillHelper.getInstance().queryOneByAuditNo(billNo);
                if (offerLetterBill != null) {
                    skipPkId = offerLetterBill.getString("id");
                    // Reassigning the lambda parameter is allowed because it is not captured by
                    // another lambda. This makes "offer" come from the reloaded bill instead of
                    // the input object.
                    dynamicObject = offerLetterBill;
                }
                // When the reload finds nothing, the input object's own "offer" is used and the
                // skip primary key stays "".
                offerDy = dynamicObject.getDynamicObject("offer");
            }

            String positionName = offerDy.getDynamicObject("recruposi").getString("name");
            String candidateName = offerDy.getString("candidatename");

            String opRecordText = "";
            if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.FOUND_OFFER_APPFORM) {
                opRecordText =
                    OfferOpRecordTexts.newOfferBill(requestContext.getUserName(), positionName, candidateName);
            } else if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.FOUND_OFFER_LETTER_CHANGE_FROM) {
                opRecordText =
                    OfferOpRecordTexts.newOfferLetterBill(requestContext.getUserName(), positionName, candidateName);
            }
            OprecordMessageModel offerModel = generateOpMessageModel(candidateName, offerDy.getLong("id"),
                opRecordText, offerOpRecordBO.getOpDefEnum());
            setBizMapToModel(offerModel, offerDy);
            // In the FOUND_OFFER_APPFORM case billNo is still "", so the click number is empty.
            offerModel.setClicknumber(billNo);
            offerModel.setSkipPKId(skipPkId);
            offerModel.setSkipFormId(offerOpRecordBO.getSkipFormId());
            modelList.add(offerModel);
        });
        return modelList;
    }

    /**
     * Two paths. If the business object is an EditOfferBillOpRecordBO with isEditKeyWords true,
     * every object is read as an application form (first entry row's offer) and the text includes
     * the keywords, whatever the enum. Otherwise the enum chooses between the application form and
     * the change letter form. Both paths take the skip information from the input bill rather than
     * the offer.
     */
    private List<OprecordMessageModel> editOfferBill(OfferOpRecordBO offerOpRecordBO) {
        EditOfferBillOpRecordBO boForEditBill = null;

        if (offerOpRecordBO instanceof EditOfferBillOpRecordBO) {
            boForEditBill = ((EditOfferBillOpRecordBO)offerOpRecordBO);
        }
        List<DynamicObject> dynamicObjectList = offerOpRecordBO.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        RequestContext requestContext = RequestContext.get();
        if (boForEditBill != null && boForEditBill.isEditKeyWords()) {
            // boForEditBill is assigned twice, so it is not effectively final and cannot be
            // captured by the lambda. This final copy can.
            EditOfferBillOpRecordBO finalBO = boForEditBill;
            dynamicObjectList.forEach(dynamicObject -> {
                DynamicObject offerDy =
                    dynamicObject.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("offer");

                String positionName = offerDy.getDynamicObject("recruposi").getString("name");
                String candidateName = offerDy.getString("candidatename");
                String opRecordText = OfferOpRecordTexts.editOfferBillWithKeyWords(requestContext.getUserName(),
                    finalBO.getOperateName(), positionName, candidateName, finalBO.getKeyWords());
                OprecordMessageModel offerModel = generateOpMessageModel(candidateName, offerDy.getLong("id"),
                    opRecordText, offerOpRecordBO.getOpDefEnum());
                setBizMapToModel(offerModel, offerDy);
                // The click number and skip primary key come from the bill object, so a click on
                // the record leads to the form rather than the offer.
                updateSkipInfo(offerOpRecordBO, dynamicObject, offerModel);
                modelList.add(offerModel);

            });
        } else {
            dynamicObjectList.forEach(dynamicObject -> {
                DynamicObject offerDy = null;
                // The "APPFROM" spelling is the enum constant's own name and must match it
                // exactly.
                if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.EDIT_OFFER_APPFROM) {
                    offerDy = dynamicObject.getDynamicObjectCollection("entryentity").get(0)
                        .getDynamicObject("offer");
                } else if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.EDIT_OFFER_LETTER_CHANGE_FROM) {
                    offerDy = dynamicObject.getDynamicObject("offer");
                }

                String positionName = offerDy.getDynamicObject("recruposi").getString("name");
                String candidateName = offerDy.getString("candidatename");
                String opRecordText = "";
                if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.EDIT_OFFER_APPFROM) {
                    opRecordText = OfferOpRecordTexts.editOfferBill(requestContext.getUserName(),
                        offerOpRecordBO.getOperateName(), positionName, candidateName);
                } else if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.EDIT_OFFER_LETTER_CHANGE_FROM) {
                    opRecordText = OfferOpRecordTexts.editOfferLetterBill(requestContext.getUserName(),
                        offerOpRecordBO.getOperateName(), positionName, candidateName);
                }
                OprecordMessageModel offerModel = generateOpMessageModel(candidateName, offerDy.getLong("id"),
                    opRecordText, offerOpRecordBO.getOpDefEnum());
                setBizMapToModel(offerModel, offerDy);
                updateSkipInfo(offerOpRecordBO, dynamicObject, offerModel);
                modelList.add(offerModel);

            });
        }

        return modelList;
    }

    /**
     * First loads, in one query, every offer whose "offerauditno" is one of the input bills'
     * billno values. It keeps two maps from that result, audit number to offer id and primary key
     * to offer. For each bill it then takes the offer from the bill and falls back to these maps
     * when that offer is empty.
     */
    private List<OprecordMessageModel> submitOfferBill(OfferOpRecordBO offerOpRecordBO) {
        List<DynamicObject> dynamicObjectList = offerOpRecordBO.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        RequestContext requestContext = RequestContext.get();

        // Each input bill's billno is matched against the offers' audit numbers.
        List<String> offerAuditNos =
            dynamicObjectList.stream().map(dy -> dy.getString("billno")).collect(Collectors.toList());

        QFilter offerFilter = new QFilter("offerauditno", "in", offerAuditNos);

        OfferServiceHelper offerServiceHelper = OfferServiceHelper.getInstance();
        DynamicObject[] offerDys = offerServiceHelper.loadDynamicObjectArray(new QFilter[]{offerFilter});

        // Collectors.toMap without a merge function throws IllegalStateException when two loaded
        // offers share an audit number, so audit numbers must be unique among them.
        Map<String, Long> auditNoToOfferIdMaps =
            Arrays.stream(offerDys).collect(Collectors.toMap(dy -> dy.getString("offerauditno"), dy -> dy.getLong("id")));

        // Duplicate primary keys keep the first offer through the merge function.
        Map<Object, DynamicObject> offerObjMap = Arrays.stream(offerDys)
            .collect(Collectors.toMap(DataEntityBase::getPkValue, Function.identity(), (n1, n2) -> n1));


        dynamicObjectList.forEach(dynamicObject -> {
            DynamicObject offerDy = null;
            if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.SUB_OFFER_APPFORM) {
                offerDy =
                    dynamicObject.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("offer");
            } else if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.COMMIT_OFFER_LETTER_CHANGE_FROM) {
                offerDy = dynamicObject.getDynamicObject("offer");
            }

            // fall back to the offer found by audit number
            if (HRObjectUtils.isEmpty(offerDy)) {
                // Requires that an offer carrying this audit number was loaded; the unboxing from
                // Long to long fails otherwise.
                long offerId = auditNoToOfferIdMaps.get(dynamicObject.getString("billno"));
                offerDy = offerObjMap.get(offerId);
            }

            String positionName = offerDy.getDynamicObject("recruposi").getString("name");
            String candidateName = offerDy.getString("candidatename");


            String opRecordText = "";
            if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.SUB_OFFER_APPFORM) {
                opRecordText = OfferOpRecordTexts.submitOfferBill(requestContext.getUserName(),
                    offerOpRecordBO.getOperateName(), positionName, candidateName);
            } else if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.COMMIT_OFFER_LETTER_CHANGE_FROM) {
                opRecordText = OfferOpRecordTexts.submitOfferLetterBill(requestContext.getUserName(),
                    offerOpRecordBO.getOperateName(), positionName, candidateName);
            }

            OprecordMessageModel offerModel = generateOpMessageModel(candidateName, offerDy.getLong("id"),
                opRecordText, offerOpRecordBO.getOpDefEnum());
            setBizMapToModel(offerModel, offerDy);
            // The skip information comes from the bill being submitted, not from the offer.
            updateSkipInfo(offerOpRecordBO, dynamicObject, offerModel);
            modelList.add(offerModel);
        });
        return modelList;
    }

    /**
     * Mirrors submitOfferBill for REVOKE_OFFER_APPFORM and REVOKE_OFFER_LETTER_CHANGE_FROM. It
     * uses the same batch preload by audit number and the same fallback when the bill carries no
     * offer.
     */
    private List<OprecordMessageModel> unSubmitOfferBill(OfferOpRecordBO offerOpRecordBO) {

        List<DynamicObject> dynamicObjectList = offerOpRecordBO.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        RequestContext requestContext = RequestContext.get();

        // As in submitOfferBill, the bill's billno is treated as the offer's audit number.
        List<String> offerAuditNos =
            dynamicObjectList.stream().map(dy -> dy.getString("billno")).collect(Collectors.toList());

        QFilter offerFilter = new QFilter("offerauditno", "in", offerAuditNos);

        OfferServiceHelper offerServiceHelper = OfferServiceHelper.getInstance();
        DynamicObject[] offerDys = offerServiceHelper.loadDynamicObjectArray(new QFilter[]{offerFilter});


        // This map also requires audit numbers to be unique among the loaded offers, or toMap
        // throws.
        Map<String, Long> auditNoToOfferIdMaps =
            Arrays.stream(offerDys).collect(Collectors.toMap(dy -> dy.getString("offerauditno"), dy -> dy.getLong("id")));

        Map<Object, DynamicObject> offerObjMap = Arrays.stream(offerDys)
            .collect(Collectors.toMap(DataEntityBase::getPkValue, Function.identity(), (n1, n2) -> n1));


        dynamicObjectList.forEach(dynamicObject -> {

            DynamicObject offerDy = null;
            if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.REVOKE_OFFER_APPFORM) {
                offerDy =
                    dynamicObject.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("offer");
            } else if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.REVOKE_OFFER_LETTER_CHANGE_FROM) {
                offerDy = dynamicObject.getDynamicObject("offer");
            }

            // fall back to the offer found by audit number
            if (HRObjectUtils.isEmpty(offerDy)) {
                long offerId = auditNoToOfferIdMaps.get(dynamicObject.getString("billno"));
                offerDy = offerObjMap.get(offerId);
            }


            String positionName = offerDy.getDynamicObject("recruposi").getString("name");
            String candidateName = offerDy.getString("candidatename");

            String opRecordText = "";
            if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.REVOKE_OFFER_APPFORM) {
                opRecordText = OfferOpRecordTexts.unSubmitOfferBill(requestContext.getUserName(),
                    offerOpRecordBO.getOperateName(), positionName, candidateName);
            } else if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.REVOKE_OFFER_LETTER_CHANGE_FROM) {
                opRecordText = OfferOpRecordTexts.unSubmitOfferLetterBill(requestContext.getUserName(),
                    offerOpRecordBO.getOperateName(), positionName, candidateName);
            }
            OprecordMessageModel offerModel = generateOpMessageModel(candidateName, offerDy.getLong("id"),
                opRecordText, offerOpRecordBO.getOpDefEnum());
            setBizMapToModel(offerModel, offerDy);
            // The click number and skip primary key point at the revoked bill.
            updateSkipInfo(offerOpRecordBO, dynamicObject, offerModel);
            modelList.add(offerModel);
        });
        return modelList;
    }

    /**
     * Requires an AgreeApprovalOfferOpRecordBO and throws KDBizException otherwise. The business
     * map is attached only when isEndNode() is true, so approvals at intermediate nodes send
     * records without a business map. No skip information is set on either path.
     */
    private List<OprecordMessageModel> agreeApproval(OfferOpRecordBO offerOpRecordBO) {
        if (!(offerOpRecordBO instanceof AgreeApprovalOfferOpRecordBO)) {
            throw new KDBizException("generate agreeApprovalOpRecord fail");
        }
        AgreeApprovalOfferOpRecordBO bo = (AgreeApprovalOfferOpRecordBO)offerOpRecordBO;
        List<DynamicObject> dynamicObjectList = bo.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        RequestContext requestContext = RequestContext.get();
        dynamicObjectList.forEach(dynamicObject -> {
            DynamicObject offerDy = null;
            if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.AGREE_OFFER_APPFORM) {
                offerDy =
                    dynamicObject.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("offer");
            } else if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.AGREE_OFFER_LETTER_CHANGE_FROM) {
                offerDy = dynamicObject.getDynamicObject("offer");
            }

            String positionName = offerDy.getDynamicObject("recruposi").getString("name");
            String candidateName = offerDy.getString("candidatename");

            String opRecordText = "";
            if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.AGREE_OFFER_APPFORM) {
                // This text has no operate-name argument; only the approver name, position and
                // candidate are used.
                opRecordText =
                    OfferOpRecordTexts.agreeApproval(requestContext.getUserName(), positionName, candidateName);
            } else if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.AGREE_OFFER_LETTER_CHANGE_FROM) {
                opRecordText = OfferOpRecordTexts.agreeApprovalOfferLetterBill(requestContext.getUserName(),
                    positionName, candidateName);
            }
            OprecordMessageModel offerModel = generateOpMessageModel(candidateName, offerDy.getLong("id"),
                opRecordText, offerOpRecordBO.getOpDefEnum());
            // Only the final approval node links the record to the offer and application file
            // through the business map.
            if (bo.isEndNode()) {
                setBizMapToModel(offerModel, offerDy);
            }
            modelList.add(offerModel);
        });
        return modelList;

    }

    /**
     * Shared by DISAGREE_OFFER_APPROVE and DISANDEND_OFFER_LETTER_CHANGE_FROM. Unlike
     * agreeApproval, it needs no subtype and always attaches the business map.
     */
    private List<OprecordMessageModel> disagreeApproval(OfferOpRecordBO offerOpRecordBO) {
        List<DynamicObject> dynamicObjectList = offerOpRecordBO.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        RequestContext requestContext = RequestContext.get();
        dynamicObjectList.forEach(dynamicObject -> {
            DynamicObject offerDy = null;
            if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.DISAGREE_OFFER_APPROVE) {
                offerDy =
                    dynamicObject.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("offer");
            } else if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.DISANDEND_OFFER_LETTER_CHANGE_FROM) {
                offerDy = dynamicObject.getDynamicObject("offer");
            }

            String positionName = offerDy.getDynamicObject("recruposi").getString("name");
            String candidateName = offerDy.getString("candidatename");

            // This default text stays in place only when the enum matches neither branch below.
            // For DISAGREE_OFFER_APPROVE the same text is computed again, and for the change form
            // it is replaced.
            String opRecordText =
                OfferOpRecordTexts.disagreeApproval(requestContext.getUserName(), positionName, candidateName);

            if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.DISAGREE_OFFER_APPROVE) {
                opRecordText =
                    OfferOpRecordTexts.disagreeApproval(requestContext.getUserName(), positionName, candidateName);
            } else if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.DISANDEND_OFFER_LETTER_CHANGE_FROM) {
                opRecordText = OfferOpRecordTexts.disagreeApprovalOfferLetterBill(requestContext.getUserName(),
                    positionName, candidateName);
            }

            OprecordMessageModel offerModel = generateOpMessageModel(candidateName, offerDy.getLong("id"),
                opRecordText, offerOpRecordBO.getOpDefEnum());
            setBizMapToModel(offerModel, offerDy);
            modelList.add(offerModel);
        });
        return modelList;
    }

    /**
     * One model per offer for SEND_OFFER_LETTER. The input objects are offers. The operate name is
     * passed last to the text builder.
     */
    private List<OprecordMessageModel> sendOfferLetter(OfferOpRecordBO offerOpRecordBO) {
        List<DynamicObject> dynamicObjectList = offerOpRecordBO.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        RequestContext requestContext = RequestContext.get();
        dynamicObjectList.forEach(dynamicObject -> {
            String positionName = dynamicObject.getDynamicObject("recruposi").getString("name");
            String candidateName = dynamicObject.getString("candidatename");

            String opRecordText = OfferOpRecordTexts.sendOfferLetter(requestContext.getUserName(), positionName,
                candidateName, offerOpRecordBO.getOperateName());
            OprecordMessageModel offerModel = generateOpMessageModel(candidateName, dynamicObject.getLong("id"),
                opRecordText, offerOpRecordBO.getOpDefEnum());
            setBizMapToModel(offerModel, dynamicObject);
            modelList.add(offerModel);

        });
        return modelList;
    }

    /**
     * Requires a DelaySendOfferOpRecordBO and throws KDBizException otherwise. The text carries
     * the last send time, formatted by formatDate, and the delay reason. formatDate needs a
     * non-null date.
     */
    private List<OprecordMessageModel> delaySendOfferLetter(OfferOpRecordBO offerOpRecordBO) {
        if (!(offerOpRecordBO instanceof DelaySendOfferOpRecordBO)) {
            throw new KDBizException("generate delaySendOpRecord fail");
        }
        DelaySendOfferOpRecordBO opRecordBO = (DelaySendOfferOpRecordBO)offerOpRecordBO;
        List<DynamicObject> dynamicObjectList = offerOpRecordBO.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        RequestContext requestContext = RequestContext.get();
        dynamicObjectList.forEach(dynamicObject -> {
            String positionName = dynamicObject.getDynamicObject("recruposi").getString("name");
            String candidateName = dynamicObject.getString("candidatename");

            String opRecordText = OfferOpRecordTexts.delaySendOffer(requestContext.getUserName(), positionName,
                candidateName, opRecordBO.getOperateName(), formatDate(opRecordBO.getLastSendTime()),
                opRecordBO.getDelaySendReason());
            OprecordMessageModel offerModel = generateOpMessageModel(candidateName, dynamicObject.getLong("id"),
                opRecordText, offerOpRecordBO.getOpDefEnum());
            setBizMapToModel(offerModel, dynamicObject);
            modelList.add(offerModel);

        });
        return modelList;
    }

    /**
     * Requires a ChgOfferValidTimeOpRecordBO. When getNewLastReplyTime() is null, the text holds
     * only the new valid time and the reason. Otherwise it also holds the new last reply date.
     * Every date passes through formatDate.
     */
    private List<OprecordMessageModel> changeOfferLetterValidTime(OfferOpRecordBO offerOpRecordBO) {
        if (!(offerOpRecordBO instanceof ChgOfferValidTimeOpRecordBO)) {
            throw new KDBizException("generate chgOfferValidTimeOpRecord fail");
        }
        ChgOfferValidTimeOpRecordBO opRecordBO = (ChgOfferValidTimeOpRecordBO)offerOpRecordBO;
        List<DynamicObject> dynamicObjectList = offerOpRecordBO.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        RequestContext requestContext = RequestContext.get();
        dynamicObjectList.forEach(offer -> {
            String positionName = offer.getDynamicObject("recruposi").getString("name");
            String candidateName = offer.getString("candidatename");

            String opRecordText = "";
            // A null new last reply time means only the validity period changed, and it selects
            // the shorter text.
            if (opRecordBO.getNewLastReplyTime() == null) {
                opRecordText = OfferOpRecordTexts.changValidTime(requestContext.getUserName(), positionName,
                    candidateName, formatDate(opRecordBO.getValidTime()), opRecordBO.getChangeReason());
            } else {
                opRecordText = OfferOpRecordTexts.changValidTimeAndLastReplyDate(requestContext.getUserName(),
                    positionName, candidateName, formatDate(opRecordBO.getValidTime()), opRecordBO.getChangeReason(),
                    formatDate(opRecordBO.getNewLastReplyTime()));
            }
            OprecordMessageModel offerModel = generateOpMessageModel(candidateName, offer.getLong("id"),
                opRecordText, offerOpRecordBO.getOpDefEnum());
            setBizMapToModel(offerModel, offer);
            modelList.add(offerModel);
        });
        return modelList;
    }

    /**
     * Requires an AbandonOfferOpRecordBO. The input objects are offers. The text is chosen by
     * ABANDON_OFFER or ABANDON_OFFER_LETTER, and any other enum leaves it as "". The abandon
     * reason from the business object is part of the text.
     */
    private List<OprecordMessageModel> abandonOfferLetter(OfferOpRecordBO offerOpRecordBO) {
        if (!(offerOpRecordBO instanceof AbandonOfferOpRecordBO)) {
            throw new KDBizException("generate abandonOfferOpRecord fail");
        }
        AbandonOfferOpRecordBO opRecordBO = (AbandonOfferOpRecordBO)offerOpRecordBO;
        List<DynamicObject> dynamicObjectList = opRecordBO.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        RequestContext requestContext = RequestContext.get();
        dynamicObjectList.forEach(dynamicObject -> {

            String positionName = dynamicObject.getDynamicObject("recruposi").getString("name");
            String candidateName = dynamicObject.getString("candidatename");
            String opRecordText = "";
            if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.ABANDON_OFFER) {
                opRecordText = OfferOpRecordTexts.abandonOffer(requestContext.getUserName(),
                    opRecordBO.getOperateName(), positionName, candidateName, opRecordBO.getAbandonReason());
            } else if (offerOpRecordBO.getOpDefEnum() == OpDefEnum.ABANDON_OFFER_LETTER) {
                opRecordText = OfferOpRecordTexts.abandonOfferLetter(requestContext.getUserName(),
                    opRecordBO.getOperateName(), positionName, candidateName, opRecordBO.getAbandonReason());
            }
            OprecordMessageModel offerModel = generateOpMessageModel(candidateName, dynamicObject.getLong("id"),
                opRecordText, opRecordBO.getOpDefEnum());
            setBizMapToModel(offerModel, dynamicObject);
            modelList.add(offerModel);
        });
        return modelList;
    }

    /**
     * Builds the record of a candidate accepting the offer. The text uses no current-user name,
     * and the operator is replaced with the candidate afterwards.
     */
    private List<OprecordMessageModel> acceptOffer(OfferOpRecordBO offerOpRecordBO) {
        List<DynamicObject> dynamicObjectList = offerOpRecordBO.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        dynamicObjectList.forEach(dynamicObject -> {

            String positionName = dynamicObject.getDynamicObject("recruposi").getString("name");
            String candidateName = dynamicObject.getString("candidatename");
            String opRecordText =
                OfferOpRecordTexts.acceptOffer(positionName, candidateName, offerOpRecordBO.getOperateName());
            OprecordMessageModel offerModel = generateOpMessageModel(candidateName, dynamicObject.getLong("id"),
                opRecordText, offerOpRecordBO.getOpDefEnum());
            setBizMapToModel(offerModel, dynamicObject);

            // Must follow generateOpMessageModel so that the candidate overwrites the request user
            // as operator.
            updateOperatorToCandidate(dynamicObject, offerModel);
            modelList.add(offerModel);
        });
        return modelList;
    }

    /**
     * Requires a RefuseOfferOpRecordBO for its refuse reason. Like acceptOffer, it attributes the
     * record to the candidate.
     */
    private List<OprecordMessageModel> refuseOffer(OfferOpRecordBO offerOpRecordBO) {
        if (!(offerOpRecordBO instanceof RefuseOfferOpRecordBO)) {
            throw new KDBizException("generate refuseOfferOpRecord fail");
        }
        RefuseOfferOpRecordBO bo = (RefuseOfferOpRecordBO)offerOpRecordBO;
        List<DynamicObject> dynamicObjectList = offerOpRecordBO.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        dynamicObjectList.forEach(dynamicObject -> {
            String positionName = dynamicObject.getDynamicObject("recruposi").getString("name");
            String candidateName = dynamicObject.getString("candidatename");
            String opRecordText = OfferOpRecordTexts.refuseOffer(positionName, candidateName, bo.getOperateName(),
                bo.getRefuseReason());
            OprecordMessageModel offerModel = generateOpMessageModel(candidateName, dynamicObject.getLong("id"),
                opRecordText, offerOpRecordBO.getOpDefEnum());
            setBizMapToModel(offerModel, dynamicObject);

            // Needs a loaded "appfile" reference on the offer, because updateOperatorToCandidate
            // reads its id.
            updateOperatorToCandidate(dynamicObject, offerModel);
            modelList.add(offerModel);
        });
        return modelList;
    }

    /**
     * One model per deleted offer. The text combines the current user, the operate name, the
     * position and the candidate.
     */
    private List<OprecordMessageModel> deleteOffer(OfferOpRecordBO offerOpRecordBO) {
        List<DynamicObject> dynamicObjectList = offerOpRecordBO.getDynamicObjectList();
        List<OprecordMessageModel> modelList = new ArrayList<>(dynamicObjectList.size());
        RequestContext requestContext = RequestContext.get();
        dynamicObjectList.forEach(dynamicObject -> {
            String positionName = dynamicObject.getDynamicObject("recruposi").getString("name");
            String candidateName = dynamicObject.getString("candidatename");
            String opRecordText =
                OfferOpRecordTexts.deleteOffer(requestContext.getUserName(), offerOpRecordBO.getOperateName(),
                    positionName, candidateName);
            OprecordMessageModel offerModel = generateOpMessageModel(candidateName, dynamicObject.getLong("id"),
                opRecordText, offerOpRecordBO.getOpDefEnum());
            setBizMapToModel(offerModel, dynamicObject);
            modelList.add(offerModel);
        });
        return modelList;
    }


    /**
     * Formats dates as year-month-day in the default time zone. A new SimpleDateFormat is created
     * on each call because that class is not thread-safe and the service is a shared singleton.
     */
    private String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    /**
     * 校验操作记录bo数据
     *
     * @param offerOpRecordBO 操作记录bo
     * @return true or false, true为校验通过
     */
    private boolean checkBO(OfferOpRecordBO offerOpRecordBO) {
        // Each rejection makes sendOpRecord return without logging or sending.
        if (Objects.isNull(offerOpRecordBO)) {
            return false;
        }
        if (Objects.isNull(offerOpRecordBO.getOpDefEnum())) {
            return false;
        }
        List<DynamicObject> dynamicObjectList = offerOpRecordBO.getDynamicObjectList();
        // An empty or null list yields false, so no generator ever runs on an empty list.
        if (dynamicObjectList == null || dynamicObjectList.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Starts every model with the current request user as operator, the fixed business entry
     * "tso_somk_offerbase", the offer's primary key as business object, the enum code as operation
     * number and the current time. Callers may overwrite the operator afterwards.
     */
    private OprecordMessageModel generateOpMessageModel(String candidateName, Long pkId, String opText,
        OpDefEnum opDefEnum) {

        OprecordMessageModel offerModel = new OprecordMessageModel();

        // The RequestContext is read once per model, so all models in one call carry the same
        // user.
        RequestContext requestContext = RequestContext.get();
        offerModel.setOperator(requestContext.getCurrUserId());
        offerModel.setOperatorname(requestContext.getUserName());

        offerModel.setBizentry("tso_somk_offerbase");
        offerModel.setBizobjname(candidateName);
        offerModel.setBizobj(pkId);
        offerModel.setOpnumber(opDefEnum.getCode());

        offerModel.setOptime(DateUtils.nowDateTime());
        offerModel.setOprtext(opText);
        return offerModel;
    }

    /**
     * The click number and skip primary key come from the object passed in, which callers set to
     * the bill. The skip form id comes from the business object.
     */
    private void updateSkipInfo(OfferOpRecordBO offerOpRecordBO, DynamicObject dynamicObject,
        OprecordMessageModel offerModel) {
        offerModel.setClicknumber(dynamicObject.getString("billno"));
        offerModel.setSkipPKId(dynamicObject.getString("id"));
        offerModel.setSkipFormId(offerOpRecordBO.getSkipFormId());
    }

    /**
     * Attributes the record to the candidate. The operator id becomes the id of the "appfile"
     * reference, which must be loaded as a DynamicObject, and the operator name becomes
     * "candidatename".
     */
    private void updateOperatorToCandidate(DynamicObject dynamicObject, OprecordMessageModel offerModel) {
        DynamicObject appFile = dynamicObject.getDynamicObject("appfile");
        offerModel.setOperator(appFile.getLong("id"));
        offerModel.setOperatorname(dynamicObject.getString("candidatename"));
    }

    /**
     * Links the model to the offer and, when available, its application file. The "tspr_appfile"
     * key is added only when "appfile" holds a DynamicObject or a Long; any other value leaves
     * that key out. For example, appfile = 42L and id = 7 give {tspr_appfile=42,
     * tso_somk_offerbase=7}.
     */
    private void setBizMapToModel(OprecordMessageModel model, DynamicObject dynamicObject) {
        // The expected size of 2 matches the two keys this method can put.
        Map<String, Long> map = Maps.newHashMapWithExpectedSize(2);
        Object appFileObj = dynamicObject.get("appfile");
        if (appFileObj instanceof DynamicObject) {
            DynamicObject appFile = ((DynamicObject)appFileObj);
            map.put("tspr_appfile", appFile.getLong("id"));
        }
        if (appFileObj instanceof Long) {
            // A raw Long id is copied through toString and parseLong, which yields the same
            // numeric value.
            map.put("tspr_appfile", Long.parseLong(appFileObj.toString()));
        }
        // The offer key is always set, from the object's own "id".
        map.put("tso_somk_offerbase", dynamicObject.getLong("id"));
        model.setBizMap(map);
    }

    /**
     * Method-reference fields bound to the singleton and set by the constructor; the static block
     * copies them into FUNCTION_HASH_MAP. The field names match the method names (except
     * editOffer, which refers to editOfferBase), which Java allows because fields and methods
     * live in separate namespaces.
     */
    private final OfferOpRecordFunction<OfferOpRecordBO> newOffer = this::newOffer;

    private final OfferOpRecordFunction<OfferOpRecordBO> editOffer = this::editOfferBase;

    private final OfferOpRecordFunction<OfferOpRecordBO> submitOfferBase = this::submitOfferBase;

    private final OfferOpRecordFunction<OfferOpRecordBO> deleteOffer = this::deleteOffer;

    private final OfferOpRecordFunction<OfferOpRecordBO> abandonOffer = this::abandonOffer;

    private final OfferOpRecordFunction<OfferOpRecordBO> newOfferBill = this::newOfferBill;

    private final OfferOpRecordFunction<OfferOpRecordBO> editOfferBill = this::editOfferBill;

    private final OfferOpRecordFunction<OfferOpRecordBO> submitOfferBill = this::submitOfferBill;

    private final OfferOpRecordFunction<OfferOpRecordBO> unSubmitOfferBill = this::unSubmitOfferBill;

    private final OfferOpRecordFunction<OfferOpRecordBO> deleteOfferBill = this::deleteOfferBill;

    private final OfferOpRecordFunction<OfferOpRecordBO> abandonOfferBill = this::abandonOfferBill;

    private final OfferOpRecordFunction<OfferOpRecordBO> agreeApproval = this::agreeApproval;

    private final OfferOpRecordFunction<OfferOpRecordBO> disagreeApproval = this::disagreeApproval;

    private final OfferOpRecordFunction<OfferOpRecordBO> newOfferLetter = this::newOfferLetter;

    private final OfferOpRecordFunction<OfferOpRecordBO> sendOfferLetter = this::sendOfferLetter;

    private final OfferOpRecordFunction<OfferOpRecordBO> delaySendOfferLetter = this::delaySendOfferLetter;

    private final OfferOpRecordFunction<OfferOpRecordBO> abandonOfferLetter = this::abandonOfferLetter;

    private final OfferOpRecordFunction<OfferOpRecordBO> acceptOffer = this::acceptOffer;

    private final OfferOpRecordFunction<OfferOpRecordBO> refuseOffer = this::refuseOffer;

    private final OfferOpRecordFunction<OfferOpRecordBO> newOfferLetterBill = this::newOfferLetterBill;

    private final OfferOpRecordFunction<OfferOpRecordBO> editOfferLetterBill = this::editOfferLetterBill;

    private final OfferOpRecordFunction<OfferOpRecordBO> submitOfferLetterBill = this::submitOfferLetterBill;

    private final OfferOpRecordFunction<OfferOpRecordBO> unSubmitOfferLetterBill = this::unSubmitOfferLetterBill;

    private final OfferOpRecordFunction<OfferOpRecordBO> abandonOfferLetterBill = this::abandonOfferLetterBill;

    private final OfferOpRecordFunction<OfferOpRecordBO> agreeApprovalOfferLetterBill =
        this::agreeApprovalOfferLetterBill;

    private final OfferOpRecordFunction<OfferOpRecordBO> disagreeApprovalOfferLetterBill =
        this::disagreeApprovalOfferLetterBill;

    private final OfferOpRecordFunction<OfferOpRecordBO> changeOfferLetterValidTime = this::changeOfferLetterValidTime;

    /**
     * A compile-time constant compared with the business object's status in newOfferLetter.
     * Because it is a constant, it is usable from the static block even though it is declared
     * later.
     */
    private static final int STATUS_OFFER_LETTER_BILL = 1;

    /**
     * Generator signature stored in FUNCTION_HASH_MAP. Every registered entry uses OfferOpRecordBO
     * as T, so each generator checks any narrower subtype it needs at run time.
     */
    @FunctionalInterface
    private interface OfferOpRecordFunction<T extends OfferOpRecordBO> {
        List<OprecordMessageModel> generateOpMessageModel(T offerOpRecordBO);
    }

    /**
     * Private, so the holder class is the only place an instance is created.
     */
    private OfferSendOpRecordService() {
    }

    /**
     * Holder idiom: the JVM initializes Instance, and so builds the singleton, on first access,
     * and does this only once across threads. The outer class's static block is that first access.
     */
    private static class Instance {
        private static final OfferSendOpRecordService INSTANCE = new OfferSendOpRecordService();
    }

    /**
     * Returns the single instance whose method-reference fields fill FUNCTION_HASH_MAP.
     */
    public static OfferSendOpRecordService getInstance() {
        return Instance.INSTANCE;
    }
}
