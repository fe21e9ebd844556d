/*
 * Stand-in for a Play services binder proxy (R8-renamed): a is the remote binder, b its interface
 * token.
 */
package t1;

import android.os.IBinder;

public class p1_2 {
    public IBinder a;
    public String b;
}
