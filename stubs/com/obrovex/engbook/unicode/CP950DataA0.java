// Stands in for the missing engine table com.obrovex.engbook.unicode.CP950DataA0: the rows of
// code page 950 for lead bytes A1..BF,
// one per lead byte, indexed by trail byte - 0x40, from the JDK's charset.
package com.obrovex.engbook.unicode;

class CP950DataA0 {
	static final char[] a = CP950DataA0.row(0xa1);
	static final char[] b = CP950DataA0.row(0xa2);
	static final char[] c = CP950DataA0.row(0xa3);
	static final char[] d = CP950DataA0.row(0xa4);
	static final char[] e = CP950DataA0.row(0xa5);
	static final char[] f = CP950DataA0.row(0xa6);
	static final char[] g = CP950DataA0.row(0xa7);
	static final char[] h = CP950DataA0.row(0xa8);
	static final char[] i = CP950DataA0.row(0xa9);
	static final char[] j = CP950DataA0.row(0xaa);
	static final char[] k = CP950DataA0.row(0xab);
	static final char[] l = CP950DataA0.row(0xac);
	static final char[] m = CP950DataA0.row(0xad);
	static final char[] n = CP950DataA0.row(0xae);
	static final char[] o = CP950DataA0.row(0xaf);
	static final char[] p = CP950DataA0.row(0xb0);
	static final char[] q = CP950DataA0.row(0xb1);
	static final char[] r = CP950DataA0.row(0xb2);
	static final char[] s = CP950DataA0.row(0xb3);
	static final char[] t = CP950DataA0.row(0xb4);
	static final char[] u = CP950DataA0.row(0xb5);
	static final char[] v = CP950DataA0.row(0xb6);
	static final char[] w = CP950DataA0.row(0xb7);
	static final char[] x = CP950DataA0.row(0xb8);
	static final char[] y = CP950DataA0.row(0xb9);
	static final char[] z = CP950DataA0.row(0xba);
	static final char[] A = CP950DataA0.row(0xbb);
	static final char[] B = CP950DataA0.row(0xbc);
	static final char[] C = CP950DataA0.row(0xbd);
	static final char[] D = CP950DataA0.row(0xbe);
	static final char[] E = CP950DataA0.row(0xbf);

	private static char[] all;

	static synchronized char[] row(int lead) {
		if (all == null)
			all = AlUnicode.doubleByteTable(950);
		char[] res = new char[0xff - 0x40];
		System.arraycopy(all, ((lead - 0x80) << 8) + 0x40, res, 0, res.length);
		return res;
	}
}
