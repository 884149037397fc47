/*
 * Month-and-year variant of DatePicker that keeps DATE validation but has the AnyTime widget use a
 * month/year format. The constructors only pass DATE validation and the given width to the parent.
 */
package net.raldarel.common.html;

import org.apache.log4j.Logger;

public class MonthYearPicker extends DatePicker {
    private static Logger log = Logger.getLogger(MonthYearPicker.class);

    public MonthYearPicker(String name, String label, boolean required, String doesNotExistError,
            String invalidError) {
        super(name, label, required, Validation.DATE, doesNotExistError, invalidError);
    }

    public MonthYearPicker(String name, String label, boolean required, String doesNotExistError,
            String invalidError, int width) {
        super(name, label, required, Validation.DATE, doesNotExistError, invalidError, width);
    }

    /**
     * Script tag binding AnyTime.picker to the element named by getName() with format %m/%y. The
     * forcebelow flag is emitted as a quoted "true" or "false" string, and the value argument is
     * unused.
     */
    @Override
    protected String getAnyTimeScript(Object value) {
        String forceBelow = isForceBelow() ? ", forcebelow: \"true\"" : ", forcebelow: \"false\"";
        String setField = "";
        String resetField = "";
        return new StringBuilder("<script>").append(setField)
            .append("AnyTime.picker( \"").append(getName()).append("\",")
            .append("{ format: \"%m/%y\"").append(forceBelow).append("} );")
            .append(resetField).append("</script>")
            .toString();
    }
}
