package com.dropbox.core.v2.riviera;

import com.dropbox.core.stone.StoneSerializers;
import com.dropbox.core.stone.UnionSerializer;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Arrays;

/**
 * Union of conversion errors; SERVER_ERROR and USER_ERROR carry a non-null message string, and
 * every other tag carries no value.
 */
public final class MarkdownConversionApiV2Error {
    // union struct MarkdownConversionApiV2Error
    /**
     * Discriminating tag type for {@link MarkdownConversionApiV2Error}.
     */
    public enum Tag {

        SERVER_ERROR,

        USER_ERROR,

        UNSUPPORTED_FORMAT_ERROR,

        LINK_DOWNLOAD_DISABLED_ERROR,

        SHARED_LINK_PASSWORD_PROTECTED,

        LIMIT_EXCEEDED_ERROR,

        CONVERSION_FAILURE_ERROR,

        OTHER;
    }

    // union field unsupported_format_error (void)

    /**
     * A static instance of {@link MarkdownConversionApiV2Error} tagged as {@link MarkdownConversionApiV2Error.Tag#UNSUPPORTED_FORMAT_ERROR}.
     */
    public static final MarkdownConversionApiV2Error UNSUPPORTED_FORMAT_ERROR = new MarkdownConversionApiV2Error().withTag(Tag.UNSUPPORTED_FORMAT_ERROR);

    // union field link_download_disabled_error (void)

    /**
     * A static instance of {@link MarkdownConversionApiV2Error} tagged as {@link MarkdownConversionApiV2Error.Tag#LINK_DOWNLOAD_DISABLED_ERROR}.
     */
    public static final MarkdownConversionApiV2Error LINK_DOWNLOAD_DISABLED_ERROR = new MarkdownConversionApiV2Error().withTag(Tag.LINK_DOWNLOAD_DISABLED_ERROR);

    // union field shared_link_password_protected (void)

    /**
     * A static instance of {@link MarkdownConversionApiV2Error} tagged as {@link MarkdownConversionApiV2Error.Tag#SHARED_LINK_PASSWORD_PROTECTED}.
     */
    public static final MarkdownConversionApiV2Error SHARED_LINK_PASSWORD_PROTECTED = new MarkdownConversionApiV2Error().withTag(Tag.SHARED_LINK_PASSWORD_PROTECTED);

    // union field limit_exceeded_error (void)

    /**
     * A static instance of {@link MarkdownConversionApiV2Error} tagged as {@link MarkdownConversionApiV2Error.Tag#LIMIT_EXCEEDED_ERROR}.
     */
    public static final MarkdownConversionApiV2Error LIMIT_EXCEEDED_ERROR = new MarkdownConversionApiV2Error().withTag(Tag.LIMIT_EXCEEDED_ERROR);

    // union field conversion_failure_error (void)

    /**
     * A static instance of {@link MarkdownConversionApiV2Error} tagged as {@link MarkdownConversionApiV2Error.Tag#CONVERSION_FAILURE_ERROR}.
     */
    public static final MarkdownConversionApiV2Error CONVERSION_FAILURE_ERROR = new MarkdownConversionApiV2Error().withTag(Tag.CONVERSION_FAILURE_ERROR);

    // union field other (void)

    /**
     * A static instance of {@link MarkdownConversionApiV2Error} tagged as {@link MarkdownConversionApiV2Error.Tag#OTHER}.
     */
    public static final MarkdownConversionApiV2Error OTHER = new MarkdownConversionApiV2Error().withTag(Tag.OTHER);

    // union field server_error (String)
    private String serverErrorValue;

    // union field user_error (String)
    private String userErrorValue;

    // union definition
    private MarkdownConversionApiV2Error() {}

    // union tag/value helpers

    private MarkdownConversionApiV2Error withTag(Tag tag) {
        // Creates a new instance, so each shared void constant is its own object and the prototype
        // used to build it is discarded.
        MarkdownConversionApiV2Error result = new MarkdownConversionApiV2Error();
        result._tag = tag;
        return result;
    }

    // completion of union definition

    private Tag _tag;

    /**
     * Returns the tag for this instance of {@link MarkdownConversionApiV2Error}.
     *
     * @return the tag for this instance.
     */
    public Tag tag() {
        return this._tag;
    }

    /**
     * Returns an instance of {@link MarkdownConversionApiV2Error} that has been tagged as
     * {@link MarkdownConversionApiV2Error.Tag#SERVER_ERROR} with the given value.
     *
     * @param value the {@link String} to assign to this instance, may not be {@code null}.
     *
     * @return an instance of {@link MarkdownConversionApiV2Error} tagged as {@code server_error} with
     *     value {@code value}.
     *
     * @throws IllegalArgumentException if {@code value} is {@code null}.
     */
    public static MarkdownConversionApiV2Error serverError(String value) {
        // Rejecting null keeps SERVER_ERROR instances always holding a message, which equals() and
        // serialize depend on.
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        MarkdownConversionApiV2Error result = new MarkdownConversionApiV2Error();
        result._tag = Tag.SERVER_ERROR;
        result.serverErrorValue = value;
        return result;
    }

    /**
     * Returns an instance of {@link MarkdownConversionApiV2Error} that has been tagged as
     * {@link MarkdownConversionApiV2Error.Tag#USER_ERROR} with the given value.
     *
     * @param value the {@link String} to assign to this instance, may not be {@code null}.
     *
     * @return an instance of {@link MarkdownConversionApiV2Error} tagged as {@code user_error} with value
     *     {@code value}.
     *
     * @throws IllegalArgumentException if {@code value} is {@code null}.
     */
    public static MarkdownConversionApiV2Error userError(String value) {
        // Rejecting null keeps USER_ERROR instances always holding a message.
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        MarkdownConversionApiV2Error result = new MarkdownConversionApiV2Error();
        result._tag = Tag.USER_ERROR;
        result.userErrorValue = value;
        return result;
    }

    @Override
    public int hashCode() {
        // Fields that do not belong to the current tag are null, so hashing all of them agrees
        // with the tag-based equals().
        return Arrays.hashCode(new Object[] {this._tag, this.serverErrorValue, this.userErrorValue});
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        else if (obj == null) {
            return false;
        }
        else if (obj instanceof MarkdownConversionApiV2Error) {
            MarkdownConversionApiV2Error other = (MarkdownConversionApiV2Error) obj;
            if (this._tag != other._tag) {
                return false;
            }
            // Tags already match; only the string for this tag is compared, and void tags are
            // equal on tag alone.
            switch (this._tag) {
                case SERVER_ERROR: return ((this.serverErrorValue == other.serverErrorValue) || (this.serverErrorValue.equals(other.serverErrorValue)));
                case USER_ERROR: return ((this.userErrorValue == other.userErrorValue) || (this.userErrorValue.equals(other.userErrorValue)));
                case UNSUPPORTED_FORMAT_ERROR: return true;
                case LINK_DOWNLOAD_DISABLED_ERROR: return true;
                case SHARED_LINK_PASSWORD_PROTECTED: return true;
                case LIMIT_EXCEEDED_ERROR: return true;
                case CONVERSION_FAILURE_ERROR: return true;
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
        // Produces the same JSON shape as the wire form.
        return MarkdownConversionApiV2Error.Serializer.INSTANCE.serialize(this, false);
    }

    static final class Serializer extends UnionSerializer {

        public static final MarkdownConversionApiV2Error.Serializer INSTANCE = new MarkdownConversionApiV2Error.Serializer();

        /* (non-Javadoc)
         * @see com.dropbox.core.stone.UnionSerializer#serialize(java.lang.Object, com.fasterxml.jackson.core.JsonGenerator)
         */
        @Override
        public void serialize(Object o, JsonGenerator g) throws IOException, JsonGenerationException {
            MarkdownConversionApiV2Error value = (MarkdownConversionApiV2Error) o;
            switch (value.tag()) {
                case SERVER_ERROR: {
                    // Variants that carry a value use object form with the value under a field
                    // named after the tag, for example
                    // {".tag":"server_error","server_error":"msg"}.
                    g.writeStartObject();
                    g.writeStringField(".tag", "server_error");
                    g.writeFieldName("server_error");
                    StoneSerializers.string().serialize(value.serverErrorValue, g);
                    g.writeEndObject();
                    break;
                }
                case USER_ERROR: {
                    g.writeStartObject();
                    g.writeStringField(".tag", "user_error");
                    g.writeFieldName("user_error");
                    StoneSerializers.string().serialize(value.userErrorValue, g);
                    g.writeEndObject();
                    break;
                }
                // Void variants are written as a bare string in collapsed form.
                case UNSUPPORTED_FORMAT_ERROR: {
                    g.writeString("unsupported_format_error");
                    break;
                }
                case LINK_DOWNLOAD_DISABLED_ERROR: {
                    g.writeString("link_download_disabled_error");
                    break;
                }
                case SHARED_LINK_PASSWORD_PROTECTED: {
                    g.writeString("shared_link_password_protected");
                    break;
                }
                case LIMIT_EXCEEDED_ERROR: {
                    g.writeString("limit_exceeded_error");
                    break;
                }
                case CONVERSION_FAILURE_ERROR: {
                    g.writeString("conversion_failure_error");
                    break;
                }
                // OTHER and any unlisted tag are written as "other".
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
            MarkdownConversionApiV2Error value;
            boolean collapsed;
            String tag;
            // A bare string is a void variant in collapsed form; a string naming server_error or
            // user_error would fail in expectField, since no value follows.
            if (p.getCurrentToken() == JsonToken.VALUE_STRING) {
                collapsed = true;
                tag = getStringValue(p);
                p.nextToken();
            } else {
                collapsed = false;
                expectStartObject(p);
                tag = readTag(p);
            }
            // An object without .tag cannot be mapped to a variant and is rejected.
            if (tag == null) {
                throw new JsonParseException(p, "Required field missing: .tag");
            }
            if ("server_error".equals(tag)) {
                // The message must come right after .tag under a field of the same name; any other
                // field there causes a parse error.
                expectField("server_error", p);
                String serverErrorValue = StoneSerializers.string().deserialize(p);
                value = MarkdownConversionApiV2Error.serverError(serverErrorValue);
            }
            else if ("user_error".equals(tag)) {
                expectField("user_error", p);
                String userErrorValue = StoneSerializers.string().deserialize(p);
                value = MarkdownConversionApiV2Error.userError(userErrorValue);
            }
            else if ("unsupported_format_error".equals(tag)) {
                value = MarkdownConversionApiV2Error.UNSUPPORTED_FORMAT_ERROR;
            }
            else if ("link_download_disabled_error".equals(tag)) {
                value = MarkdownConversionApiV2Error.LINK_DOWNLOAD_DISABLED_ERROR;
            }
            else if ("shared_link_password_protected".equals(tag)) {
                value = MarkdownConversionApiV2Error.SHARED_LINK_PASSWORD_PROTECTED;
            }
            else if ("limit_exceeded_error".equals(tag)) {
                value = MarkdownConversionApiV2Error.LIMIT_EXCEEDED_ERROR;
            }
            else if ("conversion_failure_error".equals(tag)) {
                value = MarkdownConversionApiV2Error.CONVERSION_FAILURE_ERROR;
            }
            else {
                // Unknown tags become OTHER so that newly added error kinds still parse.
                value = MarkdownConversionApiV2Error.OTHER;
            }
            // Leftover fields are skipped before the closing brace is required; the collapsed
            // string form has no brace.
            if (!collapsed) {
                skipFields(p);
                expectEndObject(p);
            }
            return value;
        }
    }
}
