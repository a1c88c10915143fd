// Stands in for the missing engine class com.obrovex.engbook.unicode.CP949: two-byte chars of
// code page 949, from the JDK's charset.
package com.obrovex.engbook.unicode;

public class CP949 {
	private static char[] table;

	public static synchronized char getChar(char h, char l) {
		if (table == null)
			table = AlUnicode.doubleByteTable(949);
		return AlUnicode.fromTable(table, h, l);
	}
}
