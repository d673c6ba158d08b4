/*
 * Tagged union of error cases: three cases carry a value (server and user error strings and a
 * MediaDurationError), and five carry none and are shared as constants. Factory methods set one
 * tag and at most one payload field, and tag() tells callers which case holds. The nested
 * serializer writes payload-free cases as a bare JSON string and payload cases as an object with a
 * ".tag" field plus the payload, reads either form back, and turns any tag it does not list into
 * OTHER.
 */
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

public final class ContentApiV2Error {
    /**
     * One shared instance for each payload-free case; the deserializer returns these same objects.
     */
    public static final ContentApiV2Error LIMIT_EXCEEDED_ERROR = withTag(Tag.LIMIT_EXCEEDED_ERROR);
    public static final ContentApiV2Error LINK_DOWNLOAD_DISABLED_ERROR = withTag(Tag.LINK_DOWNLOAD_DISABLED_ERROR);
    public static final ContentApiV2Error NO_AUDIO_ERROR = withTag(Tag.NO_AUDIO_ERROR);
    public static final ContentApiV2Error OTHER = withTag(Tag.OTHER);
    public static final ContentApiV2Error SHARED_LINK_PASSWORD_PROTECTED = withTag(Tag.SHARED_LINK_PASSWORD_PROTECTED);
    /**
     * Only the payload field that matches _tag is set; the other two stay null.
     */
    private Tag _tag;
    private MediaDurationError mediaDurationErrorValue;
    private String serverErrorValue;
    private String userErrorValue;

    /**
     * Each constant has a lower-snake-case JSON name in the serializer, for example
     * SHARED_LINK_PASSWORD_PROTECTED is written as "shared_link_password_protected".
     */
    public enum Tag {
        SERVER_ERROR,
        USER_ERROR,
        MEDIA_DURATION_ERROR,
        NO_AUDIO_ERROR,
        LINK_DOWNLOAD_DISABLED_ERROR,
        SHARED_LINK_PASSWORD_PROTECTED,
        LIMIT_EXCEEDED_ERROR,
        OTHER
    }

    /**
     * Private so that instances come only from withTag and the factories below, which keep tag and
     * payload in step.
     */
    private ContentApiV2Error() {
    }

    private static ContentApiV2Error withTag(Tag _tag2) {
        ContentApiV2Error result = new ContentApiV2Error();
        result._tag = _tag2;
        return result;
    }

    public Tag tag() {
        return this._tag;
    }

    /**
     * Rejects null so a SERVER_ERROR always has a payload, which equals relies on when it calls
     * equals on serverErrorValue.
     */
    public static ContentApiV2Error serverError(String value) {
        if (value != null) {
            ContentApiV2Error result = new ContentApiV2Error();
            result._tag = Tag.SERVER_ERROR;
            result.serverErrorValue = value;
            return result;
        }
        throw new IllegalArgumentException("Value is null");
    }

    /**
     * Same null rule as serverError, for the USER_ERROR payload.
     */
    public static ContentApiV2Error userError(String value) {
        if (value != null) {
            ContentApiV2Error result = new ContentApiV2Error();
            result._tag = Tag.USER_ERROR;
            result.userErrorValue = value;
            return result;
        }
        throw new IllegalArgumentException("Value is null");
    }

    /**
     * Same null rule, so a MEDIA_DURATION_ERROR always carries its MediaDurationError.
     */
    public static ContentApiV2Error mediaDurationError(MediaDurationError value) {
        if (value != null) {
            ContentApiV2Error result = new ContentApiV2Error();
            result._tag = Tag.MEDIA_DURATION_ERROR;
            result.mediaDurationErrorValue = value;
            return result;
        }
        throw new IllegalArgumentException("Value is null");
    }

    /**
     * Hashes the tag and all three payload slots; unset slots are null and contribute 0, so equal
     * tag and payload give equal hashes.
     */
    public int hashCode() {
        return Arrays.hashCode(new Object[]{this._tag, this.serverErrorValue, this.userErrorValue, this.mediaDurationErrorValue});
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The class is final, so this instanceof check accepts the same objects a class comparison
        // would.
        if (!(obj instanceof ContentApiV2Error)) {
            return false;
        }
        ContentApiV2Error other = (ContentApiV2Error) obj;
        if (this._tag != other._tag) {
            return false;
        }
        // Once tags match, only the payload for that case is compared; payload-free cases are
        // equal on tag alone.
        switch (this._tag) {
            case SERVER_ERROR:
                if (this.serverErrorValue == other.serverErrorValue || this.serverErrorValue.equals(other.serverErrorValue)) {
                    return true;
                }
                return false;
            case USER_ERROR:
                if (this.userErrorValue == other.userErrorValue || this.userErrorValue.equals(other.userErrorValue)) {
                    return true;
                }
                return false;
            case MEDIA_DURATION_ERROR:
                if (this.mediaDurationErrorValue == other.mediaDurationErrorValue || this.mediaDurationErrorValue.equals(other.mediaDurationErrorValue)) {
                    return true;
                }
                return false;
            case NO_AUDIO_ERROR:
                return true;
            case LINK_DOWNLOAD_DISABLED_ERROR:
                return true;
            case SHARED_LINK_PASSWORD_PROTECTED:
                return true;
            case LIMIT_EXCEEDED_ERROR:
                return true;
            case OTHER:
                return true;
            default:
                return false;
        }
    }

    public String toString() {
        return Serializer.INSTANCE.serialize(this, false);
    }

    static final class Serializer extends UnionSerializer {
        public static final Serializer INSTANCE = new Serializer();

        /**
         * Payload cases become objects, for example {".tag":"user_error","user_error":"..."};
         * payload-free cases are written as their bare string name.
         */
        public final void serialize(Object o, JsonGenerator g) throws IOException, JsonGenerationException {
            ContentApiV2Error value = (ContentApiV2Error) o;
            switch (value.tag()) {
                case SERVER_ERROR:
                    g.writeStartObject();
                    g.writeStringField(".tag", "server_error");
                    g.writeFieldName("server_error");
                    StoneSerializers.string().serialize(value.serverErrorValue, g);
                    g.writeEndObject();
                    return;
                case USER_ERROR:
                    g.writeStartObject();
                    g.writeStringField(".tag", "user_error");
                    g.writeFieldName("user_error");
                    StoneSerializers.string().serialize(value.userErrorValue, g);
                    g.writeEndObject();
                    return;
                case MEDIA_DURATION_ERROR:
                    g.writeStartObject();
                    g.writeStringField(".tag", "media_duration_error");
                    // The MediaDurationError fields are written collapsed, beside ".tag" in the
                    // same object rather than nested under a field name.
                    MediaDurationError.Serializer.serialize(value.mediaDurationErrorValue, g, true);
                    g.writeEndObject();
                    return;
                case NO_AUDIO_ERROR:
                    g.writeString("no_audio_error");
                    return;
                case LINK_DOWNLOAD_DISABLED_ERROR:
                    g.writeString("link_download_disabled_error");
                    return;
                case SHARED_LINK_PASSWORD_PROTECTED:
                    g.writeString("shared_link_password_protected");
                    return;
                case LIMIT_EXCEEDED_ERROR:
                    g.writeString("limit_exceeded_error");
                    return;
                // The default branch covers OTHER and writes "other".
                default:
                    g.writeString("other");
                    return;
            }
        }

        public final Object deserialize(JsonParser p) throws IOException, JsonParseException {
            ContentApiV2Error value;
            String tag;
            boolean collapsed;
            // A string token is the collapsed form for a payload-free case; the parser moves past
            // it because no object follows.
            if (p.getCurrentToken() == JsonToken.VALUE_STRING) {
                collapsed = true;
                tag = getStringValue(p);
                p.nextToken();
            } else {
                collapsed = false;
                expectStartObject(p);
                tag = readTag(p);
            }
            // readTag yields null when the object has no ".tag" field, and every case needs one.
            if (tag == null) {
                throw new JsonParseException(p, "Required field missing: .tag");
            }
            if ("server_error".equals(tag)) {
                // The payload must be the next field and be named after the tag, so ".tag" has to
                // come before "server_error" in the object.
                expectField("server_error", p);
                value = ContentApiV2Error.serverError(StoneSerializers.string().deserialize(p));
            } else if ("user_error".equals(tag)) {
                expectField("user_error", p);
                value = ContentApiV2Error.userError(StoneSerializers.string().deserialize(p));
            } else if ("media_duration_error".equals(tag)) {
                // The MediaDurationError fields sit directly in the same object as ".tag", so they
                // are read collapsed.
                value = ContentApiV2Error.mediaDurationError(MediaDurationError.Serializer.deserializeValue(p, true));
            } else if ("no_audio_error".equals(tag)) {
                value = ContentApiV2Error.NO_AUDIO_ERROR;
            } else if ("link_download_disabled_error".equals(tag)) {
                value = ContentApiV2Error.LINK_DOWNLOAD_DISABLED_ERROR;
            } else if ("shared_link_password_protected".equals(tag)) {
                value = ContentApiV2Error.SHARED_LINK_PASSWORD_PROTECTED;
            } else if ("limit_exceeded_error".equals(tag)) {
                value = ContentApiV2Error.LIMIT_EXCEEDED_ERROR;
            } else {
                value = ContentApiV2Error.OTHER;
            }
            // In object form any remaining fields are skipped before the closing brace, so
            // {".tag":"no_audio_error","extra":1} still yields NO_AUDIO_ERROR.
            if (!collapsed) {
                skipFields(p);
                expectEndObject(p);
            }
            return value;
        }
    }
}
