/*
 * Checks how Table lays out a list of elements into rows and columns, given values keyed by
 * element name and errors keyed by name. Plain Element objects become header cells for labels,
 * inputs become data cells, and rowspan or colspan on an element changes how the following cells
 * are placed. It also checks a MultiElement that holds a nested Table, the Anchor and Script tags,
 * and HtmlEditor.getEditorJavaScript, which searches nested tables for editors and writes one
 * loader script for all of them.
 */
package net.raldarel.common.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.raldarel.common.html.Input.Validation;

import org.junit.Test;

public class HtmlLayoutTest {
    /**
     * Empty error map for tests that expect no error row.
     */
    private static final Map<String, String> NO_ERRORS = Collections.emptyMap();

    /** Labels and inputs in 2 columns, a table-level error, a rowspan, a Zipcode and a Submit. */
    @Test
    public void tableLaysOutLabelsAndInputs() {
        List<Element> elements = new ArrayList<Element>();
        // Alignment.right gives a header cell with a text-align: right style; a plain Element
        // gives a bare <th>.
        elements.add(new Element("Name:", Element.Alignment.right));
        elements.add(new Text("name", "", true, Validation.STRING));
        elements.add(new Element("Notes:"));
        TextArea notes = new TextArea("notes", "", false, 200, 40);
        // With rowspan 2, the notes cell also covers the next row, so the "More:" label gets a row
        // of its own with no data cell.
        notes.setRowspan(2);
        elements.add(notes);
        elements.add(new Element("More:"));
        elements.add(new Element("Zip:"));
        elements.add(new Zipcode("zip", "", false, "f"));
        Submit go = new Submit("go", "Go");
        // With colspan 2, the button fills a whole row on its own in one wide cell.
        go.setColspan(2);
        elements.add(go);
        // Values are keyed by element name; "zip" is missing, so the Zipcode gets an empty value,
        // and it shows no marker because it is not required.
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("name", "Ann");
        values.put("notes", "a\nb");

        // The error under the key "table" becomes a first row with a red header cell that spans
        // both columns.
        assertEquals("<table id=\"table\" name=\"table\" >"
                + "<tr><th align=left colspan=2 ><font color=red >Fix</font></th></tr>"
                + "<tr><th style=\" text-align: right\" >Name:</th>"
                + "<td><input size=\"20\" type=\"text\" name=\"name\" id=\"name\" value=\"Ann\"/> * </td></tr>"
                + "<tr><th>Notes:</th><td rowspan=\"2\" ><textarea name=\"notes\" id=\"notes\" rows=\"2\""
                + " style=\"height:40px;width:200px;\">a\nb</textarea></td></tr>"
                + "<tr><th>More:</th></tr>"
                + "<tr><th>Zip:</th><td><input size=\"20\" type=\"text\" name=\"zip\" id=\"zip\" value=\"\"/></td></tr>"
                + "<tr><td colspan=\"2\" ><input type=\"submit\" name=\"go\" id=\"go\" value=\"Go\""
                + "  onClick = \"processing()\"/></td></tr></table>",
                new Table(elements, 2).getHtml(values, Collections.singletonMap("table", "Fix")));
    }

    @Test
    public void multiElementAnchorAndScript() {
        // Even with one column, the inner Table puts its Text's label in a header cell and the
        // input in a data cell.
        Table inner = new Table(new ArrayList<Element>(Arrays.<Element>asList(
                new Text("b", "B", false, Validation.STRING))), 1);
        // MultiElement puts all its members into one data cell under its own label "Both"; the
        // first Text's label "A: " is printed inline before its input.
        MultiElement multi = new MultiElement(
                Arrays.<Element>asList(new Text("a", "A: ", false, Validation.STRING), inner), "Both");
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("a", "x");
        // The nested Table gets the same values map, so "b", which has no entry, renders empty;
        // both tables use the id "table".
        assertEquals("<table id=\"table\" name=\"table\" ><tr><th align=\"right\">Both</th><td>"
                + "A: <input size=\"20\" type=\"text\" name=\"a\" id=\"a\" value=\"x\"/>"
                + "<table id=\"table\" name=\"table\" ><tr><th align=\"right\">B</th>"
                + "<td><input size=\"20\" type=\"text\" name=\"b\" id=\"b\" value=\"\"/></td></tr></table>"
                + "</td></tr></table>",
                new Table(Arrays.<Element>asList(multi), 2).getHtml(values, NO_ERRORS));

        Anchor anchor = new Anchor("/list?page=2", "Next");
        // Each attribute is written as name="value" followed by a space, after the href.
        anchor.getAttributes().put("target", "_blank");
        assertEquals("<a href=\"/list?page=2\" target=\"_blank\" >Next</a>", anchor.getHtml(null, NO_ERRORS));

        Script script = new Script();
        // A null attribute value is written as the bare name; the label becomes the script body.
        script.getAttributes().put("defer", null);
        script.setLabel("go();");
        assertEquals("<script  defer >go();</script>", script.getHtml(null, NO_ERRORS));
    }

    @Test
    public void editorScriptCoversNestedEditorsOnce() {
        List<Element> inner = new ArrayList<Element>();
        // This editor is nested inside a Table, so finding it requires searching the inner
        // elements too.
        inner.add(new HtmlEditor("body", "", false, "/upload"));
        List<Element> elements = new ArrayList<Element>();
        elements.add(new HtmlEditor("intro", "", false, "/upload"));
        elements.add(new Table(inner, 1));
        String script = HtmlEditor.getEditorJavaScript(elements, null, true);

        // Splitting with limit -1 keeps trailing pieces, so pieces minus one counts the matches:
        // one nicEdit.js load and one closing block for both editors.
        assertEquals(1, script.split("nicEdit.js", -1).length - 1);
        assertEquals(1, script.split("\\}\\);</script>", -1).length - 1);
        assertTrue(script.startsWith("<script src=\"/javascript/nicedit/nicEdit.js\""));
        // Editors appear in document order, intro and then body, each with the uploadURI from its
        // constructor.
        assertTrue(script.contains("uploadURI : '/upload'}).panelInstance('intro');new nicEditor("));
        assertTrue(script.endsWith(".panelInstance('body');});</script>"));
        // With no editor among the elements, no script is written.
        assertEquals("", HtmlEditor.getEditorJavaScript(Arrays.asList(new Element("x")), null, true));
    }
}
