// Stands in for the missing engine class com.obrovex.engbook.forpublic.AlResourceFont: a font in the assets, by style.
package com.obrovex.engbook.forpublic;

public class AlResourceFont {
	public final String name, regular, bold, italic, boldItalic;

	public AlResourceFont(String name, String regular, String bold, String italic, String boldItalic) {
		this.name = name;
		this.regular = regular;
		this.bold = bold;
		this.italic = italic;
		this.boldItalic = boldItalic;
	}
}
