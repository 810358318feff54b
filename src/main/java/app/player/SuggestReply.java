/*
 * Protobuf-lite reply for the suggestion call: a request id (field 1) and a repeated list of
 * SuggestItem messages (field 2). writeTo and getSerializedSize skip the same default values, so
 * the cached size matches the output. dynamicMethod serves the runtime's create, merge, parse,
 * freeze and parser requests. The default instance is frozen at class load and is also the
 * prototype for builders and the parser.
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

public final class SuggestReply extends GeneratedMessageLite<SuggestReply, SuggestReply.Builder> implements SuggestReplyOrBuilder {
    /**
     * Constructed before the static block freezes it, since static initializers run in textual
     * order.
     */
    private static final SuggestReply DEFAULT_INSTANCE = new SuggestReply();
    private static volatile Parser<SuggestReply> PARSER;
    private int bitField0_;
    private String requestId_ = "";
    /**
     * Starts as the shared immutable empty list; parsing swaps in a mutable copy before the first
     * append.
     */
    private Internal.ProtobufList<SuggestItem> items_ = emptyProtobufList();

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private SuggestReply() {
    }

    public String getRequestId() {
        return this.requestId_;
    }

    public List<SuggestItem> getItemsList() {
        // Returns the backing list, not a copy.
        return this.items_;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (!this.requestId_.isEmpty()) {
            output.writeString(1, getRequestId());
        }
        // Every item is written as a separate field-2 entry, nested with its own length prefix.
        for (int i = 0; i < this.items_.size(); i++) {
            output.writeMessage(2, this.items_.get(i));
        }
    }

    @Override
    public int getSerializedSize() {
        // A cached size other than -1 is returned directly, so the reply must not change after the
        // first call.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        int size2 = 0;
        if (!this.requestId_.isEmpty()) {
            // For example, request id "ab" adds 4: one tag byte (10), one length byte and two data
            // bytes.
            size2 = 0 + CodedOutputStream.computeStringSize(1, getRequestId());
        }
        for (int i = 0; i < this.items_.size(); i++) {
            size2 += CodedOutputStream.computeMessageSize(2, this.items_.get(i));
        }
        this.memoizedSerializedSize = size2;
        return size2;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new SuggestReply();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            // There are no required fields, so the memoized check always reports 1 (initialized)
            // and the request to store it is ignored.
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case MAKE_IMMUTABLE:
                // Freezing the list blocks further appends through getItemsList; requestId_ is a
                // plain value and needs nothing.
                this.items_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                SuggestReply other = (SuggestReply) arg1;
                // Under the merge visitor, a non-empty id in other replaces this one, and other's
                // items are appended after this message's items.
                this.requestId_ = visitor.visitString(!this.requestId_.isEmpty(), this.requestId_, !other.requestId_.isEmpty(), other.requestId_);
                this.items_ = visitor.visitList(this.items_, other.items_);
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                this.requestId_ = input.readStringRequireUtf8();
                                break;
                            case 18:
                                // Tag 18 = field 2 << 3 | 2. Each occurrence parses one
                                // SuggestItem and appends it, copying the list first if it is
                                // still the shared or frozen one.
                                if (!this.items_.isModifiable()) {
                                    this.items_ = GeneratedMessageLite.mutableCopy(this.items_);
                                }
                                this.items_.add(input.readMessage(SuggestItem.parser(), extensionRegistry));
                                break;
                            // Unknown fields are skipped; an end-group tag makes skipField return
                            // false and ends the loop.
                            default:
                                if (input.skipField(tag)) {
                                    break;
                                } else {
                                    done = true;
                                    break;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Errors surface unchecked, with the partly parsed reply attached.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    } catch (Throwable th) {
                        throw th;
                    }
                }
                return DEFAULT_INSTANCE;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked creation under the class lock, so at most one parser is built and
                // the volatile field publishes it.
                if (PARSER == null) {
                    synchronized (SuggestReply.class) {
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
     * Used by SuggestGrpc as the prototype for the response marshaller.
     */
    public static SuggestReply defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Builder with no setters of its own; it starts from the frozen default instance.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<SuggestReply, Builder> implements SuggestReplyOrBuilder {
        private Builder() {
            super(SuggestReply.DEFAULT_INSTANCE);
        }
    }
}
