/*
 * Renders a group of child elements by joining, for each child in order, its label and then its
 * markup. The value is a map keyed by child name: tables get the whole map, inputs get only their
 * own entry.
 */
package net.raldarel.common.html;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MultiElement extends Element {

    private static Logger log = Logger.getLogger(MultiElement.class);

    public MultiElement() {
        super();
    }

    public MultiElement(String label) {
        super(label);
    }

    public MultiElement(String label, Alignment alignment) {
        super(label, alignment);
    }

    public MultiElement(List<Element> elements) {
        super(elements);
    }

    public MultiElement(List<Element> elements, String label) {
        super(elements, label);
    }

    public MultiElement(List<Element> elements, String label, Alignment alignment) {
        super(elements, label, alignment);
    }

    @Override
    public String getHtml(Object value, Map<String, String> errors) {
        
        // The value must be a map; if it is null, the lookup for an Input child throws.
        Map<String,Object> values = (Map<String,Object>) value;
        
        StringBuilder stringBuilder = new StringBuilder();
        for (Element element : getElements()) {
            // A missing label adds nothing.
            String label = element.getLabel() != null ? element.getLabel() : "";
            stringBuilder.append(label);
            // Children that are neither tables nor inputs add only their label.
            if (element instanceof Table) {
                stringBuilder.append(element.getHtml(values, errors));
            } else if (element instanceof Input) {
                stringBuilder.append(element.getHtml(values.get(element.getName()), errors));
            } 
        }
        return stringBuilder.toString();
    }
}
