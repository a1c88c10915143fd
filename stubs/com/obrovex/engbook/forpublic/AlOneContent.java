// Stands in for the missing engine class com.obrovex.engbook.forpublic.AlOneContent: one entry of the contents.
package com.obrovex.engbook.forpublic;

public class AlOneContent {
	public String name;
	public int positionS;
	public int pageNum;
	/** Nesting level, 0 for the top. */
	public int iType;
}
