/*
 * Stand-in for Firebase datatransport's SchemaManager, under this obfuscated name (library
 * internals, not runnable here): only the members the app calls.
 */
package p0;

import android.content.Context;

public class j_2 {
    public static int e;

    public j_2(Integer schemaVersion, Context context, String databaseName) {
    }
}
