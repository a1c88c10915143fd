// Stands in for android.support.v8.renderscript.ScriptIntrinsicBlur (support RenderScript, not served here):
// a separable gaussian blur of the input's pixels in plain Java (sigma = 0.4 * radius + 0.6, as RenderScript).
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
	private float radius = 5f;
	private Allocation input;

	private ScriptIntrinsicBlur() {
	}

	public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
		return new ScriptIntrinsicBlur();
	}

	/**
	 * Any radius is kept here, unlike RenderScript, which throws for a radius outside 0 < radius
	 * <= 25.
	 */
	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setInput(Allocation input) {
		this.input = input;
	}

	public void forEach(Allocation output) {
		int w = input.getType().width, h = input.getType().height, r = (int) Math.ceil(radius);
		float sigma = 0.4f * radius + 0.6f;
		float[] kernel = new float[2 * r + 1];
		float sum = 0;
		for (int i = -r; i <= r; i++)
			sum += kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
		for (int i = 0; i < kernel.length; i++)
			kernel[i] /= sum;
		int[] tmp = new int[w * h];
		pass(input.pixels, tmp, w, h, kernel, 1, 0);
		pass(tmp, output.pixels, w, h, kernel, 0, 1);
	}

	/** One direction of the blur; edge pixels are repeated past the border. */
	private static void pass(int[] src, int[] dst, int w, int h, float[] kernel, int dx, int dy) {
		int r = kernel.length / 2;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				float a = 0, red = 0, g = 0, b = 0;
				for (int k = -r; k <= r; k++) {
					int sx = Math.min(w - 1, Math.max(0, x + k * dx)), sy = Math.min(h - 1, Math.max(0, y + k * dy));
					int c = src[sy * w + sx];
					float f = kernel[k + r];
					a += f * (c >>> 24);
					red += f * ((c >> 16) & 0xff);
					g += f * ((c >> 8) & 0xff);
					b += f * (c & 0xff);
				}
				dst[y * w + x] = Math.round(a) << 24 | Math.round(red) << 16 | Math.round(g) << 8 | Math.round(b);
			}
	}
}
