/*
 * Stand-in for a Firebase datatransport value holder (renamed here): three slots and a name.
 */
package support;

public class ValueBundle {
    public Object first;
    public Object second;
    public Object third;
    public String name;
}
