/*
 * Immutable value holding an optional list of transcript segments and a required locale string,
 * with a nested serializer that maps it to and from a JSON object with the fields "segments" and
 * "transcript_locale". The constructor checks that no list element is null and that the locale is
 * present, and deserialization ends by calling that same constructor, so parsed and hand-built
 * instances pass the same checks. equals and hashCode use both fields, and toString renders the
 * object as JSON through the same serializer.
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
import java.util.Iterator;
import java.util.List;

public final class ApiStructuredTranscript {
    protected final List<ApiTranscriptSegment> segments;
    protected final String transcriptLocale;

    /**
     * Every list element is checked before the list is stored; a null list itself is allowed and
     * later means the "segments" field is left out of the JSON. The list reference is stored as
     * passed, so later changes the caller makes to that list show through this object.
     */
    public ApiStructuredTranscript(List<ApiTranscriptSegment> _segments, String _transcriptLocale) {
        if (_segments != null) {
            Iterator<ApiTranscriptSegment> it = _segments.iterator();
            while (it.hasNext()) {
                ApiTranscriptSegment x = it.next();
                if (x == null) {
                    throw new IllegalArgumentException("An item in list 'segments' is null");
                }
            }
        }
        this.segments = _segments;
        if (_transcriptLocale == null) {
            throw new IllegalArgumentException("Required value for 'transcriptLocale' is null");
        }
        this.transcriptLocale = _transcriptLocale;
    }

    /**
     * Builds an instance with no segments and an empty locale, the same starting values the
     * deserializer uses for absent fields.
     */
    public ApiStructuredTranscript() {
        this(null, "");
    }

    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.segments, this.transcriptLocale});
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        ApiStructuredTranscript other = (ApiStructuredTranscript) obj;
        // segments may be null, so it is compared by reference first and only dereferenced when
        // non-null; two null lists count as equal. transcriptLocale cannot be null after
        // construction, so equals is called on it directly.
        if ((this.segments == other.segments || (this.segments != null && this.segments.equals(other.segments))) && (this.transcriptLocale == other.transcriptLocale || this.transcriptLocale.equals(other.transcriptLocale))) {
            return true;
        }
        return false;
    }

    public String toString() {
        return Serializer.INSTANCE.serialize(this, false);
    }

    static final class Serializer extends StructSerializer {
        public static final Serializer INSTANCE = new Serializer();

        /**
         * When collapse is true the fields are written into an object the caller has already
         * opened, and no start or end markers are written.
         */
        public final void serialize(Object o, JsonGenerator g, boolean collapse) throws IOException, JsonGenerationException {
            ApiStructuredTranscript value = (ApiStructuredTranscript) o;
            if (!collapse) {
                g.writeStartObject();
            }
            // A null list is omitted rather than written as JSON null; reading that output back
            // leaves segments at its null default.
            if (value.segments != null) {
                g.writeFieldName("segments");
                StoneSerializers.nullable(StoneSerializers.list(ApiTranscriptSegment.Serializer.INSTANCE)).serialize(value.segments, g);
            }
            g.writeFieldName("transcript_locale");
            StoneSerializers.string().serialize(value.transcriptLocale, g);
            if (!collapse) {
                g.writeEndObject();
            }
        }

        /**
         * Fields may come in any order; unknown names are skipped, and missing ones keep their
         * defaults of a null list and an empty locale. When not collapsed, a ".tag" field in the
         * object would name a subtype, and since this struct has none, any tag ends in the
         * exception at the bottom.
         */
        public final Object deserialize(JsonParser p, boolean collapsed) throws IOException, JsonParseException {
            String tag = null;
            if (!collapsed) {
                expectStartObject(p);
                tag = readTag(p);
            }
            if (tag == null) {
                List<ApiTranscriptSegment> segments = null;
                String transcriptLocale = "";
                while (p.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String field = p.getCurrentName();
                    p.nextToken();
                    if ("segments".equals(field)) {
                        segments = (List) StoneSerializers.nullable(StoneSerializers.list(ApiTranscriptSegment.Serializer.INSTANCE)).deserialize(p);
                    } else if ("transcript_locale".equals(field)) {
                        transcriptLocale = StoneSerializers.string().deserialize(p);
                    } else {
                        skipValue(p);
                    }
                }
                // Building the value runs the constructor's checks on the parsed fields before the
                // closing brace is consumed.
                ApiStructuredTranscript value = new ApiStructuredTranscript(segments, transcriptLocale);
                if (!collapsed) {
                    expectEndObject(p);
                }
                // The finished value is logged together with its collapsed JSON form.
                StoneDeserializerLogger.log(value, INSTANCE.serialize(value, true));
                return value;
            }
            throw new JsonParseException(p, "No subtype found that matches tag: \"" + tag + "\"");
        }
    }
}
