// Stands in for the missing engine class com.obrovex.engbook.forpublic.AlTapInfo: what lies under a tap.
package com.obrovex.engbook.forpublic;

public class AlTapInfo {
	public boolean isLocalLink, isFootNote, isExtLink, isImage;
	public String link, image;
	public int linkLocalPosition = -1;
	public int pos = -1;
}
