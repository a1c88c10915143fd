// Stands in for the missing engine class com.obrovex.engbook.forpublic.AlPublicProfileOptions: the reading profile
// (font, sizes in px, margins and interline in percent, colours, modes).
package com.obrovex.engbook.forpublic;

public class AlPublicProfileOptions {
	public String font_name = "serif";
	public int font_size = 36;
	/** Extra interline, percent of the line height. */
	public int interline;
	/** Horizontal margins, percent of the width for both sides; vertical, percent of the height each. */
	public int margin_h, margin_top, margin_bottom;
	public int color_text = 0xff000000, color_back = 0xffffffff, color_select = 0x8000a0ff, color_quote = 0x80ffff00;
	public boolean hyphen = true, two_column, vertical_scroll;
}
