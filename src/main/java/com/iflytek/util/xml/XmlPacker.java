/*
 * Writes an XmlDoc as an XML declaration followed by its elements, recursing through the children;
 * a doc without a root yields only the declaration.
 */
package com.iflytek.util.xml;

import java.util.List;

public class XmlPacker {

    public static String pack(XmlDoc doc) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        if (doc.getRoot() != null) {
            pack(doc.getRoot(), sb);
        }
        return sb.toString();
    }

    private static void pack(XmlElement element, StringBuilder sb) {
        sb.append('<').append(element.getName()).append('>');
        // A leaf element writes its value, and a null value gives an empty element. An element
        // with children writes only the children, and drops any value it holds.
        if (element.getSubElements().isEmpty()) {
            String value = element.getValue();
            if (value != null && value.startsWith("<![CDATA[")) {
                // Callers wrap some values in CDATA themselves (error logs); those go in as they are.
                sb.append(value);
            } else if (value != null) {
                // & is replaced first, so the entities added next are not escaped again: a<b&c
                // becomes a&lt;b&amp;c.
                sb.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            }
        } else {
            // Children come out grouped by name in the order getSubElements keeps, not interleaved
            // as they were added.
            for (List<XmlElement> list : element.getSubElements().values()) {
                for (XmlElement sub : list) {
                    pack(sub, sb);
                }
            }
        }
        sb.append("</").append(element.getName()).append('>');
    }
}
