/*
 * Holds one partition's counters and positions with its paragraph list par0; toString prints
 * start_size and length as eight-digit hex, then fileName.
 */
package com.obrovex.engbook.level2;

import java.util.ArrayList;

public class AlOnePartition {
	public int length;
	public int size;
	public int start_pos;
	public int start_size;
	public boolean complete = false;
	public String fileName = null;
	public int fileNum;
	public int start_par = -1;

	public ArrayList<AlOneParagraph> par0 = new ArrayList<>(256);

	@Override
	public String toString() {
		return "" + String.format("0x%08x-0x%08x %s", start_size, length, fileName);
	}
}
