// Stands in for android.support.v8.renderscript.RenderScript (support RenderScript, not served here):
// a plain context holder; the work is done in Java by Allocation and ScriptIntrinsicBlur.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
	private RenderScript() {
	}

	public static RenderScript create(Context context) {
		return new RenderScript();
	}
}
