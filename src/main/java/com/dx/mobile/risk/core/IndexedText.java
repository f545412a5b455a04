/*
 * Pairs a text value with an integer index in two public, mutable fields.
 */
package com.dx.mobile.risk.core;

public class IndexedText {
    public String text;
    public int index;

    public IndexedText(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
