/*
 * Stand-in for Firebase datatransport's TransportContext.Builder, under this obfuscated name
 * (library internals, not runnable here): t sets the backend name, c the extras, d the priority,
 * and i builds the context.
 */
package app.ui;

import f0.d_2;
import i0.i_2;

public final class j6 {
    public byte[] c;
    public d_2 d;
    private String backendName;

    public void t(String name) {
        this.backendName = name;
    }

    public i_2 i() {
        i_2 context = new i_2();
        context.a = this.backendName;
        context.b = this.c;
        context.c = this.d;
        return context;
    }
}
