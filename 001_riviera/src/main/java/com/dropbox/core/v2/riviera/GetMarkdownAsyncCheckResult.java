/*
 * Reports the state of an asynchronous markdown job as a tagged union: in progress, complete with
 * a GetMarkdownResult, failed with a GetMarkdownAsyncError, or OTHER. IN_PROGRESS and OTHER are
 * shared payload-free instances made by withTag, while complete and failed each wrap a non-null
 * struct. The Serializer writes each payload variant as one object that holds both its .tag and
 * the struct's own fields. It does this by calling the struct's Serializer with collapse set, and
 * it reads them back the same way.
 */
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
 * State of an asynchronous markdown job: in progress, complete or failed.
 */
public final class GetMarkdownAsyncCheckResult {
    /**
     * Discriminating tag type for {@link GetMarkdownAsyncCheckResult}.
     */
    public enum Tag {
        IN_PROGRESS, // void
        COMPLETE, // GetMarkdownResult
        FAILED, // GetMarkdownAsyncError
        OTHER;  // catch for forward-compatible union behavior.
    }

    private Tag _tag;
    private GetMarkdownResult completeValue;
    private GetMarkdownAsyncError failedValue;

    private GetMarkdownAsyncCheckResult() {}

    /**
     * withTag builds an instance with no payload. It is used only for the two static singletons,
     * whose value fields stay null.
     */
    private static GetMarkdownAsyncCheckResult withTag(Tag tag) {
        GetMarkdownAsyncCheckResult result = new GetMarkdownAsyncCheckResult();
        result._tag = tag;
        return result;
    }

    /**
     * Returns the tag for this union.
     *
     * @return the tag for this union
     */
    public final Tag tag() {
        return _tag;
    }

    // Complete value

    public static GetMarkdownAsyncCheckResult complete(GetMarkdownResult value) {
        // Refusing null keeps completeValue non-null for every COMPLETE instance, which equals
        // depends on when it calls equals on that field.
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        GetMarkdownAsyncCheckResult result = new GetMarkdownAsyncCheckResult();
        result._tag = Tag.COMPLETE;
        result.completeValue = value;
        return result;
    }

    // Failed value

    public static GetMarkdownAsyncCheckResult failed(GetMarkdownAsyncError value) {
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        GetMarkdownAsyncCheckResult result = new GetMarkdownAsyncCheckResult();
        result._tag = Tag.FAILED;
        result.failedValue = value;
        return result;
    }

    // In progress value
    public static final GetMarkdownAsyncCheckResult IN_PROGRESS =
            withTag(Tag.IN_PROGRESS);

    // Other

    public static final GetMarkdownAsyncCheckResult OTHER =
            withTag(Tag.OTHER);

    @Override
    public final int hashCode() {
        // Fields that do not belong to the tag are null, so two COMPLETE values with equal results
        // produce the same hash array.
        return Arrays.hashCode(new Object[] {_tag, completeValue, failedValue});
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (obj instanceof GetMarkdownAsyncCheckResult) {
            GetMarkdownAsyncCheckResult other = (GetMarkdownAsyncCheckResult) obj;
            if (this._tag != other._tag) {
                return false;
            }
            // IN_PROGRESS and OTHER have no payload, so a matching tag alone makes them equal.
            // COMPLETE and FAILED compare their wrapped struct through that struct's equals.
            switch (_tag) {
                case IN_PROGRESS:
                    return true;
                case COMPLETE:
                    return (this.completeValue == other.completeValue) || (this.completeValue.equals(other.completeValue));
                case FAILED:
                    return (this.failedValue == other.failedValue) || (this.failedValue.equals(other.failedValue));
                case OTHER:
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public final String toString() {
        return Serializer.INSTANCE.serialize(this, false);
    }

    /**
     * For internal use only.
     */
    static final class Serializer extends UnionSerializer {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public final void serialize(Object value, JsonGenerator g) throws IOException, JsonGenerationException {
            GetMarkdownAsyncCheckResult obj = (GetMarkdownAsyncCheckResult) value;
            switch (obj.tag()) {
                case IN_PROGRESS:
                    // Variants without a payload are written as a bare string, such as
                    // "in_progress", which deserialize handles on its collapsed branch.
                    g.writeString("in_progress");
                    break;
                case COMPLETE:
                    g.writeStartObject();
                    g.writeStringField(".tag", "complete");
                    // With collapse set to true, the struct writes only its fields into the object
                    // opened here. The output is therefore {".tag":"complete","markdown":"..."}
                    // rather than a nested object.
                    GetMarkdownResult.Serializer.serialize(obj.completeValue, g, true);
                    g.writeEndObject();
                    break;
                case FAILED:
                    g.writeStartObject();
                    g.writeStringField(".tag", "failed");
                    GetMarkdownAsyncError.Serializer.serialize(obj.failedValue, g, true);
                    g.writeEndObject();
                    break;
                default:
                    g.writeString("other");
                    break;
            }
        }

        @Override
        public final Object deserialize(JsonParser p) throws IOException, JsonParseException {
            Object value = null;
            boolean collapsed;
            String tag;
            // A bare string is a tag with no fields. The parser is advanced past it, so skipFields
            // and expectEndObject are not run for it.
            if (p.getCurrentToken() == JsonToken.VALUE_STRING) {
                collapsed = true;
                tag = getStringValue(p);
                p.nextToken();
            } else {
                collapsed = false;
                expectStartObject(p);
                tag = readTag(p);
            }
            if (tag == null) {
                throw new JsonParseException(p, "Required field missing: .tag");
            }
            // in_progress yields the shared instance, and no fields are read for it.
            if ("in_progress".equals(tag)) {
                value = GetMarkdownAsyncCheckResult.IN_PROGRESS;
            } else if ("complete".equals(tag)) {
                // The struct deserializer is told that the object is already open and its tag
                // consumed. It therefore reads fields from the current position until it meets a
                // token that is not a field name; for example, {".tag":"complete","markdown":"#
                // T"} yields complete with markdown "# T".
                value = GetMarkdownAsyncCheckResult.complete(GetMarkdownResult.Serializer.deserializeValue(p, true));
            } else if ("failed".equals(tag)) {
                value = GetMarkdownAsyncCheckResult.failed(GetMarkdownAsyncError.Serializer.deserializeValue(p, true));
            } else {
                // Unrecognised tags become the shared OTHER instead of raising an error.
                value = GetMarkdownAsyncCheckResult.OTHER;
            }
            // In the object form, any fields the struct left unread are skipped before the closing
            // brace is required.
            if (!collapsed) {
                skipFields(p);
                expectEndObject(p);
            }
            return value;
        }
    }
}
