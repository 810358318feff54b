/*
 * Immutable Wire protobuf message holding four optional unsigned values, peerid, type, seqno and
 * ts, under tags 1 to 4, plus any unrecognised fields kept as raw bytes. Instances come from
 * Builder or the constructors and go back to a Builder through newBuilder. The adapter in ADAPTER
 * reads and writes them: decode fills a Builder tag by tag and then calls build. encodedSize and
 * encode skip exactly the same null fields, so the computed size matches the bytes written. equals
 * and hashCode take the unknown bytes into account as well as the four values.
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

public final class MssItem extends Message<MssItem, MssItem.Builder> {
  /**
   * Every constructor passes this to the base class, so it must exist before any instance is made;
   * as the first static field it is initialised first.
   */
  public static final ProtoAdapter<MssItem> ADAPTER = new ProtoAdapter_MssItem();

  private static final long serialVersionUID = 0L;

  /**
   * Proto default value only: when tag 1 is missing, decode leaves peerid null rather than setting
   * it to this value. The same holds for the other DEFAULT_ constants below.
   */
  public static final Long DEFAULT_PEERID = 0L;

  public static final Integer DEFAULT_TYPE = 0;

  public static final Long DEFAULT_SEQNO = 0L;

  public static final Long DEFAULT_TS = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long peerid;

  /**
   * Held as a Java Integer but written with the unsigned 32-bit varint adapter.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32"
  )
  public final Integer type;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long seqno;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long ts;

  /**
   * Builds an item with no unknown fields; any of the four arguments may be null, which means that
   * field is absent.
   */
  public MssItem(Long peerid, Integer type, Long seqno, Long ts) {
    this(peerid, type, seqno, ts, ByteString.EMPTY);
  }

  public MssItem(Long peerid, Integer type, Long seqno, Long ts, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.peerid = peerid;
    this.type = type;
    this.seqno = seqno;
    this.ts = ts;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.peerid = peerid;
    builder.type = type;
    builder.seqno = seqno;
    builder.ts = ts;
    // Copying the unknown fields lets them survive a newBuilder then build round trip.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MssItem)) return false;
    MssItem o = (MssItem) other;
    // Internal.equals treats two nulls as equal. Items with the same four values but different
    // unknown bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(peerid, o.peerid)
        && Internal.equals(type, o.type)
        && Internal.equals(seqno, o.seqno)
        && Internal.equals(ts, o.ts);
  }

  @Override
  public int hashCode() {
    // The cached hashCode uses 0 to mean "not computed", so an item whose hash really is 0 is
    // recomputed on every call. This caching is only sound because all fields are final.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (peerid != null ? peerid.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (seqno != null ? seqno.hashCode() : 0);
      result = result * 37 + (ts != null ? ts.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (peerid != null) builder.append(", peerid=").append(peerid);
    if (type != null) builder.append(", type=").append(type);
    if (seqno != null) builder.append(", seqno=").append(seqno);
    if (ts != null) builder.append(", ts=").append(ts);
    // Each present field adds a leading ", ", and replace swaps the first two characters for the
    // prefix. With only peerid=5 set, ", peerid=5" becomes "MssItem{peerid=5}"; with nothing set,
    // the result is "MssItem{}".
    return builder.replace(0, 2, "MssItem{").append('}').toString();
  }

  private static final class ProtoAdapter_MssItem extends ProtoAdapter<MssItem> {
    ProtoAdapter_MssItem() {
      super(FieldEncoding.LENGTH_DELIMITED, MssItem.class);
    }

    @Override
    public int encodedSize(MssItem value) {
      // Each present field costs one key byte plus its varint. For example, peerid=300 takes 1 + 2
      // = 3 bytes.
      return (value.peerid != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.peerid) : 0)
          + (value.type != null ? ProtoAdapter.UINT32.encodedSizeWithTag(2, value.type) : 0)
          + (value.seqno != null ? ProtoAdapter.UINT64.encodedSizeWithTag(3, value.seqno) : 0)
          + (value.ts != null ? ProtoAdapter.UINT64.encodedSizeWithTag(4, value.ts) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, MssItem value) throws IOException {
      if (value.peerid != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.peerid);
      if (value.type != null) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.type);
      if (value.seqno != null) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.seqno);
      if (value.ts != null) ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.ts);
      // Unknown fields are written last, after the known tags.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MssItem decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of the message. If a tag appears more than once, the later
      // value overwrites the earlier one in the builder.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.peerid(ProtoAdapter.UINT64.decode(reader)); break;
          case 2: builder.type(ProtoAdapter.UINT32.decode(reader)); break;
          case 3: builder.seqno(ProtoAdapter.UINT64.decode(reader)); break;
          case 4: builder.ts(ProtoAdapter.UINT64.decode(reader)); break;
          default: {
            // Unrecognised tags are decoded raw and kept, so re-encoding keeps them.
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
    public MssItem redact(MssItem value) {
      Builder builder = value.newBuilder();
      // Only the unknown fields are stripped; none of the four fields is marked as redacted.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<MssItem, Builder> {
    public Long peerid;

    public Integer type;

    public Long seqno;

    public Long ts;

    public Builder() {
    }

    public Builder peerid(Long peerid) {
      this.peerid = peerid;
      return this;
    }

    public Builder type(Integer type) {
      this.type = type;
      return this;
    }

    public Builder seqno(Long seqno) {
      this.seqno = seqno;
      return this;
    }

    public Builder ts(Long ts) {
      this.ts = ts;
      return this;
    }

    @Override
    public MssItem build() {
      // No field is required, so build accepts any combination of nulls.
      return new MssItem(peerid, type, seqno, ts, super.buildUnknownFields());
    }
  }
}
