/*
 * Orders string keys in descending order by a count looked up in the source, which is a
 * LinkedHashMap for kind 0 and a JSONObject otherwise.
 */
package app.ui;

import java.util.Comparator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class SortComparator implements Comparator {
  public final int kind;
  public final Object source;
  public SortComparator(int kind, Object source) {
    this.kind = kind;
    this.source = source;
  }
  @Override
  public final int compare(final Object thisObj, final Object anotherObj) {
      switch (this.kind) {
            case 0:
            // The arguments are swapped so larger counts sort first: counts a=3 and b=5 give
            // compare(5, 3) > 0, placing b before a.
            return Integer.compare((Integer)((LinkedHashMap)this.source).get((String)anotherObj), (Integer)((LinkedHashMap)this.source)
            .get((String)thisObj));
            default:
                // optInt treats a missing key as 0, so such keys sort last.
                return Integer.compare(((JSONObject)this.source).optInt((String)anotherObj), ((JSONObject)this.source).optInt((String)thisObj));
            }
  }
}
