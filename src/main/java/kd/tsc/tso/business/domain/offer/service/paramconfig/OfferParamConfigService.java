/*
 * Reads the offer settings, stored as one JSON text in the data field of the
 * tsrbd_businessconfigdata record whose number is tsrbd_offerconfig, and returns single settings
 * from it as strings, ints or booleans. Every getter calls queryBusinessData, so each call queries
 * the database again and sees the latest saved value; nothing is cached between calls. Callers
 * reach the one shared instance through getInstance.
 */
package kd.tsc.tso.business.domain.offer.service.paramconfig;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Offer参数配置中查询信息的服务类
 */
public class OfferParamConfigService {
    /**
     * Helper bound to the business config data entity; as an instance field it lives as long as
     * the single shared instance.
     */
    private final HRBaseServiceHelper dataHelper = new HRBaseServiceHelper("tsrbd_businessconfigdata");
    private static final Log logger = LogFactory.getLog(OfferParamConfigService.class);

    /**
     * 配置页面标识及属性字段名
     */
    private static final String PAGE = "tsrbd_offerconfig";
    private static final String FIELD_DATA = "data";
    private static final String FIELD_NUMBER = "number";

    /**
     * 查询业务参数配置中的配置信息
     *
     * @return 返回配置信息的JSONObject
     */
    public JSONObject queryBusinessData() {
        // Selects only the data field of the record whose number equals PAGE, then parses that
        // text into a JSONObject.
        DynamicObject dynamicObject = dataHelper.queryOne(FIELD_DATA, new QFilter(FIELD_NUMBER, "=", PAGE));
        String jsonStr = dynamicObject.getString(FIELD_DATA);
        return JSONObject.parseObject(jsonStr);
    }

    /**
     * offer工资详细定义配置
     * @return 工资详细定义配置值
     */
    public String getSalaryDetType() {
        JSONObject json = queryBusinessData();
        return json.getString("salarydettype");
    }

    /**
     * Offer信发送方式
     *
     * @return 发送方式配置值
     */
    public String getOfferLetterSendType() {
        JSONObject json = queryBusinessData();
        return json.getString("sendtype");
    }

    /**
     * 登录方式
     *
     * @return 登录方式
     */
    public String getLoginType() {
        JSONObject json = queryBusinessData();
        return json.getString("logintype");
    }


    /**
     * 获取Offer信发送邮件的时间
     *
     * @return 获取Offer信发送邮件的时间
     */
    public int getLastSendTimeConfig() {
        JSONObject json = queryBusinessData();
        // A missing or non-numeric lastsendday value makes Integer.parseInt throw
        // NumberFormatException; the other int getters below behave the same way.
        return Integer.parseInt(json.getString("lastsendday"));
    }

    /**
     * Offer信审批流程配置
     *
     * @return 获取Offer信审批流程
     */
    public int getOfferLetterApprovalConfig() {
        JSONObject json = queryBusinessData();
        return Integer.parseInt(json.getString("letteraudit"));
    }

    /**
     * 有效期配置
     *
     * @return 配置有效期的时长 单位天
     */
    public int getValidTimeConfig() {
        JSONObject json = queryBusinessData();
        return Integer.parseInt(json.getString("validday"));
    }

    /**
     * 候选人最后回复时间配置
     *
     * @return 配置最后回复的时长
     */
    public int getLastReplyTimeConfig() {
        JSONObject json = queryBusinessData();
        return Integer.parseInt(json.getString("lastreplayday"));
    }

    /**
     * offer信可转有效
     *
     * @return 配置值为1时返回True，否则返回False
     */
    public boolean getOfferLetterCanTurnValidConfig() {
        JSONObject json = queryBusinessData();
        // Only the exact string 1 counts as on; a missing key gives null, which equals nothing
        // here, so the result is false.
        return "1".equals(json.getString("lettervalidswitch"));
    }

    /**
     * 作废相关的配置参数
     *
     * @param invalidKey 配置的具体标识
     * @return True使用，False不使用
     */
    public boolean getInvalidConfig(String invalidKey) {
        JSONObject json = queryBusinessData();
        // Boolean.parseBoolean returns true only for the text true in any letter case; a missing
        // key yields null and so false.
        return Boolean.parseBoolean(json.getString(invalidKey));
    }


    /**
     * 外部调用方法
     *
     * @return 返回OfferParamConfigService实例
     */
    public static OfferParamConfigService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 执行单例
     */
    private static class Instance {
        /**
         * Built when Instance is first touched, that is on the first getInstance call; the JVM
         * runs this initializer once, so every caller gets the same object.
         */
        private static final OfferParamConfigService INSTANCE = new OfferParamConfigService();

    }

    /**
     * 私有化类默认构造器
     */
    private OfferParamConfigService() {

    }
}
