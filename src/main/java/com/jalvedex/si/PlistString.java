/*
 * Keeps a plist scalar's raw text; numbers, dates and booleans are not converted.
 */
package com.jalvedex.si;

/**
 * A scalar of a property list (string, integer, real, date, data, true or false) as its text.
 */
public class PlistString extends PlistObject {
    private final String value;

    public PlistString(String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }
}
