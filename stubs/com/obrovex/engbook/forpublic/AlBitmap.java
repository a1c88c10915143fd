// Stands in for the missing engine class com.obrovex.engbook.forpublic.AlBitmap: a rendered page.
package com.obrovex.engbook.forpublic;

import android.graphics.Bitmap;

public class AlBitmap {
	public Bitmap bmp;
	/** Pixels left free under the last line of the page. */
	public int freeSpaceAfterPage;
}
