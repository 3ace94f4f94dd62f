/*
 * A named XML node that XmlParser builds and XmlPacker writes; it carries either a text value or
 * child elements.
 */
package com.iflytek.util.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class XmlElement {
    private final String name;
    private String value;
    /**
     * Children are grouped under their name in the order each name was first added, so siblings
     * added as a, b, a come back as a, a, b.
     */
    private final LinkedHashMap<String, List<XmlElement>> subElements = new LinkedHashMap<String, List<XmlElement>>();

    public XmlElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The new child is returned so the caller can fill it in; the list for its name is made on
     * first use.
     */
    public XmlElement addSubElement(String name) {
        XmlElement element = new XmlElement(name);
        List<XmlElement> list = subElements.get(name);
        if (list == null) {
            list = new ArrayList<XmlElement>();
            subElements.put(name, list);
        }
        list.add(element);
        return element;
    }

    /** Children by name, in document order; each name maps to its elements. */
    public LinkedHashMap<String, List<XmlElement>> getSubElements() {
        // The field itself is returned, so changes made through the map alter this element.
        return subElements;
    }
}
