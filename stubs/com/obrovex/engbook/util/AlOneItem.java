// Stands in for the missing engine class com.obrovex.engbook.util.AlOneItem: one line of text
// being laid out, with a source position, style and width for every char.
package com.obrovex.engbook.util;

public class AlOneItem {
	public char[] text;
	public int[] pos;
	public long[] style;
	public int[] width;
	public int count;
	public int realLength;

	public AlOneItem() {
		realLength = 0;
		incItemLength(this);
	}

	/** Grows the arrays by 256 entries, keeping their contents. */
	public static void incItemLength(AlOneItem item) {
		int len = item.realLength + 256;
		char[] text = new char[len];
		int[] pos = new int[len];
		long[] style = new long[len];
		int[] width = new int[len];
		if (item.realLength > 0) {
			System.arraycopy(item.text, 0, text, 0, item.realLength);
			System.arraycopy(item.pos, 0, pos, 0, item.realLength);
			System.arraycopy(item.style, 0, style, 0, item.realLength);
			System.arraycopy(item.width, 0, width, 0, item.realLength);
		}
		item.text = text;
		item.pos = pos;
		item.style = style;
		item.width = width;
		item.realLength = len;
	}
}
