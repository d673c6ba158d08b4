/*
 * Enumerates error codes, with a serializer that maps each constant to a lower-snake-case JSON
 * string and back. Output is always a bare string; input may be a bare string or an object
 * carrying ".tag", and any name not listed decodes to OTHER.
 */
package com.dropbox.core.v2.riviera;

import com.dropbox.core.stone.UnionSerializer;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public enum ErrorCode {
    UNKNOWN_ERROR,
    BAD_REQUEST,
    API_ERROR,
    ACCESS_ERROR,
    RATELIMIT_ERROR,
    UNAVAILABLE,
    OTHER;

    static final class Serializer extends UnionSerializer {
        public static final Serializer INSTANCE = new Serializer();

        /**
         * Each constant is written as a bare string; the default branch covers OTHER and writes
         * "other".
         */
        public static void serialize(ErrorCode value, JsonGenerator g) throws IOException, JsonGenerationException {
            switch (value) {
                case UNKNOWN_ERROR:
                    g.writeString("unknown_error");
                    return;
                case BAD_REQUEST:
                    g.writeString("bad_request");
                    return;
                case API_ERROR:
                    g.writeString("api_error");
                    return;
                case ACCESS_ERROR:
                    g.writeString("access_error");
                    return;
                case RATELIMIT_ERROR:
                    g.writeString("ratelimit_error");
                    return;
                case UNAVAILABLE:
                    g.writeString("unavailable");
                    return;
                default:
                    g.writeString("other");
                    return;
            }
        }

        /**
         * A string token is used as the tag directly, while an object must carry ".tag"; for
         * example "ratelimit_error" gives RATELIMIT_ERROR, and a name not listed gives OTHER.
         */
        public static ErrorCode deserializeValue(JsonParser p) throws IOException, JsonParseException {
            ErrorCode value;
            String tag;
            boolean collapsed;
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
            if ("unknown_error".equals(tag)) {
                value = ErrorCode.UNKNOWN_ERROR;
            } else if ("bad_request".equals(tag)) {
                value = ErrorCode.BAD_REQUEST;
            } else if ("api_error".equals(tag)) {
                value = ErrorCode.API_ERROR;
            } else if ("access_error".equals(tag)) {
                value = ErrorCode.ACCESS_ERROR;
            } else if ("ratelimit_error".equals(tag)) {
                value = ErrorCode.RATELIMIT_ERROR;
            } else if ("unavailable".equals(tag)) {
                value = ErrorCode.UNAVAILABLE;
            } else {
                value = ErrorCode.OTHER;
            }
            // In object form any fields after ".tag" are skipped before the closing brace is
            // required.
            if (!collapsed) {
                skipFields(p);
                expectEndObject(p);
            }
            return value;
        }

        /**
         * The instance methods pass straight to the static ones, so both forms give the same
         * result.
         */
        public final Object deserialize(JsonParser p) throws IOException, JsonParseException {
            return deserializeValue(p);
        }

        public final void serialize(Object o, JsonGenerator g) throws IOException, JsonGenerationException {
            serialize((ErrorCode) o, g);
        }
    }
}
