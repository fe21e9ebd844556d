/*
 * Stand-in for AndroidX's FragmentManager under its R8-renamed name: the shared fields plus y, the
 * pending-actions run.
 */
package androidx.fragment.app;

public class b0_2 extends FragmentManager {
    public void y(boolean force) {
    }
}
