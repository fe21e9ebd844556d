/*
 * Stand-in for AndroidX Credentials' GetCredentialResponse (R8-renamed): the returned credential a.
 */
package n;

public final class j_2 {
    public c_2 a;
}
