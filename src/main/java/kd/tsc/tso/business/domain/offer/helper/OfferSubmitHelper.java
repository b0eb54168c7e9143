/*
 * Shows the result of submitting offers. It counts the offer ids the parent view has in scope,
 * subtracts the failures, and opens a dialog with a summary title and one line per failure.
 * getSelectedOfferIdList supplies the total and picks its ids according to how the parent view was
 * opened.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

/**
 * @Description 提交Offer工具类
 */
public class OfferSubmitHelper {
    /**
     * 显示提交结果
     *
     * @param verifyOfferFailedInfos 提交失败的录用
     * @param formView               录用待发放列表
     */
    public void showBosOperateResultForm(List<VerifyOfferFailedInfo> verifyOfferFailedInfos, IFormView formView) {
        // The total comes from the parent view's ids, so the success count assumes every failed
        // offer is among them. For example, 5 ids and 2 failures give 5, 3 and 2 in the title.
        final int allOfferNum = getSelectedOfferIdList(formView).size();
        final int failOfferNum = verifyOfferFailedInfos.size();
        final int succOfferNum = allOfferNum - failOfferNum;

        String titleMsg = String.format(ResManager.loadKDString("共%s条数据，成功%s条，失败%s条。", "OfferAbstractButtonPlugin_0", "tsc-tso-formplugin", new Object[0]), allOfferNum, succOfferNum, failOfferNum);
        List<String> errorMsgs = new ArrayList<>(verifyOfferFailedInfos.size());
        // Each error line is the bill number, a colon, then the failure message.
        verifyOfferFailedInfos.stream().forEach(verifyOfferFailedInfo -> errorMsgs.add(verifyOfferFailedInfo.getBillNo() + ":" + verifyOfferFailedInfo.getFailedMsg()));
        FormShowParameter bosOperationResultParam = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMsg, errorMsgs, true);
        formView.showForm(bosOperationResultParam);
    }

    /**
     * 获取选中的录用id
     *
     * @param formView 录用待发放列表
     */
    protected List<Long> getSelectedOfferIdList(IFormView formView) {
        List<Long> offerIds = new ArrayList<>();

        // Requires a parent view, whose show parameter decides the id source: a bill's primary
        // key, a list's selected rows, or the model's offerid field.
        FormShowParameter formShowParameter = formView.getParentView().getFormShowParameter();
        if (formShowParameter instanceof BillShowParameter) {
            BillShowParameter offerParameter = (BillShowParameter) formShowParameter;
            // 取单据主键作为id
            Object pkId = offerParameter.getPkId();
            if (Objects.nonNull(pkId)) {
                // A bill whose primary key is null adds nothing, so the list stays empty.
                offerIds.add(Long.valueOf(pkId.toString()));
            }
        } else if (formShowParameter instanceof ListShowParameter) {
            IListView view = (IListView) formView.getParentView();
            ListSelectedRowCollection selectedRows = view.getSelectedRows();
            // Primary keys are cast to Long, so the list's keys must be Long values.
            selectedRows.forEach(row -> offerIds.add((Long) row.getPrimaryKeyValue()));
        } else {
            // Any other parent form reads offerid from its model, and a null value leaves the list
            // empty.
            Optional.ofNullable(formView.getParentView().getModel().getValue("offerid"))
                    .ifPresent(offerId -> offerIds.add(Long.parseLong(offerId.toString())));
        }
        return offerIds;
    }

}
