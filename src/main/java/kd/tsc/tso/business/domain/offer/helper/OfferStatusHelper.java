/*
 * Maps each offer-related status code to a text colour, a background colour and a border string,
 * and turns those values into list-cell styles or a control metadata map. Three static maps keyed
 * by the status code as a string are filled once in the static block, and every key put into one
 * map is put into the other two with it. getCellStyleListOfStatus reads only the text-colour map
 * to colour the status_name column of matching list rows. getStatusMetaDataMap resolves an
 * IOfferStatus to its code and passes all three lookups to generateMap. No method writes to the
 * maps after the static block.
 */
package kd.tsc.tso.business.domain.offer.helper;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.report.CellStyle;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.status.IOfferStatus;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

/**
 * @Description Offer状态帮助类
 */
public class OfferStatusHelper {

    /**
     * Private, so the class is used only through its static methods and maps.
     */
    private OfferStatusHelper() {
    }
    /**
     * Text colour per status code. Long codes are stored via Long.toString (a code 3 would become
     * "3") and String codes as they are, so all status families share one key space. A code string
     * used by two families keeps whichever value was put last. The expected size of 7 only sets
     * the initial capacity, and the map grows beyond it.
     */
    private static final Map<String, String> FORE_COLOR_MAP = Maps.newHashMapWithExpectedSize(7);
    /**
     * Background colour per status code, filled with exactly the same keys as FORE_COLOR_MAP.
     */
    private static final Map<String, String> BACKGROUND_COLOR_MAP = Maps.newHashMapWithExpectedSize(7);
    /**
     * Border per status code, held as one string such as 1px_solid_#85B8FF that generateMap copies
     * to every side.
     */
    private static final Map<String, String> BORDER_COLOR_MAP = Maps.newHashMapWithExpectedSize(7);

    /**
     * 给OfferStatus类型字段设置样式
     * @param view 列表
     * @param offerInfoList offer
     * @return cellStyle
     */
    public static List<CellStyle> getCellStyleListOfStatus(IListView view, DynamicObject[] offerInfoList) {
        // Sized to the number of offers, which is the most styles this can return, since each
        // offer adds at most one.
        List<CellStyle> cellStyleList = new ArrayList<>(offerInfoList.length);
        // All rows the list view currently holds, not only the selected ones, searched to find
        // each offer's row key.
        ListSelectedRowCollection currentListAllRowCollection = view.getCurrentListAllRowCollection();
        // For each offer the rows are scanned in order, and only the first row whose primary key
        // equals the offer's id field is styled. An offer with no matching row is skipped, so the
        // result can be shorter than the input. The match uses equals, so key and id must be the
        // same boxed type: a Long 1001 does not equal an Integer 1001.
        Arrays.stream(offerInfoList)
                // 根据offerInfo从列表数据集中获取对应数据行
                .forEach(offerInfo -> currentListAllRowCollection.stream().filter(cRow -> cRow.getPrimaryKeyValue().equals(offerInfo.get("id"))).findFirst().ifPresent(cRow -> {
                    // 根据数据行和数据行坐标创建样式并添加到集合
                    OfferStatus offerStatus = OfferStatusUtil.getOfferStatus(offerInfo);
                    // The code is turned into the same string form the static block uses for
                    // OfferStatus keys. A status with no entry gives null here, and the style is
                    // still added with a null fore colour.
                    String statusColor = FORE_COLOR_MAP.get(Long.toString(offerStatus.getCode().longValue()));
                    CellStyle cellStyle = new CellStyle();
                    // Only the status_name column is coloured; the background and border maps are
                    // not used for list cells.
                    cellStyle.setFieldKey("status_name");
                    // The row key ties the style to the matched list row, not to the offer's
                    // position in offerInfoList.
                    cellStyle.setRow(cRow.getRowKey());
                    cellStyle.setForeColor(statusColor);
                    cellStyleList.add(cellStyle);
                }));
        // Empty when offerInfoList is empty or none of its ids appear among the list rows.
        return cellStyleList;
    }


    /**
     * 获取状态控件显示字段的设计时配置的元数据map
     * @param status 实现IOfferStatus的枚举类
     * @return Map<String, Object>
     */
    public static Map<String, Object> getStatusMetaDataMap(IOfferStatus status) {
        // Starts empty, so a null status or a type not checked below falls through to the
        // empty-map return.
        String statusCode = "";
        // Each check that matches overwrites statusCode, so if an object matched several checks
        // the last one would decide. Audit and induction codes are used as returned, while the
        // other families' Long codes go through Long.toString to match the keys built in the
        // static block.
        if (status instanceof OfferAuditStatus) {
            statusCode = ((OfferAuditStatus) status).getCode();
        }
        if (status instanceof OfferStatus) {
            statusCode = Long.toString(((OfferStatus) status).getCode());
        }
        if (status instanceof OfferLetterStatus) {
            statusCode = Long.toString(((OfferLetterStatus) status).getCode());
        }
        if (status instanceof OfferLetterReplyStatus) {
            statusCode = Long.toString(((OfferLetterReplyStatus) status).getCode());
        }
        if (status instanceof OfferLetterDataStatus) {
            statusCode = Long.toString(((OfferLetterDataStatus) status).getCode());
        }
        if (status instanceof InductionStatus) {
            statusCode = ((InductionStatus) status).getCode();
        }
        // When no type matched, statusCode is still the empty string, and the caller gets a new
        // empty map instead of a map of colours.
        if (HRStringUtils.isEmpty(statusCode)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        // A code that passed the checks but has no entry in the maps still produces the full
        // structure, with null for each colour. Because the three maps share their keys, the three
        // lookups either all hit or all miss.
        return generateMap(FORE_COLOR_MAP.get(statusCode),BACKGROUND_COLOR_MAP.get(statusCode),BORDER_COLOR_MAP.get(statusCode));
    }

    /**
     * 根据状态配置案例，生成控件元数据
     * @param foreColor        文字颜色
     * @param backgroundColor  背景颜色
     * @param border           边框颜色
     * @return Map<String, Object>
     */
    private static Map<String, Object> generateMap(String foreColor, String backgroundColor, String border){
        // The expected size of 1 only sets the initial capacity; the map ends with three keys: fc
        // for the text colour, bc for the background and s for the border structure.
        Map<String, Object> ctrl = Maps.newHashMapWithExpectedSize(1);
        ctrl.put("fc", foreColor);
        ctrl.put("bc", backgroundColor);
        // The structure is nested as s, then b, then a side key, where t, r, l and b all get the
        // same border string. For PRE_APPLY the result is fc=#276FF5, bc=#F2F9FF and s={b={t, r,
        // l, b}}, with each side set to 1px_solid_#85B8FF.
        Map<String, Map<String, String>> borderMap = new HashMap<>();
        Map<String, String> map = new HashMap<>();
        map.put("t", border);
        map.put("r", border);
        map.put("l", border);
        map.put("b", border);
        borderMap.put("b", map);
        ctrl.put("s", borderMap);
        return ctrl;
    }

    static {
        // Runs once when the class is initialised. The map fields are declared above this block,
        // so they already exist when these puts run. Each status gets one key in all three maps,
        // using one of six recurring colour trios. For example, PRE_APPLY and APPLYING share
        // #276FF5 / #F2F9FF / 1px_solid_#85B8FF, and APPLY_PASS uses the green trio led by
        // #1BA854.
        FORE_COLOR_MAP.put(Long.toString(OfferStatus.PRE_APPLY.getCode()), "#276FF5");
        BACKGROUND_COLOR_MAP.put(Long.toString(OfferStatus.PRE_APPLY.getCode()), "#F2F9FF");
        BORDER_COLOR_MAP.put(Long.toString(OfferStatus.PRE_APPLY.getCode()), "1px_solid_#85B8FF");
        FORE_COLOR_MAP.put(Long.toString(OfferStatus.APPLYING.getCode()), "#276FF5");
        BACKGROUND_COLOR_MAP.put(Long.toString(OfferStatus.APPLYING.getCode()), "#F2F9FF");
        BORDER_COLOR_MAP.put(Long.toString(OfferStatus.APPLYING.getCode()), "1px_solid_#85B8FF");
        FORE_COLOR_MAP.put(Long.toString(OfferStatus.APPLY_PASS.getCode()), "#1BA854");
        BACKGROUND_COLOR_MAP.put(Long.toString(OfferStatus.APPLY_PASS.getCode()), "#F2FFF5");
        BORDER_COLOR_MAP.put(Long.toString(OfferStatus.APPLY_PASS.getCode()), "1px_solid_#6DD18E");
        FORE_COLOR_MAP.put(Long.toString(OfferStatus.APPLY_TERM.getCode()), "#FB2323");
        BACKGROUND_COLOR_MAP.put(Long.toString(OfferStatus.APPLY_TERM.getCode()), "#FFF2F4");
        BORDER_COLOR_MAP.put(Long.toString(OfferStatus.APPLY_TERM.getCode()), "1px_solid_#FF8088");
        FORE_COLOR_MAP.put(Long.toString(OfferStatus.ALR_DISCARD.getCode()), "#666666");
        BACKGROUND_COLOR_MAP.put(Long.toString(OfferStatus.ALR_DISCARD.getCode()), "#F5F5F5");
        BORDER_COLOR_MAP.put(Long.toString(OfferStatus.ALR_DISCARD.getCode()), "1px_solid_#CCCCCC");
        // Offer letter codes are Long values converted just like OfferStatus codes, so they go
        // into the same key space. A letter status whose code string equals an OfferStatus code
        // would replace that entry's colours.
        FORE_COLOR_MAP.put(Long.toString(OfferLetterStatus.PRE_GENERATE.getCode()), "#276FF5");
        BACKGROUND_COLOR_MAP.put(Long.toString(OfferLetterStatus.PRE_GENERATE.getCode()), "#F2F9FF");
        BORDER_COLOR_MAP.put(Long.toString(OfferLetterStatus.PRE_GENERATE.getCode()), "1px_solid_#85B8FF");
        FORE_COLOR_MAP.put(Long.toString(OfferLetterStatus.PRE_SEND.getCode()), "#276FF5");
        BACKGROUND_COLOR_MAP.put(Long.toString(OfferLetterStatus.PRE_SEND.getCode()), "#F2F9FF");
        BORDER_COLOR_MAP.put(Long.toString(OfferLetterStatus.PRE_SEND.getCode()), "1px_solid_#85B8FF");
        FORE_COLOR_MAP.put(Long.toString(OfferLetterStatus.NOSEND_OUTTIME.getCode()), "#FF991C");
        BACKGROUND_COLOR_MAP.put(Long.toString(OfferLetterStatus.NOSEND_OUTTIME.getCode()), "#FFFBF2");
        BORDER_COLOR_MAP.put(Long.toString(OfferLetterStatus.NOSEND_OUTTIME.getCode()), "1px_solid_#FFCB78");
        FORE_COLOR_MAP.put(Long.toString(OfferLetterStatus.ALR_SEND.getCode()), "#1BA854");
        BACKGROUND_COLOR_MAP.put(Long.toString(OfferLetterStatus.ALR_SEND.getCode()), "#F2FFF5");
        BORDER_COLOR_MAP.put(Long.toString(OfferLetterStatus.ALR_SEND.getCode()), "1px_solid_#6DD18E");
        FORE_COLOR_MAP.put(Long.toString(OfferLetterStatus.ALR_DISCARD.getCode()), "#666666");
        BACKGROUND_COLOR_MAP.put(Long.toString(OfferLetterStatus.ALR_DISCARD.getCode()), "#F5F5F5");
        BORDER_COLOR_MAP.put(Long.toString(OfferLetterStatus.ALR_DISCARD.getCode()), "1px_solid_#CCCCCC");
        FORE_COLOR_MAP.put(Long.toString(OfferLetterReplyStatus.PRE_REPLY.getCode()), "#276FF5");
        BACKGROUND_COLOR_MAP.put(Long.toString(OfferLetterReplyStatus.PRE_REPLY.getCode()), "#F2F9FF");
        BORDER_COLOR_MAP.put(Long.toString(OfferLetterReplyStatus.PRE_REPLY.getCode()), "1px_solid_#85B8FF");
        FORE_COLOR_MAP.put(Long.toString(OfferLetterReplyStatus.ALR_OUTTIME.getCode()), "#FF991C");
        BACKGROUND_COLOR_MAP.put(Long.toString(OfferLetterReplyStatus.ALR_OUTTIME.getCode()), "#FFFBF2");
        BORDER_COLOR_MAP.put(Long.toString(OfferLetterReplyStatus.ALR_OUTTIME.getCode()), "1px_solid_#FFCB78");
        FORE_COLOR_MAP.put(Long.toString(OfferLetterReplyStatus.ALR_ACCEPT.getCode()), "#1BA854");
        BACKGROUND_COLOR_MAP.put(Long.toString(OfferLetterReplyStatus.ALR_ACCEPT.getCode()), "#F2FFF5");
        BORDER_COLOR_MAP.put(Long.toString(OfferLetterReplyStatus.ALR_ACCEPT.getCode()), "1px_solid_#6DD18E");
        FORE_COLOR_MAP.put(Long.toString(OfferLetterReplyStatus.ALR_REFUSE.getCode()), "#FB2323");
        BACKGROUND_COLOR_MAP.put(Long.toString(OfferLetterReplyStatus.ALR_REFUSE.getCode()), "#FFF2F4");
        BORDER_COLOR_MAP.put(Long.toString(OfferLetterReplyStatus.ALR_REFUSE.getCode()), "1px_solid_#FF8088");
        FORE_COLOR_MAP.put(Long.toString(OfferLetterDataStatus.INVALID.getCode()), "#999999");
        BACKGROUND_COLOR_MAP.put(Long.toString(OfferLetterDataStatus.INVALID.getCode()), "#FAFAFA");
        BORDER_COLOR_MAP.put(Long.toString(OfferLetterDataStatus.INVALID.getCode()), "1px_solid_#D9D9D9");
        // Audit status codes, like the induction codes further down, are stored exactly as getCode
        // returns them with no Long.toString, matching how getStatusMetaDataMap reads them.
        FORE_COLOR_MAP.put(OfferAuditStatus.ALR_SUBMIT.getCode(), "#276FF5");
        BACKGROUND_COLOR_MAP.put(OfferAuditStatus.ALR_SUBMIT.getCode(), "#F2F9FF");
        BORDER_COLOR_MAP.put(OfferAuditStatus.ALR_SUBMIT.getCode(), "1px_solid_#85B8FF");
        FORE_COLOR_MAP.put(OfferAuditStatus.TEMPORARY.getCode(), "#666666");
        BACKGROUND_COLOR_MAP.put(OfferAuditStatus.TEMPORARY.getCode(), "#F5F5F5");
        BORDER_COLOR_MAP.put(OfferAuditStatus.TEMPORARY.getCode(), "1px_solid_#CCCCCC");
        FORE_COLOR_MAP.put(OfferAuditStatus.WAIT_RESUBMIT.getCode(), "#FF991C");
        BACKGROUND_COLOR_MAP.put(OfferAuditStatus.WAIT_RESUBMIT.getCode(), "#FFFBF2");
        BORDER_COLOR_MAP.put(OfferAuditStatus.WAIT_RESUBMIT.getCode(), "1px_solid_#FFCB78");
        FORE_COLOR_MAP.put(OfferAuditStatus.AUDITING.getCode(), "#276FF5");
        BACKGROUND_COLOR_MAP.put(OfferAuditStatus.AUDITING.getCode(), "#F2F9FF");
        BORDER_COLOR_MAP.put(OfferAuditStatus.AUDITING.getCode(), "1px_solid_#85B8FF");
        FORE_COLOR_MAP.put(OfferAuditStatus.AUDIT_PASS.getCode(), "#1BA854");
        BACKGROUND_COLOR_MAP.put(OfferAuditStatus.AUDIT_PASS.getCode(), "#F2FFF5");
        BORDER_COLOR_MAP.put(OfferAuditStatus.AUDIT_PASS.getCode(), "1px_solid_#6DD18E");
        FORE_COLOR_MAP.put(OfferAuditStatus.AUDIT_NOTPASS.getCode(), "#FB2323");
        BACKGROUND_COLOR_MAP.put(OfferAuditStatus.AUDIT_NOTPASS.getCode(), "#FFF2F4");
        BORDER_COLOR_MAP.put(OfferAuditStatus.AUDIT_NOTPASS.getCode(), "1px_solid_#FF8088");
        FORE_COLOR_MAP.put(OfferAuditStatus.ALR_ABANDON.getCode(), "#666666");
        BACKGROUND_COLOR_MAP.put(OfferAuditStatus.ALR_ABANDON.getCode(), "#F5F5F5");
        BORDER_COLOR_MAP.put(OfferAuditStatus.ALR_ABANDON.getCode(), "1px_solid_#CCCCCC");
        FORE_COLOR_MAP.put(OfferAuditStatus.ALR_SUBMIT.getCode(), "#276FF5");
        BACKGROUND_COLOR_MAP.put(OfferAuditStatus.ALR_SUBMIT.getCode(), "#F2F9FF");
        BORDER_COLOR_MAP.put(OfferAuditStatus.ALR_SUBMIT.getCode(), "1px_solid_#85B8FF");
        // ALR_INDUCTION, POS_INDUCTION, DEP_INDUCTION and INDUCTION_SUCCESS share the green trio,
        // TERM_INDUCTION uses grey and INDUCTION_ERROR uses red.
        FORE_COLOR_MAP.put(InductionStatus.PRE_INDUCTION.getCode(), "#276FF5");
        BACKGROUND_COLOR_MAP.put(InductionStatus.PRE_INDUCTION.getCode(), "#F2F9FF");
        BORDER_COLOR_MAP.put(InductionStatus.PRE_INDUCTION.getCode(), "1px_solid_#85B8FF");
        FORE_COLOR_MAP.put(InductionStatus.ALR_INDUCTION.getCode(), "#1BA854");
        BACKGROUND_COLOR_MAP.put(InductionStatus.ALR_INDUCTION.getCode(), "#F2FFF5");
        BORDER_COLOR_MAP.put(InductionStatus.ALR_INDUCTION.getCode(), "1px_solid_#6DD18E");
        FORE_COLOR_MAP.put(InductionStatus.POS_INDUCTION.getCode(), "#1BA854");
        BACKGROUND_COLOR_MAP.put(InductionStatus.POS_INDUCTION.getCode(), "#F2FFF5");
        BORDER_COLOR_MAP.put(InductionStatus.POS_INDUCTION.getCode(), "1px_solid_#6DD18E");
        FORE_COLOR_MAP.put(InductionStatus.DEP_INDUCTION.getCode(), "#1BA854");
        BACKGROUND_COLOR_MAP.put(InductionStatus.DEP_INDUCTION.getCode(), "#F2FFF5");
        BORDER_COLOR_MAP.put(InductionStatus.DEP_INDUCTION.getCode(), "1px_solid_#6DD18E");
        FORE_COLOR_MAP.put(InductionStatus.TERM_INDUCTION.getCode(), "#666666");
        BACKGROUND_COLOR_MAP.put(InductionStatus.TERM_INDUCTION.getCode(), "#F5F5F5");
        BORDER_COLOR_MAP.put(InductionStatus.TERM_INDUCTION.getCode(), "1px_solid_#CCCCCC");
        FORE_COLOR_MAP.put(InductionStatus.INDUCTION_PROCESS.getCode(), "#276FF5");
        BACKGROUND_COLOR_MAP.put(InductionStatus.INDUCTION_PROCESS.getCode(), "#F2F9FF");
        BORDER_COLOR_MAP.put(InductionStatus.INDUCTION_PROCESS.getCode(), "1px_solid_#85B8FF");
        FORE_COLOR_MAP.put(InductionStatus.INDUCTION_SUCCESS.getCode(), "#1BA854");
        BACKGROUND_COLOR_MAP.put(InductionStatus.INDUCTION_SUCCESS.getCode(), "#F2FFF5");
        BORDER_COLOR_MAP.put(InductionStatus.INDUCTION_SUCCESS.getCode(), "1px_solid_#6DD18E");
        FORE_COLOR_MAP.put(InductionStatus.INDUCTION_ERROR.getCode(), "#FB2323");
        BACKGROUND_COLOR_MAP.put(InductionStatus.INDUCTION_ERROR.getCode(), "#FFF2F4");
        BORDER_COLOR_MAP.put(InductionStatus.INDUCTION_ERROR.getCode(), "1px_solid_#FF8088");
    }
}
