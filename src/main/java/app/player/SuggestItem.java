/*
 * Protobuf-lite message for one suggestion entry with 25 fields: scalars, strings, an optional
 * nested SuggestExtra and a repeated list of SuggestItemEntry. writeTo and getSerializedSize walk
 * the fields in field-number order and skip every value still at its default, so both must keep
 * identical conditions or the cached size will not match the bytes written. dynamicMethod is the
 * single entry point the protobuf runtime calls to create, parse, merge, freeze and look up the
 * parser. The Builder works through the shared default instance.
 */
package app.player;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.List;

public final class SuggestItem extends
        GeneratedMessageLite<SuggestItem, SuggestItem.Builder> implements
        SuggestItemOrBuilder {
    /**
     * Shared, frozen, all-default message returned for GET_DEFAULT_INSTANCE and used as the
     * prototype for the parser and for builders.
     */
    private static final SuggestItem DEFAULT_INSTANCE;
    /**
     * Created on the first GET_PARSER under a class lock; volatile so other threads see the fully
     * built parser.
     */
    private static volatile Parser<SuggestItem> PARSER;
    /**
     * Only VISIT touches this, OR-ing in the other message's bits when the merge visitor runs.
     */
    private int bitField0_;
    private int count_;
    /**
     * Null means field 11 is absent: writeTo and getSerializedSize test for null, while getExtra
     * substitutes the default instance.
     */
    private SuggestExtra extra_;
    private int level_;
    /**
     * Int64 field 17. Like timestamp_ (field 13), it is only read or written through
     * serialization, parsing and VISIT; it has no getter.
     */
    private long duration_;
    private int type_;
    private int rank_;
    /**
     * Double fields are compared against 0.0D, so only an exact zero counts as unset and is left
     * out of the output; negative zero compares equal and is skipped as well.
     */
    private double score_;
    private int position_;
    private long timestamp_;
    private int style_;
    private double weight_;
    /**
     * Strings start empty rather than null, and an empty string marks the field as unset, so it is
     * never written.
     */
    private String keyword_ = "";
    private String subtitle_ = "";
    private String cover_ = "";
    private String url_ = "";
    private String icon_ = "";
    private String tag_ = "";
    private String desc_ = "";
    private String trace_ = "";
    private String reason_ = "";
    private String source_ = "";
    private String label_ = "";
    private String badge_ = "";
    /**
     * Repeated field 24. It starts as the shared immutable empty list and is replaced by a mutable
     * copy the first time the parser appends to it.
     */
    private Internal.ProtobufList<app.player.SuggestItemEntry> items_;
    private String footer_;

    static {
        // The default is frozen right after construction, which makes its items_ list immutable,
        // so shared uses cannot append to it.
        DEFAULT_INSTANCE = new SuggestItem();
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Only footer_ and items_ are set here; every other field gets its default from its
     * declaration.
     */
    private SuggestItem() {
        footer_ = "";
        items_ = emptyProtobufList();
    }

    /**
     * Asks the default instance for GET_PARSER, so every caller shares the one lazily created
     * parser.
     */
    public static Parser<SuggestItem> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public String getKeyword() {
        return keyword_;
    }

    public String getSubtitle() {
        return subtitle_;
    }

    public String getCover() {
        return cover_;
    }

    public int getType() {
        return type_;
    }

    public String getUrl() {
        return url_;
    }

    public double getScore() {
        return score_;
    }

    public String getIcon() {
        return icon_;
    }

    public int getCount() {
        return count_;
    }

    public String getTag() {
        return tag_;
    }

    public String getDesc() {
        return desc_;
    }

    public String getTrace() {
        return trace_;
    }

    /**
     * Never returns null. An absent extra reads as SuggestExtra's default instance, so this getter
     * cannot tell an absent extra from an empty one.
     */
    public app.player.SuggestExtra getExtra() {
        return extra_ == null ? app.player.SuggestExtra.defaultInstance() : extra_;
    }

    public int getRank() {
        return rank_;
    }

    public int getPosition() {
        return position_;
    }

    public int getStyle() {
        return style_;
    }

    public String getReason() {
        return reason_;
    }

    public String getSource() {
        return source_;
    }

    public String getLabel() {
        return label_;
    }

    public String getBadge() {
        return badge_;
    }

    public double getWeight() {
        return weight_;
    }

    public int getLevel() {
        return level_;
    }

    /**
     * Returns the backing list itself, not a copy; once the message is frozen, the list rejects
     * changes.
     */
    public List<app.player.SuggestItemEntry> getItemsList() {
        return items_;
    }

    public String getFooter() {
        return footer_;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Each field is written under its own number only when it is non-default. For example,
        // keyword "a" costs 3 bytes: tag 10, length 1, then the single character byte.
        if (!keyword_.isEmpty()) {
            output.writeString(1, getKeyword());
        }
        if (!subtitle_.isEmpty()) {
            output.writeString(2, getSubtitle());
        }
        if (!cover_.isEmpty()) {
            output.writeString(3, getCover());
        }
        if (type_ != 0) {
            output.writeInt32(4, type_);
        }
        if (!url_.isEmpty()) {
            output.writeString(5, getUrl());
        }
        if (score_ != 0.0D) {
            output.writeDouble(6, score_);
        }
        if (!icon_.isEmpty()) {
            output.writeString(7, getIcon());
        }
        if (count_ != 0) {
            output.writeInt32(8, count_);
        }
        if (!tag_.isEmpty()) {
            output.writeString(9, getTag());
        }
        if (!desc_.isEmpty()) {
            output.writeString(10, getDesc());
        }
        // Presence is decided by null, not by content, so a set but empty SuggestExtra is still
        // written as a zero-length field 11.
        if (extra_ != null) {
            output.writeMessage(11, getExtra());
        }
        if (!trace_.isEmpty()) {
            output.writeString(12, getTrace());
        }
        if (timestamp_ != 0L) {
            output.writeInt64(13, timestamp_);
        }
        if (rank_ != 0) {
            output.writeInt32(14, rank_);
        }
        if (position_ != 0) {
            output.writeInt32(15, position_);
        }
        if (style_ != 0) {
            output.writeInt32(16, style_);
        }
        if (duration_ != 0L) {
            output.writeInt64(17, duration_);
        }
        if (!reason_.isEmpty()) {
            output.writeString(18, getReason());
        }
        if (!source_.isEmpty()) {
            output.writeString(19, getSource());
        }
        if (!label_.isEmpty()) {
            output.writeString(20, getLabel());
        }
        if (!badge_.isEmpty()) {
            output.writeString(21, getBadge());
        }
        if (weight_ != 0.0D) {
            output.writeDouble(22, weight_);
        }
        if (level_ != 0) {
            output.writeInt32(23, level_);
        }
        // Each element becomes its own field-24 entry with a length prefix, in list order; an
        // empty list writes nothing.
        for (int i = 0; i < items_.size(); i++) {
            output.writeMessage(24, items_.get(i));
        }
        if (!footer_.isEmpty()) {
            output.writeString(25, getFooter());
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 marks the size as not yet computed. Once stored, the size is returned without walking
        // the fields again, so the message must not change after the first call.
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (!keyword_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(1, getKeyword());
        }
        if (!subtitle_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(2, getSubtitle());
        }
        if (!cover_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(3, getCover());
        }
        if (type_ != 0) {
            size += CodedOutputStream.computeInt32Size(4, type_);
        }
        if (!url_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(5, getUrl());
        }
        if (score_ != 0.0D) {
            size += CodedOutputStream.computeDoubleSize(6, score_);
        }
        if (!icon_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(7, getIcon());
        }
        if (count_ != 0) {
            size += CodedOutputStream.computeInt32Size(8, count_);
        }
        if (!tag_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(9, getTag());
        }
        if (!desc_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(10, getDesc());
        }
        if (extra_ != null) {
            size += CodedOutputStream.computeMessageSize(11, getExtra());
        }
        if (!trace_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(12, getTrace());
        }
        if (timestamp_ != 0L) {
            size += CodedOutputStream.computeInt64Size(13, timestamp_);
        }
        if (rank_ != 0) {
            size += CodedOutputStream.computeInt32Size(14, rank_);
        }
        if (position_ != 0) {
            size += CodedOutputStream.computeInt32Size(15, position_);
        }
        if (style_ != 0) {
            size += CodedOutputStream.computeInt32Size(16, style_);
        }
        if (duration_ != 0L) {
            size += CodedOutputStream.computeInt64Size(17, duration_);
        }
        if (!reason_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(18, getReason());
        }
        if (!source_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(19, getSource());
        }
        if (!label_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(20, getLabel());
        }
        if (!badge_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(21, getBadge());
        }
        if (weight_ != 0.0D) {
            size += CodedOutputStream.computeDoubleSize(22, weight_);
        }
        if (level_ != 0) {
            size += CodedOutputStream.computeInt32Size(23, level_);
        }
        for (int i = 0; i < items_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(24, items_.get(i));
        }
        if (!footer_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(25, getFooter());
        }
        // Caching here lets writeTo's framing and later size queries reuse the total without
        // recomputing nested sizes.
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        boolean equals;
        switch (method) {
            // Creates a blank mutable message for the runtime to fill during parsing or building.
            case NEW_MUTABLE_INSTANCE:
                return new SuggestItem();
            // A non-null result reports the message as initialized; with no required fields, this
            // is always the case.
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            // Only items_ is frozen here; the other fields are plain values and are left as they
            // are.
            case MAKE_IMMUTABLE:
                items_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new Builder();
            // Visits every field paired with the other message. Under the merge visitor, a
            // non-default field of other replaces this one, lists are concatenated and nested
            // messages are merged.
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                SuggestItem other = (SuggestItem) arg1;
                // XOR with true is plain negation: a string field counts as present when it is
                // non-empty.
                keyword_ = visitor.visitString(keyword_.isEmpty() ^ true, keyword_,
                        other.keyword_.isEmpty() ^ true, other.keyword_);
                subtitle_ = visitor.visitString(subtitle_.isEmpty() ^ true, subtitle_,
                        other.subtitle_.isEmpty() ^ true, other.subtitle_);
                cover_ = visitor.visitString(cover_.isEmpty() ^ true, cover_,
                        other.cover_.isEmpty() ^ true, other.cover_);
                // z is this message's present flag and equals is other's; despite its name, equals
                // only says whether other's value is non-zero.
                boolean z = type_ != 0;
                int i = type_;
                if (other.type_ != 0) {
                    equals = true;
                } else {
                    equals = false;
                }
                type_ = visitor.visitInt(z, i, equals, other.type_);
                url_ = visitor.visitString(url_.isEmpty() ^ true, url_,
                        other.url_.isEmpty() ^ true, other.url_);
                z = score_ != 0.0D;
                double d = score_;
                if (other.score_ != 0.0D) {
                    equals = true;
                } else {
                    equals = false;
                }
                score_ = visitor.visitDouble(z, d, equals, other.score_);
                icon_ = visitor.visitString(icon_.isEmpty() ^ true, icon_,
                        other.icon_.isEmpty() ^ true, other.icon_);
                z = count_ != 0;
                i = count_;
                if (other.count_ != 0) {
                    equals = true;
                } else {
                    equals = false;
                }
                count_ = visitor.visitInt(z, i, equals, other.count_);
                tag_ = visitor.visitString(tag_.isEmpty() ^ true, tag_,
                        other.tag_.isEmpty() ^ true, other.tag_);
                desc_ = visitor.visitString(desc_.isEmpty() ^ true, desc_,
                        other.desc_.isEmpty() ^ true, other.desc_);
                trace_ = visitor.visitString(trace_.isEmpty() ^ true, trace_,
                        other.trace_.isEmpty() ^ true, other.trace_);
                extra_ = visitor.visitMessage(extra_, other.extra_);
                z = timestamp_ != 0;
                long j = timestamp_;
                if (other.timestamp_ != 0) {
                    equals = true;
                } else {
                    equals = false;
                }
                timestamp_ = visitor.visitLong(z, j, equals, other.timestamp_);
                z = rank_ != 0;
                i = rank_;
                if (other.rank_ != 0) {
                    equals = true;
                } else {
                    equals = false;
                }
                rank_ = visitor.visitInt(z, i, equals, other.rank_);
                z = position_ != 0;
                i = position_;
                if (other.position_ != 0) {
                    equals = true;
                } else {
                    equals = false;
                }
                position_ = visitor.visitInt(z, i, equals, other.position_);
                z = style_ != 0;
                i = style_;
                if (other.style_ != 0) {
                    equals = true;
                } else {
                    equals = false;
                }
                style_ = visitor.visitInt(z, i, equals, other.style_);
                z = duration_ != 0;
                j = duration_;
                if (other.duration_ != 0) {
                    equals = true;
                } else {
                    equals = false;
                }
                duration_ = visitor.visitLong(z, j, equals, other.duration_);
                reason_ = visitor.visitString(reason_.isEmpty() ^ true, reason_,
                        other.reason_.isEmpty() ^ true, other.reason_);
                source_ = visitor.visitString(source_.isEmpty() ^ true, source_,
                        other.source_.isEmpty() ^ true, other.source_);
                label_ = visitor.visitString(label_.isEmpty() ^ true, label_,
                        other.label_.isEmpty() ^ true, other.label_);
                badge_ = visitor.visitString(badge_.isEmpty() ^ true, badge_,
                        other.badge_.isEmpty() ^ true, other.badge_);
                z = weight_ != 0.0D;
                d = weight_;
                if (other.weight_ != 0.0D) {
                    equals = true;
                } else {
                    equals = false;
                }
                weight_ = visitor.visitDouble(z, d, equals, other.weight_);
                z = level_ != 0;
                i = level_;
                if (other.level_ != 0) {
                    equals = true;
                } else {
                    equals = false;
                }
                level_ = visitor.visitInt(z, i, equals, other.level_);
                items_ = visitor.visitList(items_, other.items_);
                footer_ = visitor.visitString(footer_.isEmpty() ^ true, footer_,
                        other.footer_.isEmpty() ^ true, other.footer_);
                // Only the merge visitor combines bit fields; other visitors leave bitField0_ as
                // it is.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                // Reads tag after tag until the end of input (tag 0) or a tag that skipField
                // refuses. Each tag is the field number shifted left by 3, plus the wire type.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // Tag 10 = field 1 << 3 | 2 (length-delimited). Every string case
                            // follows this pattern and rejects bytes that are not valid UTF-8.
                            case 10:
                                keyword_ = input.readStringRequireUtf8();
                                break;
                            case 18:
                                subtitle_ = input.readStringRequireUtf8();
                                break;
                            case 26:
                                cover_ = input.readStringRequireUtf8();
                                break;
                            // Tag 32 = field 4 << 3 | 0 (varint). A repeated scalar field simply
                            // overwrites, so the last value wins.
                            case 32:
                                type_ = input.readInt32();
                                break;
                            case 42:
                                url_ = input.readStringRequireUtf8();
                                break;
                            // Tag 49 = field 6 << 3 | 1, the fixed 64-bit wire type used for
                            // doubles.
                            case 49:
                                score_ = input.readDouble();
                                break;
                            case 58:
                                icon_ = input.readStringRequireUtf8();
                                break;
                            case 64:
                                count_ = input.readInt32();
                                break;
                            case 74:
                                tag_ = input.readStringRequireUtf8();
                                break;
                            case 82:
                                desc_ = input.readStringRequireUtf8();
                                break;
                            case 90:
                                // The builder is taken before extra_ is overwritten. If an extra
                                // was already read, the new one is merged into it rather than
                                // replacing it, so field 11 appearing twice in the stream
                                // accumulates.
                                SuggestExtra.Builder subBuilder = extra_ != null ? extra_.toBuilder() : null;
                                extra_ = input.readMessage(
                                        app.player.SuggestExtra.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(extra_);
                                    extra_ = (SuggestExtra) subBuilder.buildPartial();
                                    break;
                                }
                                break;
                            case 98:
                                trace_ = input.readStringRequireUtf8();
                                break;
                            case 104:
                                timestamp_ = input.readInt64();
                                break;
                            case 112:
                                rank_ = input.readInt32();
                                break;
                            case 120:
                                position_ = input.readInt32();
                                break;
                            // From field 16 onward, tags no longer fit in one byte: 16 << 3 = 128,
                            // which takes two varint bytes on the wire.
                            case 128:
                                style_ = input.readInt32();
                                break;
                            case 136:
                                duration_ = input.readInt64();
                                break;
                            case 146:
                                reason_ = input.readStringRequireUtf8();
                                break;
                            case 154:
                                source_ = input.readStringRequireUtf8();
                                break;
                            case 162:
                                label_ = input.readStringRequireUtf8();
                                break;
                            case 170:
                                badge_ = input.readStringRequireUtf8();
                                break;
                            // Tag 177 = field 22 << 3 | 1, a double.
                            case 177:
                                weight_ = input.readDouble();
                                break;
                            case 184:
                                level_ = input.readInt32();
                                break;
                            // Tag 194 = field 24 << 3 | 2. The shared empty or frozen list is
                            // copied once before the first append, and later entries reuse that
                            // copy.
                            case 194:
                                if (!items_.isModifiable()) {
                                    items_ = GeneratedMessageLite.mutableCopy(items_);
                                }
                                items_.add(input.readMessage(
                                        app.player.SuggestItemEntry.parser(), extensionRegistry));
                                break;
                            case 202:
                                footer_ = input.readStringRequireUtf8();
                                break;
                            // Unknown fields are skipped and dropped; skipField returns false on
                            // an end-group tag, which ends this message.
                            default:
                                if (input.skipField(tag)) {
                                    break;
                                }
                                done = true;
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse errors escape as unchecked exceptions carrying the partly filled
                        // message. Plain I/O errors are first wrapped as protocol errors.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e2.getMessage())
                                        .setUnfinishedMessage(this));
                    } catch (Throwable th) {
                        throw th;
                    }
                }
                // The return value is not the parsed result; parsing fills this instance in place.
                return DEFAULT_INSTANCE;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked creation of one parser built on the default instance; the
                // volatile field makes the finished parser visible to other threads.
                if (PARSER == null) {
                    synchronized (SuggestItem.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Builder with no setters of its own. It starts from the frozen default instance and relies on
     * the base class to copy before any change.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<SuggestItem, Builder> implements
            SuggestItemOrBuilder {
        private Builder() {
            super(SuggestItem.DEFAULT_INSTANCE);
        }
    }
}
