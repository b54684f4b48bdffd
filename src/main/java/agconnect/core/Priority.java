/*
 * Fixed set of five priority levels, 0 through 4, exposed as constants; the private constructor
 * stops other instances being made through it. Equality and hashing compare only the level, so two
 * objects with the same level count as equal.
 */
package agconnect.core;

import java.util.Objects;

public final class Priority {
    public static final Priority LEVEL_0 = new Priority(0);
    public static final Priority LEVEL_1 = new Priority(1);
    public static final Priority LEVEL_2 = new Priority(2);
    public static final Priority LEVEL_3 = new Priority(3);
    public static final Priority LEVEL_4 = new Priority(4);

    private final int level;

    private Priority(final int level) {
        this.level = level;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Priority priority = (Priority) o;
        return level == priority.level;
    }

    @Override
    public int hashCode() {
        return Objects.hash(level);
    }
}
