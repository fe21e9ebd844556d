/*
 * Stand-in for Firebase datatransport's PriorityMapping, under this obfuscated name (library
 * internals, not runnable here): only the members the app calls.
 */
package s0;

import f0.d_2;

public class a_2 {
    public static d_2 b(int value) {
        return null;
    }
}
