/*
 * Stand-in for an R8-renamed initializer function used by app.util.Lazy: a() yields the value.
 */
package androidx.lifecycle;

public interface s_2 {
    Object a();
}
