/*
 * Immutable Wire protobuf message with two required fields, apply_id (unsigned 64-bit, tag 1) and
 * op_code (unsigned 32-bit, tag 2), an optional reply_content string at tag 3, and retained
 * unknown fields. Builder.build enforces the required fields by throwing when either is null.
 * Because the adapter's decode ends with build, input that lacks tag 1 or tag 2 fails to decode.
 * equals, hashCode, encodedSize and encode then dereference both required fields without null
 * checks.
 */
package com.bilibili.bplus.im.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class ReqAckApplyFriend extends Message<ReqAckApplyFriend, ReqAckApplyFriend.Builder> {
  public static final ProtoAdapter<ReqAckApplyFriend> ADAPTER = new ProtoAdapter_ReqAckApplyFriend();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_APPLY_ID = 0L;

  public static final Integer DEFAULT_OP_CODE = 0;

  /**
   * Decode leaves reply_content null, not empty, when tag 3 is missing.
   */
  public static final String DEFAULT_REPLY_CONTENT = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64",
      label = WireField.Label.REQUIRED
  )
  public final Long apply_id;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer op_code;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String reply_content;

  /**
   * apply_id and op_code must be non-null here. These constructors do not check them, while
   * equals, hashCode and the adapter dereference them.
   */
  public ReqAckApplyFriend(Long apply_id, Integer op_code, String reply_content) {
    this(apply_id, op_code, reply_content, ByteString.EMPTY);
  }

  public ReqAckApplyFriend(Long apply_id, Integer op_code, String reply_content,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.apply_id = apply_id;
    this.op_code = op_code;
    this.reply_content = reply_content;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.apply_id = apply_id;
    builder.op_code = op_code;
    builder.reply_content = reply_content;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ReqAckApplyFriend)) return false;
    ReqAckApplyFriend o = (ReqAckApplyFriend) other;
    // Calls equals directly on the required fields; only reply_content goes through the
    // null-tolerant Internal.equals.
    return unknownFields().equals(o.unknownFields())
        && apply_id.equals(o.apply_id)
        && op_code.equals(o.op_code)
        && Internal.equals(reply_content, o.reply_content);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // The required fields are hashed without a null guard. A computed result of 0 is treated as
      // "not cached" and recomputed each time.
      result = result * 37 + apply_id.hashCode();
      result = result * 37 + op_code.hashCode();
      result = result * 37 + (reply_content != null ? reply_content.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Required fields are always printed; reply_content appears only when present.
    builder.append(", apply_id=").append(apply_id);
    builder.append(", op_code=").append(op_code);
    if (reply_content != null) builder.append(", reply_content=").append(reply_content);
    return builder.replace(0, 2, "ReqAckApplyFriend{").append('}').toString();
  }

  private static final class ProtoAdapter_ReqAckApplyFriend extends ProtoAdapter<ReqAckApplyFriend> {
    ProtoAdapter_ReqAckApplyFriend() {
      super(FieldEncoding.LENGTH_DELIMITED, ReqAckApplyFriend.class);
    }

    @Override
    public int encodedSize(ReqAckApplyFriend value) {
      // Required fields are counted even when zero. For example, apply_id=1, op_code=0 and
      // reply_content="hi" give 2 + 2 + 4 = 8 bytes.
      return ProtoAdapter.UINT64.encodedSizeWithTag(1, value.apply_id)
          + ProtoAdapter.UINT32.encodedSizeWithTag(2, value.op_code)
          + (value.reply_content != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.reply_content) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ReqAckApplyFriend value) throws IOException {
      // The write order and the null skipping mirror encodedSize; the required fields are written
      // unconditionally.
      ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.apply_id);
      ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.op_code);
      if (value.reply_content != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.reply_content);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ReqAckApplyFriend decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // A repeated tag keeps its last value, and unknown tags are stored as raw fields.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.apply_id(ProtoAdapter.UINT64.decode(reader)); break;
          case 2: builder.op_code(ProtoAdapter.UINT32.decode(reader)); break;
          case 3: builder.reply_content(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws here if tag 1 or tag 2 never appeared in the input.
      return builder.build();
    }

    @Override
    public ReqAckApplyFriend redact(ReqAckApplyFriend value) {
      Builder builder = value.newBuilder();
      // Strips only the unknown fields; apply_id, op_code and reply_content are kept.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<ReqAckApplyFriend, Builder> {
    public Long apply_id;

    public Integer op_code;

    public String reply_content;

    public Builder() {
    }

    public Builder apply_id(Long apply_id) {
      this.apply_id = apply_id;
      return this;
    }

    public Builder op_code(Integer op_code) {
      this.op_code = op_code;
      return this;
    }

    public Builder reply_content(String reply_content) {
      this.reply_content = reply_content;
      return this;
    }

    @Override
    public ReqAckApplyFriend build() {
      // Checks both required fields before construction. The exception names whichever of apply_id
      // and op_code is null.
      if (apply_id == null
          || op_code == null) {
        throw Internal.missingRequiredFields(apply_id, "apply_id",
            op_code, "op_code");
      }
      return new ReqAckApplyFriend(apply_id, op_code, reply_content, super.buildUnknownFields());
    }
  }
}
