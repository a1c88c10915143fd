// Stands in for the missing engine class com.obrovex.engbook.forpublic.EngBookMyType: the engine's public enums.
package com.obrovex.engbook.forpublic;

public class EngBookMyType {
	public enum TAL_NOTIFY_ID { NEEDREDRAW, OPENBOOK, FIND }
	public enum TAL_NOTIFY_RESULT { OK, ERROR, EXCEPT }
	public enum TAL_SCREEN_SELECTION_MODE { NONE, START, END }
	public enum TAL_GOTOCOMMAND { NEXTPAGE, PREVPAGE, LASTPAGE, POSITION }
	public enum TAL_PAGE_INDEX { PREV, CURR, NEXT }
	public enum TAL_BOOKMARK_TYPE { CITE }
	public enum TAL_BOOKMARK_COLOR { BLUE }
	public enum TAL_FILE_TYPE { TXT, DOC }
}
