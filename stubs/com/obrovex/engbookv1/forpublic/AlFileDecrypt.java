// Stands in for the missing old-engine class com.obrovex.engbookv1.forpublic.AlFileDecrypt: reads a book file that must be
// decrypted; the engine moves pos and reads.
package com.obrovex.engbookv1.forpublic;

public abstract class AlFileDecrypt {
	protected int size, pos;

	/** Returns 0 on success and sets size. */
	public abstract int realOpen(String fileName);
	public abstract void close();
	public abstract int read(byte[] dst, int dstOffset, int byteCount);
	public abstract String getOutFileExt();

	public int getSize() {
		return size;
	}

	public void seek(int pos) {
		this.pos = pos;
	}
}
