package app.player;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * A suggestion's extra message (SuggestItem field 11): an uploader's official verification, its
 * type (field 1) and description (field 2). Zero and empty values are not written.
 */
public final class SuggestExtra extends GeneratedMessageLite<SuggestExtra, SuggestExtra.Builder> implements MessageLiteOrBuilder {
    private static final SuggestExtra DEFAULT_INSTANCE = new SuggestExtra();
    private static volatile Parser<SuggestExtra> PARSER;
    private int type_;
    private String desc_ = "";

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private SuggestExtra() {
    }

    public static SuggestExtra defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<SuggestExtra> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public int getType() {
        return type_;
    }

    public String getDesc() {
        return desc_;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (type_ != 0) {
            output.writeInt32(1, type_);
        }
        if (!desc_.isEmpty()) {
            output.writeString(2, desc_);
        }
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (type_ != 0) {
            size += CodedOutputStream.computeInt32Size(1, type_);
        }
        if (!desc_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(2, desc_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new SuggestExtra();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                SuggestExtra other = (SuggestExtra) arg1;
                type_ = visitor.visitInt(type_ != 0, type_, other.type_ != 0, other.type_);
                desc_ = visitor.visitString(!desc_.isEmpty(), desc_, !other.desc_.isEmpty(), other.desc_);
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
                            case 8:
                                type_ = input.readInt32();
                                break;
                            case 18:
                                desc_ = input.readStringRequireUtf8();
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
                    synchronized (SuggestExtra.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<SuggestExtra, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
