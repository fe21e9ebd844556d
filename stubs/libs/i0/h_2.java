/*
 * Stand-in for Firebase datatransport's EventInternal, under this obfuscated name (library
 * internals, not runnable here): only the members the app calls.
 */
package i0;

import b1.c_2;

public class h_2 {
    public c_2 c() {
        return null;
    }
}
