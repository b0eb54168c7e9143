// Stand-in of the recruiting base module's offer-letter template renderer: fills the ${fieldkey} variables of an
// (X)HTML template from the given objects through the module's biz service.
package kd.tsc.tsrbd.business.domain.offer.service.modal.impl;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Schema;
import kd.tsc.tsrbd.business.domain.offer.service.modal.AbstractOfferLetterTemplateBizService;
import kd.tsc.tsrbd.business.domain.offer.service.modal.OfferLetterTemplateService;

public class IOfferLetterTemplateService implements OfferLetterTemplateService {

    /** A template variable is written ${fieldkey} (the same syntax OfferFieldsHelper reads). */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([A-Za-z0-9_.]+)}");

    private final AbstractOfferLetterTemplateBizService bizService;

    public IOfferLetterTemplateService(AbstractOfferLetterTemplateBizService bizService) {
        this.bizService = bizService;
    }

    @Override
    public String previewOfferLetterTemplate(String templateContent, Boolean showEmptyFields, DynamicObject[] dys) {
        return render(templateContent, null, Boolean.TRUE.equals(showEmptyFields), dys);
    }

    @Override
    public String previewOfferLetterTemplate(String templateContent, DynamicObject[] dys) {
        return render(templateContent, null, false, dys);
    }

    @Override
    public String previewOfferLetterTemplate(String templateContent, Map<String, String> valueMap, DynamicObject[] dys) {
        return render(templateContent, valueMap, false, dys);
    }

    private String render(String templateContent, Map<String, String> valueMap, boolean blankUnfilled, DynamicObject[] dys) {
        if (templateContent == null) {
            return null;
        }
        DynamicObject[] objects = dys == null ? new DynamicObject[0] : dys;
        Map<String, String> param = new LinkedHashMap<>();
        for (DynamicObject dy : objects) {
            if (dy != null) {
                putFields(param, dy);
            }
        }
        if (valueMap != null) {
            for (Map.Entry<String, String> entry : valueMap.entrySet()) {
                if (entry.getValue() != null) {
                    param.put(entry.getKey(), entry.getValue());
                }
            }
        }
        bizService.getOfferLetterTemplateParams(param, objects);
        bizService.getOtherFieldVariables(param, objects);

        Matcher matcher = VARIABLE.matcher(templateContent);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String value = param.get(matcher.group(1));
            String replacement;
            if (value != null && !value.isEmpty()) {
                replacement = escapeXml(value);
            } else {
                replacement = blankUnfilled ? "" : matcher.group(0);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /** Every field the object holds, as text; a field already given a non-empty value by an earlier object keeps it. */
    private static void putFields(Map<String, String> param, DynamicObject dy) {
        // only the fields the object holds: reading an absent entry field would add an empty one to it
        for (String name : new ArrayList<>(dy.loadedNames())) {
            String current = param.get(name);
            if (current != null && !current.isEmpty()) {
                continue;
            }
            Object value = dy.get(name);
            Schema.Field field = dy.getDynamicObjectType().getEntity().field(name);
            if (value != null && !(value instanceof DynamicObject) && field != null && field.kind == Schema.Kind.REF) {
                // a reference held as a bare id: the referenced row
                value = dy.getDynamicObject(name);
            }
            String text = toText(value);
            if (text != null) {
                param.put(name, text);
            }
        }
    }

    private static String toText(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            Object name = ((DynamicObject) value).get("name");
            return name == null ? null : name.toString();
        }
        if (value instanceof Collection) {
            List<String> names = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                if (item instanceof DynamicObject) {
                    Object ref = ((DynamicObject) item).get("fbasedataid");
                    String text = ref instanceof DynamicObject ? toText(ref) : null;
                    if (text != null) {
                        names.add(text);
                    }
                }
            }
            return names.isEmpty() ? null : String.join("、", names);
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof BigDecimal) {
            BigDecimal number = ((BigDecimal) value).stripTrailingZeros();
            return number.scale() < 0 ? number.setScale(0).toPlainString() : number.toPlainString();
        }
        return value.toString();
    }

    private static String escapeXml(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
