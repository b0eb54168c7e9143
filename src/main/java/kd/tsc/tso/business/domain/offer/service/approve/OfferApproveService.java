/*
 * Builds the tabs of an offer approval form and holds two helper steps used around it. It does
 * three things. First, it hides every tab the caller marked false and loads the applicant's
 * record. Second, under one permission check, it either embeds the resume, assessment and
 * carfm-resume forms or hides their tabs. Third, it embeds an offer-letter preview unless the form
 * was opened with the "hideOfferLetter" parameter. isNeedApprove reads the "audit" option of the
 * offer business config. copyDynamicObject copies fields between the offer approval and the offer,
 * in a direction set by the "embedofferflex" control. One shared instance comes from the Singleton
 * enum.
 */
package kd.tsc.tso.business.domain.offer.service.approve;

import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.common.enums.offer.OfferApproveEnum;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.form.AppFileTabHelper;
import kd.tsc.tsrbd.business.domain.config.service.BizConfigParamHelper;
import kd.tsc.tsrbd.business.domain.perm.offerapprove.CheckPermFactory;
import kd.tsc.tsrbd.business.domain.perm.offerapprove.OfferApproveCheckPerm;

import org.apache.commons.lang3.tuple.Pair;

public class OfferApproveService {

	private static final Log LOGGER = LogFactory.getLog(OfferApproveService.class);

	/**
	 * The caller's tabBtnMap is changed: false entries are removed, so afterwards any key still
	 * present maps to true and a non-null lookup means the tab is enabled.
	 */
	public void showTabContant(DynamicObject offerDynamic, Map<String, Boolean> tabBtnMap, AbstractFormPlugin plugin, String appId) {
		LOGGER.info("OfferApproveService-showTabContant-tabBtnMap:{}", tabBtnMap);
		// An empty offer leaves the view untouched, and the offer letter is not shown either.
		if (HRObjectUtils.isEmpty(offerDynamic)) {
			return;
		}
		// 录用通知书申请单获取当前申请单信息
		DynamicObject appfileDynamic = offerDynamic.getDynamicObject("appfile");
		long appFileId = appfileDynamic.getLong("id");
		Long resumId = appfileDynamic.getLong("appres.id");
		HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(
				appfileDynamic.getDynamicObject("appres").getDataEntityType().getName());
		// The applicant is queried again by id, using the entity name of the "appres" reference,
		// so the full record is passed to the resume forms.
		DynamicObject appresDynamic = baseServiceHelper.queryOne("id", resumId);

		// 隐藏不显示的标签页
		Iterator<Map.Entry<String, Boolean>> entryIterator = tabBtnMap.entrySet().iterator();
		while (entryIterator.hasNext()) {
			Map.Entry<String, Boolean> entry = entryIterator.next();
			if (!entry.getValue()) {
				plugin.getView().setVisible(Boolean.FALSE, entry.getKey());
				entryIterator.remove();
			}
		}

		OfferApproveCheckPerm checkPerm = (OfferApproveCheckPerm) CheckPermFactory.getInstance()
				.getCheckPerm("offerapprove");
		// One permission result decides every content tab below: when false, those tabs are hidden
		// rather than filled.
		boolean isVisible = checkPerm.isVisible(plugin);
		// 系统原始简历
		if (!HRObjectUtils.isEmpty(tabBtnMap.get("taboriginrsmtab"))) {
			if (isVisible) {
				// Only a cached "skipCheckPerm" that parses as true lets the original resume
				// preview bypass its permission check; a missing or other value keeps the check.
				String skipCheckPerm = plugin.getPageCache().get("skipCheckPerm");
				AppFileTabHelper.previewOriginalResume(appFileId, "taboriginrsmtab", appresDynamic,
						"taboriginrsm_panel", plugin.getView(),
						(HRStringUtils.isNotEmpty(skipCheckPerm) && Boolean.parseBoolean(skipCheckPerm)));
			} else {
				plugin.getView().setVisible(false, "taboriginrsmtab");
			}
		}

		// 个人简历
		if (!HRObjectUtils.isEmpty(tabBtnMap.get("tabapprsmtab"))) {
			if (isVisible) {
				// In the "tsrsc" app the detailed resume form from ShowResumePage is used; any
				// other app uses the generic applicant page in view mode.
				if (HRStringUtils.equals("tsrsc", appId)) {
					ShowResumePage("tabapprsm_panel", plugin, appresDynamic);
				} else {
					AppFileTabHelper.showAppResPage("tabapprsm_panel", "", plugin, appresDynamic,
							OperationStatus.VIEW);
				}
			} else {
				plugin.getView().setVisible(false, "tabapprsmtab", "tabsrscarfmrsm");
			}
		}

		// getOrDefault is used because the key may be absent or may have been removed above;
		// either case counts as not shown.
		if (isVisible && tabBtnMap.getOrDefault("tabsrscarfmrsm",  Boolean.FALSE)) {
			initSrscarfmrsmTab(appfileDynamic, plugin);
		}
		// In "tsrsc" the evaluation tab is filled from "evalflex" when it is permitted and
		// enabled; otherwise it is hidden.
		if (HRStringUtils.equals("tsrsc", appId)) {
			if (isVisible && tabBtnMap.getOrDefault("tabevaltab",  Boolean.FALSE)) {
				String skipCheckPerm = plugin.getPageCache().get("skipCheckPerm");
				AppFileTabHelper.initInterviewAssessTab("evalflex", appFileId, plugin.getView(),
						(HRStringUtils.isNotEmpty(skipCheckPerm) && Boolean.parseBoolean(skipCheckPerm)));
			} else {
				plugin.getView().setVisible(false, "tabevaltab");
			}
		} else {
			// 面试评估
			if (!isVisible || !AppFileTabHelper.isShowAssessInfoTab(appfileDynamic)) {
				plugin.getView().setVisible(Boolean.FALSE, "tabevaltab");
			}
			// The interview and filter-feedback panels are filled only when "tabevaltab" is still
			// in the map (that is, true) and the user has permission.
			Optional.ofNullable(tabBtnMap.get("tabevaltab")).filter(shown -> isVisible).ifPresent(shown -> {
				// 面试评估
				AppFileTabHelper.initInterviewAssess("interview_panel", appFileId, plugin.getView(),
						OperationStatus.VIEW);
				// 过滤反馈
				AppFileTabHelper.initFilterFeedback("filterfeedback_panel", appFileId, plugin.getView(),
						OperationStatus.VIEW);
			});

		}

		// 录用通知书初始化
		Map<String, Object> customParams = plugin.getView().getFormShowParameter().getCustomParams();
		// Only the presence of the key matters; any value, even false, suppresses the offer
		// letter.
		if (!customParams.containsKey("hideOfferLetter")) {
			openOfferLetter(plugin, offerDynamic);
		}

	}

	/**
	 * 打开个人简历(详情简历)
	 * @param targetKey 目标容器key
	 * @param plugin 插件
	 * @param appRes 申请人
	 */
	public void ShowResumePage(String targetKey, AbstractFormPlugin plugin, DynamicObject appRes) {
		// Rights are forced on when the page-cache flag is true, or else when the offerapprove
		// check allows the current user to skip; otherwise the show parameter keeps its default
		// rights.
		BaseShowParameter appResShowParameter = new BaseShowParameter();
		appResShowParameter.setPkId(appRes.getPkValue());
		String skipCheckPerm = plugin.getPageCache().get("skipCheckPerm");
		if (HRStringUtils.isNotEmpty(skipCheckPerm) && Boolean.parseBoolean(skipCheckPerm)) {
			appResShowParameter.setHasRight(true);
		} else {
			OfferApproveCheckPerm checkPerm = (OfferApproveCheckPerm) CheckPermFactory.getInstance()
					.getCheckPerm("offerapprove");
			boolean isSkipCheckPerm = checkPerm.skipCheckPerm(plugin.getView(), RequestContext.get().getCurrUserId());
			if (isSkipCheckPerm) {
				appResShowParameter.setHasRight(true);
			}
		}
		appResShowParameter.setFormId("tstpm_scsrrsm");
		appResShowParameter.setStatus(OperationStatus.VIEW);
		appResShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		appResShowParameter.setSendToClient(true);
		appResShowParameter.getOpenStyle().setTargetKey(targetKey);
		// Closing the embedded resume calls back into the plugin with the action id "tstpm_srrsm".
		appResShowParameter.setCloseCallBack(new CloseCallBack(plugin, "tstpm_srrsm"));
		plugin.getView().showForm(appResShowParameter);
	}

	/**
	 * Embeds the application file's "arfrsm" record in the "tabsrscarfmrsm" container. It does
	 * nothing when the file or its query result is empty.
	 */
	private void initSrscarfmrsmTab(DynamicObject appFile, AbstractFormPlugin plugin) {
		if (!HRObjectUtils.isEmpty(appFile)) {
			DynamicObject arfDy = AppFileHelper.queryOne(appFile.getLong("id"), "arfrsm");
			if (!HRObjectUtils.isEmpty(arfDy)) {
				long arfrsmId = arfDy.getLong("arfrsm.id");
				BaseShowParameter arfRsmShowParameter = new BaseShowParameter();
				arfRsmShowParameter.setPkId(arfrsmId);
				arfRsmShowParameter.setFormId("tstpm_srscarfmrsm");
				arfRsmShowParameter.setStatus(OperationStatus.VIEW);
				// Rights are granted only when the parent form belongs to the "wftask" app;
				// without a parent the default rights apply.
				if(null != plugin.getView().getParentView()){
					String appId = plugin.getView().getParentView().getFormShowParameter().getAppId();
					if(HRStringUtils.equals(appId,"wftask")){
						arfRsmShowParameter.setHasRight(true);
					}
				}
				arfRsmShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
				arfRsmShowParameter.setSendToClient(true);
				arfRsmShowParameter.getOpenStyle().setTargetKey("tabsrscarfmrsm");
				plugin.getView().showForm(arfRsmShowParameter);
			}
		}
	}

	private void openOfferLetter(AbstractFormPlugin plugin, DynamicObject offerObj) {
		DynamicObject letter = offerObj.getDynamicObject("offerletter");
		String letterContent;
		// With no saved letter, content is generated from the offer; with one, the stored
		// "lettercontent_tag" is read. Empty content means no preview is opened.
		if (HRObjectUtils.isEmpty(letter)) {
			letterContent = OfferAttachmentService.getInstance().generateLetterContent(Boolean.TRUE, offerObj);
		} else {
			DynamicObject letterInfo = OfferLetterServiceHelper.getInstance().queryOne(letter.getLong("id"));
			letterContent = letterInfo.getString("lettercontent_tag");
		}

		if (HRStringUtils.isEmpty(letterContent)) {
			return;
		}

		FormShowParameter letterParameter = new FormShowParameter();
		letterParameter.setFormId("tso_offerletter_preview");
		letterParameter.getOpenStyle().setTargetKey("offerlettertab");
		letterParameter.getOpenStyle().setShowType(ShowType.InContainer);
		// The preview form receives the content text and the offer's primary key as custom
		// parameters.
		letterParameter.setCustomParam("content", letterContent);
		letterParameter.setCustomParam("offerid", offerObj.getPkValue());
		plugin.getView().showForm(letterParameter);

	}
	
	/**
	 * 判断录用审批参数是否开启
	 * @return 是否需要审批
	 */
	public boolean isNeedApprove() {
		BizConfigParamHelper bizConfigParamHelper = new BizConfigParamHelper();
		Object auditConfigValue = bizConfigParamHelper.get("tsrbd_offerconfig", "audit");
		if (Objects.isNull(auditConfigValue)) {
			return false;
		}

		OfferApproveEnum enumByCode = OfferApproveEnum.getEnumByCode(auditConfigValue.toString());
		if (enumByCode == OfferApproveEnum.NEED_APPROVE) {
			return true;
		} else if (enumByCode == OfferApproveEnum.NOT_NEED_APPROVE) {
			return false;
		}

		return false;
	}

	/**
	 * 拷贝dynamicObject
	 *
	 * @param offerApprove 录用通知申请
	 * @param offer 录用
	 * @return 复制后的dynamicObject
	 */
	public Pair<DynamicObject, DynamicObject> copyDynamicObject(AbstractFormPlugin plugin, DynamicObject offerApprove,
			DynamicObject offer) {
		// Ids, creation time, business unit and both status fields are never copied, so each
		// object keeps its own identity and state.
		Set<String> ignoreKeys = Sets.newHashSet("id", "tpsys", "createtime", "busunit","status","billstatus");
		// When "embedofferflex" is invisible, data flows from the approval into the offer and the
		// template content is copied too. Otherwise the offer overwrites the approval. The Pair
		// always returns (offerApprove, offer) in that order.
		if (plugin.getControl("embedofferflex").isInvisible()) {
			HRDynamicObjectUtils.copy(offerApprove, offer, ignoreKeys);
			// 复制模板内容
			HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_offertemplate");
			DynamicObject offerLetterTemplate = offerApprove.getDynamicObject("template");
			if (!HRObjectUtils.isEmpty(offerLetterTemplate)) {
				// The template is loaded again by id so that its "content_tag" can be copied into
				// the offer's "templatecontent_tag"; a missing template leaves that field
				// unchanged.
				DynamicObject template = serviceHelper.queryOne(offerLetterTemplate.getLong("id"));
				if (!HRObjectUtils.isEmpty(template)) {
					offer.set("templatecontent_tag", template.get("content_tag"));
				}
			}
		} else {
			HRDynamicObjectUtils.copy(offer, offerApprove, ignoreKeys);
		}
		return Pair.of(offerApprove, offer);
	}

	/**
	 * Holds one instance, created when the enum constant is initialized; callers use
	 * Singleton.INSTANCE.getInstance().
	 */
	public enum Singleton {
		INSTANCE;

		private OfferApproveService instance;

		Singleton() {
			instance = new OfferApproveService();
		}

		public OfferApproveService getInstance() {
			return instance;
		}
	}
}
