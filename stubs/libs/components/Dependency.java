/*
 * Stand-in for Firebase components' Dependency (renamed here): a required type.
 */
package components;

public class Dependency {
    public final ProfileClickListener interfaceType;

    private Dependency(ProfileClickListener interfaceType) {
        this.interfaceType = interfaceType;
    }

    public static Dependency of(Class<?> type) {
        return new Dependency(ProfileClickListener.of(type));
    }
}
