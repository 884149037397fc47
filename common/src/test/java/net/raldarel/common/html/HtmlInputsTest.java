/*
 * Checks the exact HTML that each input element type writes for a given value and a map of field
 * errors keyed by element name. Each block builds one element, sometimes adjusts it (read-only,
 * width, attributes, option maps), then compares the output of getHtml(value, errors) with the
 * expected string, or with its start, end or a part of it. The elements are created fresh in every
 * block. The shared NO_ERRORS map is passed wherever no error markup should appear, so only the
 * value and the element's own settings shape the output.
 */
package net.raldarel.common.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Year;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.raldarel.common.html.Input.Validation;

import org.junit.Test;

public class HtmlInputsTest {
    /**
     * Empty error map; with it, a required element ends in the plain " * " marker instead of a red
     * message.
     */
    private static final Map<String, String> NO_ERRORS = Collections.emptyMap();

    @Test
    public void textLikeInputs() {
        // CURRENCY writes a float with two decimals, so 3.5f becomes value "3.50", and
        // required=true appends " * " after the closing "/>".
        Text price = new Text("price", "Price", true, Validation.CURRENCY);
        assertTrue(price.getHtml(3.5f, NO_ERRORS).startsWith(
                "<input size=\"20\" type=\"text\" name=\"price\" id=\"price\" value=\"3.50\""));
        assertTrue(price.getHtml(3.5f, NO_ERRORS).endsWith("/> * "));
        // When the error map has an entry under the element's name, the red font message takes the
        // place of the " * " marker.
        assertTrue(price.getHtml("x", Collections.singletonMap("price", "*Bad")).endsWith(
                "/><font color=\"red\">*Bad</font>"));
        // DATE formats as month/day/two-digit year; GregorianCalendar months count from 0, so
        // (2024, 0, 5) is January 5 and prints as 01/05/24.
        assertEquals("<input size=\"20\" type=\"text\" name=\"d\" id=\"d\" value=\"01/05/24\"/>",
                new Text("d", "D", false, Validation.DATE)
                        .getHtml(new GregorianCalendar(2024, 0, 5).getTime(), NO_ERRORS));
        // The value is escaped for an attribute: "<" becomes &lt; and the double quote becomes
        // &quot;, so it cannot end the value early.
        assertEquals("<input size=\"20\" type=\"text\" name=\"n\" id=\"n\" value=\"a&lt;b&quot;\"/>",
                new Text("n", "N", false, Validation.STRING).getHtml("a<b\"", NO_ERRORS));
        // A null value gives an empty value attribute, and the password type keeps the size
        // attribute and required marker of a text input.
        assertEquals("<input size=\"20\" type=\"password\" name=\"pw\" id=\"pw\" value=\"\"/> * ",
                new Password("pw", "Password", true).getHtml(null, NO_ERRORS));

        // A textarea holds text, not markup: a line break stays a line break.
        assertEquals("<textarea name=\"t\" id=\"t\" rows=\"2\" style=\"height:40px;width:300px;\">"
                + "a &amp; b\nc</textarea> * ",
                new TextArea("t", "T", true, 300, 40).getHtml("a & b\r\nc", NO_ERRORS));
        // Built without sizes, the TextArea has no rows attribute, and a style put into its
        // attribute map is written as the whole style.
        TextArea styled = new TextArea("t", "T", false);
        styled.getAttributes().put("style", "width:9em");
        assertEquals("<textarea name=\"t\" id=\"t\" style=\"width:9em\"></textarea>",
                styled.getHtml(null, NO_ERRORS));
        // With no sizes given, no zero height style is written.
        assertFalse(new TextArea("t", "T", false).getHtml(null, NO_ERRORS).contains("height:0px"));

        // Hidden has no size and no required marker even though required is true; its value is
        // escaped like any other.
        assertEquals("<input type=\"hidden\" name=\"h\" id=\"h\" value=\"a&quot;b\"/>",
                new Hidden("h", "", true, "", "").getHtml("a\"b", NO_ERRORS));
        // The last argument is the size limit passed into the onchange call validateFileSize(this,
        // 1000).
        File file = new File("f", "F", true, Validation.IMAGE_FILE, "", "", 1000);
        assertEquals("<input size=\"20\" type=\"file\" name=\"f\" id=\"f\" value=\"true\""
                + "onchange=\"validateFileSize(this, 1000);\"/> * ", file.getHtml(null, NO_ERRORS));
        // A read-only File element writes nothing at all.
        file.setReadOnly(true);
        assertEquals("", file.getHtml(null, NO_ERRORS));

        // By default Submit adds the onClick processing() handler; passing false as the third
        // argument leaves only the attributes and a space before "/>".
        assertEquals("<input type=\"submit\" name=\"go\" id=\"go\" value=\"Go\"  onClick = \"processing()\"/>",
                new Submit("go", "Go").getHtml(null, NO_ERRORS));
        assertEquals("<input type=\"submit\" name=\"go\" id=\"go\" value=\"Go\" />",
                new Submit("go", "Go", false).getHtml(null, NO_ERRORS));

        // setFieldWidth sets the size attribute (10 here) and setReadOnly adds readonly="true";
        // the form name given to the constructor is returned unchanged.
        Zipcode zip = new Zipcode("zip", "", true, "form1");
        zip.setFieldWidth(10);
        zip.setReadOnly(true);
        assertEquals("<input size=\"10\" type=\"text\" name=\"zip\" id=\"zip\" value=\"K1A 0B1\" readonly=\"true\" /> * ",
                zip.getHtml("K1A 0B1", NO_ERRORS));
        assertEquals("form1", zip.getFormName());
        assertTrue(zip.validate("K1A 0B1"));

        // DynamicElement writes only the formatted value with no tag around it, and an empty
        // string for null.
        DynamicElement dynamic = new DynamicElement("dy", "", false, Validation.DATE, "", "");
        assertEquals("01/05/24", dynamic.getHtml(new GregorianCalendar(2024, 0, 5).getTime(), NO_ERRORS));
        assertEquals("", dynamic.getHtml(null, NO_ERRORS));
    }

    @Test
    public void choiceInputs() {
        // The possible values map label to value, and options come out in insertion order; a value
        // of "disabled" also marks that option disabled, and the option whose value equals "r" is
        // the selected one.
        Select select = new Select("color", "Color", true);
        select.getPossibleValues().put("", "");
        select.getPossibleValues().put("Red", "r");
        select.getPossibleValues().put("Off", "disabled");
        assertEquals("<select id=\"color\" name=\"color\"><option value=\"\"></option>"
                + "<option selected  value=\"r\">Red</option><option value=\"disabled\" disabled>Off</option>"
                + "</select> * ", select.getHtml("r", NO_ERRORS));
        // A read-only Select keeps only the selected option, so the value cannot be changed.
        select.setReadOnly(true);
        assertEquals("<select id=\"color\" name=\"color\"><option selected  value=\"r\">Red</option></select> * ",
                select.getHtml("r", NO_ERRORS));
        Select numbers = new Select("n", "N", false);
        numbers.getPossibleValues().put("One", "1");
        // With setInsertValue, a value missing from the options is added last as a selected option
        // whose label and value are its string form, escaped (7 becomes "7", "a<b" becomes
        // a&lt;b).
        numbers.setInsertValue(true);
        assertTrue(numbers.getHtml(7, NO_ERRORS).endsWith("<option selected  value=\"7\">7</option></select>"));
        assertTrue(numbers.getHtml("a<b", NO_ERRORS).endsWith("<option selected  value=\"a&lt;b\">a&lt;b</option></select>"));

        // Each radio gets the option value as its id, so labels point at it; options are split by
        // <br/>, and only the one that matches the value "l" is checked.
        Radio radio = new Radio("size", "Size", false);
        radio.getPossibleValues().put("Small", "s");
        radio.getPossibleValues().put("Large", "l");
        assertEquals("<input type=\"radio\" name=\"size\" id=\"s\" value=\"s\">&nbsp;&nbsp;<label for=\"s\">Small</label>"
                + "<br/><input type=\"radio\" name=\"size\" id=\"l\" value=\"l\" checked=\"checked\">&nbsp;&nbsp;"
                + "<label for=\"l\">Large</label>", radio.getHtml("l", NO_ERRORS));

        // The box is checked for Boolean.TRUE or the string "true"; "false" and null both leave it
        // unchecked.
        CheckBox box = new CheckBox("ok", "OK");
        String checked = "<input type=\"checkbox\" name=\"ok\" id=\"ok\" value=\"true\" checked />";
        String unchecked = "<input type=\"checkbox\" name=\"ok\" id=\"ok\" value=\"true\"/>";
        assertEquals(checked, box.getHtml(Boolean.TRUE, NO_ERRORS));
        assertEquals(checked, box.getHtml("true", NO_ERRORS));
        assertEquals(unchecked, box.getHtml("false", NO_ERRORS));
        assertEquals(unchecked, box.getHtml(null, NO_ERRORS));
        // A redisplay renders a read-only box again; its toggle-back script must still run once.
        box.setReadOnly(true);
        // Rendering twice gives the same string, so the onclick script is not added again on each
        // call.
        String readOnly = box.getHtml(null, NO_ERRORS);
        assertTrue(readOnly.contains("onclick=\"if (this.checked)"));
        assertEquals(readOnly, box.getHtml(null, NO_ERRORS));

        // Each checkbox is named prefix plus key ("pet" + "Dog" = "petDog"), and the values map is
        // read by those full names.
        BooleanList pets = new BooleanList("pet");
        pets.getPossibleValues().put("Cat", "Cat");
        pets.getPossibleValues().put("Dog", "Dog");
        pets.getPossibleValues().put("Fish", "Fish");
        // With two columns, each row holds two label/box pairs, so the third pair, Fish, begins a
        // new row.
        pets.setColumns(2);
        String html = pets.getHtml(Collections.<String, Object>singletonMap("petDog", "true"), NO_ERRORS);
        assertTrue(html.contains("<input checked name=\"petDog\""));
        assertTrue(html.contains("<input  name=\"petCat\""));
        assertTrue(html.contains("petDog\" type=\"checkbox\" value=\"true\"/></td></tr><tr><td align=\"right\">Fish"));
        // Without setColumns, both pairs go into one row.
        BooleanList oneRow = new BooleanList("b");
        oneRow.getPossibleValues().put("x", "x");
        oneRow.getPossibleValues().put("y", "y");
        assertEquals("<table><tr><td align=\"right\">x</td><td><input  name=\"bx\" id=\"bx\" type=\"checkbox\" value=\"true\"/></td>"
                + "<td align=\"right\">y</td><td><input  name=\"by\" id=\"by\" type=\"checkbox\" value=\"true\"/></td></table>",
                oneRow.getHtml(Collections.<String, Object>emptyMap(), NO_ERRORS));

        // The month select has 13 values: a blank, then "01" to "12" with leading zeros.
        assertEquals(Arrays.asList("", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"),
                Arrays.asList(new CCMonthSelect("m", "M", true).getPossibleValues().values().toArray()));
        // The year select reads the clock: a blank, then the current year and the next seven,
        // eight years in all.
        int year = Year.now().getValue();
        assertEquals(Arrays.asList("", "" + year, "" + (year + 1), "" + (year + 2), "" + (year + 3),
                "" + (year + 4), "" + (year + 5), "" + (year + 6), "" + (year + 7)),
                Arrays.asList(new CCYearSelect("y", "Y", true).getPossibleValues().values().toArray()));

        // With a null value the first option fills the text box; the options are joined into
        // selectBoxOptions with ";" after each one, and the script reaches the field as
        // document.form1.es.
        EditableSelect editable = new EditableSelect("es", "ES", false, Validation.STRING, "", "",
                new String[] {"a", "b c"}, "form1");
        assertEquals("<input size=\"20\" type=\"text\" name=\"es\" id=\"es\" value=\"a\" selectBoxOptions=\"a;b c;\"/>"
                + "<script>createEditableSelect(document.form1.es);</script>", editable.getHtml(null, NO_ERRORS));
    }

    @Test
    public void pickers() {
        // Month 2 is March, so the date is March 7, 2024, 14:30.
        Date date = new GregorianCalendar(2024, 2, 7, 14, 30).getTime();
        // The last constructor argument true gives forcebelow "true"; the required marker comes
        // before the picker script.
        assertEquals("<input autocomplete=\"off\" id=\"d\" size=\"20\" type=\"text\" name=\"d\" value=\"03/07/24\"/> * "
                + "<script>AnyTime.picker( \"d\",{ format: \"%m/%d/%y\", forcebelow: \"true\"} );</script>",
                new DatePicker("d", "D", true, "", "", true).getHtml(date, NO_ERRORS));
        // 14:30 is shown on a 12-hour clock as 02:30 PM, in the same format the script is given.
        assertTrue(new DateTimePicker("dt", "DT", false, "", "").getHtml(date, NO_ERRORS).endsWith(
                "value=\"03/07/24 02:30 PM\"/><script>AnyTime.picker( \"dt\","
                + "{ format: \"%m/%d/%y %h:%i %p\", forcebelow: \"false\"} );</script>"));
        assertTrue(new TimePicker("t", "T", false, "", "").getHtml(date, NO_ERRORS).endsWith(
                "value=\"02:30 PM\"/><script>AnyTime.picker( \"t\",{ format: \"%h:%i %p\", forcebelow: \"false\"} );</script>"));
        // MonthYearPicker writes a string value as it is.
        assertTrue(new MonthYearPicker("my", "MY", false, "", "").getHtml("03/24", NO_ERRORS).endsWith(
                "value=\"03/24\"/><script>AnyTime.picker( \"my\",{ format: \"%m/%y\", forcebelow: \"false\"} );</script>"));

        // The value is an array of begin and end; the fields are named with Begin and End added to
        // the name, a null end gives an empty value, and &nbsp;-&nbsp; separates the two.
        String range = new DateRangePicker("r", "R", false, new DatePicker()).getHtml(new Object[] {date, null}, NO_ERRORS);
        assertTrue(range.contains("id=\"rBegin\" size=\"20\" type=\"text\" name=\"rBegin\" value=\"03/07/24\"/>"));
        assertTrue(range.contains("&nbsp;-&nbsp;<input autocomplete=\"off\" id=\"rEnd\" size=\"20\" type=\"text\" name=\"rEnd\" value=\"\"/>"));
    }

    @Test
    public void autocomplete() {
        // The last argument names the JavaScript array; the listener variable is the field name
        // plus "listener", and the value's quote is escaped as &quot;.
        AutoCompleteText city = new AutoCompleteText("city", "City", false, Validation.STRING, "", "", "cityArray");
        assertEquals("<input autocomplete=\"off\" size=\"20\" type=\"text\" name=\"city\" id=\"city\" value=\"O&quot;Hare\"/>"
                + "<script> var citylistener = new actb(document.getElementById('city'),"
                + "cityArray, 'absolute');</script>", city.getHtml("O\"Hare", NO_ERRORS));
        // A null value must not produce an alert( call in the output.
        assertFalse(city.getHtml(null, NO_ERRORS).contains("alert("));

        // The output is the AUTO_COMPLETE_JS text followed by one var per map entry, with inner
        // double quotes escaped by a backslash.
        AutoCompleteArrays arrays = new AutoCompleteArrays();
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        map.put("cityArray", Arrays.asList("Boston", "Say \"hi\""));
        arrays.setAutoCompleteArrays(map);
        assertEquals(HtmlConstants.AUTO_COMPLETE_JS + "<script>var cityArray=[\"Boston\",\"Say \\\"hi\\\"\"];</script>",
                arrays.getHtml(null, NO_ERRORS));
        // An empty list gives an empty string; each backslash is doubled, so a\b becomes "a\\b" in
        // the script.
        assertEquals("", HtmlUtility.getJSAutoCompleteString(Collections.<String>emptyList()));
        assertEquals("\"a\\\\b\",\"C:\\\\\"", HtmlUtility.getJSAutoCompleteString(Arrays.asList("a\\b", "C:\\")));
        // A read-only autocomplete field writes no script.
        city.setReadOnly(true);
        assertFalse(city.getHtml(null, NO_ERRORS).contains("<script>"));
    }
}
