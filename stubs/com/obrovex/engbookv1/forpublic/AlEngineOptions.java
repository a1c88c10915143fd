// Stands in for the missing old-engine class com.obrovex.engbookv1.forpublic.AlEngineOptions.
package com.obrovex.engbookv1.forpublic;

import android.content.Context;

public class AlEngineOptions {
	public Context appInstance;
	public String font_catalog;
	public EngBookMyType.TAL_HYPH_LANG hyph_lang;
	public EngBookMyType.TAL_SCREEN_PAGES_COUNT useScreenPages;
	public boolean chinezeFormatting;
	public int pageSize4Use;
}
