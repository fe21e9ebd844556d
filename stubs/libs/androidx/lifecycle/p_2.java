/*
 * Stand-in for AndroidX's Observer (R8-renamed): the change callback the app implements.
 */
package androidx.lifecycle;

public interface p_2 {
    void r(Object value);
}
