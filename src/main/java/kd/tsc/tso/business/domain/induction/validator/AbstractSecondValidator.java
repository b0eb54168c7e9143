/*
 * Shared base for second-stage validators that run before a form operation. The three-argument
 * `doValidator` only passes control to the subclass's two-argument `doValidator` when the clicked
 * operation's key matches the expected key. Subclasses then use `getSelectedOfferIdList` to gather
 * offer ids from the parent view and `handleverifyresultAllfail` to report failures. Failures are
 * shown either as a single tip or as a result form that counts total, succeeded and failed rows.
 */
package kd.tsc.tso.business.domain.induction.validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.EntityOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.util.StringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

/**
 * 基础校验抽象类
 * 集合处理方法
 */
public abstract class AbstractSecondValidator implements SecondValidatorInterface {

    /**
     * An empty `opKey` skips validation entirely. The event source is cast to `EntityOperate`, so
     * this must only be hooked to entity operations.
     */
    @Override
    public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent, String opKey) {
        if (StringUtils.isEmpty(opKey)) {
            return;
        }
        EntityOperate entityOperate = (EntityOperate) clickEvent.getSource();
        if (!opKey.equals(entityOperate.getOperateKey())) {
            return;
        }
        //真正的校验在具体的实现类中
        doValidator(formView, clickEvent);
    }

    /**
     * The failure list must be non-empty, because the single-reason branch reads entry 0.
     */
    protected void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult, IFormView formView) {
        List<VerifyOfferFailedInfo> verifyOfferFailedInfos = offerVerifyResult.getFailInfos();
        // Several distinct failure reasons open the summary form. A single reason, even across
        // many offers, shows only the first offer's message as a tip.
        Map<String, List<VerifyOfferFailedInfo>> groupByInfo = verifyOfferFailedInfos.stream().collect(Collectors.groupingBy(VerifyOfferFailedInfo::getFailedReason));
        if (groupByInfo.size() > 1) {
            //通过表单形式展示,需要把当前列表的勾选数量，以及成功与失败的数量传到表单中
            showBosOperateResultForm(verifyOfferFailedInfos, formView);
        } else {
            VerifyOfferFailedInfo verifyOfferFailedInfo = verifyOfferFailedInfos.get(0);
            formView.showTipNotification(verifyOfferFailedInfo.getFailedMsg());
        }
    }

    /**
     * Ids come from the parent view, not from `formView`, so a parent must exist. A bill page
     * yields at most one id (its pkId), a list yields every selected row's primary key cast to
     * Long, and any other page reads its "offerid" model field. An empty list is returned when
     * nothing is found.
     */
    protected List<Long> getSelectedOfferIdList(IFormView formView) {
        List<Long> offerIds = new ArrayList<>();
        FormShowParameter formShowParameter = formView.getParentView().getFormShowParameter();
        if (formShowParameter instanceof BillShowParameter) {
            BillShowParameter offerParameter = (BillShowParameter) formShowParameter;
            Object pkId = offerParameter.getPkId();
            if (Objects.nonNull(pkId)) {
                offerIds.add(Long.valueOf(pkId.toString()));
            }
        } else if (formShowParameter instanceof ListShowParameter) {
            IListView view = (IListView) formView.getParentView();
            ListSelectedRowCollection selectedRows = view.getSelectedRows();
            //先取出List里的offerId
            selectedRows.forEach(
                    row -> offerIds.add((Long) row.getPrimaryKeyValue())
            );
        } else {
            // from offer detail好聚好散对应的offerid
            Optional.ofNullable(formView.getParentView().getModel().getValue("offerid")).ifPresent(offerId ->
                    offerIds.add(Long.parseLong(offerId.toString()))
            );
        }

        return offerIds;
    }

    protected void showBosOperateResultForm(List<VerifyOfferFailedInfo> verifyOfferFailedInfos, IFormView formView) {
        //把当前列表的勾选数量，以及成功与失败的数量传到表单中
        int allOfferNum = getSelectedOfferIdList(formView).size();
        int failOfferNum = verifyOfferFailedInfos.size();
        // For example, 5 selected offers with 2 failures gives a title of 5 total, 3 succeeded, 2
        // failed.
        int succOfferNum = allOfferNum - failOfferNum;
        String titleMsg = String.format(ResManager.loadKDString("共%s条数据，成功%s条，失败%s条。", "OfferAbstractButtonPlugin_0", "tsc-tso-formplugin", new Object[0]), allOfferNum, succOfferNum, failOfferNum);
        List<String> errorMsgs = new ArrayList<>(verifyOfferFailedInfos.size());
        // Each error line is the failed offer's bill number, a colon, then its message.
        verifyOfferFailedInfos.stream().forEach(verifyOfferFailedInfo -> errorMsgs.add(verifyOfferFailedInfo.getBillNo() + ":" + verifyOfferFailedInfo.getFailedMsg()));
        FormShowParameter bosOperationResultParam = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMsg, errorMsgs, true);
        formView.showForm(bosOperationResultParam);
    }
}
