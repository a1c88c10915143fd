// Stands in for the missing engine class com.obrovex.engbook.forpublic.AlCurrentPosition: the current page.
package com.obrovex.engbook.forpublic;

public class AlCurrentPosition {
	public int readPositionStart, readPositionEnd, pageCurrent, pageCount;
	public boolean isLastPage, haveProblem;
}
