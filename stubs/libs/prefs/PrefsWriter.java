/*
 * Stand-in for Firebase Cloud Messaging's preferences-backed queue (renamed here): the queued
 * entries and where and how they are saved.
 */
package prefs;

import android.content.SharedPreferences;

import java.util.ArrayDeque;

public class PrefsWriter {
    public final ArrayDeque<String> entries = new ArrayDeque<>();
    public SharedPreferences prefs;
    public String key;
    public String separator;
}
