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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Arguments to GetTranscriptThin and GetTranscriptMarkdownThin.
 */
class GetTranscriptArgs {

    // struct GetTranscriptArgs
    @Nullable
    protected final FileIdOrUrl fileIdOrUrl;
    /**
     * This and the two string fields are never null. A missing value is represented by UNKNOWN or
     * "" instead.
     */
    @Nonnull
    protected final TimestampLevel timestampLevel;
    @Nonnull
    protected final String includedSpecialWords;
    @Nonnull
    protected final String audioLanguage;

    /**
     * Arguments to GetTranscriptThin and GetTranscriptMarkdownThin.
     *
     * @param fileIdOrUrl The file URL or ID for which to generate a transcript.
     * @param timestampLevel Whether to show timestamps in the transcript.
     * @param includedSpecialWords Comma-separated string of words to include in
     *     special word detection for inclusion in the returned transcript.
     * @param audioLanguage Audio language to use for the transcript. When empty,
     *     the transcription happens with the default account locale.
     */
    public GetTranscriptArgs(@Nullable FileIdOrUrl fileIdOrUrl, @Nonnull TimestampLevel timestampLevel, @Nonnull String includedSpecialWords, @Nonnull String audioLanguage) {
        // fileIdOrUrl is not checked and may be null. The other three are required and throw when
        // null.
        this.fileIdOrUrl = fileIdOrUrl;
        if (timestampLevel == null) {
            throw new IllegalArgumentException("Required value for 'timestampLevel' is null");
        }
        this.timestampLevel = timestampLevel;
        if (includedSpecialWords == null) {
            throw new IllegalArgumentException("Required value for 'includedSpecialWords' is null");
        }
        this.includedSpecialWords = includedSpecialWords;
        if (audioLanguage == null) {
            throw new IllegalArgumentException("Required value for 'audioLanguage' is null");
        }
        this.audioLanguage = audioLanguage;
    }

    /**
     * Arguments to GetTranscriptThin and GetTranscriptMarkdownThin.
     *
     * <p> Call {@link GetTranscriptArgs#GetTranscriptArgs(FileIdOrUrl, TimestampLevel, String, String)} instead if
     * you have values for all fields, or {@link Builder} if you only want to
     * set some. </p>
     */
    public GetTranscriptArgs() {
        // Defaults match the Builder and deserialize: no file, UNKNOWN level, and empty strings.
        // Per the field docs, an empty audioLanguage means the default account locale is used.
        this(null, TimestampLevel.UNKNOWN, "", "");
    }

    /**
     * The file URL or ID for which to generate a transcript.
     */
    @Nullable
    public FileIdOrUrl getFileIdOrUrl() {
        return fileIdOrUrl;
    }

    /**
     * Whether to show timestamps in the transcript.
     */
    @Nonnull
    public TimestampLevel getTimestampLevel() {
        return timestampLevel;
    }

    /**
     * Comma-separated string of words to include in special word detection
     * for inclusion in the returned transcript.
     */
    @Nonnull
    public String getIncludedSpecialWords() {
        return includedSpecialWords;
    }

    /**
     * Audio language to use for the transcript. When empty, the transcription
     * happens with the default account locale.
     */
    @Nonnull
    public String getAudioLanguage() {
        return audioLanguage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        // struct GetTranscriptArgs
        protected FileIdOrUrl fileIdOrUrl = null;
        protected TimestampLevel timestampLevel = TimestampLevel.UNKNOWN;
        protected String includedSpecialWords = "";
        protected String audioLanguage = "";
        protected Builder() {
        }

        /**
         * The file URL or ID for which to generate a transcript.
         */
        public Builder withFileIdOrUrl(FileIdOrUrl fileIdOrUrl) {
            this.fileIdOrUrl = fileIdOrUrl;
            return this;
        }

        /**
         * Whether to show timestamps in the transcript.
         *
         * <p> If {@code timestampLevel} is {@code null}, this method will use a default
         * value of {@link TimestampLevel#UNKNOWN} instead. </p>
         */
        public Builder withTimestampLevel(TimestampLevel timestampLevel) {
            // Null is mapped to UNKNOWN so that build() never hits the constructor's null check.
            if (timestampLevel != null) {
                this.timestampLevel = timestampLevel;
            }
            else {
                this.timestampLevel = TimestampLevel.UNKNOWN;
            }
            return this;
        }

        /**
         * Comma-separated string of words to include in special word detection
         * for inclusion in the returned transcript.
         *
         * <p> If {@code includedSpecialWords} is {@code null}, this method will use a default
         * value of {@code ""} instead. </p>
         */
        public Builder withIncludedSpecialWords(String includedSpecialWords) {
            // Null becomes "", which keeps build() from throwing. Note that "" and null are
            // treated the same here.
            if (includedSpecialWords != null) {
                this.includedSpecialWords = includedSpecialWords;
            }
            else {
                this.includedSpecialWords = "";
            }
            return this;
        }

        /**
         * Audio language to use for the transcript. When empty, the
         * transcription happens with the default account locale.
         *
         * <p> If {@code audioLanguage} is {@code null}, this method will use a default
         * value of {@code ""} instead. </p>
         */
        public Builder withAudioLanguage(String audioLanguage) {
            if (audioLanguage != null) {
                this.audioLanguage = audioLanguage;
            }
            else {
                this.audioLanguage = "";
            }
            return this;
        }

        public GetTranscriptArgs build() {
            return new GetTranscriptArgs(fileIdOrUrl, timestampLevel, includedSpecialWords, audioLanguage);
        }
    }

    @Override
    public int hashCode() {
        // Field order and content must stay in step with equals so that equal instances hash
        // alike.
        return Arrays.hashCode(new Object[] { fileIdOrUrl, timestampLevel, includedSpecialWords, audioLanguage });
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        else if (obj == null) {
            return false;
        }
        else if (obj.getClass().equals(getClass())) {
            GetTranscriptArgs other = (GetTranscriptArgs) obj;
            // Only fileIdOrUrl can be null, so it alone needs the explicit null guard. The other
            // fields are guaranteed non-null by the constructor.
            return (fileIdOrUrl == other.fileIdOrUrl || (fileIdOrUrl != null && fileIdOrUrl.equals(other.fileIdOrUrl))) && (timestampLevel == other.timestampLevel || timestampLevel.equals(other.timestampLevel)) && (includedSpecialWords == other.includedSpecialWords || includedSpecialWords.equals(other.includedSpecialWords)) && (audioLanguage == other.audioLanguage || audioLanguage.equals(other.audioLanguage));
        }
        else {
            return false;
        }
    }

    @Override
    public String toString() {
        return Serializer.INSTANCE.serialize(this, false);
    }

    public String toStringMultiline() {
        return Serializer.INSTANCE.serialize(this, true);
    }

    static class Serializer extends StructSerializer<GetTranscriptArgs> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void serialize(GetTranscriptArgs value, JsonGenerator g, boolean collapse) throws IOException, JsonGenerationException {
            if (!collapse) {
                g.writeStartObject();
            }
            // A null fileIdOrUrl is left out of the output instead of being written as null. The
            // other three fields are always written.
            if (value.fileIdOrUrl != null) {
                g.writeFieldName("file_id_or_url");
                StoneSerializers.nullable(FileIdOrUrl.Serializer.INSTANCE).serialize(value.fileIdOrUrl, g);
            }
            g.writeFieldName("timestamp_level");
            TimestampLevel.Serializer.INSTANCE.serialize(value.timestampLevel, g);
            g.writeFieldName("included_special_words");
            StoneSerializers.string().serialize(value.includedSpecialWords, g);
            g.writeFieldName("audio_language");
            // Empty strings are still written. They are not omitted like the nullable file field.
            StoneSerializers.string().serialize(value.audioLanguage, g);
            if (!collapse) {
                g.writeEndObject();
            }
        }

        @Override
        public GetTranscriptArgs deserialize(JsonParser p, boolean collapsed) throws IOException, JsonParseException {
            String tag = null;
            if (!collapsed) {
                expectStartObject(p);
                tag = readTag(p);
            }
            // This struct has no subtypes, so any tag in the object is an error.
            if (tag == null) {
                FileIdOrUrl f_fileIdOrUrl = null;
                TimestampLevel f_timestampLevel = TimestampLevel.UNKNOWN;
                String f_includedSpecialWords = "";
                String f_audioLanguage = "";
                // Fields may come in any order. Absent ones keep the defaults, which match the
                // no-argument constructor.
                while (p.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String field = p.getCurrentName();
                    p.nextToken();
                    if ("file_id_or_url".equals(field)) {
                        f_fileIdOrUrl = StoneSerializers.nullable(FileIdOrUrl.Serializer.INSTANCE).deserialize(p);
                    }
                    else if ("timestamp_level".equals(field)) {
                        f_timestampLevel = TimestampLevel.Serializer.INSTANCE.deserialize(p);
                    }
                    else if ("included_special_words".equals(field)) {
                        f_includedSpecialWords = StoneSerializers.string().deserialize(p);
                    }
                    else if ("audio_language".equals(field)) {
                        f_audioLanguage = StoneSerializers.string().deserialize(p);
                    }
                    else {
                        // Unrecognised fields are skipped so that newer payloads still parse.
                        skipValue(p);
                    }
                }
                // An explicit JSON null for timestamp_level or a string field would reach the
                // constructor here and be rejected there.
                GetTranscriptArgs value = new GetTranscriptArgs(f_fileIdOrUrl, f_timestampLevel, f_includedSpecialWords, f_audioLanguage);
                if (!collapsed) {
                    expectEndObject(p);
                }
                StoneDeserializerLogger.log(value, value.toStringMultiline());
                return value;
            }
            else {
                throw new JsonParseException(p, "No subtype found that matches tag: \"" + tag + "\"");
            }
        }
    }
}
