// Stands in for the missing engine class com.obrovex.engbook.forpublic.AlBookOptions: how to open a book.
package com.obrovex.engbook.forpublic;

public class AlBookOptions {
	public boolean needCoverData;
	/** -1 detects the code page, falling back to codePageDefault. */
	public int codePage = -1;
	public int codePageDefault = 1251;
	public int formatOptions;
	public AlFileDecrypt decryptObj;
}
