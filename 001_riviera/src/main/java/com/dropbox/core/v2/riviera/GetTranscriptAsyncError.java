/*
 * Models the failure payload of an async transcript check as an error code plus optional details,
 * and converts it to and from JSON through the nested Serializer. GetTranscriptAsyncCheckResult
 * writes and reads it in collapsed form for its failed case, so error_code and error_details sit
 * beside that union's .tag in one object, while toString uses the uncollapsed form with its own
 * braces. Deserialization defaults a missing error_code to UNKNOWN_ERROR, so an empty object and
 * the no-argument constructor yield equal values.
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
 * Error types for async transcript operations.
 */
public final class GetTranscriptAsyncError {
    // struct GetTranscriptAsyncError
    protected final ErrorCode errorCode;

    // struct field error_details (ContentApiV2Error)
    protected final ContentApiV2Error errorDetails;

    /**
     *
     * @param  errorCode  Error code. Must not be {@code null}.
     * @param  errorDetails  Error details, may be {@code null}.
     */
    public GetTranscriptAsyncError(ErrorCode errorCode, ContentApiV2Error errorDetails) {
        // The code is the one required field; details may be null, and serialization then leaves
        // the error_details field out.
        if (errorCode == null) {
            throw new IllegalArgumentException("Required value for 'errorCode' is null");
        }
        this.errorCode = errorCode;
        this.errorDetails = errorDetails;
    }

    /**
     * Creates an instance with error code {@code UNKNOWN_ERROR} and no details.
     */
    public GetTranscriptAsyncError() {
        // Matches the default deserializeValue uses when error_code is absent from the JSON.
        this(ErrorCode.UNKNOWN_ERROR, null);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode accepts null elements, so a null errorDetails hashes without error and
        // values that are equal under equals hash alike.
        return Arrays.hashCode(new Object[] {this.errorCode, this.errorDetails});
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
            GetTranscriptAsyncError other = (GetTranscriptAsyncError) obj;
            // errorCode can never be null after construction, so only errorDetails needs a null
            // guard; a null here against a non-null value there compares unequal.
            return ((this.errorCode == other.errorCode) || (this.errorCode.equals(other.errorCode)))
                && ((this.errorDetails == other.errorDetails) || (this.errorDetails != null && this.errorDetails.equals(other.errorDetails)));
        }
        else {
            return false;
        }
    }

    @Override
    public String toString() {
        return GetTranscriptAsyncError.Serializer.INSTANCE.serialize(this, false);
    }

    static final class Serializer extends StructSerializer {

        public static final GetTranscriptAsyncError.Serializer INSTANCE = new GetTranscriptAsyncError.Serializer();

        // Writes the fields of value; the enclosing object is only written when not collapsed.
        public static void serialize(GetTranscriptAsyncError value, JsonGenerator g, boolean collapse) throws IOException, JsonGenerationException {
            if (!collapse) {
                g.writeStartObject();
            }
            g.writeFieldName("error_code");
            ErrorCode.Serializer.serialize(value.errorCode, g);
            // Omitting the field when details are null lets deserializeValue fall back to its null
            // default, so such a value reads back equal to what was written.
            if (value.errorDetails != null) {
                g.writeFieldName("error_details");
                StoneSerializers.nullable(ContentApiV2Error.Serializer.INSTANCE).serialize(value.errorDetails, g);
            }
            if (!collapse) {
                g.writeEndObject();
            }
        }

        public static GetTranscriptAsyncError deserializeValue(JsonParser p, boolean collapsed) throws IOException, JsonParseException {
            String tag = null;
            // Collapsed means the caller has already consumed the opening brace and its own .tag,
            // as GetTranscriptAsyncCheckResult does for failed, and the caller then skips leftover
            // fields and reads the closing brace itself.
            if (!collapsed) {
                expectStartObject(p);
                tag = readTag(p);
            }
            // A .tag inside an uncollapsed object would name a subtype, and this struct declares
            // none, so any tag leads to the exception below.
            if (tag == null) {
                ErrorCode f_errorCode = ErrorCode.UNKNOWN_ERROR;
                ContentApiV2Error f_errorDetails = null;
                // Fields may arrive in any order; a repeated field keeps its last value and
                // unknown fields are skipped, so extra fields in the JSON do not stop parsing.
                while (p.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String field = p.getCurrentName();
                    p.nextToken();
                    if ("error_code".equals(field)) {
                        f_errorCode = ErrorCode.Serializer.deserializeValue(p);
                    }
                    else if ("error_details".equals(field)) {
                        f_errorDetails = (ContentApiV2Error) StoneSerializers.nullable(ContentApiV2Error.Serializer.INSTANCE).deserialize(p);
                    }
                    else {
                        skipValue(p);
                    }
                }
                GetTranscriptAsyncError returnValue = new GetTranscriptAsyncError(f_errorCode, f_errorDetails);
                if (!collapsed) {
                    expectEndObject(p);
                }
                // The logger receives the parsed value together with its collapsed serialization,
                // which contains only the fields that serialize writes.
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
            serialize((GetTranscriptAsyncError) o, g, collapse);
        }
    }
}
