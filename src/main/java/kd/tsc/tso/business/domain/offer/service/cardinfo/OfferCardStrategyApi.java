/*
 * Contract for one offer-card strategy: initProcess tells whether this strategy handled the card,
 * and initHeadData and initBody fill the card's head and middle areas. The constants are
 * implicitly static and final, so every strategy shares the same service singletons.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;

public interface OfferCardStrategyApi {

    /**
     * 服务
     */
    OfferPermService offerPermService = OfferPermService.getInstance();
    OfferServiceHelper OFFER_SERVICE_HELPER = OfferServiceHelper.getInstance();
    OfferBillServiceHelper BILL_SERVICE_HELPER = OfferBillServiceHelper.getInstance();


    /**
     * 是否结束处理
     * @param offerInfoCardBo
     * @return
     */
    boolean initProcess(OfferInfoCardBo offerInfoCardBo);

    /**
     * 初始化头布局数据
     * @param offerInfoCardBo
     */
    void initHeadData(OfferInfoCardBo offerInfoCardBo);

    /**
     * 初始化卡片中间区域的数据
     * @param offerInfoCardBo
     */
    void initBody(OfferInfoCardBo offerInfoCardBo);


    /**
     * 判null创建新对象
     * @param dynamicObject
     * @param fieldName
     * @return
     */
    default DynamicObject getDynamicObject(DynamicObject dynamicObject, String fieldName) {
        // When the named reference field is empty, a new blank object is returned instead of null;
        // its entity type is that of the passed object, and it is not written back into the field.
        return Optional.ofNullable(dynamicObject.getDynamicObject(fieldName)).orElseGet(() -> createDynamicObject(dynamicObject));
    }

    default DynamicObject createDynamicObject(DynamicObject dynamicObject) {
        return BusinessDataServiceHelper.newDynamicObject(dynamicObject.getDataEntityType().getName());
    }

}
