// Stands in for the missing old-engine class com.obrovex.engbookv1.forpublic.AlBookOptions.
package com.obrovex.engbookv1.forpublic;

public class AlBookOptions {
	public boolean noUseCover;
	public int codePage = -1;
	public int codePageDefault = 1251;
	public int formatOptions;
	public int readPosition;
	public AlFileDecrypt decryptObj;
}
