/*
 * Adds a rich-text editor on top of a text area: getHtml renders the parent TextArea unchanged.
 * The static getEditorJavaScript walks a list of elements, descending into Table elements, and
 * builds one script block that loads nicEdit. On DOM load, that block attaches a full-panel
 * nicEditor to each HtmlEditor it finds, using the editor's name and uploadURI. Nested tables
 * share one StringBuilder, so the loader tags are written once.
 */
package net.raldarel.common.html;

import java.util.List;
import java.util.Map;

public class HtmlEditor extends TextArea {
    /**
     * Written verbatim inside single quotes in the editor config; a null value appears there as
     * the text null.
     */
    private String uploadURI = null;
    
    public HtmlEditor(String name, String label, boolean required, String uploadURI) {
        super(name, label, required);
        this.uploadURI = uploadURI;
    }
    
    public HtmlEditor(String name, String label, boolean required, int width, int height, String uploadURI) {
        super(name, label, required, width, height);
        this.uploadURI = uploadURI;
    }

    public HtmlEditor(String name, String label, boolean required, String doesNotExistError, String invalidError, String uploadURI) {
        super(name, label, required, doesNotExistError, invalidError);
        this.uploadURI = uploadURI;
    }
    
    public HtmlEditor(String name, String label, boolean required, String doesNotExistError, String invalidError, int width, int height, String uploadURI) {
        super(name, label, required, doesNotExistError, invalidError, width, height);
        this.uploadURI = uploadURI;
    }
    
    @Override
    public String getHtml(Object value, Map<String, String> errors) {
        StringBuilder html = new StringBuilder();
        html.append(super.getHtml(value, errors));
        return html.toString();
    }

    public static String getEditorJavaScript(List<Element> elements,
            StringBuilder existingStringBuilder, boolean closeable) {
        // A supplied builder is reused so that nested tables append to the same script. The loader
        // header is written only while the builder is still empty, that is, before the first
        // editor found.
        StringBuilder script = existingStringBuilder != null ? existingStringBuilder : new StringBuilder();
        
        for (Element element : elements) {
            if (element instanceof Table) {
                Table table = (Table) element;
                // Nested calls pass closeable false so only the outermost call closes the
                // onDomLoaded callback and script tag; the returned string is ignored because the
                // shared builder already holds the text.
                HtmlEditor.getEditorJavaScript(table.getElements(), script, false);
            } else if (element instanceof HtmlEditor) {
                if (script.length() == 0) {
                    script.append("<script src=\"/javascript/nicedit/nicEdit.js\" type=\"text/javascript\"></script>\n")
                        .append("<script type=\"text/javascript\">")
                            .append("bkLib.onDomLoaded(function() {");
                }
                
                script.append(HtmlEditor.getEditorJavaScript((HtmlEditor) element));
            }
        }
        
        // With no editors and no prior content the builder stays empty, nothing is closed and the
        // result is an empty string.
        if (closeable && script.length() > 0) {
            script.append("});</script>");
        }
        
        return script.toString();
    }

    /**
     * Builds a single nicEditor constructor call; panelInstance is given the editor's name to
     * locate its text area.
     */
    private static String getEditorJavaScript(HtmlEditor editor) {
        StringBuilder script = new StringBuilder();
        script.append(new StringBuilder("new nicEditor({")
                .append("iconsPath : '/javascript/nicedit/nicEditorIcons.gif',")
                .append("fullPanel : true,")
                .append("uploadURI : '").append(editor.getUploadURI()).append("'")
                .append("}).panelInstance('").append(editor.getName()).append("');")
                .toString());
        return script.toString();
    }

    public String getUploadURI() {
        return uploadURI;
    }

    public void setUploadURI(String uploadURI) {
        this.uploadURI = uploadURI;
    }
}
