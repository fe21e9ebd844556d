/*
 * Stand-in for Firebase components' Qualified type key (renamed here): equal when made from the same
 * class.
 */
package components;

public class ProfileClickListener {
    private final Class<?> type;

    private ProfileClickListener(Class<?> type) {
        this.type = type;
    }

    public static ProfileClickListener of(Class<?> type) {
        return new ProfileClickListener(type);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProfileClickListener && ((ProfileClickListener) other).type == type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
