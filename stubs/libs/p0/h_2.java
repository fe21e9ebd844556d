/*
 * Stand-in for Firebase datatransport's SQLiteEventStore, under this obfuscated name (library
 * internals, not runnable here): only the members the app calls.
 */
package p0;

import android.database.sqlite.SQLiteDatabase;

import i0.i_2;

import java.util.ArrayList;

public class h_2 implements c_2, q0.c_2 {
    public a_2 e;

    public SQLiteDatabase a() {
        return null;
    }

    public ArrayList d(SQLiteDatabase database, i_2 context, int limit) {
        return new ArrayList();
    }

    public void e(long count, l0.c_2 reason, String logSource) {
    }

    public Object f(q0.b_2 section) {
        return section.b();
    }

    public static String g(Iterable ids) {
        StringBuilder sb = new StringBuilder("(");
        for (Object id : ids) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.append(')').toString();
    }
}
