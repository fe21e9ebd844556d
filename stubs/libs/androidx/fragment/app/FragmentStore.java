/*
 * Stand-in for AndroidX's fragment store, the type of FragmentManager.c: only the lookup of a
 * fragment by its who string.
 */
package androidx.fragment.app;

public class FragmentStore {
    public n_2 c(String who) {
        return null;
    }
}
