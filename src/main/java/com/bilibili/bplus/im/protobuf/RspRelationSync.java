/*
 * Holds a relation sync reply with a required int32 flag named full, a required uint64 oplog
 * sequence number and three repeated lists of relation logs, friend relations and group relations,
 * and converts it to and from protocol buffer bytes with Wire. decode collects tags 1 to 5 into a
 * fresh Builder, appending list entries one at a time, and build then refuses the result unless
 * both required fields were seen. encode writes tags 1 to 5 in order followed by any preserved
 * unknown fields, and encodedSize sums the same parts so the two stay in step. redact rebuilds the
 * message with every list element redacted and unknown data removed.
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

public final class RspRelationSync extends Message<RspRelationSync, RspRelationSync.Builder> {
  public static final ProtoAdapter<RspRelationSync> ADAPTER = new ProtoAdapter_RspRelationSync();

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_FULL = 0;

  public static final Long DEFAULT_SERVER_RELATION_OPLOG_SEQNO = 0L;

  /**
   * A signed int32 in varint form, so a negative value costs 10 bytes on the wire while small
   * positive ones cost 1.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = Label.REQUIRED
  )
  public final Integer full;

  @WireField(
      tag = 2,
      adapter = "RelationLog#ADAPTER",
      label = Label.REPEATED
  )
  public final List<RelationLog> relation_logs;

  @WireField(
      tag = 3,
      adapter = "FriendRelation#ADAPTER",
      label = Label.REPEATED
  )
  public final List<FriendRelation> friend_list;

  /**
   * Required uint64 in a signed Long; values past Long.MAX_VALUE read back as negative numbers.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64",
      label = Label.REQUIRED
  )
  public final Long server_relation_oplog_seqno;

  @WireField(
      tag = 5,
      adapter = "GroupRelation#ADAPTER",
      label = Label.REPEATED
  )
  public final List<GroupRelation> group_list;

  public RspRelationSync(Integer full, List<RelationLog> relation_logs,
      List<FriendRelation> friend_list, Long server_relation_oplog_seqno,
      List<GroupRelation> group_list) {
    // Passes empty unknown fields and performs no required-field check, unlike Builder.build.
    this(full, relation_logs, friend_list, server_relation_oplog_seqno, group_list, ByteString.EMPTY);
  }

  public RspRelationSync(Integer full, List<RelationLog> relation_logs,
      List<FriendRelation> friend_list, Long server_relation_oplog_seqno,
      List<GroupRelation> group_list, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.full = full;
    this.relation_logs = Internal.immutableCopyOf("relation_logs", relation_logs);
    this.friend_list = Internal.immutableCopyOf("friend_list", friend_list);
    this.server_relation_oplog_seqno = server_relation_oplog_seqno;
    this.group_list = Internal.immutableCopyOf("group_list", group_list);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.full = full;
    builder.relation_logs = Internal.copyOf("relation_logs", relation_logs);
    builder.friend_list = Internal.copyOf("friend_list", friend_list);
    builder.server_relation_oplog_seqno = server_relation_oplog_seqno;
    builder.group_list = Internal.copyOf("group_list", group_list);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RspRelationSync)) return false;
    RspRelationSync o = (RspRelationSync) other;
    // full and server_relation_oplog_seqno are compared with direct equals calls since build
    // rejects null for both; the three lists compare element by element in order.
    return unknownFields().equals(o.unknownFields())
        && full.equals(o.full)
        && relation_logs.equals(o.relation_logs)
        && friend_list.equals(o.friend_list)
        && server_relation_oplog_seqno.equals(o.server_relation_oplog_seqno)
        && group_list.equals(o.group_list);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field, 0 meaning not yet computed; each of the five fields
    // folds in as result * 37 + fieldHash after the unknown-field hash.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + full.hashCode();
      result = result * 37 + relation_logs.hashCode();
      result = result * 37 + friend_list.hashCode();
      result = result * 37 + server_relation_oplog_seqno.hashCode();
      result = result * 37 + group_list.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // The two required fields are printed unconditionally and the lists only when non-empty:
    // full=1, seqno=7 and empty lists give "RspRelationSync{full=1,
    // server_relation_oplog_seqno=7}".
    builder.append(", full=").append(full);
    if (!relation_logs.isEmpty()) builder.append(", relation_logs=").append(relation_logs);
    if (!friend_list.isEmpty()) builder.append(", friend_list=").append(friend_list);
    builder.append(", server_relation_oplog_seqno=").append(server_relation_oplog_seqno);
    if (!group_list.isEmpty()) builder.append(", group_list=").append(group_list);
    return builder.replace(0, 2, "RspRelationSync{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<RspRelationSync, Builder> {
    public Integer full;

    public List<RelationLog> relation_logs;

    public List<FriendRelation> friend_list;

    public Long server_relation_oplog_seqno;

    public List<GroupRelation> group_list;

    public Builder() {
      relation_logs = Internal.newMutableList();
      friend_list = Internal.newMutableList();
      group_list = Internal.newMutableList();
    }

    public Builder full(Integer full) {
      this.full = full;
      return this;
    }

    /**
     * Only null elements are rejected; the given list object itself is stored, so the caller's
     * later changes before build reach the message.
     */
    public Builder relation_logs(List<RelationLog> relation_logs) {
      Internal.checkElementsNotNull(relation_logs);
      this.relation_logs = relation_logs;
      return this;
    }

    public Builder friend_list(List<FriendRelation> friend_list) {
      Internal.checkElementsNotNull(friend_list);
      this.friend_list = friend_list;
      return this;
    }

    public Builder server_relation_oplog_seqno(Long server_relation_oplog_seqno) {
      this.server_relation_oplog_seqno = server_relation_oplog_seqno;
      return this;
    }

    public Builder group_list(List<GroupRelation> group_list) {
      Internal.checkElementsNotNull(group_list);
      this.group_list = group_list;
      return this;
    }

    @Override
    public RspRelationSync build() {
      // Both required fields are checked together so the exception can name every missing one, not
      // just the first.
      if (full == null
          || server_relation_oplog_seqno == null) {
        throw Internal.missingRequiredFields(full, "full",
            server_relation_oplog_seqno, "server_relation_oplog_seqno");
      }
      return new RspRelationSync(full, relation_logs, friend_list, server_relation_oplog_seqno, group_list, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RspRelationSync extends ProtoAdapter<RspRelationSync> {
    ProtoAdapter_RspRelationSync() {
      super(FieldEncoding.LENGTH_DELIMITED, RspRelationSync.class);
    }

    @Override
    public int encodedSize(RspRelationSync value) {
      // No null checks here because build guarantees the required fields; for full=1, seqno=7,
      // empty lists and no unknown fields, tags 1 and 4 take 2 bytes each for 4 in all, while
      // full=-1 alone would raise tag 1 to 11 bytes.
      return ProtoAdapter.INT32.encodedSizeWithTag(1, value.full)
          + RelationLog.ADAPTER.asRepeated().encodedSizeWithTag(2, value.relation_logs)
          + FriendRelation.ADAPTER.asRepeated().encodedSizeWithTag(3, value.friend_list)
          + ProtoAdapter.UINT64.encodedSizeWithTag(4, value.server_relation_oplog_seqno)
          + GroupRelation.ADAPTER.asRepeated().encodedSizeWithTag(5, value.group_list)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RspRelationSync value) throws IOException {
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.full);
      RelationLog.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.relation_logs);
      FriendRelation.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.friend_list);
      ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.server_relation_oplog_seqno);
      GroupRelation.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.group_list);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RspRelationSync decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Loops until nextTag returns -1; tags 2, 3 and 5 append to the builder's lists, while tags
      // 1 and 4 overwrite, so a repeated scalar keeps its last value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.full(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.relation_logs.add(RelationLog.ADAPTER.decode(reader)); break;
          case 3: builder.friend_list.add(FriendRelation.ADAPTER.decode(reader)); break;
          case 4: builder.server_relation_oplog_seqno(ProtoAdapter.UINT64.decode(reader)); break;
          case 5: builder.group_list.add(GroupRelation.ADAPTER.decode(reader)); break;
          default: {
            // Unrecognized tags are read raw by their wire type and kept so re-encoding writes
            // them back.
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
    public RspRelationSync redact(RspRelationSync value) {
      // Scalar fields stay as they are; each list element is redacted through its own adapter and
      // unknown fields are dropped.
      Builder builder = value.newBuilder();
      Internal.redactElements(builder.relation_logs, RelationLog.ADAPTER);
      Internal.redactElements(builder.friend_list, FriendRelation.ADAPTER);
      Internal.redactElements(builder.group_list, GroupRelation.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
