/*
 * Date-and-time variant of DatePicker: it fixes validation to DATE_TIME and overrides the picker
 * script so the AnyTime widget uses a month/day/year plus hour, minute and AM/PM format. Both
 * constructors only forward to the parent with that validation.
 */
package net.raldarel.common.html;

import org.apache.log4j.Logger;

public class DateTimePicker extends DatePicker {
    private static Logger log = Logger.getLogger(DateTimePicker.class);

    public DateTimePicker(String name, String label, boolean required, String doesNotExistError,
            String invalidError) {
        super(name, label, required, Validation.DATE_TIME, doesNotExistError, invalidError);
    }
    
    public DateTimePicker(String name, String label, boolean required, String doesNotExistError,
            String invalidError, int width) {
        super(name, label, required, Validation.DATE_TIME, doesNotExistError, invalidError, width);
    }
    
    /**
     * Returns a script tag that binds AnyTime.picker to the element named by getName(). Either
     * branch emits forcebelow as a quoted "true" or "false" string, taken from isForceBelow(). The
     * value argument is not read here.
     */
    @Override
    protected String getAnyTimeScript(Object value) {
        String forceBelow = isForceBelow() ? ", forcebelow: \"true\"" : ", forcebelow: \"false\"";
        String setField = "";
        String resetField = "";
        return new StringBuilder("<script>").append(setField)
            .append("AnyTime.picker( \"").append(getName()).append("\",")
            .append("{ format: \"%m/%d/%y %h:%i %p\"").append(forceBelow).append("} );")
            .append(resetField).append("</script>")
            .toString();
    }
}
