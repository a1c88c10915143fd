/*
 * Holds a char buffer with cpos, size and length counters; all start at zero and data starts null,
 * so data has to be allocated before anything is written into it.
 */
package com.obrovex.engbookv1.level2;

public class AlStoredPar {
    public int cpos = 0;
    public int size = 0;
    public int length = 0;
    public char[] data = null;
}
