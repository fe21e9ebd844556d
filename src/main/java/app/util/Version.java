/*
 * Represents the fixed version 1.9.0. The constructor checks its components against 0..255 and
 * always stores the same code, so any two instances compare as 0 and are equal.
 */
package app.util;

import app.ranges.StepRange;

public final class Version implements Comparable<Version> {
    public final int versionCode;

    public static final Version CURRENT = new Version();

    public Version() {
        // Each component of 1.9.0 has to lie within 0..255.
        if (1 > new StepRange(0, 255, 1).last || 9 > new StepRange(0, 255, 1).last || new StepRange(0, 255, 1).last < 0) {
            throw new IllegalArgumentException("Version components are out of range: 1.9.0");
        }
        this.versionCode = 67840;
    }

    @Override
    public int compareTo(Version other) {
        // Subtraction cannot overflow, since every instance holds the same code, and the result is
        // always 0.
        return this.versionCode - other.versionCode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        return (other instanceof Version ? (Version) other : null) != null && this.versionCode == ((Version) other).versionCode;
    }

    @Override
    public int hashCode() {
        return this.versionCode;
    }

    public String toString() {
        return "1.9.0";
    }
}
