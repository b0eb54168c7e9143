/*
 * Prepares an offer form opened as a copy of an existing offer. isViewFromCopy reads the "iscopy"
 * custom show parameter, and initButtonForCopy uses it to show only cancel plus whichever of save
 * and submit their services allow, hiding all other base buttons. initOfferModel resets the copied
 * data to a fresh pre-apply offer. It uses an entity-specific initializer from SERVICE_MAP when
 * the entity name has one, otherwise the default reset. Both reset paths then replace the model's
 * data with a deep clone of the reset entity.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.copy;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.business.domain.offer.service.OfferBtnShowService;
import kd.tsc.tso.business.domain.offer.service.btnservice.save.OfferBaseSaveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.OfferBaseSubmitService;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferUniqueKeyUtils;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class OfferCopyService {

	private static final Log log = LogFactory.getLog(OfferCopyService.class);

	/**
	 * Maps a form entity name to its copy initializer. Only "tso_somk_offerbaseinfo" is
	 * registered, so every other entity falls through to the default reset.
	 */
	private static final Map<String, Consumer<IDataModel>> SERVICE_MAP = Maps.newHashMapWithExpectedSize(8);

	static {
		SERVICE_MAP.put("tso_somk_offerbaseinfo", OfferCopyService::mkInitOfferModel);
	}


	/**
	 *查看是否复制
	 *
	 * @param formView 视图
	 * @return boolean
	 */
	public boolean isViewFromCopy(IFormView formView){
		Object iscopy = formView.getFormShowParameter().getCustomParam("iscopy");
		// A non-empty parameter is cast to Boolean, so it must be stored as a Boolean; any other
		// type would throw ClassCastException here.
		return !HRObjectUtils.isEmpty(iscopy) && (Boolean)iscopy;
	}

	public void initButtonForCopy(IFormView formView){
		if(!isViewFromCopy(formView)){
			return;
		}
		List<String> showButtons = new ArrayList<>();
		showButtons.add("bar_cancel");
		// The save and submit rules are evaluated on the current (copied) data entity, so they see
		// the values after initOfferModel has reset it.
		DynamicObject offerInfo = formView.getModel().getDataEntity(true);
		boolean saveBtnShow = OfferBaseSaveService.getInstance().isVisible(offerInfo);
		if (saveBtnShow) {
			showButtons.add("bar_save");
		}
		boolean submitBtnShow = OfferBaseSubmitService.getInstance().isVisible(offerInfo);
		if (submitBtnShow) {
			showButtons.add("bar_submit");
		}
		//设置显示隐藏
		List<String> allButtons = OfferBtnShowService.allButtonForBase();
		// Subtracting the shown buttons from the full base list leaves exactly the set to hide.
		// Buttons outside that base list are left untouched.
		allButtons.removeAll(showButtons);
		formView.setVisible(Boolean.TRUE, showButtons.toArray(new String[0]));
		formView.setVisible(Boolean.FALSE, allButtons.toArray(new String[0]));
	}

	/**
	 * 初始化复制后模型
	 *
	 * @param dataModel 数据模型
	 */
	public static void initOfferModel(IDataModel dataModel) {
		// The lookup key is the entity type name, so the same copy entry point serves several
		// offer forms.
		Consumer<IDataModel> iDataModelConsumer = SERVICE_MAP.get(dataModel.getDataEntityType().getName());
		if (iDataModelConsumer != null) {
			iDataModelConsumer.accept(dataModel);
		} else {
			dataModel.beginInit();
			dataModel.setValue("status", OfferStatus.PRE_APPLY.getCode());
			dataModel.setValue("applicant", Long.valueOf(TSCRequestContext.getUserId()));
			dataModel.setValue("applytime", DateUtils.nowDateTime());
			// The new number is read from the entity as it stands before the fields below are
			// cleared, using the "tso_somk_offerbase" code rule.
			String number = CodeRuleServiceHelper.readNumber("tso_somk_offerbase", dataModel.getDataEntity(true), null);
			dataModel.setValue("number", number);
			// 取消原因置空
			dataModel.setValue("offerabandondesc", null);
			dataModel.setValue("offerabandontime", null);
			dataModel.setValue("offerabandonreason", null);
			// 置空offer相关字段
			dataModel.setValue("offerletter", null);
			dataModel.setValue("offerauditno", null);
			dataModel.setValue("billstatus", null);

			// The primary index is computed only after the abandon and letter fields are cleared,
			// so the INIT strategy builds it from the reset state rather than the source offer's.
			String primaryIndex = OfferUniqueKeyUtils.getPrimaryIndex(dataModel.getDataEntity(true),
					OfferUniqueKeyUtils.Strategy.INIT);

			dataModel.setValue("pindexes", primaryIndex);
			dataModel.setValue("letterauditno", null);
			dataModel.setValue("letterauditstatus", null);
			dataModel.setValue("inductionstatus", null);
			dataModel.setValue("pemploymenttime", null);
			dataModel.endInit();
			// Cloning the initialized entity and loading it with createNewData makes the form hold
			// it as new data rather than as the copied source. updateCache then keeps the cache in
			// step with that new data.
			Object clone = new CloneUtils(true, true).clone(dataModel.getDataEntity());
			dataModel.createNewData(clone);
			dataModel.updateCache();
		}
	}

	/**
	 * 初始化复制后的MK模型
	 *
	 * @param dataModel 数据模型
	 */
	private static void mkInitOfferModel(IDataModel dataModel) {
		dataModel.beginInit();
		dataModel.setValue("status", OfferStatus.PRE_APPLY.getCode());
		dataModel.setValue("applicant", Long.valueOf(TSCRequestContext.getUserId()));
		dataModel.setValue("applytime", DateUtils.nowDateTime());
		String number = CodeRuleServiceHelper.readNumber("tso_somk_offerbase", dataModel.getDataEntity(true), null);
		dataModel.setValue("number", number);
		// 取消原因置空
		dataModel.setValue("offerabandondesc", null);
		dataModel.setValue("offerabandontime", null);
		dataModel.setValue("offerabandonreason", null);
		// 置空offer相关字段
		dataModel.setValue("offerletter", null);
		dataModel.setValue("offerauditno", null);
		dataModel.setValue("billstatus", null);
		String primaryIndex = OfferUniqueKeyUtils.getPrimaryIndex(dataModel.getDataEntity(true),
				OfferUniqueKeyUtils.Strategy.INIT);
		dataModel.setValue("pindexes", primaryIndex);
		dataModel.setValue("letterauditno", null);
		dataModel.setValue("letterauditstatus", null);
		dataModel.setValue("pemploymenttime", null);
		dataModel.setValue("inductionstatus", null);
		// Beyond the default reset, this initializer also sets "salarystatus" to "A". The other
		// field resets mirror the default branch.
		dataModel.setValue("salarystatus", "A");
		dataModel.endInit();
		Object clone = new CloneUtils(true, true).clone(dataModel.getDataEntity());
		dataModel.createNewData(clone);
		dataModel.updateCache();
	}

	public static OfferCopyService getInstance(){
		return OfferCopyService.Instance.INSTANCE;
	}
	
	private static class Instance{
		private static OfferCopyService INSTANCE = new OfferCopyService();
	}
	
}
