/*
 * Second-stage checks that run before an offer operation goes ahead: each concrete validator looks
 * at the parent view of the current form, decides whether to cancel the pending operation, and
 * reports any failures. The three-argument doValidator filters by operation key and then hands off
 * to the subclass's two-argument check. Subclasses usually collect offer ids with
 * getSelectedOfferIdList and call a service's canExecute. On an all-fail result they call
 * handleverifyresultAllfail, which shows either one tip or a result form listing each failed bill.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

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
 * description: 二次校验抽象类
 *
 */
public abstract class AbstractSecondValidator implements SecondValidatorInterface {

    public AbstractSecondValidator() {

    }

    /**
     * Runs the subclass check only when the event's source operation has the given key; an empty
     * key or a different operation leaves the event untouched. The source is cast to
     * EntityOperate, so the event must come from an entity operation.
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
        doValidator(formView, clickEvent);
    }

    /**
     * 将校验结果全部失败，单次操作所有offer的描述信息根据错误原因聚类
     *
     * @param offerVerifyResult 校验结果
     * @param formView          当前视图
     */
    public void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult, IFormView formView) {
        List<VerifyOfferFailedInfo> verifyOfferFailedInfos = offerVerifyResult.getFailInfos();
        Map<String, List<VerifyOfferFailedInfo>> groupByInfo = verifyOfferFailedInfos.stream()
                .collect(Collectors.groupingBy(VerifyOfferFailedInfo::getFailedReason));
        // Grouping is by failed reason, not by message. Three failures that share one reason show
        // only the first entry's message as a tip, while two distinct reasons open the result form
        // listing every entry. At least one fail info is expected, because the else branch reads
        // element 0.
        if (groupByInfo.size() > 1) {
            showBosOperateResultForm(verifyOfferFailedInfos, formView);
        } else {
            VerifyOfferFailedInfo verifyOfferFailedInfo = verifyOfferFailedInfos.get(0);
            formView.showTipNotification(verifyOfferFailedInfo.getFailedMsg());
        }
    }

    protected void showBosOperateResultForm(List<VerifyOfferFailedInfo> verifyOfferFailedInfos, IFormView formView) {
        // Totals come from the current selection in the parent view, not from the verify result.
        // With 5 offers selected and 2 failures, the title reads 5 total, 3 succeeded and 2
        // failed.
        int allOfferNum = getSelectedOfferIdList(formView).size();
        int failOfferNum = verifyOfferFailedInfos.size();
        int succOfferNum = allOfferNum - failOfferNum;

        String titleMsg = String.format(ResManager.loadKDString(
                "共%s条数据，成功%s条，失败%s条。",
                "OfferAbstractButtonPlugin_0", "tsc-tso-formplugin", new Object[0]),
                allOfferNum, succOfferNum, failOfferNum);

        // 生成错误信息列表
        List<String> errorMsgs = new ArrayList<>(verifyOfferFailedInfos.size());
        verifyOfferFailedInfos.stream().forEach(verifyOfferFailedInfo -> {
            errorMsgs.add(verifyOfferFailedInfo.getBillNo() + ":" + verifyOfferFailedInfo.getFailedMsg());
        });
        FormShowParameter bosOperationResultParam = GenerateFormShowParamUtils
                .generateBosOperationResultFormShowParam(titleMsg, errorMsgs, true);
        formView.showForm(bosOperationResultParam);
    }

    /**
     * 获取offerId的集合
     *
     * @param formView 视图
     * @return 返回offerId的集合
     */
    protected List<Long> getSelectedOfferIdList(IFormView formView) {
        List<Long> offerIds = new ArrayList<>();
        // The source of ids depends on how the parent was opened: a bill form yields its single
        // primary key, a list yields every selected row's key, and any other form reads the
        // offerid field from its model. A missing key or field gives an empty list.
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
            selectedRows.forEach(row -> offerIds.add((Long) row.getPrimaryKeyValue()));
        } else {
            Optional.ofNullable(formView.getParentView().getModel().getValue("offerid")).ifPresent(
                    offerId -> offerIds.add(Long.parseLong(offerId.toString())));
        }
        return offerIds;
    }

}
