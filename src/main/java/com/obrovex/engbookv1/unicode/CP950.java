/*
 * Maps a pair of values to a char. The lead value p1 picks one static table and the trail value
 * p2, minus 0x40, indexes into it. The tables sit in three holder classes split by lead range: A1
 * to BF, C0 to DF and E0 to F9. Leads with no case return 0, and so does any looked-up result in
 * the 0xE400 to 0xE7FF range.
 */
package com.obrovex.engbookv1.unicode;

public class CP950 {
	
	
	/**
	 * Callers must pass a trail value of at least 0x40 that fits the chosen table. Only the A3 and
	 * C6 cases check the range; elsewhere a smaller trail gives a negative index and an
	 * ArrayIndexOutOfBoundsException. For example, lead 0xA4 with trail 0x41 reads dataA4[1].
	 */
	public static char getChar(char p1, char p2) {
		char c = 0;
	
		switch(p1) {
			case 0xA1: c = CP950DataA0.dataA1[p2 - 0x40]; break;
			case 0xA2: c = CP950DataA0.dataA2[p2 - 0x40]; break;
			// Lead 0xA3 accepts only trail 0x40 through 0xE1, which gives indices 0 to 0xA1; trail
			// 0xE2 or 0x3F yields 0 without reading the table.
			case 0xA3: if ((p2 < 0x40) || (p2 > 0xE1)) c = 0; else c = CP950DataA0.dataA3[p2 - 0x40]; break;
			case 0xA4: c = CP950DataA0.dataA4[p2 - 0x40]; break;
			case 0xA5: c = CP950DataA0.dataA5[p2 - 0x40]; break;
			case 0xA6: c = CP950DataA0.dataA6[p2 - 0x40]; break;
			case 0xA7: c = CP950DataA0.dataA7[p2 - 0x40]; break;
			case 0xA8: c = CP950DataA0.dataA8[p2 - 0x40]; break;
			case 0xA9: c = CP950DataA0.dataA9[p2 - 0x40]; break;
			case 0xAA: c = CP950DataA0.dataAA[p2 - 0x40]; break;
			case 0xAB: c = CP950DataA0.dataAB[p2 - 0x40]; break;
			case 0xAC: c = CP950DataA0.dataAC[p2 - 0x40]; break;
			case 0xAD: c = CP950DataA0.dataAD[p2 - 0x40]; break;
			case 0xAE: c = CP950DataA0.dataAE[p2 - 0x40]; break;
			case 0xAF: c = CP950DataA0.dataAF[p2 - 0x40]; break;
			case 0xB0: c = CP950DataA0.dataB0[p2 - 0x40]; break;
			case 0xB1: c = CP950DataA0.dataB1[p2 - 0x40]; break;
			case 0xB2: c = CP950DataA0.dataB2[p2 - 0x40]; break;
			case 0xB3: c = CP950DataA0.dataB3[p2 - 0x40]; break;
			case 0xB4: c = CP950DataA0.dataB4[p2 - 0x40]; break;
			case 0xB5: c = CP950DataA0.dataB5[p2 - 0x40]; break;
			case 0xB6: c = CP950DataA0.dataB6[p2 - 0x40]; break;
			case 0xB7: c = CP950DataA0.dataB7[p2 - 0x40]; break;
			case 0xB8: c = CP950DataA0.dataB8[p2 - 0x40]; break;
			case 0xB9: c = CP950DataA0.dataB9[p2 - 0x40]; break;
			case 0xBA: c = CP950DataA0.dataBA[p2 - 0x40]; break;
			case 0xBB: c = CP950DataA0.dataBB[p2 - 0x40]; break;
			case 0xBC: c = CP950DataA0.dataBC[p2 - 0x40]; break;
			case 0xBD: c = CP950DataA0.dataBD[p2 - 0x40]; break;
			case 0xBE: c = CP950DataA0.dataBE[p2 - 0x40]; break;
			case 0xBF: c = CP950DataA0.dataBF[p2 - 0x40]; break;
		// C0
			case 0xC0: c = CP950DataC0.dataC0[p2 - 0x40]; break;
			case 0xC1: c = CP950DataC0.dataC1[p2 - 0x40]; break;
			case 0xC2: c = CP950DataC0.dataC2[p2 - 0x40]; break;
			case 0xC3: c = CP950DataC0.dataC3[p2 - 0x40]; break;
			case 0xC4: c = CP950DataC0.dataC4[p2 - 0x40]; break;
			case 0xC5: c = CP950DataC0.dataC5[p2 - 0x40]; break;
			// Lead 0xC6 accepts only trail 0x40 through 0x7E, which gives indices 0 to 0x3E; any
			// other trail returns 0.
			case 0xC6: if ((p2 < 0x40) || (p2 > 0x7E)) c = 0; else c = CP950DataC0.dataC6[p2 - 0x40]; break;
			// There is no case for leads 0xC7 and 0xC8, so they reach the default and return 0.
			case 0xC9: c = CP950DataC0.dataC9[p2 - 0x40]; break;
			case 0xCA: c = CP950DataC0.dataCA[p2 - 0x40]; break;
			case 0xCB: c = CP950DataC0.dataCB[p2 - 0x40]; break;
			case 0xCC: c = CP950DataC0.dataCC[p2 - 0x40]; break;
			case 0xCD: c = CP950DataC0.dataCD[p2 - 0x40]; break;
			case 0xCE: c = CP950DataC0.dataCE[p2 - 0x40]; break;
			case 0xCF: c = CP950DataC0.dataCF[p2 - 0x40]; break;
			case 0xD0: c = CP950DataC0.dataD0[p2 - 0x40]; break;
			case 0xD1: c = CP950DataC0.dataD1[p2 - 0x40]; break;
			case 0xD2: c = CP950DataC0.dataD2[p2 - 0x40]; break;
			case 0xD3: c = CP950DataC0.dataD3[p2 - 0x40]; break;
			case 0xD4: c = CP950DataC0.dataD4[p2 - 0x40]; break;
			case 0xD5: c = CP950DataC0.dataD5[p2 - 0x40]; break;
			case 0xD6: c = CP950DataC0.dataD6[p2 - 0x40]; break;
			case 0xD7: c = CP950DataC0.dataD7[p2 - 0x40]; break;
			case 0xD8: c = CP950DataC0.dataD8[p2 - 0x40]; break;
			case 0xD9: c = CP950DataC0.dataD9[p2 - 0x40]; break;
			case 0xDA: c = CP950DataC0.dataDA[p2 - 0x40]; break;
			case 0xDB: c = CP950DataC0.dataDB[p2 - 0x40]; break;
			case 0xDC: c = CP950DataC0.dataDC[p2 - 0x40]; break;
			case 0xDD: c = CP950DataC0.dataDD[p2 - 0x40]; break;
			case 0xDE: c = CP950DataC0.dataDE[p2 - 0x40]; break;
			case 0xDF: c = CP950DataC0.dataDF[p2 - 0x40]; break;
	// E0
			case 0xE0: c = CP950DataE0.dataE0[p2 - 0x40]; break;
			case 0xE1: c = CP950DataE0.dataE1[p2 - 0x40]; break;
			case 0xE2: c = CP950DataE0.dataE2[p2 - 0x40]; break;
			case 0xE3: c = CP950DataE0.dataE3[p2 - 0x40]; break;
			case 0xE4: c = CP950DataE0.dataE4[p2 - 0x40]; break;
			case 0xE5: c = CP950DataE0.dataE5[p2 - 0x40]; break;
			case 0xE6: c = CP950DataE0.dataE6[p2 - 0x40]; break;
			case 0xE7: c = CP950DataE0.dataE7[p2 - 0x40]; break;
			case 0xE8: c = CP950DataE0.dataE8[p2 - 0x40]; break;
			case 0xE9: c = CP950DataE0.dataE9[p2 - 0x40]; break;
			case 0xEA: c = CP950DataE0.dataEA[p2 - 0x40]; break;
			case 0xEB: c = CP950DataE0.dataEB[p2 - 0x40]; break;
			case 0xEC: c = CP950DataE0.dataEC[p2 - 0x40]; break;
			case 0xED: c = CP950DataE0.dataED[p2 - 0x40]; break;
			case 0xEE: c = CP950DataE0.dataEE[p2 - 0x40]; break;
			case 0xEF: c = CP950DataE0.dataEF[p2 - 0x40]; break;
			case 0xF0: c = CP950DataE0.dataF0[p2 - 0x40]; break;
			case 0xF1: c = CP950DataE0.dataF1[p2 - 0x40]; break;
			case 0xF2: c = CP950DataE0.dataF2[p2 - 0x40]; break;
			case 0xF3: c = CP950DataE0.dataF3[p2 - 0x40]; break;
			case 0xF4: c = CP950DataE0.dataF4[p2 - 0x40]; break;
			case 0xF5: c = CP950DataE0.dataF5[p2 - 0x40]; break;
			case 0xF6: c = CP950DataE0.dataF6[p2 - 0x40]; break;
			case 0xF7: c = CP950DataE0.dataF7[p2 - 0x40]; break;
			case 0xF8: c = CP950DataE0.dataF8[p2 - 0x40]; break;
			case 0xF9: c = CP950DataE0.dataF9[p2 - 0x40]; break;
			
			default: c = 0;
		}

		// Masking with 0xFC00 keeps the top six bits, so every result from 0xE400 to 0xE7FF
		// becomes 0. For example, 0xE5A3 & 0xFC00 = 0xE400 gives 0, while 0xE800 & 0xFC00 = 0xE800
		// is returned unchanged.
		return (c & 0xFC00) == 0xE400 ? 0 : c;
	}
}
