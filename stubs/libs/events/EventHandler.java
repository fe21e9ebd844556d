/*
 * Stand-in for Firebase datatransport's EventInternal, under this renamed name (library internals,
 * not runnable here): only the members the app calls.
 */
package events;

import java.util.Map;

public class EventHandler {
    public String transportName;
    public Integer code;
    public EventData payload;
    public long eventMillis;
    public long uptimeMillis;
    public Map<String, String> metadata;
}
