/*
 * Wraps an optional structured transcript as the payload of a completed transcript check and
 * converts it to and from JSON through the nested Serializer. GetTranscriptAsyncCheckResult embeds
 * it collapsed, so structured_transcript appears next to that union's .tag; when the transcript is
 * null nothing is written, giving {".tag":"complete"} there and {} from toString. Reading either
 * form back yields a null transcript, so such values round-trip and compare equal.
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
 * Result from getting a transcript.
 */
public final class GetTranscriptResult {
    // struct GetTranscriptResult
    protected final ApiStructuredTranscript structuredTranscript;

    /**
     *
     * @param  structuredTranscript  The transcript, may be {@code null}.
     */
    public GetTranscriptResult(ApiStructuredTranscript structuredTranscript) {
        // No null check here: an absent transcript is a valid state, which serialization
        // represents by leaving the field out.
        this.structuredTranscript = structuredTranscript;
    }

    /**
     * Creates an instance without a transcript.
     */
    public GetTranscriptResult() {
        this(null);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode counts a null element as zero, matching equals, where two null
        // transcripts are equal.
        return Arrays.hashCode(new Object[] {this.structuredTranscript});
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        else if (obj == null) {
            return false;
        }
        else if (obj.getClass().equals(this.getClass())) {
            GetTranscriptResult other = (GetTranscriptResult) obj;
            // Identity covers the both-null case; otherwise a null transcript here against a
            // non-null one there is unequal, and equals is only called on a non-null transcript.
            return (this.structuredTranscript == other.structuredTranscript) || (this.structuredTranscript != null && this.structuredTranscript.equals(other.structuredTranscript));
        }
        else {
            return false;
        }
    }

    @Override
    public String toString() {
        return GetTranscriptResult.Serializer.INSTANCE.serialize(this, false);
    }

    static final class Serializer extends StructSerializer {

        public static final GetTranscriptResult.Serializer INSTANCE = new GetTranscriptResult.Serializer();

        // Writes the fields of value; the enclosing object is only written when not collapsed.
        public static void serialize(GetTranscriptResult value, JsonGenerator g, boolean collapse) throws IOException, JsonGenerationException {
            if (!collapse) {
                g.writeStartObject();
            }
            // The nullableStruct wrapper is only reached with a non-null value, because a null
            // transcript skips the field entirely.
            if (value.structuredTranscript != null) {
                g.writeFieldName("structured_transcript");
                StoneSerializers.nullableStruct(ApiStructuredTranscript.Serializer.INSTANCE).serialize(value.structuredTranscript, g);
            }
            if (!collapse) {
                g.writeEndObject();
            }
        }

        public static GetTranscriptResult deserializeValue(JsonParser p, boolean collapsed) throws IOException, JsonParseException {
            String tag = null;
            // When collapsed, the caller has consumed the opening brace and tag and will close the
            // object itself, so only the fields are read here.
            if (!collapsed) {
                expectStartObject(p);
                tag = readTag(p);
            }
            // Any .tag found in an uncollapsed object is rejected below, as this struct declares
            // no subtypes.
            if (tag == null) {
                ApiStructuredTranscript f_structuredTranscript = null;
                // The loop stops at the first token that is not a field name, normally the closing
                // brace; unknown fields are skipped and a repeated structured_transcript keeps its
                // last value.
                while (p.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String field = p.getCurrentName();
                    p.nextToken();
                    if ("structured_transcript".equals(field)) {
                        f_structuredTranscript = (ApiStructuredTranscript) StoneSerializers.nullableStruct(ApiStructuredTranscript.Serializer.INSTANCE).deserialize(p);
                    }
                    else {
                        skipValue(p);
                    }
                }
                GetTranscriptResult returnValue = new GetTranscriptResult(f_structuredTranscript);
                if (!collapsed) {
                    expectEndObject(p);
                }
                // The logger receives the value with its collapsed serialization, which holds only
                // the fields serialize writes.
                StoneDeserializerLogger.log(returnValue, INSTANCE.serialize(returnValue, true));
                return returnValue;
            }
            else {
                throw new JsonParseException(p, "No subtype found that matches tag: \"" + tag + "\"");
            }
        }

        /* (non-Javadoc)
         * @see com.dropbox.core.stone.StructSerializer#deserialize(com.fasterxml.jackson.core.JsonParser, boolean)
         */
        @Override
        public Object deserialize(JsonParser p, boolean collapsed) throws IOException, JsonParseException {
            return deserializeValue(p, collapsed);
        }

        /* (non-Javadoc)
         * @see com.dropbox.core.stone.StructSerializer#serialize(java.lang.Object, com.fasterxml.jackson.core.JsonGenerator, boolean)
         */
        @Override
        public void serialize(Object o, JsonGenerator g, boolean collapse) throws IOException, JsonGenerationException {
            serialize((GetTranscriptResult) o, g, collapse);
        }
    }
}
