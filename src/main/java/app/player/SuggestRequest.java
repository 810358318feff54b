/*
 * Protobuf-lite request for the suggestion call, carrying a keyword (field 1), a page (field 2)
 * and a size (field 3). Callers start from newBuilder and set values through the Builder, whose
 * setters copy the instance before writing. writeTo then leaves out an empty keyword and a zero
 * page or size. dynamicMethod answers the runtime's create, merge, parse and parser requests, and
 * the frozen default instance is shared as the prototype for builders and the parser.
 */
package app.player;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class SuggestRequest extends GeneratedMessageLite<SuggestRequest, SuggestRequest.Builder> implements SuggestRequestOrBuilder {
    private static final SuggestRequest DEFAULT_INSTANCE = new SuggestRequest();
    private static volatile Parser<SuggestRequest> PARSER;
    /**
     * Zero means unset: a page or size of 0 is never written, so the receiver sees it as absent.
     */
    private int page_;
    private int size_;
    private String keyword_ = "";

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private SuggestRequest() {
    }

    public String getKeyword() {
        return this.keyword_;
    }

    /**
     * Rejects null so keyword_ never becomes null, which writeTo and getSerializedSize rely on
     * when they call isEmpty.
     */
    private void setKeyword(String value) {
        if (value != null) {
            this.keyword_ = value;
            return;
        }
        throw new NullPointerException();
    }

    /**
     * Any int is stored as given; there is no range check on page or size.
     */
    private void setPage(int value) {
        this.page_ = value;
    }

    private void setSize(int value) {
        this.size_ = value;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Example: keyword "ab", page 1 and size 0 write tag 10, length 2 and two bytes, then tag
        // 16 and value 1. That is six bytes, with size omitted.
        if (!this.keyword_.isEmpty()) {
            output.writeString(1, getKeyword());
        }
        if (this.page_ != 0) {
            output.writeInt32(2, this.page_);
        }
        if (this.size_ != 0) {
            output.writeInt32(3, this.size_);
        }
    }

    @Override
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        // -1 means not yet computed; after the first call the stored total is reused, so the
        // request must not change afterwards.
        if (size != -1) {
            return size;
        }
        int size2 = 0;
        if (!this.keyword_.isEmpty()) {
            size2 = 0 + CodedOutputStream.computeStringSize(1, getKeyword());
        }
        if (this.page_ != 0) {
            size2 += CodedOutputStream.computeInt32Size(2, this.page_);
        }
        if (this.size_ != 0) {
            size2 += CodedOutputStream.computeInt32Size(3, this.size_);
        }
        this.memoizedSerializedSize = size2;
        return size2;
    }

    /**
     * Starts from the shared default instance; the builder copies it before its first change, so
     * the default itself is never modified.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        // z starts false and is reused as the other message's presence flag, first for page and
        // then for size.
        boolean z = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new SuggestRequest();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            // There are no list fields, so there is nothing to freeze.
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                SuggestRequest other = (SuggestRequest) arg1;
                // Under the merge visitor, each field of other that is non-empty or non-zero
                // replaces this message's value; default values in other leave this one's intact.
                this.keyword_ = visitor.visitString(!this.keyword_.isEmpty(), this.keyword_, !other.keyword_.isEmpty(), other.keyword_);
                boolean z2 = this.page_ != 0;
                int i = this.page_;
                if (other.page_ != 0) {
                    z = true;
                }
                this.page_ = visitor.visitInt(z2, i, z, other.page_);
                z2 = this.size_ != 0;
                int i3 = this.size_;
                z = other.size_ != 0;
                this.size_ = visitor.visitInt(z2, i3, z, other.size_);
                if (visitor != GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    return this;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                // Reads tags until the end of input (tag 0) or a tag that skipField refuses. Later
                // occurrences of a field overwrite earlier ones.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                this.keyword_ = input.readStringRequireUtf8();
                                break;
                            // Tag 16 = field 2 << 3 | 0 (varint); tag 24 is field 3 encoded the
                            // same way.
                            case 16:
                                this.page_ = input.readInt32();
                                break;
                            case 24:
                                this.size_ = input.readInt32();
                                break;
                            default:
                                // Unknown fields are skipped and dropped; an end-group tag stops
                                // the loop.
                                if (input.skipField(tag)) {
                                    break;
                                } else {
                                    done = true;
                                    break;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse failures become unchecked exceptions holding the partly filled
                        // request; I/O errors are wrapped as protocol errors first.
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
                // Double-checked lazy creation of the single parser, published through the
                // volatile field.
                if (PARSER == null) {
                    synchronized (SuggestRequest.class) {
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
     * Used by SuggestGrpc as the prototype for the request marshaller.
     */
    public static SuggestRequest defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<SuggestRequest, Builder> implements SuggestRequestOrBuilder {
        private Builder() {
            super(SuggestRequest.DEFAULT_INSTANCE);
        }

        /**
         * copyOnWrite runs first so the change lands on the builder's own copy rather than the
         * shared default or an already built message. The call then goes to the private setter,
         * which throws NullPointerException on null.
         */
        public Builder setKeyword(String value) {
            copyOnWrite();
            ((SuggestRequest) this.instance).setKeyword(value);
            return this;
        }

        /**
         * Same copy-then-write order. A value of 0 is accepted and then serializes as absent.
         */
        public Builder setPage(int value) {
            copyOnWrite();
            ((SuggestRequest) this.instance).setPage(value);
            return this;
        }

        /**
         * Same copy-then-write order as setPage; a size of 0 is likewise left out of the output.
         */
        public Builder setSize(int value) {
            copyOnWrite();
            ((SuggestRequest) this.instance).setSize(value);
            return this;
        }
    }
}
