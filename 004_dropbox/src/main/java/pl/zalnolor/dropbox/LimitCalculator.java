package pl.zalnolor.dropbox;

/**
 * Turns a user-supplied limit into a count for Stream.limit.
 */
public class LimitCalculator {

    /**
     * A null limit means unlimited, a non-negative limit is used as given, and for example -2 with
     * size 5 gives 3.
     */
    public static int absoluteLimit(Integer limit, int size) {
        if (limit == null) {
            return Integer.MAX_VALUE;
        }
        // a negative limit skips that many files from the end
        if (limit < 0) {
            // Clamped at zero so that large negative limits, such as -9 with size 5, select
            // nothing.
            return Math.max(0, size + limit);
        }
        return limit;
    }
}
