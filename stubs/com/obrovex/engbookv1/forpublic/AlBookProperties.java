// Stands in for the missing old-engine class com.obrovex.engbookv1.forpublic.AlBookProperties.
package com.obrovex.engbookv1.forpublic;

public class AlBookProperties {
	/** Text size in positions. */
	public int size;
}
