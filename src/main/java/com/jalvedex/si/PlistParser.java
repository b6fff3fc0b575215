/*
 * Runs a new SAX parser over a stream with the handler set beforehand; the parsed result stays in
 * the handler.
 */
package com.jalvedex.si;

import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Parses an XML property list with its handler.
 */
public class PlistParser {
    private PlistHandler handler;

    public void setHandler(PlistHandler handler) {
        this.handler = handler;
    }

    public DefaultHandler getHandler() {
        return handler;
    }

    public void parse(InputStream in) throws Exception {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } finally {
            // The stream is closed even when parsing throws, so callers hand over ownership of it
            // to parse.
            in.close();
        }
    }
}
