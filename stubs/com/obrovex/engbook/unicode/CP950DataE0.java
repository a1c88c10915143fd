// Stands in for the missing engine table com.obrovex.engbook.unicode.CP950DataE0: the rows of
// code page 950 for lead bytes E0..F9,
// one per lead byte, indexed by trail byte - 0x40, from the JDK's charset.
package com.obrovex.engbook.unicode;

class CP950DataE0 {
	static final char[] a = CP950DataA0.row(0xe0);
	static final char[] b = CP950DataA0.row(0xe1);
	static final char[] c = CP950DataA0.row(0xe2);
	static final char[] d = CP950DataA0.row(0xe3);
	static final char[] e = CP950DataA0.row(0xe4);
	static final char[] f = CP950DataA0.row(0xe5);
	static final char[] g = CP950DataA0.row(0xe6);
	static final char[] h = CP950DataA0.row(0xe7);
	static final char[] i = CP950DataA0.row(0xe8);
	static final char[] j = CP950DataA0.row(0xe9);
	static final char[] k = CP950DataA0.row(0xea);
	static final char[] l = CP950DataA0.row(0xeb);
	static final char[] m = CP950DataA0.row(0xec);
	static final char[] n = CP950DataA0.row(0xed);
	static final char[] o = CP950DataA0.row(0xee);
	static final char[] p = CP950DataA0.row(0xef);
	static final char[] q = CP950DataA0.row(0xf0);
	static final char[] r = CP950DataA0.row(0xf1);
	static final char[] s = CP950DataA0.row(0xf2);
	static final char[] t = CP950DataA0.row(0xf3);
	static final char[] u = CP950DataA0.row(0xf4);
	static final char[] v = CP950DataA0.row(0xf5);
	static final char[] w = CP950DataA0.row(0xf6);
	static final char[] x = CP950DataA0.row(0xf7);
	static final char[] y = CP950DataA0.row(0xf8);
	static final char[] z = CP950DataA0.row(0xf9);
}
