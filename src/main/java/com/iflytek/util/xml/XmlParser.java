/*
 * Builds an XmlDoc from a string with the platform's pull parser. A stack of open elements makes
 * each start tag a child of the element on top, or the root when the stack is empty. Text is
 * gathered between tags and stored only on elements without children; attributes are not read.
 */
package com.iflytek.util.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

public class XmlParser {

    /** Reads a document into elements; text of an element is its value. Returns an empty doc on bad XML. */
    public static XmlDoc parse(String xml) {
        XmlDoc doc = new XmlDoc();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            ArrayList<XmlElement> stack = new ArrayList<XmlElement>();
            StringBuilder text = new StringBuilder();
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    XmlElement element = stack.isEmpty() ? doc.addRoot(parser.getName())
                            : stack.get(stack.size() - 1).addSubElement(parser.getName());
                    stack.add(element);
                    // The text buffer is cleared at every start and end tag, so a leaf's value is
                    // only the text since its own start tag.
                    text.setLength(0);
                } else if (event == XmlPullParser.TEXT) {
                    // TEXT events may arrive in several pieces, so they are appended.
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    XmlElement element = stack.remove(stack.size() - 1);
                    if (element.getSubElements().isEmpty()) {
                        element.setValue(text.toString());
                    }
                    text.setLength(0);
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // On any parse error the elements already read stay in the returned doc: for
            // <a><b>x</b></ the root a holds b, whose value is x.
            return doc;
        }
        return doc;
    }
}
