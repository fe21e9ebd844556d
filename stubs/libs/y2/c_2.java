/*
 * Stand-in for Firebase platform-info's global library-version registrar (R8-renamed): the shared
 * instance, created by the caller on first use.
 */
package y2;

public class c_2 {
    public static c_2 c;
}
