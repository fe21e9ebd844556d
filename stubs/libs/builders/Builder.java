/*
 * Stand-in for Firebase datatransport's event builder (renamed here): the event's parts, copied
 * into the event it builds.
 */
package builders;

import events.EventData;
import events.EventHandler;

import java.util.Map;

public class Builder {
    public Map<String, String> metadata;
    public String transportName;
    public long eventMillis;
    public long uptimeMillis;
    public EventData payload;
    public Integer code;

    public EventHandler build() {
        EventHandler event = new EventHandler();
        event.metadata = metadata;
        event.transportName = transportName;
        event.eventMillis = eventMillis;
        event.uptimeMillis = uptimeMillis;
        event.payload = payload;
        event.code = code;
        return event;
    }
}
