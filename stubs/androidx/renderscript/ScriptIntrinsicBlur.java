// Stand-in for the RenderScript support library's blur script: a Gaussian blur of every channel
// of the input, over the set radius, into the output, computed in Java. Pixels past an edge count
// as the edge's own.
package androidx.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript renderScript, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** One horizontal then one vertical pass of the same kernel, which spans twice sigma each way. */
    public void forEach(Allocation output) {
        int r = (int) Math.ceil(radius);
        double sigma = radius / 2.0;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) kernel[i] /= sum;

        float[] pixels = new float[input.data.length];
        for (int i = 0; i < pixels.length; i++) pixels[i] = input.data[i] & 0xff;
        float[] blurred = pass(pass(pixels, input.width, input.height, kernel, 1, 0),
                input.width, input.height, kernel, 0, 1);
        for (int i = 0; i < blurred.length; i++) output.data[i] = (byte) Math.min(255, Math.round(blurred[i]));
    }

    /** Convolves each channel with the kernel along the step (dx, dy). */
    private static float[] pass(float[] pixels, int w, int h, float[] kernel, int dx, int dy) {
        int r = kernel.length / 2;
        float[] result = new float[pixels.length];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                for (int c = 0; c < 4; c++) {
                    float acc = 0;
                    for (int k = -r; k <= r; k++) {
                        int xx = Math.min(w - 1, Math.max(0, x + k * dx));
                        int yy = Math.min(h - 1, Math.max(0, y + k * dy));
                        acc += kernel[k + r] * pixels[(yy * w + xx) * 4 + c];
                    }
                    result[(y * w + x) * 4 + c] = acc;
                }
        return result;
    }
}
