/*
 * Holds a single root element; getRoot is null until addRoot is called, and each addRoot call
 * replaces the earlier root.
 */
package com.iflytek.util.xml;

public class XmlDoc {
    private XmlElement root;

    public XmlElement addRoot(String name) {
        root = new XmlElement(name);
        return root;
    }

    public XmlElement getRoot() {
        return root;
    }
}
