/*
 * Stand-in for AndroidX's FragmentManager launched-fragment record (R8-renamed): who string b and
 * request code c.
 */
package androidx.fragment.app;

public final class y_2 {
    public String b;
    public int c;
}
