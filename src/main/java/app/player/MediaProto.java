/*
 * Defines one protobuf-lite message carrying a media request's timestamps, text fields and a
 * string-to-string extras map. It comes with a builder to fill it and the hooks the protobuf
 * runtime calls to write, size, merge and parse it. Builders start from the shared immutable
 * default instance and copy it in each setter before writing through a private setter. writeTo and
 * getSerializedSize follow proto3 rules: zero numbers and empty strings are left out, so readers
 * see defaults for them. Parsing reads tags until the end of input and fills the same fields back.
 */
package app.player;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public final class MediaProto {
    public interface MediaMessageOrBuilder extends MessageLiteOrBuilder {
    }

    public static final class MediaMessage extends GeneratedMessageLite<MediaMessage, MediaMessage.MediaMessageBuilder> implements MediaMessageOrBuilder {
        /**
         * Shared empty message returned as the default instance and used by the parser; the static
         * block freezes its extras map before any use.
         */
        private static final MediaMessage defaultInstance = new MediaMessage();
        /**
         * Only changed by OR-ing in another message's bits during a merge visit.
         */
        private int bitField;
        private long timestamp_;
        private String type_;
        private String source_;
        private String hash_;
        private String token_;
        private String cookie_;
        private String referer_;
        private String mimeType_;
        private String quality_;
        private long startTime_;
        private long endTime_;
        /**
         * Starts as the shared empty map field, which is immutable, so writers go through
         * internalGetMutableExtras or the matching check in parsing.
         */
        private MapFieldLite<String, String> extras_;
        /**
         * Created lazily under a class lock; volatile lets the unlocked first check see a fully
         * built parser.
         */
        private static volatile Parser<MediaMessage> parser;

        private MediaMessage() {
            // Every string starts empty, not null, because writeTo, getSerializedSize and the
            // visitor call isEmpty on them.
            this.extras_ = MapFieldLite.emptyMapField();
            this.type_ = "";
            this.source_ = "";
            this.hash_ = "";
            this.token_ = "";
            this.cookie_ = "";
            this.referer_ = "";
            this.mimeType_ = "";
            this.quality_ = "";
        }

        private void setTimestamp(long value) {
            this.timestamp_ = value;
        }

        public String getType() {
            return this.type_;
        }

        private void setType(String value) {
            // Null is refused so the isEmpty checks in writing, sizing and merging never meet a
            // null string; the same check guards each string setter.
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.type_ = value;
            }
        }

        public String getSource() {
            return this.source_;
        }

        private void setSource(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.source_ = value;
            }
        }

        public String getHash() {
            return this.hash_;
        }

        private void setHash(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.hash_ = value;
            }
        }

        public String getToken() {
            return this.token_;
        }

        private void setToken(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.token_ = value;
            }
        }

        public String getCookie() {
            return this.cookie_;
        }

        private void setCookie(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.cookie_ = value;
            }
        }

        public String getReferer() {
            return this.referer_;
        }

        private void setReferer(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.referer_ = value;
            }
        }

        public String getMimeType() {
            return this.mimeType_;
        }

        private void setMimeType(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.mimeType_ = value;
            }
        }

        public String getQuality() {
            return this.quality_;
        }

        private void setQuality(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.quality_ = value;
            }
        }

        private void setStartTime(long value) {
            this.startTime_ = value;
        }

        private void setEndTime(long value) {
            this.endTime_ = value;
        }

        /**
         * Read-only view used for writing, sizing and visiting; it may be the shared empty map, so
         * callers must not write to it.
         */
        private MapFieldLite<String, String> internalGetExtras() {
            return this.extras_;
        }

        private MapFieldLite<String, String> internalGetMutableExtras() {
            // Copies on first write so the shared empty map, or a map frozen by makeImmutable, is
            // never modified; later calls reuse the copy.
            if (!this.extras_.isMutable()) {
                this.extras_ = this.extras_.mutableCopy();
            }

            return this.extras_;
        }

        private Map<String, String> mutableExtrasMap() {
            return this.internalGetMutableExtras();
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Fields go out in field-number order. Each is written only when it differs from its
            // default, 0 or "", which is also the value a reader assumes when the field is absent.
            if (this.timestamp_ != 0L) {
                output.writeInt64(1, this.timestamp_);
            }

            // Example: a type of "mp4" is written as tag 18, length 3 and the three bytes, five
            // bytes in all.
            if (!this.type_.isEmpty()) {
                output.writeString(2, this.getType());
            }

            if (!this.source_.isEmpty()) {
                output.writeString(3, this.getSource());
            }

            if (!this.hash_.isEmpty()) {
                output.writeString(4, this.getHash());
            }

            if (!this.token_.isEmpty()) {
                output.writeString(5, this.getToken());
            }

            if (!this.cookie_.isEmpty()) {
                output.writeString(6, this.getCookie());
            }

            if (!this.referer_.isEmpty()) {
                output.writeString(7, this.getReferer());
            }

            if (!this.mimeType_.isEmpty()) {
                output.writeString(8, this.getMimeType());
            }

            if (!this.quality_.isEmpty()) {
                output.writeString(9, this.getQuality());
            }

            if (this.startTime_ != 0L) {
                output.writeInt64(10, this.startTime_);
            }

            if (this.endTime_ != 0L) {
                output.writeInt64(11, this.endTime_);
            }

            // Each extras entry is written as its own key/value message under field 12; an empty
            // map writes nothing.
            Iterator<Map.Entry<String, String>> iterator = this.internalGetExtras().entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                ExtrasEntryHolder.defaultEntry.serializeTo(output, 12, entry.getKey(), entry.getValue());
            }

        }

        @Override
        public int getSerializedSize() {
            // A value of -1 means not yet computed. The result is cached in
            // memoizedSerializedSize, so it must match exactly what writeTo emits.
            int size = this.memoizedSerializedSize;
            if (size == -1) {
                size = 0;
                if (this.timestamp_ != 0L) {
                    // Example: a timestamp of 1 costs 2 bytes, one for the tag of field 1 and one
                    // for the value; each field uses the same non-default test as writeTo.
                    size += CodedOutputStream.computeInt64Size(1, this.timestamp_);
                }

                if (!this.type_.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(2, this.getType());
                }

                if (!this.source_.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(3, this.getSource());
                }

                if (!this.hash_.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(4, this.getHash());
                }

                if (!this.token_.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(5, this.getToken());
                }

                if (!this.cookie_.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(6, this.getCookie());
                }

                if (!this.referer_.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(7, this.getReferer());
                }

                if (!this.mimeType_.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(8, this.getMimeType());
                }

                if (!this.quality_.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(9, this.getQuality());
                }

                if (this.startTime_ != 0L) {
                    size += CodedOutputStream.computeInt64Size(10, this.startTime_);
                }

                if (this.endTime_ != 0L) {
                    size += CodedOutputStream.computeInt64Size(11, this.endTime_);
                }

                for (Map.Entry<String, String> entry : this.internalGetExtras().entrySet()) {
                    // Each entry counts its tag, its length prefix and the encoded key and value,
                    // mirroring the loop in writeTo.
                    size += ExtrasEntryHolder.defaultEntry.computeMessageSize(12, entry.getKey(), entry.getValue());
                }

                this.memoizedSerializedSize = size;
            }

            return size;
        }

        public static MediaMessageBuilder newBuilder() {
            // Builders begin from the default instance; the first setter copies it, so building
            // never alters the shared default.
            return defaultInstance.toBuilder();
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    // A fresh mutable message with every field at its default.
                    return new MediaMessage();
                case IS_INITIALIZED:
                    // With no required fields the message is always initialized, which is reported
                    // by returning a non-null value.
                    return defaultInstance;
                case MAKE_IMMUTABLE:
                    // Only the extras map needs freezing; the other fields are strings and
                    // primitives.
                    this.extras_.makeImmutable();
                    return null;
                case NEW_BUILDER:
                    return new MediaMessageBuilder();
                case VISIT:
                    // Merges or copies other into this message field by field. The visitor is told
                    // whether each side holds a non-default value, which lets a merge keep this
                    // side's value when other's is 0 or empty.
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    MediaMessage other = (MediaMessage) arg1;
                    // The presence flags passed use the same non-default tests as writeTo, so
                    // visiting and encoding agree on which fields count as set.
                    this.timestamp_ = visitor.visitLong(this.timestamp_ != 0L, this.timestamp_, other.timestamp_ != 0L, other.timestamp_);
                    this.type_ = visitor.visitString(!this.type_.isEmpty(), this.type_, !other.type_.isEmpty(), other.type_);
                    this.source_ = visitor.visitString(!this.source_.isEmpty(), this.source_, !other.source_.isEmpty(), other.source_);
                    this.hash_ = visitor.visitString(!this.hash_.isEmpty(), this.hash_, !other.hash_.isEmpty(), other.hash_);
                    this.token_ = visitor.visitString(!this.token_.isEmpty(), this.token_, !other.token_.isEmpty(), other.token_);
                    this.cookie_ = visitor.visitString(!this.cookie_.isEmpty(), this.cookie_, !other.cookie_.isEmpty(), other.cookie_);
                    this.referer_ = visitor.visitString(!this.referer_.isEmpty(), this.referer_, !other.referer_.isEmpty(), other.referer_);
                    this.mimeType_ = visitor.visitString(!this.mimeType_.isEmpty(), this.mimeType_, !other.mimeType_.isEmpty(), other.mimeType_);
                    this.quality_ = visitor.visitString(!this.quality_.isEmpty(), this.quality_, !other.quality_.isEmpty(), other.quality_);
                    this.startTime_ = visitor.visitLong(this.startTime_ != 0L, this.startTime_, other.startTime_ != 0L, other.startTime_);
                    this.endTime_ = visitor.visitLong(this.endTime_ != 0L, this.endTime_, other.endTime_ != 0L, other.endTime_);
                    this.extras_ = visitor.visitMap(this.extras_, other.internalGetExtras());
                    // Only a merge combines the presence bits; other visitors leave them as they
                    // are.
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        this.bitField |= other.bitField;
                    }

                    return this;
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;

                    while (!done) {
                        try {
                            // Each tag is the field number times 8 plus the wire type: 8 is field
                            // 1 as a varint, 18 is field 2 as a length-delimited string, and 98 is
                            // field 12, an extras entry.
                            int tag = input.readTag();
                            switch (tag) {
                                // Tag 0 means the input is exhausted.
                                case 0:
                                    done = true;
                                    break;
                                case 8:
                                    // A field that occurs more than once is overwritten each time,
                                    // so the last value read wins.
                                    this.timestamp_ = input.readInt64();
                                    break;
                                case 18:
                                    // Strings must be valid UTF-8; bad bytes throw
                                    // InvalidProtocolBufferException, which the catch below
                                    // rethrows.
                                    this.type_ = input.readStringRequireUtf8();
                                    break;
                                case 26:
                                    this.source_ = input.readStringRequireUtf8();
                                    break;
                                case 34:
                                    this.hash_ = input.readStringRequireUtf8();
                                    break;
                                case 42:
                                    this.token_ = input.readStringRequireUtf8();
                                    break;
                                case 50:
                                    this.cookie_ = input.readStringRequireUtf8();
                                    break;
                                case 58:
                                    this.referer_ = input.readStringRequireUtf8();
                                    break;
                                case 66:
                                    this.mimeType_ = input.readStringRequireUtf8();
                                    break;
                                case 74:
                                    this.quality_ = input.readStringRequireUtf8();
                                    break;
                                case 80:
                                    // Tags 80 and 88 are fields 10 and 11 as varints, the start
                                    // and end times.
                                    this.startTime_ = input.readInt64();
                                    break;
                                case 88:
                                    this.endTime_ = input.readInt64();
                                    break;
                                case 98:
                                    // The map may still be the shared empty one or a frozen one,
                                    // so it is copied before the entry is parsed into it; a
                                    // repeated key overwrites the earlier value.
                                    if (!this.extras_.isMutable()) {
                                        this.extras_ = this.extras_.mutableCopy();
                                    }

                                    MapEntryLite<String, String> defaultEntry = ExtrasEntryHolder.defaultEntry;
                                    defaultEntry.parseInto(this.extras_, input, extensionRegistry);
                                    break;
                                default:
                                    // Unknown fields are skipped and not kept; skipField returns
                                    // false on an end-group tag, which also ends the loop.
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // The thrown exception carries the partly filled message, so the
                            // caller gets the parse error together with what was read.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
                        }
                    }
                // After the loop ends, a parse falls through to here and returns the default
                // instance; the parsed fields stay in this message.
                case GET_DEFAULT_INSTANCE:
                    return defaultInstance;
                case GET_PARSER:
                    if (parser == null) {
                        synchronized (MediaMessage.class) {
                            if (parser == null) {
                                // The parser builds new messages starting from the default
                                // instance.
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(defaultInstance);
                            }
                        }
                    }

                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            // Runs MAKE_IMMUTABLE on the default, freezing its extras map before any builder or
            // parser can use it.
            defaultInstance.makeImmutable();
        }

        public static final class MediaMessageBuilder extends GeneratedMessageLite.Builder<MediaMessage, MediaMessageBuilder> implements MediaMessageOrBuilder {
            private MediaMessageBuilder() {
                super(MediaMessage.defaultInstance);
            }

            public MediaMessageBuilder setTimestamp(long value) {
                // copyOnWrite swaps in a private copy of the instance before the first change, so
                // a message already built is not changed by later setters.
                this.copyOnWrite();
                ((MediaMessage) this.instance).setTimestamp(value);
                return this;
            }

            public MediaMessageBuilder setType(String value) {
                // A null value throws NullPointerException from the message's setter, after the
                // copy has been made.
                this.copyOnWrite();
                ((MediaMessage) this.instance).setType(value);
                return this;
            }

            public MediaMessageBuilder setSource(String value) {
                this.copyOnWrite();
                ((MediaMessage) this.instance).setSource(value);
                return this;
            }

            public MediaMessageBuilder setHash(String value) {
                this.copyOnWrite();
                ((MediaMessage) this.instance).setHash(value);
                return this;
            }

            public MediaMessageBuilder setToken(String value) {
                this.copyOnWrite();
                ((MediaMessage) this.instance).setToken(value);
                return this;
            }

            public MediaMessageBuilder setCookie(String value) {
                this.copyOnWrite();
                ((MediaMessage) this.instance).setCookie(value);
                return this;
            }

            public MediaMessageBuilder setReferer(String value) {
                this.copyOnWrite();
                ((MediaMessage) this.instance).setReferer(value);
                return this;
            }

            public MediaMessageBuilder setMimeType(String value) {
                this.copyOnWrite();
                ((MediaMessage) this.instance).setMimeType(value);
                return this;
            }

            public MediaMessageBuilder setQuality(String value) {
                this.copyOnWrite();
                ((MediaMessage) this.instance).setQuality(value);
                return this;
            }

            public MediaMessageBuilder setStartTime(long value) {
                // Times are written only when non-zero, so setting 0 leaves the field out of the
                // encoding.
                this.copyOnWrite();
                ((MediaMessage) this.instance).setStartTime(value);
                return this;
            }

            public MediaMessageBuilder setEndTime(long value) {
                this.copyOnWrite();
                ((MediaMessage) this.instance).setEndTime(value);
                return this;
            }

            public MediaMessageBuilder putAllExtras(Map<String, String> values) {
                this.copyOnWrite();
                ((MediaMessage) this.instance).mutableExtrasMap().putAll(values);
                return this;
            }
        }

        private static final class ExtrasEntryHolder {
            /**
             * Describes each extras entry as a small message whose key is field 1 and whose value
             * is field 2, both strings; writing, sizing and parsing all use it.
             */
            static final MapEntryLite<String, String> defaultEntry = MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
        }
    }
}
