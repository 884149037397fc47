/*
 * Renders only the value run through formatValue, with no markup or error text around it; the
 * errors map is never read.
 */
package net.raldarel.common.html;

import java.util.Map;

public class DynamicElement extends Input {

    public DynamicElement(String name, String label, boolean required, Validation validation, String doesNotExistError, String invalidError) {
        super(name, label, required, validation, doesNotExistError, invalidError);
    }

    @Override
    public String getHtml(Object value, Map<String, String> errors) {
        
        StringBuilder string = new StringBuilder();
        
        // A null value yields an empty string, and formatValue is skipped.
        if (value != null) {
            string.append(formatValue(value));
        }
        
        return string.toString();
    }
}
