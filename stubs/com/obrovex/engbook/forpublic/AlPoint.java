// Stands in for the missing engine class com.obrovex.engbook.forpublic.AlPoint.
package com.obrovex.engbook.forpublic;

public class AlPoint {
	public int x, y, height;
}
