// Stands in for android.support.v8.renderscript.Element (support RenderScript, not served here):
// only the 8-bit RGBA element that the blur uses.
package android.support.v8.renderscript;

public class Element {
	private static final Element U8_4 = new Element();

	private Element() {
	}

	public static Element U8_4(RenderScript rs) {
		return U8_4;
	}
}
