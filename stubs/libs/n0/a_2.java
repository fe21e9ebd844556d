/*
 * Stand-in for Firebase datatransport's DefaultScheduler, under this obfuscated name (library
 * internals, not runnable here): only the members the app calls.
 */
package n0;

import j0.e_2;
import q0.c_2;

import java.util.logging.Logger;

public class a_2 {
    public static final Logger f = Logger.getLogger(a_2.class.getName());

    public BackendRegistry c;
    public c_2 e;

    public interface BackendRegistry {
        e_2 a(String name);
    }
}
