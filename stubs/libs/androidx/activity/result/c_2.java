/*
 * Stand-in for an R8-renamed AndroidX activity-result callback: the method the app implements.
 */
package androidx.activity.result;

public interface c_2 {
    void i(Object result);
}
