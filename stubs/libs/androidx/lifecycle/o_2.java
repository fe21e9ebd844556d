/*
 * Stand-in for AndroidX's LiveData (R8-renamed): data lock a, pending value f, the not-set marker
 * k and the value setter i.
 */
package androidx.lifecycle;

public class o_2 {
    public static final Object k = new Object();

    public final Object a = new Object();
    public volatile Object f = k;

    public void i(Object value) {
    }
}
