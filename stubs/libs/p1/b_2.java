/*
 * Stand-in for a Play services callback binder stub (R8-renamed) that would settle a task; no
 * remote side calls it here.
 */
package p1;

import android.os.Binder;

import z1.i_2;

public class b_2 extends Binder {
    public b_2(i_2 source, int kind) {
    }
}
