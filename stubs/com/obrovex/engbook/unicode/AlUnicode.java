// Stands in for the missing engine class com.obrovex.engbook.unicode.AlUnicode: character
// classes and code page tables, taken from the JDK.
package com.obrovex.engbook.unicode;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;

public class AlUnicode {
	private static final HashMap<Integer, char[]> tables = new HashMap<>();

	public static boolean isArabic(char ch) {
		return (ch >= 0x0600 && ch <= 0x06ff) || (ch >= 0x0750 && ch <= 0x077f) || (ch >= 0xfb50 && ch <= 0xfdff) || (ch >= 0xfe70 && ch <= 0xfeff);
	}

	public static boolean isLetter(char ch) {
		return Character.isLetter(ch);
	}

	public static boolean isDecDigit(char ch) {
		return ch >= '0' && ch <= '9';
	}

	public static boolean isLetterOrDigit(char ch) {
		return Character.isLetterOrDigit(ch);
	}

	/** The chars of bytes 0x80..0xff in a one-byte code page; 1252 for one the JDK lacks. */
	public static synchronized char[] getDataCP(int cp) {
		char[] res = tables.get(cp);
		if (res == null) {
			Charset cs = charset(cp);
			if (cs == null)
				return cp == 1252 ? new char[128] : getDataCP(1252);
			byte[] b = new byte[128];
			for (int i = 0; i < 128; i++)
				b[i] = (byte) (0x80 + i);
			res = new char[128];
			CharBuffer out = CharBuffer.wrap(res);
			newDecoder(cs).decode(ByteBuffer.wrap(b), out, true);
			tables.put(cp, res);
		}
		return res;
	}

	static Charset charset(int cp) {
		String[] names = cp == 866 ? new String[] {"IBM866"} : cp == 20866 ? new String[] {"KOI8-R"} : cp == 21866 ? new String[] {"KOI8-U"} :
				cp == 932 ? new String[] {"windows-31j"} : cp == 936 ? new String[] {"GBK"} : cp == 949 ? new String[] {"x-windows-949"} :
				cp == 950 ? new String[] {"x-windows-950", "Big5"} : new String[] {"windows-" + cp, "cp" + cp, "x-IBM" + cp};
		for (String n : names) {
			try {
				if (Charset.isSupported(n))
					return Charset.forName(n);
			} catch (Exception ignored) {
			}
		}
		return null;
	}

	private static CharsetDecoder newDecoder(Charset cs) {
		return cs.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE).replaceWith("\u0000");
	}

	/** Builds a table of the two-byte chars of a code page: index (h - 0x80) * 256 + l, 0 where unmapped. */
	static char[] doubleByteTable(int cp) {
		char[] res = new char[0x8000];
		Charset cs = charset(cp);
		if (cs == null)
			return res;
		CharsetDecoder dec = newDecoder(cs);
		byte[] b = new byte[2];
		char[] c = new char[2];
		for (int i = 0; i < 0x8000; i++) {
			b[0] = (byte) (0x80 + (i >> 8));
			b[1] = (byte) i;
			CharBuffer out = CharBuffer.wrap(c);
			dec.reset();
			dec.decode(ByteBuffer.wrap(b), out, true);
			res[i] = out.position() == 1 ? c[0] : 0;
		}
		return res;
	}

	static char fromTable(char[] table, char h, char l) {
		return (h < 0x80 || h > 0xff || l > 0xff) ? 0 : table[((h - 0x80) << 8) | l];
	}
}
