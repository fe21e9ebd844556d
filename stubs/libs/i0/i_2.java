/*
 * Stand-in for Firebase datatransport's TransportContext, under this obfuscated name (library
 * internals, not runnable here): only the members the app calls.
 */
package i0;

import f0.d_2;

public class i_2 {
    public String a;
    public byte[] b;
    public d_2 c;

    // Its callers name the builder class a3.j6 or app.ui.j6, so the result type is the caller's.
    public static <T> T a() {
        return null;
    }
}
