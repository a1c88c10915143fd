/*
 * Holds one tag parameter: an int name, start and end ints, and a value builder whose field is
 * final, so its text can change but the field never points to another builder.
 */
package com.obrovex.engbookv1.level2;

public class AlXMLTagParam {
    public final StringBuilder value = new StringBuilder();
    public int name, start, end;
}
