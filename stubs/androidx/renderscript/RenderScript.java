// Stand-in for the RenderScript support library, which no registry here serves: a context that
// the stand-in's allocations and scripts are made for. The work runs on the CPU, in Java.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
