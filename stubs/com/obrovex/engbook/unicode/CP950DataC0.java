// Stands in for the missing engine table com.obrovex.engbook.unicode.CP950DataC0: the rows of
// code page 950 for lead bytes C0..C6 and C9..DF,
// one per lead byte, indexed by trail byte - 0x40, from the JDK's charset.
package com.obrovex.engbook.unicode;

class CP950DataC0 {
	static final char[] a = CP950DataA0.row(0xc0);
	static final char[] b = CP950DataA0.row(0xc1);
	static final char[] c = CP950DataA0.row(0xc2);
	static final char[] d = CP950DataA0.row(0xc3);
	static final char[] e = CP950DataA0.row(0xc4);
	static final char[] f = CP950DataA0.row(0xc5);
	static final char[] g = CP950DataA0.row(0xc6);
	static final char[] h = CP950DataA0.row(0xc9);
	static final char[] i = CP950DataA0.row(0xca);
	static final char[] j = CP950DataA0.row(0xcb);
	static final char[] k = CP950DataA0.row(0xcc);
	static final char[] l = CP950DataA0.row(0xcd);
	static final char[] m = CP950DataA0.row(0xce);
	static final char[] n = CP950DataA0.row(0xcf);
	static final char[] o = CP950DataA0.row(0xd0);
	static final char[] p = CP950DataA0.row(0xd1);
	static final char[] q = CP950DataA0.row(0xd2);
	static final char[] r = CP950DataA0.row(0xd3);
	static final char[] s = CP950DataA0.row(0xd4);
	static final char[] t = CP950DataA0.row(0xd5);
	static final char[] u = CP950DataA0.row(0xd6);
	static final char[] v = CP950DataA0.row(0xd7);
	static final char[] w = CP950DataA0.row(0xd8);
	static final char[] x = CP950DataA0.row(0xd9);
	static final char[] y = CP950DataA0.row(0xda);
	static final char[] z = CP950DataA0.row(0xdb);
	static final char[] A = CP950DataA0.row(0xdc);
	static final char[] B = CP950DataA0.row(0xdd);
	static final char[] C = CP950DataA0.row(0xde);
	static final char[] D = CP950DataA0.row(0xdf);
}
