/*
 * Renders a file-upload input with an optional client-side size check, or nothing at all when the
 * field is marked read-only. The maximum size is set through the last constructor or setMaxSize;
 * when it is non-null, it becomes an onchange call to validateFileSize with that number. Extra
 * attributes follow the tag, then an error message or a required asterisk. Constructors that take
 * no Validation use STRING.
 */
package net.raldarel.common.html;

import java.util.Map;

public class File extends Input {
    private boolean readOnly;
    /**
     * Upper bound passed to the client-side validateFileSize call; null means no handler is
     * rendered.
     */
    private Integer maxSize;

    public File(String name, String label, boolean required, String doesNotExistError,
            String invalidError) {
        super(name, label, required, Validation.STRING, doesNotExistError, invalidError);
    }
    
    public File(String name, String label, boolean required, Validation validation, String doesNotExistError,
            String invalidError) {
            super(name, label, required, validation, doesNotExistError, invalidError);
    }
    
    public File(String name, String label, boolean required, String doesNotExistError,
            String invalidError, int width) {
        super(name, label, required, Validation.STRING, doesNotExistError, invalidError, width);
    }
    
    public File(String name, String label, boolean required, Validation validation, String doesNotExistError,
            String invalidError, Integer maxSize) {
            super(name, label, required, validation, doesNotExistError, invalidError);
            setMaxSize(maxSize);
    }

    @Override
    public String getHtml(Object value, Map<String, String> errors) {
        StringBuilder html = new StringBuilder();
        
        // Read-only fields return an empty string, so no input, error or asterisk appears; the
        // value argument is never read by this method.
        if (!isReadOnly()) {
            // When maxSize is null no onchange text is added; for maxSize 1024 the tag gets
            // onchange="validateFileSize(this, 1024);".
            String onChange = this.getMaxSize() != null ?
                    new StringBuilder("onchange=\"validateFileSize(this, ").append(getMaxSize())
                    .append(");\"").toString() : "";
            html.append(new StringBuilder("<input size=\"").append(getFieldWidth())
                    .append("\" type=\"file\" name=\"").append(getName())
                    .append("\" id=\"").append(getName()).append("\" value=\"true\"")
                    .append(onChange).toString());
            
            for (Map.Entry<String, String> entry : getAttributes().entrySet()) {
                String attribute = entry.getKey();
                String attributeValue = entry.getValue();
                html.append(
                        new StringBuilder(" ").append(attribute).append("=\"")
                        .append(attributeValue).append("\" ").toString());
            }
            
            html.append("/>");
            
            // The error text takes precedence; the asterisk appears only when the field is
            // required and isShowRequiredAsterisk is true, which Input sets by default.
            if (errors.containsKey(getName())) {
                html.append(new StringBuilder("<font color=\"red\">")
                        .append(errors.get(getName()))
                        .append("</font>").toString());
            } else if (isRequired() && isShowRequiredAsterisk()) {
                html.append(" * ");
            }
        }
        
        return html.toString();
    }

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public Integer getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(Integer maxSize) {
		this.maxSize = maxSize;
	}
}
