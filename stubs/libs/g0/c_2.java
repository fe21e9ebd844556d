/*
 * Stand-in for Firebase datatransport's CctTransportBackend, under this obfuscated name (library
 * internals, not runnable here): only the members the app calls.
 */
package g0;

import i0.h_2;
import j0.e_2;

public class c_2 implements e_2 {
    public h_2 a(h_2 event) {
        return event;
    }
}
