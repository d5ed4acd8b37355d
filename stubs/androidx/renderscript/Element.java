// Stand-in for the RenderScript support library's Element: only the kind of cell that the app
// uses, four 8-bit channels.
package androidx.renderscript;

public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript renderScript) {
        return new Element();
    }
}
