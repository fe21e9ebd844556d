/*
 * Stand-in for Firebase datatransport's event builder (R8-renamed; the event stand-in carries no
 * data): adding metadata is ignored and building yields a fresh event.
 */
package b1;

import i0.h_2;

public class c_2 {
    // Adds a metadata pair.
    public void a(String name, String value) {
    }

    // Builds the event.
    public h_2 b() {
        return new h_2();
    }
}
