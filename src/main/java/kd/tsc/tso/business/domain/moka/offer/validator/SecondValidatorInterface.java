/*
 * Contract for second validation of offer actions on bill buttons. Implementations inspect the
 * form view and cancel the BeforeDoOperation event to block an operation, and register themselves
 * with the factory through initInstance.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.util.StringUtils;

/**
 * @Description
 * 单据按钮Offer二次校验接口
 */

public interface SecondValidatorInterface {

    public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent);

    public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent,String type);


    /**
     * 初始化实例，向Validator工厂方法注册自己
     */
    public void initInstance();


    /**
     * Skips registration when the name is empty or the instance is null; otherwise it overwrites
     * any cached entry for that name.
     */
    public default void initInstance(String cls,SecondValidatorInterface instanceObj){
        if(StringUtils.isNotEmpty(cls) && instanceObj != null){
            OfferSecondValidatorFactory.addValidatorCache(cls,instanceObj);
        }
    }


}
