// Stands in for the missing engine class com.obrovex.engbook.forpublic.AlOneSearchResult: one match of a text search.
package com.obrovex.engbook.forpublic;

public class AlOneSearchResult {
	/** The match with some text around it, the match itself between \u0016 and \u0017. */
	public String context;
	public int pos_start, pos_end;
}
