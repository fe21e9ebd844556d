/*
 * Stand-in for Firebase Cloud Messaging's broadcast processor (R8-renamed; no Google service to
 * start here): the map of pending requests and the start call, which yields no task.
 */
package w2;

import android.content.Context;
import android.content.Intent;

import z1.o_2;

public class j_2 {
    public final e.b_2<String, Object> b = new e.b_2<>();

    public static o_2 a(Context context, Intent intent, boolean wakeful) {
        return null;
    }
}
