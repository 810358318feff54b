package app.player;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * One badge of a suggestion (SuggestItem field 24): its text (field 1), text, background and border
 * colours by day and by night (fields 2 to 7) and background style (field 8). Zero and empty values
 * are not written.
 */
public final class SuggestItemEntry extends GeneratedMessageLite<SuggestItemEntry, SuggestItemEntry.Builder> implements MessageLiteOrBuilder {
    private static final SuggestItemEntry DEFAULT_INSTANCE = new SuggestItemEntry();
    private static volatile Parser<SuggestItemEntry> PARSER;
    private String text_ = "";
    private String textColor_ = "";
    private String textColorNight_ = "";
    private String bgColor_ = "";
    private String bgColorNight_ = "";
    private String borderColor_ = "";
    private String borderColorNight_ = "";
    private int bgStyle_;

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private SuggestItemEntry() {
    }

    public static SuggestItemEntry defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<SuggestItemEntry> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public String getText() {
        return text_;
    }

    public String getTextColor() {
        return textColor_;
    }

    public String getTextColorNight() {
        return textColorNight_;
    }

    public String getBgColor() {
        return bgColor_;
    }

    public String getBgColorNight() {
        return bgColorNight_;
    }

    public String getBorderColor() {
        return borderColor_;
    }

    public String getBorderColorNight() {
        return borderColorNight_;
    }

    public int getBgStyle() {
        return bgStyle_;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (!text_.isEmpty()) {
            output.writeString(1, text_);
        }
        if (!textColor_.isEmpty()) {
            output.writeString(2, textColor_);
        }
        if (!textColorNight_.isEmpty()) {
            output.writeString(3, textColorNight_);
        }
        if (!bgColor_.isEmpty()) {
            output.writeString(4, bgColor_);
        }
        if (!bgColorNight_.isEmpty()) {
            output.writeString(5, bgColorNight_);
        }
        if (!borderColor_.isEmpty()) {
            output.writeString(6, borderColor_);
        }
        if (!borderColorNight_.isEmpty()) {
            output.writeString(7, borderColorNight_);
        }
        if (bgStyle_ != 0) {
            output.writeInt32(8, bgStyle_);
        }
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (!text_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(1, text_);
        }
        if (!textColor_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(2, textColor_);
        }
        if (!textColorNight_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(3, textColorNight_);
        }
        if (!bgColor_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(4, bgColor_);
        }
        if (!bgColorNight_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(5, bgColorNight_);
        }
        if (!borderColor_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(6, borderColor_);
        }
        if (!borderColorNight_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(7, borderColorNight_);
        }
        if (bgStyle_ != 0) {
            size += CodedOutputStream.computeInt32Size(8, bgStyle_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new SuggestItemEntry();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                SuggestItemEntry other = (SuggestItemEntry) arg1;
                text_ = visitor.visitString(!text_.isEmpty(), text_, !other.text_.isEmpty(), other.text_);
                textColor_ = visitor.visitString(!textColor_.isEmpty(), textColor_, !other.textColor_.isEmpty(), other.textColor_);
                textColorNight_ = visitor.visitString(!textColorNight_.isEmpty(), textColorNight_, !other.textColorNight_.isEmpty(), other.textColorNight_);
                bgColor_ = visitor.visitString(!bgColor_.isEmpty(), bgColor_, !other.bgColor_.isEmpty(), other.bgColor_);
                bgColorNight_ = visitor.visitString(!bgColorNight_.isEmpty(), bgColorNight_, !other.bgColorNight_.isEmpty(), other.bgColorNight_);
                borderColor_ = visitor.visitString(!borderColor_.isEmpty(), borderColor_, !other.borderColor_.isEmpty(), other.borderColor_);
                borderColorNight_ = visitor.visitString(!borderColorNight_.isEmpty(), borderColorNight_, !other.borderColorNight_.isEmpty(), other.borderColorNight_);
                bgStyle_ = visitor.visitInt(bgStyle_ != 0, bgStyle_, other.bgStyle_ != 0, other.bgStyle_);
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                text_ = input.readStringRequireUtf8();
                                break;
                            case 18:
                                textColor_ = input.readStringRequireUtf8();
                                break;
                            case 26:
                                textColorNight_ = input.readStringRequireUtf8();
                                break;
                            case 34:
                                bgColor_ = input.readStringRequireUtf8();
                                break;
                            case 42:
                                bgColorNight_ = input.readStringRequireUtf8();
                                break;
                            case 50:
                                borderColor_ = input.readStringRequireUtf8();
                                break;
                            case 58:
                                borderColorNight_ = input.readStringRequireUtf8();
                                break;
                            case 64:
                                bgStyle_ = input.readInt32();
                                break;
                            default:
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                return DEFAULT_INSTANCE;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (SuggestItemEntry.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<SuggestItemEntry, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
