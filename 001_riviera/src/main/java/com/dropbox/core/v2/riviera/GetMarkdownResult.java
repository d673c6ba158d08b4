/*
 * Holds the markdown text produced by a job and converts it to and from JSON with a single
 * markdown field. The constructor rejects null. Both the no-argument constructor and
 * deserializeValue fall back to an empty string when no text is given. GetMarkdownAsyncCheckResult
 * calls the static serialize and deserializeValue with collapse set, so the field sits beside its
 * .tag in one object.
 */
package com.dropbox.core.v2.riviera;

import com.dropbox.core.stone.StoneDeserializerLogger;
import com.dropbox.core.stone.StoneSerializers;
import com.dropbox.core.stone.StructSerializer;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Arrays;

/**
 * Contains the requested markdown data.
 */
public final class GetMarkdownResult {
    // struct GetMarkdownResult

    protected final String markdown;

    /**
     * The data of the markdown file.
     *
     * @param markdown Must be non-{@code null}; defaults to {@code ""}.
     */
    public GetMarkdownResult(String markdown) {
        // Rejecting null lets equals call markdown.equals with no null check.
        if (markdown == null) {
            throw new IllegalArgumentException("Required value for 'markdown' is null");
        }
        this.markdown = markdown;
    }

    /**
     * The data of the markdown file, empty.
     */
    public GetMarkdownResult() {
        // The empty string here matches the default deserializeValue uses when the field is
        // missing.
        this("");
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[] {markdown});
    }

    public final boolean equals(/* @Nullable */ Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (obj.getClass().equals(getClass())) {
            GetMarkdownResult other = (GetMarkdownResult) obj;
            // The only state is markdown, so equal text means equal results.
            return ((this.markdown == other.markdown) || (this.markdown.equals(other.markdown)));
        } else {
            return false;
        }
    }

    public final String toString() {
        return Serializer.INSTANCE.serialize(this, false);
    }

    /**
     * For internal use only.
     */
    static final class Serializer extends StructSerializer {
        public static final Serializer INSTANCE = new Serializer();

        /**
         * Without collapse the output is {"markdown":"..."}. With collapse, only the field is
         * written, into an object the caller has opened and will close.
         */
        public static void serialize(GetMarkdownResult value, JsonGenerator g, boolean collapse) throws IOException, JsonGenerationException {
            if (!collapse) {
                g.writeStartObject();
            }
            g.writeFieldName("markdown");
            StoneSerializers.string().serialize(value.markdown, g);
            if (!collapse) {
                g.writeEndObject();
            }
        }

        public static GetMarkdownResult deserializeValue(JsonParser p, boolean collapsed) throws IOException, JsonParseException {
            String tag = null;
            // Only a standalone object is opened and checked for a tag here. A non-null tag names
            // a subtype, and this struct has none, so the input is rejected below.
            if (!collapsed) {
                expectStartObject(p);
                tag = readTag(p);
            }
            GetMarkdownResult value;
            if (tag == null) {
                // markdown stays empty if no markdown field appears, so {} gives markdown "". A
                // repeated field keeps its last value.
                String markdown = "";
                while (p.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String field = p.getCurrentName();
                    p.nextToken();

                    if ("markdown".equals(field)) {
                        markdown = StoneSerializers.string().deserialize(p);
                    }
                    else {
                        // Unknown fields are skipped, so extra fields in the input do not cause a
                        // failure.
                        skipValue(p);
                    }
                }
                value = new GetMarkdownResult(markdown);
                // In collapsed mode the caller checks the closing brace, because it opened the
                // object.
                if (!collapsed) {
                    expectEndObject(p);
                }
            }
            else {
                throw new JsonParseException(p, "No subtype found that matches tag: \"" + tag + "\"");
            }
            // The logger is passed the built value together with its JSON text, which is rebuilt
            // from the value.
            StoneDeserializerLogger.log(value, INSTANCE.serialize(value, true));
            return value;
        }

        @Override
        public final Object deserialize(JsonParser p, boolean collapsed) throws IOException, JsonParseException {
            return deserializeValue(p, collapsed);
        }

        @Override
        public final void serialize(Object value, JsonGenerator g, boolean collapsed) throws IOException, JsonGenerationException {
            serialize((GetMarkdownResult) value, g, collapsed);
        }
    }
}
