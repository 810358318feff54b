/*
 * Wire protobuf message holding a required unsigned 64-bit uid (tag 1), optional nickname (tag 2)
 * and face (tag 3) strings, and any unknown fields read off the wire. Instances are immutable.
 * Changes go through newBuilder, which copies the three fields and the unknown fields into a
 * mutable Builder, then through build, which rejects a missing uid. The nested adapter sizes,
 * encodes and decodes the wire form. Decoding goes through the same Builder, so input without tag
 * 1 fails to decode.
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

public final class UserDesc extends Message<UserDesc, UserDesc.Builder> {
  public static final ProtoAdapter<UserDesc> ADAPTER = new ProtoAdapter_UserDesc();

  private static final long serialVersionUID = 0L;

  /**
   * The constructors never apply these defaults, so an unset nickname or face stays null rather
   * than becoming "".
   */
  public static final Long DEFAULT_UID = 0L;

  public static final String DEFAULT_NICKNAME = "";

  public static final String DEFAULT_FACE = "";

  /**
   * 用户ID
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64",
      label = WireField.Label.REQUIRED
  )
  public final Long uid;

  /**
   * 用户昵称
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String nickname;

  /**
   * 用户头像URL
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String face;

  public UserDesc(Long uid, String nickname, String face) {
    this(uid, nickname, face, ByteString.EMPTY);
  }

  public UserDesc(Long uid, String nickname, String face, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.uid = uid;
    this.nickname = nickname;
    this.face = face;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.uid = uid;
    builder.nickname = nickname;
    builder.face = face;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserDesc)) return false;
    UserDesc o = (UserDesc) other;
    // uid is dereferenced directly, so this side needs a non-null uid; nickname and face go
    // through the null-safe Internal.equals. Unknown fields also count, so two messages with equal
    // known fields but different extra bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && uid.equals(o.uid)
        && Internal.equals(nickname, o.nickname)
        && Internal.equals(face, o.face);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so a
    // message whose hash really is 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + uid.hashCode();
      result = result * 37 + (nickname != null ? nickname.hashCode() : 0);
      result = result * 37 + (face != null ? face.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each part starts with ", " and the first two characters are then replaced by the prefix. For
    // example, uid=5 and nickname "a" with no face gives ", uid=5, nickname=a", which becomes
    // "UserDesc{uid=5, nickname=a}".
    builder.append(", uid=").append(uid);
    if (nickname != null) builder.append(", nickname=").append(nickname);
    if (face != null) builder.append(", face=").append(face);
    return builder.replace(0, 2, "UserDesc{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<UserDesc, Builder> {
    public Long uid;

    public String nickname;

    public String face;

    public Builder() {
    }

    /**
     * 用户ID
     */
    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    /**
     * 用户昵称
     */
    public Builder nickname(String nickname) {
      this.nickname = nickname;
      return this;
    }

    /**
     * 用户头像URL
     */
    public Builder face(String face) {
      this.face = face;
      return this;
    }

    @Override
    public UserDesc build() {
      // decode relies on this check to reject input that has no tag 1.
      if (uid == null) {
        throw Internal.missingRequiredFields(uid, "uid");
      }
      return new UserDesc(uid, nickname, face, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_UserDesc extends ProtoAdapter<UserDesc> {
    ProtoAdapter_UserDesc() {
      super(FieldEncoding.LENGTH_DELIMITED, UserDesc.class);
    }

    @Override
    public int encodedSize(UserDesc value) {
      // uid is always counted because it is required, the strings count only when non-null, and
      // the raw unknown bytes are added last, so the size matches what encode writes.
      return ProtoAdapter.UINT64.encodedSizeWithTag(1, value.uid)
          + (value.nickname != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.nickname) : 0)
          + (value.face != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.face) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, UserDesc value) throws IOException {
      ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.uid);
      if (value.nickname != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.nickname);
      if (value.face != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.face);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public UserDesc decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of the bounds opened by beginMessage, after which endMessage
      // must get the same token.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.uid(ProtoAdapter.UINT64.decode(reader)); break;
          case 2: builder.nickname(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.face(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Unrecognised tags are read with the raw adapter for their wire type and kept, so
            // encoding the message again writes them back.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public UserDesc redact(UserDesc value) {
      // No field is marked redacted, so redaction only drops the unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
