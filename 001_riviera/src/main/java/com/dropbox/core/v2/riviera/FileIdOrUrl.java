/*
 * Holds one of three strings that name a file (an id, a URL or a Dropbox path), or the shared
 * OTHER marker, and converts it to and from a tagged JSON union. The three factories set the tag
 * and the one matching field, and leave the other fields null. equals, hashCode and toString all
 * follow the tag, and toString goes through the nested Serializer. The Serializer's deserialize
 * builds values only through those factories or OTHER.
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

/**
 * File ids, or HTTP/HTTPS URL or Dropbox path.
 */
public final class FileIdOrUrl {
    /**
     * Discriminating tag type for {@link FileIdOrUrl}.
     */
    public enum Tag {
        FILE_ID, // String
        URL, // String
        PATH, // String
        OTHER;  // catch for forward-compatible union behavior.
    }

    private Tag _tag;
    private String fileIdValue;
    private String urlValue;
    private String pathValue;

    /**
     * The constructor is private so that instances come only from the factories and the static
     * block, which keep the tag and its field in step.
     */
    private FileIdOrUrl() {}

    /**
     * Returns the tag for this union.
     *
     * @return the tag for this union
     */
    public final Tag tag() {
        return _tag;
    }

    // File id value

    /**
     * A file id.
     */
    public static FileIdOrUrl fileId(String value) {
        // Refusing null means every FILE_ID instance has a non-null fileIdValue, which equals
        // relies on when it calls equals on that field.
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        FileIdOrUrl result = new FileIdOrUrl();
        result._tag = Tag.FILE_ID;
        result.fileIdValue = value;
        return result;
    }

    // Url value

    /**
     * The file url.
     */
    public static FileIdOrUrl url(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        FileIdOrUrl result = new FileIdOrUrl();
        result._tag = Tag.URL;
        result.urlValue = value;
        return result;
    }

    // Path value

    /**
     * The file path.
     */
    public static FileIdOrUrl path(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Value is null");
        }
        FileIdOrUrl result = new FileIdOrUrl();
        result._tag = Tag.PATH;
        result.pathValue = value;
        return result;
    }

    // Other

    public static final FileIdOrUrl OTHER;
    static {
        // This instance is built once with every value field null, and deserialize returns this
        // same object for any tag it does not list.
        OTHER = new FileIdOrUrl();
        OTHER._tag = Tag.OTHER;
    }

    @Override
    public final int hashCode() {
        // Fields that do not belong to the tag are null, so equal values hash alike; for example,
        // fileId("a") hashes the array [FILE_ID, "a", null, null].
        return Arrays.hashCode(new Object[] {_tag, fileIdValue, urlValue, pathValue});
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (obj instanceof FileIdOrUrl) {
            FileIdOrUrl other = (FileIdOrUrl) obj;
            if (this._tag != other._tag) {
                return false;
            }
            switch (_tag) {
                case FILE_ID:
                    // Only the field that belongs to the shared tag is compared, and the reference
                    // check short-circuits when both sides hold the same string.
                    return (this.fileIdValue == other.fileIdValue) || (this.fileIdValue.equals(other.fileIdValue));
                case URL:
                    return (this.urlValue == other.urlValue) || (this.urlValue.equals(other.urlValue));
                case PATH:
                    return (this.pathValue == other.pathValue) || (this.pathValue.equals(other.pathValue));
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
            FileIdOrUrl obj = (FileIdOrUrl) value;
            // Each tag that carries a value is written as an object with a .tag entry and one
            // field of the same name; for example, fileId("id:abc") becomes
            // {".tag":"file_id","file_id":"id:abc"}.
            switch (obj.tag()) {
                case FILE_ID:
                    g.writeStartObject();
                    g.writeStringField(".tag", "file_id");
                    g.writeFieldName("file_id");
                    StoneSerializers.string().serialize(obj.fileIdValue, g);
                    g.writeEndObject();
                    break;
                case URL:
                    g.writeStartObject();
                    g.writeStringField(".tag", "url");
                    g.writeFieldName("url");
                    StoneSerializers.string().serialize(obj.urlValue, g);
                    g.writeEndObject();
                    break;
                case PATH:
                    g.writeStartObject();
                    g.writeStringField(".tag", "path");
                    g.writeFieldName("path");
                    StoneSerializers.string().serialize(obj.pathValue, g);
                    g.writeEndObject();
                    break;
                default:
                    // OTHER is written as the bare string "other", so reading it back takes the
                    // collapsed branch in deserialize and yields OTHER.
                    g.writeString("other");
                    break;
            }
        }

        @Override
        public final Object deserialize(JsonParser p) throws IOException, JsonParseException {
            Object value = null;
            boolean collapsed;
            String tag;
            // A bare string token carries only a tag and no fields. The parser is moved past it,
            // so the branch at the end has nothing to close. Any other input must be an object
            // whose tag readTag supplies.
            if (p.getCurrentToken() == JsonToken.VALUE_STRING) {
                collapsed = true;
                tag = getStringValue(p);
                p.nextToken();
            } else {
                collapsed = false;
                expectStartObject(p);
                tag = readTag(p);
            }
            // A missing tag fails here rather than being mapped to OTHER.
            if (tag == null) {
                throw new JsonParseException(p, "Required field missing: .tag");
            }
            if ("file_id".equals(tag)) {
                expectField("file_id", p);
                value = FileIdOrUrl.fileId(StoneSerializers.string().deserialize(p));
            } else if ("url".equals(tag)) {
                expectField("url", p);
                value = FileIdOrUrl.url(StoneSerializers.string().deserialize(p));
            } else if ("path".equals(tag)) {
                expectField("path", p);
                value = FileIdOrUrl.path(StoneSerializers.string().deserialize(p));
            } else {
                // Any tag not listed above maps to the shared OTHER instead of failing.
                value = FileIdOrUrl.OTHER;
            }
            // Only the object form has tokens left. skipFields passes over any further fields,
            // such as the payload of an unlisted tag, and then the closing brace is required.
            if (!collapsed) {
                skipFields(p);
                expectEndObject(p);
            }
            return value;
        }
    }
}
