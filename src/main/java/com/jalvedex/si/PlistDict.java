/*
 * Maps each key of a plist dict to its parsed value; PlistHandler fills the live map returned
 * here.
 */
package com.jalvedex.si;

import java.util.HashMap;
import java.util.Map;

/**
 * A dict of a property list: its keys with their values.
 */
public class PlistDict extends PlistObject {
    private final Map<String, PlistObject> map = new HashMap<String, PlistObject>();

    public Map<String, PlistObject> getConfigMap() {
        return map;
    }
}
