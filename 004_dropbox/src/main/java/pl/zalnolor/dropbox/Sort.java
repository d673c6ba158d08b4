/*
 * Parses the sort direction case-insensitively; null gives ASC, and unknown text throws
 * IllegalArgumentException.
 */
package pl.zalnolor.dropbox;

public enum Sort {
    ASC, DESC;

    public static Sort from(String value) {
        if (value == null) {
            return ASC;
        }
        return valueOf(value.toUpperCase());
    }
}
