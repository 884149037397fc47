/*
 * Emits a hidden input whose value is formatted according to the field's validation and then
 * passed through FormatUtility.getHtmlValue. It writes no extra attributes, no error text and no
 * required marker, so the label and required settings do not affect the markup.
 */
package net.raldarel.common.html;

import java.util.Map;

import net.raldarel.common.FormatUtility;

public class Hidden extends Input {

	public Hidden(String name, String label, boolean required, Validation validation,
			String doesNotExistError, String invalidError) {
		super(name, label, required, validation, doesNotExistError, invalidError);
	}

	public Hidden(String name, String label, boolean required, String doesNotExistError,
			String invalidError) {
		this(name, label, required, Validation.STRING, doesNotExistError, invalidError);
	}

	@Override
	public String getHtml(Object value, Map<String, String> errors) {
		StringBuilder html = new StringBuilder();
		html.append(new StringBuilder("<input type=\"hidden\" name=\"")
				.append(getName()).append("\" id=\"")
				.append(getName()).append("\" value=\"")
				.append(formatValue(value)).append("\"/>").toString());
		return html.toString();
	}
	
	/**
	 * Because the getHtmlValue step sits in this override rather than in getHtml, any caller of
	 * formatValue on a Hidden receives the processed string.
	 */
	@Override
	protected String formatValue(Object value) {
	    String formattedValue = super.formatValue(value);
        formattedValue = FormatUtility.getHtmlValue(formattedValue);
        return formattedValue;
    }
}
