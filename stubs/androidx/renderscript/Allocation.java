// Stand-in for the RenderScript support library's Allocation: a copy of a bitmap's pixels, four
// 8-bit (premultiplied) channels a pixel, that scripts read and write.
package androidx.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Allocation {

    final int width;
    final int height;
    final byte[] data;

    private Allocation(int width, int height) {
        this.width = width;
        this.height = height;
        data = new byte[width * height * 4];
    }

    public static Allocation createFromBitmap(RenderScript renderScript, Bitmap bitmap) {
        Allocation allocation = new Allocation(bitmap.getWidth(), bitmap.getHeight());
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(allocation.data));
        return allocation;
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
    }

    public void destroy() {
        // The pixel copy lives on the Java heap, so there is nothing to release before the
        // garbage collector takes it.
    }
}
