/*
 * Stand-in for AndroidX's FragmentManager with its R8-renamed fields: C, the queue of launched
 * requests, and c, the store of active fragments.
 */
package androidx.fragment.app;

import java.util.ArrayDeque;

public class FragmentManager {
    public final ArrayDeque<y_2> C = new ArrayDeque<>();
    public final FragmentStore c = new FragmentStore();
}
