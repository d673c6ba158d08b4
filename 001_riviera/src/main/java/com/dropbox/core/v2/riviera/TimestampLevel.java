package com.dropbox.core.v2.riviera;

/**
 * Enum values:
 *
 * <ul>
 * <li>{@code unknown}</li>
 * <li>{@code sentence}: Sentence level timestamps.</li>
 * <li>{@code word}: Word level timestamps.</li>
 * <li>{@code other}: An unspecified value.</li>
 * </ul>
 */
public enum TimestampLevel {

    /**
     * Has no description of its own; it is a distinct value from OTHER.
     */
    UNKNOWN,

    /**
     * Sentence level timestamps.
     */
    SENTENCE,

    /**
     * Word level timestamps.
     */
    WORD,

    /**
     * An unspecified value.
     */
    OTHER
}
