// Stands in for the missing engine class com.obrovex.engbook.forpublic.AlIntHolder.
package com.obrovex.engbook.forpublic;

public class AlIntHolder {
	public int value;

	public AlIntHolder(int value) {
		this.value = value;
	}
}
