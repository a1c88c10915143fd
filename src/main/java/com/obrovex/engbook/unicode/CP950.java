/*
 * Converts a two-byte code, given as a lead byte h and a trail byte l, into a Java char. It picks
 * a per-lead table from CP950DataA0, CP950DataC0 or CP950DataE0 and indexes it by the trail minus
 * 0x40. Unhandled leads, and table entries from 0xe400 to 0xe7ff, come back as 0, so 0 means no
 * mapping.
 */
package com.obrovex.engbook.unicode;

public class CP950 {
	
	/**
	 * Unhandled leads return 0 without reading a table. For handled leads the trail must be at
	 * least 0x40, since a smaller one gives a negative index and an
	 * ArrayIndexOutOfBoundsException. Only leads 0xa3 and 0xc6 check an upper bound on the trail
	 * here.
	 */
	public static char getChar(char h, char l)
	{
		char ch;
		
		// Each lead byte owns one table whose slot 0 is trail 0x40; for example h = 0xa4, l = 0x41
		// reads CP950DataA0.d[1].
		switch (h) {
			case 0xa1:
				ch = CP950DataA0.a[l - 0x40];
				break;
			case 0xa2:
				ch = CP950DataA0.b[l - 0x40];
				break;
			case 0xa3:
				// Lead 0xa3 accepts trails 0x40 to 0xe1 only and returns 0 early for the rest, so
				// it reads at most slot 0xa1 of its table.
				if (l < 0x40 || l > 0xe1) return 0; else
				ch = CP950DataA0.c[l - 0x40];
				break;
			case 0xa4:
				ch = CP950DataA0.d[l - 0x40];
				break;
			case 0xa5:
				ch = CP950DataA0.e[l - 0x40];
				break;
			case 0xa6:
				ch = CP950DataA0.f[l - 0x40];
				break;
			case 0xa7:
				ch = CP950DataA0.g[l - 0x40];
				break;
			case 0xa8:
				ch = CP950DataA0.h[l - 0x40];
				break;
			case 0xa9:
				ch = CP950DataA0.i[l - 0x40];
				break;
			case 0xaa:
				ch = CP950DataA0.j[l - 0x40];
				break;
			case 0xab:
				ch = CP950DataA0.k[l - 0x40];
				break;
			case 0xac:
				ch = CP950DataA0.l[l - 0x40];
				break;
			case 0xad:
				ch = CP950DataA0.m[l - 0x40];
				break;
			case 0xae:
				ch = CP950DataA0.n[l - 0x40];
				break;
			case 0xaf:
				ch = CP950DataA0.o[l - 0x40];
				break;
			case 0xb0:
				ch = CP950DataA0.p[l - 0x40];
				break;
			case 0xb1:
				ch = CP950DataA0.q[l - 0x40];
				break;
			case 0xb2:
				ch = CP950DataA0.r[l - 0x40];
				break;
			case 0xb3:
				ch = CP950DataA0.s[l - 0x40];
				break;
			case 0xb4:
				ch = CP950DataA0.t[l - 0x40];
				break;
			case 0xb5:
				ch = CP950DataA0.u[l - 0x40];
				break;
			case 0xb6:
				ch = CP950DataA0.v[l - 0x40];
				break;
			case 0xb7:
				ch = CP950DataA0.w[l - 0x40];
				break;
			case 0xb8:
				ch = CP950DataA0.x[l - 0x40];
				break;
			case 0xb9:
				ch = CP950DataA0.y[l - 0x40];
				break;
			case 0xba:
				ch = CP950DataA0.z[l - 0x40];
				break;
			case 0xbb:
				ch = CP950DataA0.A[l - 0x40];
				break;
			case 0xbc:
				ch = CP950DataA0.B[l - 0x40];
				break;
			case 0xbd:
				ch = CP950DataA0.C[l - 0x40];
				break;
			case 0xbe:
				ch = CP950DataA0.D[l - 0x40];
				break;
			case 0xbf:
				ch = CP950DataA0.E[l - 0x40];
				break;
			// Leads 0xc0 to 0xdf read from CP950DataC0, with the table names starting again at a.
			case 0xc0:
				ch = CP950DataC0.a[l - 0x40];
				break;
			case 0xc1:
				ch = CP950DataC0.b[l - 0x40];
				break;
			case 0xc2:
				ch = CP950DataC0.c[l - 0x40];
				break;
			case 0xc3:
				ch = CP950DataC0.d[l - 0x40];
				break;
			case 0xc4:
				ch = CP950DataC0.e[l - 0x40];
				break;
			case 0xc5:
				ch = CP950DataC0.f[l - 0x40];
				break;
			case 0xc6:
				// Lead 0xc6 accepts trails 0x40 to 0x7e only, so it reads at most slots 0 to 0x3e
				// of its table.
				if (l < 0x40 || l > 0x7e) return 0; else
				ch = CP950DataC0.g[l - 0x40];
				break;
			// Leads 0xc7 and 0xc8 have no case and fall to default, returning 0.
			case 0xc9:
				ch = CP950DataC0.h[l - 0x40];
				break;
			case 0xca:
				ch = CP950DataC0.i[l - 0x40];
				break;
			case 0xcb:
				ch = CP950DataC0.j[l - 0x40];
				break;
			case 0xcc:
				ch = CP950DataC0.k[l - 0x40];
				break;
			case 0xcd:
				ch = CP950DataC0.l[l - 0x40];
				break;
			case 0xce:
				ch = CP950DataC0.m[l - 0x40];
				break;
			case 0xcf:
				ch = CP950DataC0.n[l - 0x40];
				break;
			case 0xd0:
				ch = CP950DataC0.o[l - 0x40];
				break;
			case 0xd1:
				ch = CP950DataC0.p[l - 0x40];
				break;
			case 0xd2:
				ch = CP950DataC0.q[l - 0x40];
				break;
			case 0xd3:
				ch = CP950DataC0.r[l - 0x40];
				break;
			case 0xd4:
				ch = CP950DataC0.s[l - 0x40];
				break;
			case 0xd5:
				ch = CP950DataC0.t[l - 0x40];
				break;
			case 0xd6:
				ch = CP950DataC0.u[l - 0x40];
				break;
			case 0xd7:
				ch = CP950DataC0.v[l - 0x40];
				break;
			case 0xd8:
				ch = CP950DataC0.w[l - 0x40];
				break;
			case 0xd9:
				ch = CP950DataC0.x[l - 0x40];
				break;
			case 0xda:
				ch = CP950DataC0.y[l - 0x40];
				break;
			case 0xdb:
				ch = CP950DataC0.z[l - 0x40];
				break;
			case 0xdc:
				ch = CP950DataC0.A[l - 0x40];
				break;
			case 0xdd:
				ch = CP950DataC0.B[l - 0x40];
				break;
			case 0xde:
				ch = CP950DataC0.C[l - 0x40];
				break;
			case 0xdf:
				ch = CP950DataC0.D[l - 0x40];
				break;
			// Leads 0xe0 to 0xf9 read from CP950DataE0.
			case 0xe0:
				ch = CP950DataE0.a[l - 0x40];
				break;
			case 0xe1:
				ch = CP950DataE0.b[l - 0x40];
				break;
			case 0xe2:
				ch = CP950DataE0.c[l - 0x40];
				break;
			case 0xe3:
				ch = CP950DataE0.d[l - 0x40];
				break;
			case 0xe4:
				ch = CP950DataE0.e[l - 0x40];
				break;
			case 0xe5:
				ch = CP950DataE0.f[l - 0x40];
				break;
			case 0xe6:
				ch = CP950DataE0.g[l - 0x40];
				break;
			case 0xe7:
				ch = CP950DataE0.h[l - 0x40];
				break;
			case 0xe8:
				ch = CP950DataE0.i[l - 0x40];
				break;
			case 0xe9:
				ch = CP950DataE0.j[l - 0x40];
				break;
			case 0xea:
				ch = CP950DataE0.k[l - 0x40];
				break;
			case 0xeb:
				ch = CP950DataE0.l[l - 0x40];
				break;
			case 0xec:
				ch = CP950DataE0.m[l - 0x40];
				break;
			case 0xed:
				ch = CP950DataE0.n[l - 0x40];
				break;
			case 0xee:
				ch = CP950DataE0.o[l - 0x40];
				break;
			case 0xef:
				ch = CP950DataE0.p[l - 0x40];
				break;
			case 0xf0:
				ch = CP950DataE0.q[l - 0x40];
				break;
			case 0xf1:
				ch = CP950DataE0.r[l - 0x40];
				break;
			case 0xf2:
				ch = CP950DataE0.s[l - 0x40];
				break;
			case 0xf3:
				ch = CP950DataE0.t[l - 0x40];
				break;
			case 0xf4:
				ch = CP950DataE0.u[l - 0x40];
				break;
			case 0xf5:
				ch = CP950DataE0.v[l - 0x40];
				break;
			case 0xf6:
				ch = CP950DataE0.w[l - 0x40];
				break;
			case 0xf7:
				ch = CP950DataE0.x[l - 0x40];
				break;
			case 0xf8:
				ch = CP950DataE0.y[l - 0x40];
				break;
			case 0xf9:
				ch = CP950DataE0.z[l - 0x40];
				break;
				
			// Covers leads below 0xa1, above 0xf9 and the 0xc7 to 0xc8 gap; no table is read, so
			// any trail is accepted here.
			default:
				ch = 0;
		}
		
		// Masking with 0xfc00 keeps the top six bits, so any ch from 0xe400 to 0xe7ff becomes 0.
		// For example 0xe5a1 & 0xfc00 = 0xe400 gives 0, while 0xe800 passes through unchanged.
		return (ch & 0xfc00) == 0xe400 ? 0 : ch;
	}
}
