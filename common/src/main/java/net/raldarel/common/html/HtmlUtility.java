package net.raldarel.common.html;

import java.util.List;

public class HtmlUtility {

    /**
     * Produces comma-separated double-quoted JavaScript strings, with embedded backslashes and
     * double quotes backslash-escaped. For example, [a, b"c] gives "a","b\"c", and an empty list gives "".
     */
    public static String getJSAutoCompleteString(List<String> values) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < values.size() - 1; i++) {
            String value = values.get(i).replace("\\", "\\\\").replace("\"", "\\\"");
            result.append(new StringBuilder("\"").append(value).append("\",").toString());
        }
        if (values.size() > 0) {
            result.append(new StringBuilder("\"").append(values.get(values.size() - 1).replace("\\", "\\\\").replace("\"", "\\\""))
                .append("\"").toString());
        }
        return result.toString().trim();
    }

}
