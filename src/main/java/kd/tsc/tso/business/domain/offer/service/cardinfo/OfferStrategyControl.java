/*
 * Picks the card strategy for an offer and supplies the card data. The constructor fills a fixed
 * list of status strategies, and initProcess hands the card to each one in turn until one reports
 * that it handled it. getOfferCardList builds the rows the strategies read by joining offer and
 * offer-letter data for one talent file. getProcessAppfile checks whether an offer's talent file
 * is in a process. One shared instance is created through the Singleton enum.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tsc.tso.business.domain.offer.service.cardinfo.abandon.OfferAbandonStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.applying.OfferApplyingStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.applypass.OfferApplypassStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.business.domain.offer.service.cardinfo.preapply.OfferPreApplyStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.term.OfferApplyTermStrategy;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * 策略管控类
 * 根据不同的报价状态选择不同的策略去处理报价卡片的数据
 *
 */
public class OfferStrategyControl extends AbstractOfferStrategy {

    /**
     * Columns read from tso_somk_offerbase; they also form the offer side of the joined select, so
     * each must be a property of that entity.
     */
    private static final String [] OFFER_FIELD = { "number","candidatename","pemploymenttime","inductionstatus", "applicant",
            "applytime", "createtime", "offerabandondesc", "offerabandontime", "creator","busunit",
            "billstatus","offerletter","appfile","offerauditno","status","launchindstatus","salarytype",
            "letterauditstatus","modifytime","letterauditno","candidategender","candidateage","regmonthly",
            "candidatenation","candidateworkage","highesteducation","schoolname","specialtycategory",
            "candidatephone","candidateemail","currentregpaycu","currentsalary","expectedsalary",
            "expectedmark","launchinderrdesc","jobduties","postassignmode","pestdposition","emprelationtype",
            "labrelstatuscls","depcytype","schoolnametext" };

    /**
     * Columns read from tso_offerletter; id is the join key, matched against the offer's
     * offerletter column.
     */
    private static final String [] LETTER_FIELD = { "abandontime", "replystatus", "datastatus", "letterstatus",
            "changevaliddesc", "delaydesc", "id","abandondesc", "rejectdesc", "lastreplytime",
            "sendtime", "offer","replytime", "senduser","delayreplaydesc","lastreasonsign",
            "rejectreason" };

    private List<OfferCardStrategyApi> strategyList = Lists.newArrayList();

    /**
     * Order matters: initProcess stops at the first strategy that returns true, so earlier
     * strategies take precedence.
     */
    public OfferStrategyControl() {
        // 放入需要执行的策略

        strategyList.add(new OfferPreApplyStrategy());

        strategyList.add(new OfferApplyingStrategy());

        strategyList.add(new OfferApplyTermStrategy());

        strategyList.add(new OfferAbandonStrategy());

        strategyList.add(new OfferApplypassStrategy());
    }

    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {
        if (strategyList.isEmpty()) {
            return false;
        }
        // Each strategy decides from the card data whether it applies; once one returns true, the
        // rest are skipped.
        for (OfferCardStrategyApi strategy : strategyList) {
            boolean initSuccess = strategy.initProcess(offerInfoCardBo);
            if (initSuccess) {
                break;
            }
        }
        return false;
    }

    /**
     * 报价卡片数据，包含报价单和offferLetter数据
     * 将两表的数据填充成单表数据，方便后续取值
     *
     * @param appFileId 人才档案id
     * @return
     */
    public DataSet getOfferCardList(Object appFileId) {
        // 报价公有数据表选择属性
        String offerFields = OfferUtils.getSelectProperties(OFFER_FIELD);
        // 报价单过滤添加
        QFilter offerFilter =
                new QFilter("appfile", "=", appFileId).and(new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));

        // offerLetter数据表选择属性
        String letterFields = OfferUtils.getSelectProperties(LETTER_FIELD);
        // offerLetter表过滤添加
        QFilter letterFilter =
                new QFilter("appfile", "=", appFileId).and(new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));

        // 报价单排序
        String[] orderBy = new String[]{"number desc"};

        DataSet leftDataSet = QueryServiceHelper.queryDataSet("tso_somk_offerbase", "tso_somk_offerbase", offerFields, offerFilter.toArray(), "modifytime desc");

        DataSet rightDataSet =
                QueryServiceHelper.queryDataSet("tso_offerletter", "tso_offerletter", letterFields,
                        letterFilter.toArray(), null);

        // The left join keeps every offer of the talent file, and an offer with no letter, or
        // whose letter row was filtered out, gets empty letter columns. The final orderBy by
        // number descending sets the returned order and replaces the modifytime order of the offer
        // query.
        DataSet pageSet =
                leftDataSet.leftJoin(rightDataSet).on("offerletter", "id").select(OFFER_FIELD,
                        LETTER_FIELD).finish().orderBy(orderBy);
        log.info("OfferStrategyControl.getOfferCardList dataSet : {} appfileId : {}", pageSet,
                appFileId);
        return pageSet;
    }

    /**
     * 判断报价对应的人才档案是否在流程中
     * @param offerNum 报价单号
     * @return
     */
    public boolean getProcessAppfile(String offerNum) {
        // An offer with this number is expected to exist, since the loaded object is dereferenced
        // at once; the check is made on its appfile reference.
        QFilter offerFilter = new QFilter("number", "=", offerNum);
        DynamicObject offerObject = OFFER_SERVICE_HELPER.loadDynamicObject(offerFilter);
        DynamicObject appFile = offerObject.getDynamicObject("appfile");
        return OfferUtils.checkAppFileInProcess(appFile);
    }

    public enum Singleton {
        /**
         * 单例
         */
        INSTANCE;

        private OfferStrategyControl instance;

        /**
         * The enum constant is built once, when the enum class is initialized, so the strategy
         * list is created only once and shared by every caller.
         */
        Singleton() {
            instance = new OfferStrategyControl();
        }

        public OfferStrategyControl getInstance() {
            return instance;
        }

    }

}
