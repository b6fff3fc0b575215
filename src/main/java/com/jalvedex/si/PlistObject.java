package com.jalvedex.si;

/**
 * A value of a property list. Dicts and strings have their own kinds; an array is a plain
 * PlistObject whose items are not kept.
 */
public class PlistObject {
}
