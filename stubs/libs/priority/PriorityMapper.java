/*
 * Stand-in for Firebase datatransport's PriorityMapping, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package priority;

import transport.Priority;

public class PriorityMapper {
    public static int toInt(Priority priority) {
        return priority.ordinal();
    }
}
