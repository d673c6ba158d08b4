package com.dropbox.core.v2.riviera;

import com.dropbox.core.stone.UnionSerializer;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Arrays;

/**
 * Result union for async transcript checking.
 */
public final class GetTranscriptAsyncCheckResult {
    // union struct GetTranscriptAsyncCheckResult
    /**
     * Discriminating tag type for {@link GetTranscriptAsyncCheckResult}.
     */
    public enum Tag {

        /**
         * The operation is still in progress.
         */
        IN_PROGRESS,

        /**
         * The operation completed, with a result.
         */
        COMPLETE,

        /**
         * The operation failed.
         */
        FAILED,

        /**
         * An unknown result was returned.
         */
        OTHER;
    }

    // union field in_progress (void)

    /**
     * A static instance of {@link GetTranscriptAsyncCheckResult} tagged as {@link GetTranscriptAsyncCheckResult.Tag#IN_PROGRESS}.
     */
    public static final GetTranscriptAsyncCheckResult IN_PROGRESS = new GetTranscriptAsyncCheckResult().withTag(Tag.IN_PROGRESS);

    /**
     * A static instance of {@link GetTranscriptAsyncCheckResult} tagged as {@link GetTranscriptAsyncCheckResult.Tag#OTHER}.
     */
    public static final GetTranscriptAsyncCheckResult OTHER = new GetTranscriptAsyncCheckResult().withTag(Tag.OTHER);

    // union field complete (GetTranscriptResult)
    private GetTranscriptResult completeValue;

    // union field failed (GetTranscriptAsyncError)
    private GetTranscriptAsyncError failedValue;

    // union definition
    private GetTranscriptAsyncCheckResult() {}

    // union tag/value helpers

    private GetTranscriptAsyncCheckResult withTag(Tag tag) {
        // Builds a fresh instance rather than mutating this one, so the shared constants
        // IN_PROGRESS and OTHER never alias the throwaway prototype they are created from.
        GetTranscriptAsyncCheckResult result = new GetTranscriptAsyncCheckResult();
        result._tag = tag;
        return result;
    }

    // completion of union definition

    private Tag _tag;

    /**
     * Returns the tag for this instance of {@link GetTranscriptAsyncCheckResult}.
     *
     * @return the tag for this instance.
     */
    public Tag tag() {
        return this._tag;
    }

    /**
     * Returns an instance of {@link GetTranscriptAsyncCheckResult} that has been tagged as
     * {@link GetTranscriptAsyncCheckResult.Tag#COMPLETE} with the given value.
     *
     * @param value the {@link GetTranscriptResult} to assign to this instance, may not be {@code null}.
     *
     * @return an instance of {@link GetTranscriptAsyncCheckResult} tagged as {@code complete} with value
     *     {@code value}.
     *
     * @throws IllegalArgumentException if {@code value} is {@code null}.
     */
    public static GetTranscriptAsyncCheckResult complete(GetTranscriptResult value) {
        // Rejecting null here keeps the invariant that a COMPLETE instance always carries a value,
        // which equals() and the serializer rely on without null checks.
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        GetTranscriptAsyncCheckResult result = new GetTranscriptAsyncCheckResult();
        result._tag = Tag.COMPLETE;
        result.completeValue = value;
        return result;
    }

    /**
     * Returns an instance of {@link GetTranscriptAsyncCheckResult} that has been tagged as
     * {@link GetTranscriptAsyncCheckResult.Tag#FAILED} with the given value.
     *
     * @param value the {@link GetTranscriptAsyncError} to assign to this instance, may not be {@code null}.
     *
     * @return an instance of {@link GetTranscriptAsyncCheckResult} tagged as {@code failed} with value
     *     {@code value}.
     *
     * @throws IllegalArgumentException if {@code value} is {@code null}.
     */
    public static GetTranscriptAsyncCheckResult failed(GetTranscriptAsyncError value) {
        // Rejecting null keeps FAILED instances always carrying an error, so equals() can call
        // failedValue.equals without a null guard.
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        GetTranscriptAsyncCheckResult result = new GetTranscriptAsyncCheckResult();
        result._tag = Tag.FAILED;
        result.failedValue = value;
        return result;
    }

    @Override
    public int hashCode() {
        // Unused payload fields stay null, so including all three in the hash is consistent with
        // equals(), which compares only the field for the current tag.
        return Arrays.hashCode(new Object[] {this._tag, this.completeValue, this.failedValue});
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        else if (obj == null) {
            return false;
        }
        else if (obj instanceof GetTranscriptAsyncCheckResult) {
            GetTranscriptAsyncCheckResult other = (GetTranscriptAsyncCheckResult) obj;
            if (this._tag != other._tag) {
                return false;
            }
            // Tags are already known equal here; only the payload that belongs to this tag is
            // compared, and void tags compare equal on tag alone.
            switch (this._tag) {
                case IN_PROGRESS: return true;
                // completeValue is never null for COMPLETE because complete() rejects null, so
                // calling equals on it cannot throw.
                case COMPLETE: return ((this.completeValue == other.completeValue) || (this.completeValue.equals(other.completeValue)));
                case FAILED: return ((this.failedValue == other.failedValue) || (this.failedValue.equals(other.failedValue)));
                case OTHER: return true;
                default: return false;
            }
        }
        else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Renders the JSON form of the value, so the output matches what the serializer would send
        // on the wire.
        return GetTranscriptAsyncCheckResult.Serializer.INSTANCE.serialize(this, false);
    }

    static final class Serializer extends UnionSerializer {

        public static final GetTranscriptAsyncCheckResult.Serializer INSTANCE = new GetTranscriptAsyncCheckResult.Serializer();

        /* (non-Javadoc)
         * @see com.dropbox.core.stone.UnionSerializer#serialize(java.lang.Object, com.fasterxml.jackson.core.JsonGenerator)
         */
        @Override
        public void serialize(Object o, JsonGenerator g) throws IOException, JsonGenerationException {
            GetTranscriptAsyncCheckResult value = (GetTranscriptAsyncCheckResult) o;
            switch (value.tag()) {
                // Void tags are written in collapsed form as a bare string, for example
                // "in_progress", not as an object with a .tag field.
                case IN_PROGRESS: {
                    g.writeString("in_progress");
                    break;
                }
                case COMPLETE: {
                    g.writeStartObject();
                    g.writeStringField(".tag", "complete");
                    // The struct's fields are written inline in the same object as .tag, so the
                    // JSON is flat, such as {".tag":"complete","structured_transcript":...}.
                    GetTranscriptResult.Serializer.serialize(value.completeValue, g, true);
                    g.writeEndObject();
                    break;
                }
                case FAILED: {
                    g.writeStartObject();
                    g.writeStringField(".tag", "failed");
                    GetTranscriptAsyncError.Serializer.serialize(value.failedValue, g, true);
                    g.writeEndObject();
                    break;
                }
                // OTHER and any tag this switch does not list are written as "other".
                default: {
                    g.writeString("other");
                    break;
                }
            }
        }

        /* (non-Javadoc)
         * @see com.dropbox.core.stone.UnionSerializer#deserialize(com.fasterxml.jackson.core.JsonParser)
         */
        @Override
        public Object deserialize(JsonParser p) throws IOException, JsonParseException {
            GetTranscriptAsyncCheckResult value;
            boolean collapsed;
            String tag;
            // A bare string is the collapsed form of a void tag; the token is consumed so the
            // caller's parser is positioned past this value.
            if (p.getCurrentToken() == JsonToken.VALUE_STRING) {
                collapsed = true;
                tag = getStringValue(p);
                p.nextToken();
            } else {
                collapsed = false;
                expectStartObject(p);
                tag = readTag(p);
            }
            // An object without a .tag field cannot be mapped to any variant and is rejected
            // instead of defaulting to OTHER.
            if (tag == null) {
                throw new JsonParseException(p, "Required field missing: .tag");
            }
            if ("in_progress".equals(tag)) {
                value = GetTranscriptAsyncCheckResult.IN_PROGRESS;
            }
            else if ("complete".equals(tag)) {
                // The struct is read from the same object that held .tag, hence collapsed is true
                // and the struct does not expect its own braces.
                GetTranscriptResult completeValue = GetTranscriptResult.Serializer.deserializeValue(p, true);
                value = GetTranscriptAsyncCheckResult.complete(completeValue);
            }
            else if ("failed".equals(tag)) {
                GetTranscriptAsyncError failedValue = GetTranscriptAsyncError.Serializer.deserializeValue(p, true);
                value = GetTranscriptAsyncCheckResult.failed(failedValue);
            }
            else {
                // Unrecognised tags map to OTHER rather than failing, so values added to the union
                // later still parse.
                value = GetTranscriptAsyncCheckResult.OTHER;
            }
            // Unknown extra fields in the object are skipped before the closing brace is required;
            // a collapsed string has no brace to consume.
            if (!collapsed) {
                skipFields(p);
                expectEndObject(p);
            }
            return value;
        }
    }
}
