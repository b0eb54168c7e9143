/*
 * Saves a batch of offer main records and their related records from other forms in one
 * transaction. It saves the offers first, maps each candidate file id to its new offer id, and
 * rewrites the "offer" field of every related record from the candidate file id to that offer id.
 * It then saves the related records form by form and generates the initial operation records. On
 * any exception it rolls back, releases the offers' numbers and throws a generic business
 * exception. Instances come from the Singleton enum.
 */
package kd.tsc.tso.business.domain.offer.service.createoffer;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tsrbs.common.utils.CodeRuleUtils;

/**
 * @Description: 新建offer单据，回写主表上other page的fid
 **/
public class OfferCreateService {

    private static final Log logger = LogFactory.getLog(OfferCreateService.class);

    /**
     * offer service helper
     */
    private OfferServiceHelper offerServiceHelper = OfferServiceHelper.getInstance();

    /**
     * 批量初始化offer数据
     *
     * @param offerDynamicObList offer主单数据
     * @param otherDynamicMap    其他页面的FormID-LIST
     */
    public void initOfferBatch(List<DynamicObject> offerDynamicObList, Map<String, List<DynamicObject>> otherDynamicMap) {
        // TX.required() joins the current transaction or opens one, and try-with-resources closes
        // the handle however the block ends.
        try (TXHandle tx = TX.required()) {
            try {
                // 批量保存主单数据
                offerServiceHelper.save(offerDynamicObList.toArray(new DynamicObject[0]));

                // 人选档案id -> offer主单id
                Map<Long, Long> appFileIdToOfferId = Maps.newHashMapWithExpectedSize(offerDynamicObList.size());
                // Keyed by candidate file id, so if two offers share one candidate file, the later
                // put overwrites the earlier one and every related record for that candidate gets
                // the later offer's id.
                offerDynamicObList.forEach(dynamicObject -> appFileIdToOfferId.put(dynamicObject.getLong("appfile"), dynamicObject.getLong("id")));

                // Must run after the map is built; if any related record has no matching candidate
                // file, setFid throws, and the catch below rolls back the offers already saved.
                addOtherPageData(otherDynamicMap, appFileIdToOfferId);

                // 生成初始运营记录
                OfferGenOpRecordService.getInstance().genNewOfferBaseOpRecord(offerDynamicObList);
            } catch (Exception e) {
                logger.error("【OfferCreateService】init batch offer error :", e);
                // Marking rollback undoes every save made in this transaction, including the other
                // forms' records.
                tx.markRollback();

                // 回收编号
                String[] numberArray = offerDynamicObList.stream().map(dynamicObject -> dynamicObject.getString("number")).toArray(String[]::new);
                // Hands each offer's number back to the coding rule of tso_somk_offerbase, so the
                // failed batch does not keep numbers it never stored.
                CodeRuleUtils.releaseBatchCodeRule("tso_somk_offerbase", offerDynamicObList.toArray(new DynamicObject[0]), numberArray);

                // The caller only gets the generic create-offer message; the cause is kept only in
                // the log above.
                throw new KDBizException(OfferMultilingualConstants.createOfferError());
            }
        }
    }

    /**
     * 添加其他页面数据
     *
     * @param otherDynamicMap 其他页面的FormID-LIST
     * @param appFileIdToOfferId 人选id，offer主单id
     */
    private void addOtherPageData(Map<String, List<DynamicObject>> otherDynamicMap, Map<Long, Long> appFileIdToOfferId) {
        // Each key is used as the form id of an HRBaseServiceHelper, and its whole list is saved
        // in one call after every record in it has been rewritten.
        otherDynamicMap.forEach((key, dynamicList) -> {
            // 给每个动态对象赋上值
            dynamicList.forEach(dynamicObject -> setFid(dynamicObject, appFileIdToOfferId));
            new HRBaseServiceHelper(key).save(dynamicList.toArray(new DynamicObject[0]));
        });
    }

    /**
     * 将动态对象offer字段中的人选id替换为offer主单id
     *
     * @param dynamicObject 带有offer字段的动态对象
     * @param appFileIdToOfferId 人选id和offer主单id的对应关系
     */
    private void setFid(DynamicObject dynamicObject, Map<Long, Long> appFileIdToOfferId) {
        // On entry the "offer" field holds a candidate file id; for example 1001 with map {1001 ->
        // 5001} is set to 5001, while 1002 with no entry throws and aborts the whole batch.
        final Long appFileId = dynamicObject.getLong("offer");
        Long offerId = appFileIdToOfferId.get(appFileId);
        if (offerId != null) {
            dynamicObject.set("offer", offerId);
        } else {
            //找不到对应的offer主单，直接异常返回
            throw new KDBizException(OfferMultilingualConstants.createOfferError());
        }
    }


    /**
     * The enum constant builds the single OfferCreateService once, when the enum is initialized.
     */
    public enum Singleton {

        /**
         * 单例模式
         */
        INSTANCE;

        private OfferCreateService instance;

        Singleton() {
            this.instance = new OfferCreateService();
        }

        public OfferCreateService getInstance() {
            return instance;
        }
    }
}
