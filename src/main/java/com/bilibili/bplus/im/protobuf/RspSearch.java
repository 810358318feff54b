/*
 * Holds a search reply made of two repeated lists, GroupDesc entries under tag 1 and UserDesc
 * entries under tag 2, and converts it to and from protocol buffer bytes with Wire. decode appends
 * each entry to a fresh Builder's lists as its tag appears and then builds; with no required
 * fields, build has nothing to reject. encode writes groups, then users, then any preserved
 * unknown fields, and redact returns a copy with every entry redacted and unknown data dropped.
 */
package com.bilibili.bplus.im.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.WireField.Label;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class RspSearch extends Message<RspSearch, RspSearch.Builder> {
  public static final ProtoAdapter<RspSearch> ADAPTER = new ProtoAdapter_RspSearch();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "GroupDesc#ADAPTER",
      label = Label.REPEATED
  )
  public final List<GroupDesc> groups;

  @WireField(
      tag = 2,
      adapter = "UserDesc#ADAPTER",
      label = Label.REPEATED
  )
  public final List<UserDesc> users;

  /**
   * Convenience constructor for callers with no unknown fields to carry.
   */
  public RspSearch(List<GroupDesc> groups, List<UserDesc> users) {
    this(groups, users, ByteString.EMPTY);
  }

  public RspSearch(List<GroupDesc> groups, List<UserDesc> users, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.groups = Internal.immutableCopyOf("groups", groups);
    this.users = Internal.immutableCopyOf("users", users);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.groups = Internal.copyOf("groups", groups);
    builder.users = Internal.copyOf("users", users);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RspSearch)) return false;
    RspSearch o = (RspSearch) other;
    // Lists compare element by element in order, so the same entries in another order make the
    // messages unequal; unknown fields must match too.
    return unknownFields().equals(o.unknownFields())
        && groups.equals(o.groups)
        && users.equals(o.users);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field with 0 meaning not yet computed; the result is
    // (unknownHash * 37 + groupsHash) * 37 + usersHash.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + groups.hashCode();
      result = result * 37 + users.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Empty lists are left out, so a message with no groups and no users prints as "RspSearch{}"
    // once replace(0, 2, ...) adds the prefix.
    if (!groups.isEmpty()) builder.append(", groups=").append(groups);
    if (!users.isEmpty()) builder.append(", users=").append(users);
    return builder.replace(0, 2, "RspSearch{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<RspSearch, Builder> {
    public List<GroupDesc> groups;

    public List<UserDesc> users;

    /**
     * Both lists start empty and mutable because decode adds entries straight into them.
     */
    public Builder() {
      groups = Internal.newMutableList();
      users = Internal.newMutableList();
    }

    public Builder groups(List<GroupDesc> groups) {
      // Only null elements are rejected; the given list itself is stored, so the caller's later
      // changes before build reach the message.
      Internal.checkElementsNotNull(groups);
      this.groups = groups;
      return this;
    }

    public Builder users(List<UserDesc> users) {
      Internal.checkElementsNotNull(users);
      this.users = users;
      return this;
    }

    @Override
    public RspSearch build() {
      // No required fields, so a builder left untouched produces a message with two empty lists.
      return new RspSearch(groups, users, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RspSearch extends ProtoAdapter<RspSearch> {
    ProtoAdapter_RspSearch() {
      super(FieldEncoding.LENGTH_DELIMITED, RspSearch.class);
    }

    @Override
    public int encodedSize(RspSearch value) {
      // Empty lists add nothing, so a message with no entries and no unknown fields encodes to
      // zero bytes; this sum must match what encode writes.
      return GroupDesc.ADAPTER.asRepeated().encodedSizeWithTag(1, value.groups)
          + UserDesc.ADAPTER.asRepeated().encodedSizeWithTag(2, value.users)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RspSearch value) throws IOException {
      GroupDesc.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.groups);
      UserDesc.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.users);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RspSearch decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Runs until nextTag returns -1; each tag 1 or 2 adds one entry, so entries keep their wire
      // order.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.groups.add(GroupDesc.ADAPTER.decode(reader)); break;
          case 2: builder.users.add(UserDesc.ADAPTER.decode(reader)); break;
          default: {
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
    public RspSearch redact(RspSearch value) {
      // Each group and user entry is redacted through its own adapter, then unknown fields are
      // cleared before rebuilding.
      Builder builder = value.newBuilder();
      Internal.redactElements(builder.groups, GroupDesc.ADAPTER);
      Internal.redactElements(builder.users, UserDesc.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
