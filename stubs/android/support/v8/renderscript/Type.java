// Stands in for android.support.v8.renderscript.Type (support RenderScript, not served here):
// the width and height of a 2D allocation.
package android.support.v8.renderscript;

public class Type {
	final int width;
	final int height;

	Type(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
