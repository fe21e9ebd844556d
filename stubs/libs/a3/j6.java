/*
 * Stand-in for datatransport's TransportContext.Builder (R8-renamed): t sets the backend name,
 * c the extras, d the priority, and i builds the context.
 */
package a3;

import f0.d_2;
import i0.i_2;

public class j6 {
    public byte[] c;
    public d_2 d;
    private String backendName;

    public void t(String name) {
        backendName = name;
    }

    public i_2 i() {
        i_2 context = new i_2();
        context.a = backendName;
        context.b = c;
        context.c = d;
        return context;
    }
}
