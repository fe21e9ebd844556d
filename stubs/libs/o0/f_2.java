/*
 * Stand-in for Firebase datatransport's Uploader, under this obfuscated name (library internals,
 * not runnable here): only the members the app calls.
 */
package o0;

import p0.c_2;

public class f_2 {
    public c_2 c;
    public c_2 i;
}
