/*
 * Static helpers for trimming field text, joining strings, building small client maps and adding
 * weighted views to a LinearLayout.
 */
package app.text;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Listener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class TextUtil {
    /**
     * Trims surrounding whitespace from the field's text, so "  hi " gives "hi".
     */
    public static String getTrimmedText(EditText et) {
        return et.getText().toString().trim();
    }

    public static String concat(String s, String s2) {
        return s + s2;

    }

    /**
     * Returns everything in sb after the append, including any text it already held.
     */
    public static String appendAll(StringBuilder sb, String s, String s2) {
        sb.append(s);
        sb.append(s2);
        return sb.toString();
    }

    /**
     * Builds a mutable HashMap with one entry from the class key to the listener.
     */
    public static HashMap singletonMap(Class clientKey, Listener apiCallback) {
        HashMap map = new HashMap();
        map.put(clientKey, apiCallback);
        return map;
    }

    /**
     * Copies the map before wrapping it, so later changes to clients do not show through the
     * unmodifiable view.
     */
    public static Map unmodifiable(HashMap clients) {
        return Collections.unmodifiableMap(new HashMap(clients));
    }

    /**
     * The view gets new LayoutParams with width w, height h and the given weight.
     */
    public static void addViewWithWeight(int w, int h, float weight, LinearLayout layout, TextView view) {
        layout.addView(view, new LinearLayout.LayoutParams(w, h, weight));
    }

    public static String concatStrings(String title, String base) {
        return new StringBuilder(title).append(base).toString();
    }
}
