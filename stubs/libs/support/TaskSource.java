/*
 * Stand-in for Firebase datatransport's client-metrics builder (renamed here): the parts gathered
 * for one metrics request.
 */
package support;

import java.util.ArrayList;

public class TaskSource {
    public Object batches = new ArrayList<Object>();
    public Object metrics;
    public Object window;
    public Object namespace;
}
