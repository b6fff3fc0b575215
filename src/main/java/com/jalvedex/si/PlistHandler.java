/*
 * SAX callbacks that build a tree of PlistDict and PlistString values as elements close. A stack
 * of open containers supplies each value's parent, and the last key element supplies its name. A
 * text buffer collects the characters between tags. Any value added while no container is open
 * becomes the root.
 */
package com.jalvedex.si;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Builds the values of an XML property list (Apple's plist format) as it is parsed.
 */
public class PlistHandler extends DefaultHandler {

    /** The parsed property list. */
    public static class Plist {
        PlistObject root;

        public PlistObject getRootElement() {
            return root;
        }
    }

    private final Plist plist = new Plist();
    // The open dicts and arrays, innermost last.
    private final ArrayList<PlistObject> open = new ArrayList<PlistObject>();
    private final StringBuilder text = new StringBuilder();
    private String key;

    public Plist getPlist() {
        return plist;
    }

    // The DOCTYPE names Apple's DTD; it is not fetched.
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing here drops the whitespace between tags, so it never leaks into a scalar's text.
        text.setLength(0);
        if (qName.equals("dict") || qName.equals("array")) {
            // The container is attached to its parent before it is pushed, so it lands under the
            // key read just before it.
            PlistObject value = qName.equals("dict") ? new PlistDict() : new PlistObject();
            add(value);
            open.add(value);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("dict") || qName.equals("array")) {
            open.remove(open.size() - 1);
        } else if (qName.equals("key")) {
            // The key is never cleared; each following value in a dict takes the most recent key.
            key = text.toString();
        } else if (qName.equals("true") || qName.equals("false")) {
            // true and false are empty elements, so the tag name itself is stored as the text.
            add(new PlistString(qName));
        } else if (!qName.equals("plist")) {
            add(new PlistString(text.toString()));
        }
        text.setLength(0);
    }

    // Puts a value under the last key of the open dict, or makes it the root.
    private void add(PlistObject value) {
        if (open.isEmpty()) {
            plist.root = value;
            return;
        }
        PlistObject parent = open.get(open.size() - 1);
        if (parent instanceof PlistDict) {
            ((PlistDict) parent).getConfigMap().put(key, value);
        }
    }
}
