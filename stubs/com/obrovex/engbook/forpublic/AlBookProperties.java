// Stands in for the missing engine class com.obrovex.engbook.forpublic.AlBookProperties.
package com.obrovex.engbook.forpublic;

import java.util.ArrayList;

public class AlBookProperties {
	public String title;
	public ArrayList<String> authors;
	/** Text size in positions. */
	public int size;
	public byte[] coverImageData;
	public ArrayList<AlOneContent> content;
}
