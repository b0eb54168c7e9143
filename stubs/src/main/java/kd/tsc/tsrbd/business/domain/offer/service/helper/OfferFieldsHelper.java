// Stand-in of the recruiting base module's template-field reader: the variables named in an offer-letter template.
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OfferFieldsHelper {

    /** A template variable is written ${fieldkey} (the same syntax IOfferLetterTemplateService fills). */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([A-Za-z0-9_.]+)}");

    private OfferFieldsHelper() {
    }

    /** The distinct field keys of the template's variables, in order of first use; empty for null or "". */
    public static List<String> getTemplateFields(String templateContent) {
        List<String> fields = new ArrayList<>();
        if (templateContent == null || templateContent.isEmpty()) {
            return fields;
        }
        Matcher matcher = VARIABLE.matcher(templateContent);
        while (matcher.find()) {
            String field = matcher.group(1);
            if (!fields.contains(field)) {
                fields.add(field);
            }
        }
        return fields;
    }
}
