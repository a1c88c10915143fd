// Stands in for the missing old-engine class com.obrovex.engbookv1.forpublic.EngBookMyType: the old engine's public enums.
package com.obrovex.engbookv1.forpublic;

public class EngBookMyType {
	public enum TAL_NOTIFY_ID { OPENBOOK }
	public enum TAL_NOTIFY_RESULT { OK, ERROR, EXCEPT }
	public enum TAL_HYPH_LANG { ENGRUS }
	public enum TAL_SCREEN_PAGES_COUNT { SIZE }
}
