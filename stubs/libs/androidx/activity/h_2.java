/*
 * Stand-in for an R8-renamed AndroidX component activity (its menu-invalidation action): only the
 * static call the app makes.
 */
package androidx.activity;

public class h_2 {
    public static void b(h_2 activity) {
    }
}
