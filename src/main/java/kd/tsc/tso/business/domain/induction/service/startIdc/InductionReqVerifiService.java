/*
 * Checks that an offer-induction record has every job field needed before an induction request can
 * start, and turns any gaps into one localized message. verifyIntegrateTuple3 creates the two
 * result lists. verifyJobInfo appends a localized label and a tip entry for each gap.
 * verifyIntegrate joins the labels after a localized prefix and returns null when nothing is
 * missing. Every method is static and only reads the record.
 */
package kd.tsc.tso.business.domain.induction.service.startIdc;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FieldTip;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferFieldMultiLangConstants;
import kd.tsc.tso.common.util.OfferUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 发起入职请求参数校验信息
 */
public class InductionReqVerifiService {
	private static final Log LOG = LogFactory.getLog(InductionReqVerifiService.class);

	/**
	 * Returns null on success. Otherwise it returns the prefix followed by the missing labels, in
	 * the order verifyJobInfo found them and separated by '、'; labels A, B and C give prefix +
	 * "A、B、C". An empty record fails with no labels, so its message is the prefix alone.
	 */
	public static String verifyIntegrate(DynamicObject offerInfo) {
		ThreeTuple<Boolean, List<String>, List<FieldTip>> tuple = verifyIntegrateTuple3(offerInfo);
		Boolean success = tuple.item1;
		List<String> nullFields = tuple.item2;
		List<FieldTip> fieldTips = tuple.item3;
		if (success) {
			return null;
		}
		StringBuilder message = new StringBuilder(3);
		message.append(ResManager.loadKDString("请按要求填写：", "InductionReqVerifiService_0", "tsc-tso-business", new Object[0]));
		int tipNum = nullFields.size();
		for (int i = 0; i < tipNum; i++) {
			message.append(nullFields.get(i));
			if (i != tipNum - 1) {
				message.append('、');
			}
		}
		return message.toString();
	}

	/**
	 * 校验offer发起入职的信息是否填全
	 * 
	 * @param offerInfo
	 * @return 返回校验失败缺失的字段
	 */
	public static ThreeTuple<Boolean, List<String>, List<FieldTip>> verifyIntegrateTuple3(DynamicObject offerInfo) {
		// Success means the label list is empty. An empty record yields false with both lists
		// empty, whereas a failure from verifyJobInfo always carries at least one label.
		List<String> valueNotNullFields = new ArrayList<>(16);
		List<FieldTip> fieldTips = new ArrayList<>(16);
		if (HRObjectUtils.isEmpty(offerInfo)) {
			return new ThreeTuple<>(false, valueNotNullFields, fieldTips);
		}

		verifyJobInfo(offerInfo, valueNotNullFields, fieldTips);

		boolean isSuccess = valueNotNullFields.isEmpty();
		return new ThreeTuple<>(isSuccess, valueNotNullFields, fieldTips);
	}

	/**
	 * 校验任职信息
	 * @param jobInfoObj
	 * @param valueNotNullFields
	 * @param fieldTips
	 */
	private static void verifyJobInfo(DynamicObject jobInfoObj, List<String> valueNotNullFields,
									  List<FieldTip> fieldTips) {
		// Each missing field adds one entry to each list, so labels and tips stay at matching
		// indexes.
		if (Objects.isNull(jobInfoObj.get("postassignmode"))) {
			valueNotNullFields.add(OfferFieldMultiLangConstants.assignMode());
			fieldTips.add(fieldTip("postassignmode"));
		}

		// The position field required depends on the assignment mode: "2" needs peposition, "3"
		// needs pestdposition and "1" (checked further down) needs pejob. A null mode adds only
		// the mode label above and skips all three.
		if (!Objects.isNull(jobInfoObj.get("postassignmode"))
				&& jobInfoObj.getString("postassignmode").equals("2") && Objects.isNull(jobInfoObj.get("peposition"))) {
			valueNotNullFields.add(OfferFieldMultiLangConstants.post());
			fieldTips.add(fieldTip("peposition"));
		}

		if (!Objects.isNull(jobInfoObj.get("postassignmode"))
				&& jobInfoObj.getString("postassignmode").equals("3") && Objects.isNull(jobInfoObj.get("pestdposition"))) {
			valueNotNullFields.add(OfferFieldMultiLangConstants.standardPost());
			fieldTips.add(fieldTip("pestdposition"));
		}

		if (Objects.isNull(jobInfoObj.get("peadminorg"))) {
			valueNotNullFields.add(OfferFieldMultiLangConstants.peAdminOrg());
			fieldTips.add(fieldTip("peadminorg"));
		}

		if (!Objects.isNull(jobInfoObj.get("postassignmode"))
				&& jobInfoObj.getString("postassignmode").equals("1") && Objects.isNull(jobInfoObj.get("pejob"))) {
			valueNotNullFields.add(OfferFieldMultiLangConstants.position());
			fieldTips.add(fieldTip("pejob"));
		}

		if (Objects.isNull(jobInfoObj.get("positiontype"))) {
			valueNotNullFields.add(OfferFieldMultiLangConstants.positionType());
			fieldTips.add(fieldTip("positiontype"));
		}

		if (Objects.isNull(jobInfoObj.get("laborreltypecls"))) {
			valueNotNullFields.add(OfferFieldMultiLangConstants.laborRelTypeCls());
			fieldTips.add(fieldTip("laborreltypecls"));
		}

		if (Objects.isNull(jobInfoObj.get("emprelationtype"))) {
			valueNotNullFields.add(OfferFieldMultiLangConstants.laborRelType());
			fieldTips.add(fieldTip("emprelationtype"));
		}

		// A probation length of 0 counts as missing only when ishaveperiodterm is non-empty and
		// OfferUtils.hasPeriodTerm accepts the record. The unit check below applies whenever
		// ishaveperiodterm is non-null, whatever its value.
		if (!StringUtils.isEmpty(jobInfoObj.getString("ishaveperiodterm"))
				&& OfferUtils.hasPeriodTerm(jobInfoObj) && jobInfoObj.getInt("pperiodterm") == 0) {
			valueNotNullFields.add(OfferFieldMultiLangConstants.periodTerm());
			fieldTips.add(fieldTip("pperiodterm"));
		}

		if (!Objects.isNull(jobInfoObj.get("ishaveperiodterm"))
				&& Objects.isNull(jobInfoObj.get("pperiodtermunit"))) {
			valueNotNullFields.add(OfferFieldMultiLangConstants.periodTermComp());
			fieldTips.add(fieldTip("pperiodtermunit"));
		}

		if (Objects.isNull(jobInfoObj.get("pemploymenttime"))) {
			valueNotNullFields.add(OfferFieldMultiLangConstants.peEmploymentTime());
			fieldTips.add(fieldTip("pemploymenttime"));
		}

		if (Objects.isNull(jobInfoObj.get("depcytype"))) {
			valueNotNullFields.add(OfferFieldMultiLangConstants.depcyType());
			fieldTips.add(fieldTip("depcytype"));
		}
	}

	private static FieldTip fieldTip(String fieldKey) {
		return null;
	}

	/**
	 * Holder-class singleton: INSTANCE is built when the nested class is first initialized, which
	 * happens on the first call here.
	 */
	public static InductionReqVerifiService getInstance() {
		return InductionReqVerifiService.Instance.INSTANCE;
	}

	private static class Instance {
		private static final InductionReqVerifiService INSTANCE = new InductionReqVerifiService();

		private Instance() {
		}
	}

}
