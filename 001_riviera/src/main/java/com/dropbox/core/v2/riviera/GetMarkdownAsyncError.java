/*
 * Describes a failed markdown job with a required ErrorCode and an optional
 * MarkdownConversionApiV2Error. The nested Serializer handles JSON conversion. The no-argument
 * constructor uses UNKNOWN_ERROR and no details, and deserializeValue applies the same defaults to
 * fields that are absent. The static serialize and deserializeValue work either on a whole object
 * or, with collapse set, inside an object that a union has already opened, as
 * GetMarkdownAsyncCheckResult does for its failed variant.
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
 * Error occurred while retrieving the Markdown from the file.
 */
public final class GetMarkdownAsyncError {
    // struct GetMarkdownAsyncError

    protected final ErrorCode errorCode;

    /**
     * Null means there are no details, and serialize then leaves the field out of the JSON
     * entirely.
     */
    protected final /* @Nullable */ MarkdownConversionApiV2Error errorDetails;

    /**
     * Error of the markdown conversion.
     *
     * @param errorCode Must be non-{@code null}; defaults to {@link
     *     ErrorCode#UNKNOWN_ERROR}.
     */
    public GetMarkdownAsyncError(ErrorCode errorCode, MarkdownConversionApiV2Error errorDetails) {
        // Only errorCode is checked, because equals calls errorCode.equals without a null guard;
        // errorDetails may be null.
        if (errorCode == null) {
            throw new IllegalArgumentException("Required value for 'errorCode' is null");
        }
        this.errorCode = errorCode;
        this.errorDetails = errorDetails;
    }

    /**
     * Error of the markdown conversion, with an unknown error code and no details.
     */
    public GetMarkdownAsyncError() {
        this(ErrorCode.UNKNOWN_ERROR, null);
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[] {errorCode, errorDetails});
    }

    public final boolean equals(/* @Nullable */ Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (obj.getClass().equals(getClass())) {
            GetMarkdownAsyncError other = (GetMarkdownAsyncError) obj;
            // errorCode cannot be null after the constructor. errorDetails may be null on either
            // side, and a null only matches another null.
            return ((this.errorCode == other.errorCode) || (this.errorCode.equals(other.errorCode)))
                && ((this.errorDetails == other.errorDetails) || (this.errorDetails != null && this.errorDetails.equals(other.errorDetails)));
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

        public static void serialize(GetMarkdownAsyncError value, JsonGenerator g, boolean collapse) throws IOException, JsonGenerationException {
            if (!collapse) {
                g.writeStartObject();
            }
            g.writeFieldName("error_code");
            ErrorCode.Serializer.serialize(value.errorCode, g);
            // Leaving the field out when it is null lets deserializeValue restore null from its
            // default.
            if (value.errorDetails != null) {
                g.writeFieldName("error_details");
                StoneSerializers.nullable(MarkdownConversionApiV2Error.Serializer.INSTANCE).serialize(value.errorDetails, g);
            }
            if (!collapse) {
                g.writeEndObject();
            }
        }

        public static GetMarkdownAsyncError deserializeValue(JsonParser p, boolean collapsed) throws IOException, JsonParseException {
            String tag = null;
            // A standalone call owns the braces and any .tag. A collapsed caller has already
            // opened the object and consumed its tag.
            if (!collapsed) {
                expectStartObject(p);
                tag = readTag(p);
            }
            GetMarkdownAsyncError value;
            // A tag only appears in the object form, and since this struct has no subtypes, any
            // tag is rejected below.
            if (tag == null) {
                ErrorCode errorCode = ErrorCode.UNKNOWN_ERROR;
                MarkdownConversionApiV2Error errorDetails = null;
                // Fields are read in any order until a token that is not a field name appears.
                // Unknown names are skipped, and a repeated field keeps its last value. For
                // example, an object with only error_details yields UNKNOWN_ERROR with those
                // details.
                while (p.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String field = p.getCurrentName();
                    p.nextToken();

                    if ("error_code".equals(field)) {
                        errorCode = ErrorCode.Serializer.deserializeValue(p);
                    }
                    else if ("error_details".equals(field)) {
                        errorDetails = (MarkdownConversionApiV2Error) StoneSerializers.nullable(MarkdownConversionApiV2Error.Serializer.INSTANCE).deserialize(p);
                    }
                    else {
                        skipValue(p);
                    }
                }
                value = new GetMarkdownAsyncError(errorCode, errorDetails);
                // In collapsed mode the closing brace belongs to the calling union, which checks
                // it itself.
                if (!collapsed) {
                    expectEndObject(p);
                }
            }
            else {
                throw new JsonParseException(p, "No subtype found that matches tag: \"" + tag + "\"");
            }
            // The logger receives the built value along with its JSON text, which is re-serialized
            // from the value rather than copied from the input.
            StoneDeserializerLogger.log(value, INSTANCE.serialize(value, true));
            return value;
        }

        @Override
        public final Object deserialize(JsonParser p, boolean collapsed) throws IOException, JsonParseException {
            return deserializeValue(p, collapsed);
        }

        @Override
        public final void serialize(Object value, JsonGenerator g, boolean collapsed) throws IOException, JsonGenerationException {
            serialize((GetMarkdownAsyncError) value, g, collapsed);
        }
    }
}
