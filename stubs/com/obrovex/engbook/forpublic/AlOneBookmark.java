// Stands in for the missing engine class com.obrovex.engbook.forpublic.AlOneBookmark: a marked text range.
package com.obrovex.engbook.forpublic;

public class AlOneBookmark {
	public int pos_start, pos_end;
	public EngBookMyType.TAL_BOOKMARK_TYPE tp;
	public String text;
	public EngBookMyType.TAL_BOOKMARK_COLOR color;
}
