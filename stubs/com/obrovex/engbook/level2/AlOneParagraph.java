// Stands in for the missing engine class com.obrovex.engbook.level2.AlOneParagraph: one paragraph
// of the book while it is parsed, then its place in the text.
package com.obrovex.engbook.level2;

public class AlOneParagraph {
	/** Chars collected while parsing; dropped once the paragraph is in the text. */
	char[] data = new char[64];
	public int length;
	/** Where the paragraph starts and ends in the source. */
	public int positionS, positionE;
	/** Where the paragraph starts in the text. */
	public int sizeStart;
	public boolean haveLetter;
	/** Paragraph style, AlFormat.PAR_* flags. */
	public long paragraph;
	public long prop;
	public int tableStart, tableCounter;
	/** The image shown by a PAR_IMAGE paragraph. */
	public String image;

	public void add(char ch) {
		if (length == data.length) {
			char[] d = new char[length * 2];
			System.arraycopy(data, 0, d, 0, length);
			data = d;
		}
		data[length++] = ch;
	}
}
