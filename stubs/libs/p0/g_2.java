/*
 * Stand-in for Firebase datatransport's metadata name/value pair, under this obfuscated name
 * (library internals, not runnable here): only the members the app calls.
 */
package p0;

public class g_2 {
    public final String a;
    public final String b;

    public g_2(String a, String b) {
        this.a = a;
        this.b = b;
    }
}
