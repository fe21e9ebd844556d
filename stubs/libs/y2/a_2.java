/*
 * Stand-in for Firebase platform-info's LibraryVersion (R8-renamed): a library name and version.
 */
package y2;

public class a_2 {
    private final String name;
    private final String version;

    public a_2(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
