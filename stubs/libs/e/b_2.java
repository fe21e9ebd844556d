/*
 * Stand-in for AndroidX collection's ArrayMap (R8-renamed): a plain hash map.
 */
package e;

import java.util.HashMap;

public class b_2<K, V> extends HashMap<K, V> {
}
