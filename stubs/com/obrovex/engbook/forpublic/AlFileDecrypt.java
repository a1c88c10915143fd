// Stands in for the missing engine class com.obrovex.engbook.forpublic.AlFileDecrypt: reads a book file that must be decrypted.
package com.obrovex.engbook.forpublic;

public abstract class AlFileDecrypt {
	/** Returns 0 on success. */
	public abstract int realOpen(String fileName);
	public abstract int getSize();
	public abstract void close();
	public abstract void seek(int pos);
	public abstract int read(byte[] dst, int dstOffset, int byteCount);
	/** The extension of the decrypted content, e.g. ".fb2". */
	public abstract String getOutFileExt();
}
