/*
 * Immutable transcript segment made of a required text and start and end times held as doubles,
 * with a nested serializer for the JSON fields "text", "start_time" and "end_time". The
 * constructor rejects null text but places no range or ordering rule on the two times. equals,
 * hashCode and toString all work from these three fields, toString by serializing to JSON.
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

public final class ApiTranscriptSegment {
    protected final double endTime;
    protected final double startTime;
    protected final String text;

    /**
     * Arguments come as text, start, end, unlike the field order above; the times are not checked,
     * so an end before the start is accepted.
     */
    public ApiTranscriptSegment(String _text, double _startTime, double _endTime) {
        if (_text == null) {
            throw new IllegalArgumentException("Required value for 'text' is null");
        }
        this.text = _text;
        this.startTime = _startTime;
        this.endTime = _endTime;
    }

    /**
     * Empty text and both times at 0.0, matching the deserializer's defaults for absent fields.
     */
    public ApiTranscriptSegment() {
        this("", 0.0d, 0.0d);
    }

    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.text, Double.valueOf(this.startTime), Double.valueOf(this.endTime)});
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
        ApiTranscriptSegment other = (ApiTranscriptSegment) obj;
        // Times are compared as primitive doubles, so 0.0 and -0.0 match here and a NaN time never
        // matches another segment's NaN. The text comparison may dereference this.text because the
        // constructor never lets it be null.
        if ((this.text != other.text && !this.text.equals(other.text)) || this.startTime != other.startTime || this.endTime != other.endTime) {
            return false;
        }
        return true;
    }

    public String toString() {
        return Serializer.INSTANCE.serialize(this, false);
    }

    static final class Serializer extends StructSerializer {
        public static final Serializer INSTANCE = new Serializer();

        public final void serialize(Object o, JsonGenerator g, boolean collapse) throws IOException, JsonGenerationException {
            ApiTranscriptSegment value = (ApiTranscriptSegment) o;
            if (!collapse) {
                g.writeStartObject();
            }
            g.writeFieldName("text");
            StoneSerializers.string().serialize(value.text, g);
            g.writeFieldName("start_time");
            // The primitive times are boxed for the float64 serializer and written as JSON
            // numbers.
            StoneSerializers.float64().serialize(Double.valueOf(value.startTime), g);
            g.writeFieldName("end_time");
            StoneSerializers.float64().serialize(Double.valueOf(value.endTime), g);
            if (!collapse) {
                g.writeEndObject();
            }
        }

        public final Object deserialize(JsonParser p, boolean collapsed) throws IOException, JsonParseException {
            String tag = null;
            if (!collapsed) {
                expectStartObject(p);
                tag = readTag(p);
            }
            if (tag == null) {
                String text = "";
                // Boxed defaults of 0.0 stand in for an absent "start_time" or "end_time"; they
                // are unboxed again when the segment is built.
                Double startTime = Double.valueOf(0.0d);
                Double endTime = Double.valueOf(0.0d);
                while (p.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String field = p.getCurrentName();
                    p.nextToken();
                    if ("text".equals(field)) {
                        text = StoneSerializers.string().deserialize(p);
                    } else if ("start_time".equals(field)) {
                        startTime = StoneSerializers.float64().deserialize(p);
                    } else if ("end_time".equals(field)) {
                        endTime = StoneSerializers.float64().deserialize(p);
                    } else {
                        skipValue(p);
                    }
                }
                // The constructor takes text first, then start, then end; passing the two times in
                // swapped order would compile and silently mix them up.
                ApiTranscriptSegment value = new ApiTranscriptSegment(text, startTime.doubleValue(), endTime.doubleValue());
                if (!collapsed) {
                    expectEndObject(p);
                }
                StoneDeserializerLogger.log(value, INSTANCE.serialize(value, true));
                return value;
            }
            throw new JsonParseException(p, "No subtype found that matches tag: \"" + tag + "\"");
        }
    }
}
