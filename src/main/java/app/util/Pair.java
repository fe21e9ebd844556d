/*
 * Serializable holder of two nullable values in final fields, with equality and hashing over both
 * values.
 */
package app.util;

import app.checks.ArgChecker;

import java.io.Serializable;

public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Pair)) return false;
        Pair that = (Pair) other;
        // Components are compared through ArgChecker.areEqual, first then second, returning on the
        // first mismatch.
        if (!ArgChecker.areEqual(this.first, that.first)) return false;
        if (!ArgChecker.areEqual(this.second, that.second)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Null counts as 0. For example, first hash 2 and second hash 3 give 31 * 2 + 3 = 65.
        int result = this.first == null ? 0 : this.first.hashCode();
        result = 31 * result;
        return result + (this.second == null ? 0 : this.second.hashCode());
    }

    @Override
    public String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
