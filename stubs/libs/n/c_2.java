/*
 * Stand-in for AndroidX Credentials' Credential (R8-renamed): its type string a.
 */
package n;

public class c_2 {
    public String a;
}
