/*
 * Stand-in for AndroidX collection's ArrayMap (renamed here), as returned by the push message's
 * data: a plain hash map.
 */
package app.collection;

import java.util.HashMap;

public class CompactMap<K, V> extends HashMap<K, V> {
}
