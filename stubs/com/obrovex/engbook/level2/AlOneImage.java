// Stands in for the missing engine class com.obrovex.engbook.level2.AlOneImage: an image of the
// book by its name.
package com.obrovex.engbook.level2;

public class AlOneImage {
	public final String name;
	public final byte[] data;

	public AlOneImage(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}
}
