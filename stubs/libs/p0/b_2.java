/*
 * Stand-in for Firebase datatransport's PersistedEvent, under this obfuscated name (library
 * internals, not runnable here): only the members the app calls.
 */
package p0;

import i0.h_2;
import i0.i_2;

public class b_2 {
    public final long a;
    public final i_2 b;
    public final h_2 c;

    public b_2(long a, i_2 b, h_2 c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
