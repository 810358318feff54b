/*
 * Defines the protobuf-lite messages and the two enums that make up one event record. InfocRecord
 * is the top-level message, holding AppInfo2, DeviceInfo2, SessionInfo, EmptyMessage, EventList
 * and EventInfo as nested fields, and EventList holds repeated EventEntry values that each carry a
 * string map. Callers fill a message through its Builder, whose setters call copyOnWrite and then
 * forward to the message's private setter. writeTo skips each field still at its default (empty
 * string, zero, null sub-message, empty map or list), and getSerializedSize must apply the same
 * checks because it caches the byte count that framing relies on. Parsing runs through each
 * class's dynamicMethod, which dispatches on raw wire tags, and each message class keeps one
 * frozen DEFAULT_INSTANCE and a lazily created PARSER.
 */
package com.bilibili.infoc.protobuf;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.Map;

/**
 * Protobuf-lite messages and enums of an infoc event record.
 */
public final class InfocProto {
  /**
   * Network kinds whose numbers DeviceInfo2 stores in its raw int field network_. Each constant
   * keeps its wire number in value. forNumber never returns UNRECOGNIZED, whose getNumber yields
   * -1, so the only way to reach that constant is to name it directly.
   */
  public enum RuntimeNetWork
      implements com.google.protobuf.Internal.EnumLite {
    UNKNOWN(0),
    WIFI(1),
    CELLULAR(2),
    OFFLINE(3),
    OTHERNET(4),
    ETHERNET(5),
    UNRECOGNIZED(-1),
    ;

    /**
     * As compile-time int constants these can serve as switch labels and as values for the raw int
     * setters, where calling getNumber() on a constant would not compile as a case label.
     */
    public static final int UNKNOWN_VALUE = 0;
    public static final int WIFI_VALUE = 1;
    public static final int CELLULAR_VALUE = 2;
    public static final int OFFLINE_VALUE = 3;
    public static final int OTHERNET_VALUE = 4;
    public static final int ETHERNET_VALUE = 5;


    @Override
    public final int getNumber() {
      // Returns the stored number unchanged for every constant, UNRECOGNIZED included, so that
      // constant yields -1 rather than throwing.
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static RuntimeNetWork valueOf(int value) {
      // Performs the same lookup as forNumber, including null for numbers without a constant;
      // valueOf(6) returns null because the numbers stop at 5.
      return forNumber(value);
    }

    /**
     * Returns the constant for a wire number, or null if there is none.
     */
    public static RuntimeNetWork forNumber(int value) {
      // A plain switch over 0 to 5. Any other number, -1 included, falls to default and returns
      // null rather than UNRECOGNIZED, so callers must check the result for null before using it.
      switch (value) {
        case 0: return UNKNOWN;
        case 1: return WIFI;
        case 2: return CELLULAR;
        case 3: return OFFLINE;
        case 4: return OTHERNET;
        case 5: return ETHERNET;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<RuntimeNetWork>
        internalGetValueMap() {
      // Returns one shared map whose findValueByNumber delegates to forNumber, so a lookup through
      // the map and a direct forNumber call always agree, null for unknown numbers included.
      return internalValueMap;
    }
    /**
     * Created once during enum initialization as a stateless anonymous class, so the same instance
     * serves every call to internalGetValueMap.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        RuntimeNetWork> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<RuntimeNetWork>() {
            public RuntimeNetWork findValueByNumber(int number) {
              return RuntimeNetWork.forNumber(number);
            }
          };

    /**
     * Wire number fixed at construction; getNumber returns it as is.
     */
    private final int value;

    RuntimeNetWork(int value) {
      this.value = value;
    }
  }

  /**
   * Event kinds whose numbers InfocRecord keeps in its raw int field category_. Number 6 has no
   * constant, so forNumber(6) returns null even though 5 and 7 exist. InfocRecord never converts
   * its int to this enum, so a 6 it holds is still written out and read back unchanged.
   */
  public enum EventCategory
      implements com.google.protobuf.Internal.EnumLite {
    OTHER(0),
    PAGEVIEW(1),
    CLICK(2),
    EXPOSURE(3),
    SYSTEM(4),
    TRACKER(5),
    CUSTOM(7),
    COMPATIBLE(8),
    PLAYER(9),
    UNRECOGNIZED(-1),
    ;

    /**
     * The numbers jump from TRACKER_VALUE 5 to CUSTOM_VALUE 7; there is no constant for 6, and any
     * code switching on these values needs a default branch for it.
     */
    public static final int OTHER_VALUE = 0;
    public static final int PAGEVIEW_VALUE = 1;
    public static final int CLICK_VALUE = 2;
    public static final int EXPOSURE_VALUE = 3;
    public static final int SYSTEM_VALUE = 4;
    public static final int TRACKER_VALUE = 5;
    public static final int CUSTOM_VALUE = 7;
    public static final int COMPATIBLE_VALUE = 8;
    public static final int PLAYER_VALUE = 9;


    @Override
    public final int getNumber() {
      // Returns -1 for UNRECOGNIZED. If that number were passed to InfocRecord's setCategory it
      // would be written as a sign-extended varint: computeEnumSize(9, -1) is 1 byte of tag plus
      // 10 of value, 11 bytes in all.
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static EventCategory valueOf(int value) {
      // Same lookup as forNumber; valueOf(6) and valueOf(-1) both return null.
      return forNumber(value);
    }

    /**
     * Returns the constant for a wire number, or null if there is none.
     */
    public static EventCategory forNumber(int value) {
      // Case 6 is absent, so it falls to default together with every other unknown number and
      // returns null. The lookup never yields UNRECOGNIZED, so a null check is required before the
      // result is used.
      switch (value) {
        case 0: return OTHER;
        case 1: return PAGEVIEW;
        case 2: return CLICK;
        case 3: return EXPOSURE;
        case 4: return SYSTEM;
        case 5: return TRACKER;
        case 7: return CUSTOM;
        case 8: return COMPATIBLE;
        case 9: return PLAYER;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<EventCategory>
        internalGetValueMap() {
      // Returns the single shared map, which resolves numbers through forNumber and therefore
      // yields null for 6 and for any number outside the listed cases.
      return internalValueMap;
    }
    /**
     * Stateless anonymous map built once during enum initialization and reused for every lookup.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        EventCategory> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<EventCategory>() {
            public EventCategory findValueByNumber(int number) {
              return EventCategory.forNumber(number);
            }
          };

    /**
     * Wire number assigned by the constructor; it is not checked for gaps or duplicates across
     * constants.
     */
    private final int value;

    EventCategory(int value) {
      this.value = value;
    }
  }

  /**
   * Marker interface shared by InfocRecord and its Builder. It adds nothing to
   * MessageLiteOrBuilder, so the read accessors exist only on the message class itself.
   */
  public interface InfocRecordOrBuilder extends
      MessageLiteOrBuilder {
  }
  /**
   * A single event record with its app, device, session and event data.
   */
  public static final class InfocRecord extends
      GeneratedMessageLite<InfocRecord, InfocRecord.Builder> implements
      InfocRecordOrBuilder {
    /**
     * String fields start as empty strings rather than null, because writeTo, getSerializedSize
     * and VISIT call isEmpty on the fields directly. Message-typed fields start null, which
     * writeTo treats as absent.
     */
    private InfocRecord() {
      reportId_ = "";
      appKey_ = "";
      version_ = "";
    }
    private int bitmask;
    /**
     * Field 1 on the wire. Its tag is 10, that is field 1 shifted left by three and ORed with wire
     * type 2 for length-delimited data. getLogId reads it and setReportId writes it.
     */
    private String reportId_;
    public String getLogId() {
      return reportId_;
    }
    private void setReportId(
        String value) {
      // Rejecting null keeps reportId_ non-null, which the isEmpty checks rely on. An empty string
      // is accepted and simply leaves field 1 out of the output.
      if (value == null) {
    throw new NullPointerException();
  }
  
      reportId_ = value;
    }

    /**
     * Field 2; null means absent. getAppInfo hides the null by returning AppInfo2's shared
     * default, so readers cannot tell absent from set-to-default. writeTo checks the field itself,
     * so an explicitly set default is still written as a zero-length field of 2 bytes: tag 18 and
     * length 0.
     */
    private AppInfo2 appInfo_;
    public AppInfo2 getAppInfo() {
      return appInfo_ == null ? AppInfo2.getDefaultInstance() : appInfo_;
    }
    private void setAppInfo(
        AppInfo2 value) {
      // Null is refused with NullPointerException, so once a value is set field 2 stays present in
      // this record and is written on every writeTo.
      if (value == null) {
    throw new NullPointerException();
  }
  appInfo_ = value;
      
      }

    /**
     * Field 3 (tag 26), holding DeviceInfo2. getDeviceInfo applies the same null-to-default rule
     * as getAppInfo, and writeTo tests the field against null, not its content.
     */
    private DeviceInfo2 clientInfo_;
    public DeviceInfo2 getDeviceInfo() {
      return clientInfo_ == null ? DeviceInfo2.getDefaultInstance() : clientInfo_;
    }
    private void setClientInfo(
        DeviceInfo2 value) {
      if (value == null) {
    throw new NullPointerException();
  }
  clientInfo_ = value;
      
      }

    /**
     * Field 4 (tag 34) string. setPageName is the setter that fills it and getAppKey reads it
     * back; each of them touches only this field.
     */
    private String appKey_;
    public String getAppKey() {
      return appKey_;
    }
    private void setPageName(
        String value) {
      // Null throws; an empty string is stored and makes writeTo leave field 4 out.
      if (value == null) {
    throw new NullPointerException();
  }
  
      appKey_ = value;
    }

    /**
     * Field 5, written as an int64 varint under tag 40 (5 << 3 | 0) only when non-zero. A negative
     * value costs the full 10 varint bytes, so eventTime_ = -1 adds 11 bytes with its tag, while
     * eventTime_ = 1 adds 2.
     */
    private long eventTime_;
    private void setEventTime(long value) {
      
      // Any long is accepted; zero cannot be told apart from unset because both are left off the
      // wire.
      eventTime_ = value;
    }

    /**
     * Field 6 (tag 50) string. setPageId writes it and getVersion reads it.
     */
    private String version_;
    public String getVersion() {
      return version_;
    }
    private void setPageId(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      version_ = value;
    }

    /**
     * Field 7 (tag 56). As int32, a negative value is sign-extended to 10 varint bytes on the
     * wire, so -1 costs 11 bytes with its tag, while 1 costs 2.
     */
    private int sequence_;
    private void setSequence(int value) {
      
      sequence_ = value;
    }

    /**
     * Field 8 (tag 64), an int64 varint. It has no tie to SessionInfo's own duration_; the two are
     * set and written separately.
     */
    private long duration_;
    private void setDuration(long value) {
      
      duration_ = value;
    }

    // Holds an EventCategory number
    private int category_;
    /**
     * Stores the raw int without checking it against EventCategory, so numbers with no constant,
     * such as 6, are kept and serialized. 0, which is OTHER, is the default and is never written.
     */
    private void setCategory(int value) {
      
      category_ = value;
    }

    /**
     * Field 10 (tag 82), holding SessionInfo; getSessionInfo returns SessionInfo's shared default
     * while the field is null.
     */
    private SessionInfo timing_;
    public SessionInfo getSessionInfo() {
      return timing_ == null ? SessionInfo.getDefaultInstance() : timing_;
    }
    private void setTiming(
        SessionInfo value) {
      if (value == null) {
    throw new NullPointerException();
  }
  timing_ = value;
      
      }

    /**
     * Field 11 (tag 90) holds an EmptyMessage, read through getEventList. Because that type writes
     * no bytes, presence is its only content: when set it costs exactly 2 bytes, tag 90 and length
     * 0, and when null it costs nothing.
     */
    private EmptyMessage payload_;
    public EmptyMessage getEventList() {
      return payload_ == null ? EmptyMessage.getDefaultInstance() : payload_;
    }
    private void setPayload(
        EmptyMessage value) {
      if (value == null) {
    throw new NullPointerException();
  }
  payload_ = value;
      
      }

    /**
     * Field 12 (tag 98) holding an EventList, read through getEventInfo. All of that list's
     * entries are written inside this one length-delimited field.
     */
    private EventList events_;
    public EventList getEventInfo() {
      return events_ == null ? EventList.getDefaultInstance() : events_;
    }
    private void setEvents(
        EventList value) {
      if (value == null) {
    throw new NullPointerException();
  }
  events_ = value;
      
      }

    // Default entry used to read and write the string map
    private static final class DefaultEntryHolder {
      /**
       * Describes each map entry as a small message with a string key in field 1 and a string
       * value in field 2, both defaulting to empty. Because it sits in a nested holder class, Java
       * builds it only the first time the map is written, sized or parsed.
       */
      static final com.google.protobuf.MapEntryLite<
          String, String> defaultEntry =
              com.google.protobuf.MapEntryLite
              .newDefaultInstance(
                  WireFormat.FieldType.STRING,
                  "",
                  WireFormat.FieldType.STRING,
                  "");
    }
    /**
     * Field 13, a string-to-string map. It starts as the shared empty map field, which is
     * immutable, so every write must first go through mutableAttributes to obtain a private
     * mutable copy.
     */
    private com.google.protobuf.MapFieldLite<
        String, String> extras_ =
            com.google.protobuf.MapFieldLite.emptyMapField();
    private com.google.protobuf.MapFieldLite<String, String>
    attributesInternal() {
      // Returns the field itself without copying. writeTo, getSerializedSize and VISIT only read
      // through it, and callers must not modify what it returns.
      return extras_;
    }
    private com.google.protobuf.MapFieldLite<String, String>
    mutableAttributes() {
      // Swaps in a mutable copy the first time the map is written while it is immutable, whether
      // that is the shared empty map or a map frozen by MAKE_IMMUTABLE. Later calls find it
      // mutable and return the same object.
      if (!extras_.isMutable()) {
        extras_ =
            extras_.mutableCopy();
      }
      return extras_;
    }
    private java.util.Map<String, String> mutableAttributeMap() {
      // MapFieldLite is itself a java.util.Map, so the Builder's putAll works on the same object
      // without any conversion.
      return mutableAttributes();
    }

    /**
     * Field 14 (tag 112), an int32; as with the other int32 fields, a negative value takes 10
     * varint bytes.
     */
    private int retryCount_;
    private void setRetryCount(int value) {
      
      retryCount_ = value;
    }

    /**
     * Field 15 (tag 120), an int64 written only when non-zero.
     */
    private long uploadBytes_;
    private void setUploadBytes(long value) {
      
      uploadBytes_ = value;
    }

    /**
     * Field 16. Its tag 128 (16 << 3 | 0) no longer fits in seven bits, so the tag alone takes 2
     * varint bytes, and a costMs_ of 1 adds 3 bytes in total.
     */
    private long costMs_;
    private void setCostMs(long value) {
      
      costMs_ = value;
    }

    /**
     * Field 17 (tag 138, also a two-byte tag) holding EventInfo. setCommonInfo stores it and
     * getExtraInfo reads it, returning EventInfo's default while the field is null.
     */
    private EventInfo commonInfo_;
    public EventInfo getExtraInfo() {
      return commonInfo_ == null ? EventInfo.getDefaultInstance() : commonInfo_;
    }
    private void setCommonInfo(
        EventInfo value) {
      if (value == null) {
    throw new NullPointerException();
  }
  commonInfo_ = value;
      
      }

    /**
     * Writes fields in ascending field number, each guarded by the same default test that
     * getSerializedSize applies. The two methods must change together: when this record is nested
     * or length-prefixed, its length comes from getSerializedSize, and a mismatch would misframe
     * everything after it.
     */
    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (!reportId_.isEmpty()) {
        output.writeString(1, getLogId());
      }
      // Sub-messages are tested against null, not against their content, so a set but empty
      // AppInfo2 still produces a field of 2 bytes.
      if (appInfo_ != null) {
        output.writeMessage(2, getAppInfo());
      }
      if (clientInfo_ != null) {
        output.writeMessage(3, getDeviceInfo());
      }
      if (!appKey_.isEmpty()) {
        output.writeString(4, getAppKey());
      }
      if (eventTime_ != 0L) {
        output.writeInt64(5, eventTime_);
      }
      if (!version_.isEmpty()) {
        output.writeString(6, getVersion());
      }
      if (sequence_ != 0) {
        output.writeInt32(7, sequence_);
      }
      if (duration_ != 0L) {
        output.writeInt64(8, duration_);
      }
      // Compares against OTHER's number, 0, the same test VISIT makes with category_ != 0.
      // writeEnum writes the raw int, so a number outside EventCategory is written unchanged.
      if (category_ != EventCategory.OTHER.getNumber()) {
        output.writeEnum(9, category_);
      }
      if (timing_ != null) {
        output.writeMessage(10, getSessionInfo());
      }
      if (payload_ != null) {
        output.writeMessage(11, getEventList());
      }
      if (events_ != null) {
        output.writeMessage(12, getEventInfo());
      }
      // Each map entry becomes its own field-13 submessage, so a map with two entries produces two
      // tag-106 records in the map's iteration order. For key "a" and value "b" the entry body is
      // 6 bytes (tag, length and one byte per string), and with its own tag and length byte the
      // field takes 8.
      for (java.util.Map.Entry<String, String> entry
           : attributesInternal().entrySet()) {
        com.google.protobuf.MapEntryLite<
        String, String> extras__ = DefaultEntryHolder.defaultEntry;
        extras__.serializeTo(output, 13, entry.getKey(), entry.getValue());
      }
      if (retryCount_ != 0) {
        output.writeInt32(14, retryCount_);
      }
      if (uploadBytes_ != 0L) {
        output.writeInt64(15, uploadBytes_);
      }
      if (costMs_ != 0L) {
        output.writeInt64(16, costMs_);
      }
      if (commonInfo_ != null) {
        output.writeMessage(17, getExtraInfo());
      }
    }

    @Override
    public int getSerializedSize() {
      // Returns the cached size when memoizedSerializedSize is not -1. Nothing here clears the
      // cache, so it depends on the record not changing after the first call. That holds for built
      // records, because builder setters copy the instance before writing.
      int size = memoizedSerializedSize;
      // -1 marks a size not yet computed. 0 is a real cached value for an all-default record, so 0
      // could not serve as the marker.
      if (size != -1) return size;

      size = 0;
      // Each term mirrors a writeTo branch. A reportId_ of "abc" adds 5 bytes: 1 for tag 10, 1 for
      // the length 3 and 3 for the UTF-8 bytes.
      if (!reportId_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(1, getLogId());
      }
      // computeMessageSize counts the tag, the length varint and the nested message's own
      // getSerializedSize, so a nested record's cached size is reused here and again in writeTo.
      if (appInfo_ != null) {
        size += CodedOutputStream
          .computeMessageSize(2, getAppInfo());
      }
      if (clientInfo_ != null) {
        size += CodedOutputStream
          .computeMessageSize(3, getDeviceInfo());
      }
      if (!appKey_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(4, getAppKey());
      }
      if (eventTime_ != 0L) {
        size += CodedOutputStream
          .computeInt64Size(5, eventTime_);
      }
      if (!version_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(6, getVersion());
      }
      if (sequence_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(7, sequence_);
      }
      if (duration_ != 0L) {
        size += CodedOutputStream
          .computeInt64Size(8, duration_);
      }
      if (category_ != EventCategory.OTHER.getNumber()) {
        size += CodedOutputStream
          .computeEnumSize(9, category_);
      }
      if (timing_ != null) {
        size += CodedOutputStream
          .computeMessageSize(10, getSessionInfo());
      }
      if (payload_ != null) {
        size += CodedOutputStream
          .computeMessageSize(11, getEventList());
      }
      if (events_ != null) {
        size += CodedOutputStream
          .computeMessageSize(12, getEventInfo());
      }
      // Uses the same entry layout as writeTo's loop, so each entry is counted with its own tag
      // and length prefix; an empty map adds 0.
      for (java.util.Map.Entry<String, String> entry
           : attributesInternal().entrySet()) {
        com.google.protobuf.MapEntryLite<
        String, String> extras__ = DefaultEntryHolder.defaultEntry;
        size += extras__.computeMessageSize(13, entry.getKey(), entry.getValue());
      }
      if (retryCount_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(14, retryCount_);
      }
      if (uploadBytes_ != 0L) {
        size += CodedOutputStream
          .computeInt64Size(15, uploadBytes_);
      }
      if (costMs_ != 0L) {
        size += CodedOutputStream
          .computeInt64Size(16, costMs_);
      }
      if (commonInfo_ != null) {
        size += CodedOutputStream
          .computeMessageSize(17, getExtraInfo());
      }
      // Caching the result lets later calls, including the one writeMessage makes when an
      // enclosing message writes this record, return without recomputing.
      memoizedSerializedSize = size;
      return size;
    }

    public static Builder newBuilder() {
      // Starts from the frozen DEFAULT_INSTANCE. The first setter call on the returned Builder
      // copies that instance before changing anything, so the default itself is never modified.
      return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Each setter calls copyOnWrite and then the record's private setter on instance, so checks
     * such as the NullPointerException on null strings happen in InfocRecord, and the builder only
     * returns itself for chaining.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          InfocRecord, Builder> implements
        InfocRecordOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      public Builder setReportId(
          String value) {
        // copyOnWrite must run before the private setter: after build() has handed out the current
        // instance, it replaces instance with a copy, so a record already returned is not changed
        // by later setter calls.
        copyOnWrite();
        ((InfocRecord) instance).setReportId(value);
        return this;
      }

      public Builder setAppInfo(AppInfo2 value) {
        copyOnWrite();
        ((InfocRecord) instance).setAppInfo(value);
        return this;
      }

      public Builder setClientInfo(DeviceInfo2 value) {
        copyOnWrite();
        ((InfocRecord) instance).setClientInfo(value);
        return this;
      }

      public Builder setPageName(
          String value) {
        copyOnWrite();
        ((InfocRecord) instance).setPageName(value);
        return this;
      }

      public Builder setEventTime(long value) {
        copyOnWrite();
        ((InfocRecord) instance).setEventTime(value);
        return this;
      }

      public Builder setPageId(
          String value) {
        copyOnWrite();
        ((InfocRecord) instance).setPageId(value);
        return this;
      }

      public Builder setSequence(int value) {
        copyOnWrite();
        ((InfocRecord) instance).setSequence(value);
        return this;
      }

      public Builder setDuration(long value) {
        copyOnWrite();
        ((InfocRecord) instance).setDuration(value);
        return this;
      }

      /**
       * Passes the int through unchecked. The EventCategory *_VALUE constants keep the value
       * within known numbers; anything else is still stored and written.
       */
      public Builder setCategory(int value) {
        copyOnWrite();
        ((InfocRecord) instance).setCategory(value);
        return this;
      }

      public Builder setTiming(SessionInfo value) {
        copyOnWrite();
        ((InfocRecord) instance).setTiming(value);
        return this;
      }

      public Builder setPayload(EmptyMessage value) {
        copyOnWrite();
        ((InfocRecord) instance).setPayload(value);
        return this;
      }

      public Builder setEvents(EventList value) {
        copyOnWrite();
        ((InfocRecord) instance).setEvents(value);
        return this;
      }

      public Builder putAllAttributes(
          Map<String, String> value) {
        // Copies every entry of value into the record's map after making it mutable. A key that is
        // already present gets the value from value, following the usual Map.putAll rule.
        copyOnWrite();
        ((InfocRecord) instance).mutableAttributeMap()
            .putAll(value);
        return this;
      }

      public Builder setRetryCount(int value) {
        copyOnWrite();
        ((InfocRecord) instance).setRetryCount(value);
        return this;
      }

      public Builder setUploadBytes(long value) {
        copyOnWrite();
        ((InfocRecord) instance).setUploadBytes(value);
        return this;
      }

      public Builder setCostMs(long value) {
        copyOnWrite();
        ((InfocRecord) instance).setCostMs(value);
        return this;
      }

      public Builder setCommonInfo(EventInfo value) {
        copyOnWrite();
        ((InfocRecord) instance).setCommonInfo(value);
        return this;
      }

    }
    /**
     * Single entry point through which GeneratedMessageLite asks this class for new instances,
     * builders, merges, parsing, the default instance and the parser. Each MethodToInvoke constant
     * selects one branch, and any constant without a case reaches the
     * UnsupportedOperationException at the end.
     */
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // A fresh record with empty strings, null sub-messages and the shared empty map, used as
          // the target for parsing and for builder copies.
          return new InfocRecord();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes the map, the only mutable container in this class, so a built record cannot be
          // changed through it; later writes must go through mutableAttributes, which copies.
          extras_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // Applies a Visitor field by field, with this record as the target and arg1 as the source.
        // With the merge visitor, a scalar or string from other replaces this one only when
        // other's is non-zero or non-empty. For example, sequence_ 3 merged with 0 stays 3, and
        // merged with 5 becomes 5. Sub-messages present on both sides are merged, and map entries
        // from other are added over this record's entries.
        case VISIT: {
          com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
          InfocRecord other = (InfocRecord) arg1;
          reportId_ = visitor.visitString(
              !reportId_.isEmpty(), reportId_,
              !other.reportId_.isEmpty(), other.reportId_);
          appInfo_ = visitor.visitMessage(appInfo_, other.appInfo_);
          clientInfo_ = visitor.visitMessage(clientInfo_, other.clientInfo_);
          appKey_ = visitor.visitString(
              !appKey_.isEmpty(), appKey_,
              !other.appKey_.isEmpty(), other.appKey_);
          eventTime_ = visitor.visitLong(eventTime_ != 0L, eventTime_,
              other.eventTime_ != 0L, other.eventTime_);
          version_ = visitor.visitString(
              !version_.isEmpty(), version_,
              !other.version_.isEmpty(), other.version_);
          sequence_ = visitor.visitInt(sequence_ != 0, sequence_,
              other.sequence_ != 0, other.sequence_);
          duration_ = visitor.visitLong(duration_ != 0L, duration_,
              other.duration_ != 0L, other.duration_);
          // category_ uses the same zero test as writeTo, where 0 is OTHER, so a merge never
          // replaces a category with OTHER.
          category_ = visitor.visitInt(category_ != 0, category_,
              other.category_ != 0, other.category_);
          timing_ = visitor.visitMessage(timing_, other.timing_);
          payload_ = visitor.visitMessage(payload_, other.payload_);
          events_ = visitor.visitMessage(events_, other.events_);
          extras_ = visitor.visitMap(
              extras_, other.attributesInternal());
          retryCount_ = visitor.visitInt(retryCount_ != 0, retryCount_,
              other.retryCount_ != 0, other.retryCount_);
          uploadBytes_ = visitor.visitLong(uploadBytes_ != 0L, uploadBytes_,
              other.uploadBytes_ != 0L, other.uploadBytes_);
          costMs_ = visitor.visitLong(costMs_ != 0L, costMs_,
              other.costMs_ != 0L, other.costMs_);
          commonInfo_ = visitor.visitMessage(commonInfo_, other.commonInfo_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
            bitmask |= other.bitmask;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          // Reads tags until readTag returns 0 at the end of input, or until skipField reports an
          // end-group tag. Each tag packs (field << 3) | wire type, so 10 is field 1
          // length-delimited and 40 is field 5 varint. A known field number sent with an
          // unexpected wire type gets a different tag and falls to default.
          com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                case 10: {
                  // readStringRequireUtf8 rejects malformed UTF-8 with
                  // InvalidProtocolBufferException, which the first catch rethrows wrapped. When a
                  // string field occurs more than once, the last occurrence wins.
                  String s = input.readStringRequireUtf8();

                  reportId_ = s;
                  break;
                }
                case 18: {
                  // If field 2 has already been read, the new AppInfo2 is merged into the earlier
                  // one instead of replacing it, so two occurrences combine field by field; on the
                  // first occurrence the parsed message simply becomes appInfo_.
                  AppInfo2.Builder subBuilder = null;
                  if (appInfo_ != null) {
                    subBuilder = appInfo_.toBuilder();
                  }
                  appInfo_ = input.readMessage(AppInfo2.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(appInfo_);
                    appInfo_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 26: {
                  DeviceInfo2.Builder subBuilder = null;
                  if (clientInfo_ != null) {
                    subBuilder = clientInfo_.toBuilder();
                  }
                  clientInfo_ = input.readMessage(DeviceInfo2.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(clientInfo_);
                    clientInfo_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 34: {
                  String s = input.readStringRequireUtf8();

                  appKey_ = s;
                  break;
                }
                case 40: {

                  // Scalar fields are overwritten on each occurrence, so when the same number
                  // appears twice in a stream the later value is the one kept.
                  eventTime_ = input.readInt64();
                  break;
                }
                case 50: {
                  String s = input.readStringRequireUtf8();

                  version_ = s;
                  break;
                }
                case 56: {

                  sequence_ = input.readInt32();
                  break;
                }
                case 64: {

                  duration_ = input.readInt64();
                  break;
                }
                case 72: {
                  // Keeps the raw enum number even when EventCategory has no constant for it, so
                  // an unknown category such as 6 survives a parse followed by writeTo.
                  int rawValue = input.readEnum();

                  category_ = rawValue;
                  break;
                }
                case 82: {
                  SessionInfo.Builder subBuilder = null;
                  if (timing_ != null) {
                    subBuilder = timing_.toBuilder();
                  }
                  timing_ = input.readMessage(SessionInfo.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(timing_);
                    timing_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 90: {
                  // EmptyMessage has no fields, so merging two occurrences gives the same empty
                  // content; the step still runs so that field 11 follows the same path as the
                  // other sub-messages.
                  EmptyMessage.Builder subBuilder = null;
                  if (payload_ != null) {
                    subBuilder = payload_.toBuilder();
                  }
                  payload_ = input.readMessage(EmptyMessage.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(payload_);
                    payload_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 98: {
                  EventList.Builder subBuilder = null;
                  if (events_ != null) {
                    subBuilder = events_.toBuilder();
                  }
                  events_ = input.readMessage(EventList.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(events_);
                    events_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 106: {
                  // Each field-13 occurrence carries one entry. The map is made mutable first
                  // because it may still be the shared empty map, and parseInto then puts the
                  // entry, with a later entry replacing an earlier one that has the same key.
                  if (!extras_.isMutable()) {
                    extras_ = extras_.mutableCopy();
                  }
                  com.google.protobuf.MapEntryLite<
                  String, String> extras__ = DefaultEntryHolder.defaultEntry;
                  extras__.parseInto(
                      extras_, input, extensionRegistry);
                  break;
                }
                case 112: {

                  retryCount_ = input.readInt32();
                  break;
                }
                case 120: {

                  uploadBytes_ = input.readInt64();
                  break;
                }
                case 128: {

                  // Tag 128 arrives as a two-byte varint, but readTag returns it as the plain int
                  // 128, so it matches this case like any one-byte tag.
                  costMs_ = input.readInt64();
                  break;
                }
                case 138: {
                  // Tag 138 is field 17 length-delimited (17 << 3 | 2). As with the other
                  // sub-messages, repeated occurrences are merged rather than replaced.
                  EventInfo.Builder subBuilder = null;
                  if (commonInfo_ != null) {
                    subBuilder = commonInfo_.toBuilder();
                  }
                  commonInfo_ = input.readMessage(EventInfo.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(commonInfo_);
                    commonInfo_ = subBuilder.buildPartial();
                  }

                  break;
                }
                default: {
                  // Unrecognized tags are consumed and dropped rather than rejected, and nothing
                  // of them is stored in the record. skipField returns false on an end-group tag,
                  // which ends the loop.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            } catch (InvalidProtocolBufferException e) {
              // Attaches the partly filled record to the exception before wrapping it in
              // RuntimeException, so whoever unwraps it can still see the fields read so far.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              // Other I/O failures are first turned into InvalidProtocolBufferException, so both
              // paths carry the same exception type with the unfinished record attached.
              throw new RuntimeException(
                  new InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            } finally {
            }
          }
          // falls through: parsing ends by returning the default instance
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked locking on the class. The volatile PARSER lets a parser created by one
          // thread become visible to others without taking the lock, and the second check inside
          // the lock stops two threads from each creating one.
          if (PARSER == null) {            synchronized (InfocRecord.class) {
              if (PARSER == null) {
                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      // Reached for any MethodToInvoke constant without a case above.
      throw new UnsupportedOperationException();
    }

    /**
     * Built once in the static initializer and frozen by makeImmutable, which runs the
     * MAKE_IMMUTABLE branch and so freezes extras_. newBuilder starts every builder from this
     * instance, and GET_DEFAULT_INSTANCE returns it.
     */
    private static final InfocRecord DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new InfocRecord();
      DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Created on first request by the GET_PARSER branch and then shared; it parses by running
     * MERGE_FROM_STREAM on new instances derived from DEFAULT_INSTANCE.
     */
    private static volatile Parser<InfocRecord> PARSER;
  }


  /**
   * Marker interface for EmptyMessage and its Builder, adding nothing to MessageLiteOrBuilder.
   */
  public interface EmptyMessageOrBuilder extends
      MessageLiteOrBuilder {
  }
  /**
   * A message without fields.
   */
  public static final class EmptyMessage extends
      GeneratedMessageLite<EmptyMessage, EmptyMessage.Builder> implements
      EmptyMessageOrBuilder {
    private EmptyMessage() {
    }
    /**
     * Writes nothing, so every EmptyMessage serializes to zero bytes, and inside InfocRecord its
     * presence is carried only by field 11's tag and zero length.
     */
    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
    }

    @Override
    public int getSerializedSize() {
      // The size is always 0, but it still goes through the -1 cache check like the other
      // messages.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Returns a builder over the frozen default; having no setters, it can only build another
     * empty message.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          EmptyMessage, Builder> implements
        EmptyMessageOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new EmptyMessage();
        }
        case IS_INITIALIZED: {
          // Same default-instance answer as the other classes; there are no required fields to
          // check.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
          EmptyMessage other = (EmptyMessage) arg1;
          // With no fields, a merge has nothing to copy, so the branch only returns this.
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          boolean done = false;
          // Every tag other than 0 is skipped, so any content sent for this type is consumed and
          // dropped, and parsing yields a message equal to the default.
          while (!done) {
            try {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            } catch (InvalidProtocolBufferException e) {
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              throw new RuntimeException(
                  new InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            } finally {
            }
          }
          // falls through: parsing ends by returning the default instance
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          if (PARSER == null) {            synchronized (EmptyMessage.class) {
              if (PARSER == null) {
                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }

    private static final EmptyMessage DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new EmptyMessage();
      DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Returned by InfocRecord.getEventList while payload_ is null.
     */
    public static EmptyMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<EmptyMessage> PARSER;

    public static Parser<EmptyMessage> parser() {
      // Used by InfocRecord's parse branch for tag 90. getParserForType reaches GET_PARSER through
      // dynamicMethod, so the parser is created there on first use.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Marker interface for EventInfo and its Builder.
   */
  public interface EventInfoOrBuilder extends
      MessageLiteOrBuilder {
  }
  /**
   * Eighteen string and int fields numbered 1 to 18, stored in InfocRecord's field 17. There are
   * no nested messages, maps or lists here, so MAKE_IMMUTABLE has nothing to freeze and returns at
   * once.
   */
  public static final class EventInfo extends
      GeneratedMessageLite<EventInfo, EventInfo.Builder> implements
      EventInfoOrBuilder {
    /**
     * The nine string fields start empty, matching the isEmpty tests in writeTo, getSerializedSize
     * and VISIT; the int fields start at 0 and are left off the wire.
     */
    private EventInfo() {
      eventId_ = "";
      eventName_ = "";
      page_ = "";
      refer_ = "";
      title_ = "";
      category_ = "";
      module_ = "";
      action_ = "";
      extra_ = "";
    }
    /**
     * Field 1 (tag 10). setAppKey writes it and getEventId reads it.
     */
    private String eventId_;
    public String getEventId() {
      return eventId_;
    }
    private void setAppKey(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      eventId_ = value;
    }

    /**
     * Field 2 (tag 18). setAppVersion writes it and getEventName reads it.
     */
    private String eventName_;
    public String getEventName() {
      return eventName_;
    }
    private void setAppVersion(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      eventName_ = value;
    }

    /**
     * Field 3 (tag 24), an int32 varint; a negative value costs 10 bytes plus its tag.
     */
    private int platform_;
    private void setPlatform(int value) {
      
      platform_ = value;
    }

    /**
     * Field 4 (tag 32), an int32 varint written only when non-zero.
     */
    private int channel_;
    private void setChannel(int value) {
      
      channel_ = value;
    }

    /**
     * Field 5 (tag 42). setDeviceId writes it and getPage reads it.
     */
    private String page_;
    public String getPage() {
      return page_;
    }
    private void setDeviceId(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      page_ = value;
    }

    /**
     * Field 6 (tag 50). setDeviceModel writes it and getRefer reads it.
     */
    private String refer_;
    public String getRefer() {
      return refer_;
    }
    private void setDeviceModel(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      refer_ = value;
    }

    /**
     * Field 7 (tag 58). setOsVersion writes it and getTitle reads it.
     */
    private String title_;
    public String getTitle() {
      return title_;
    }
    private void setOsVersion(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      title_ = value;
    }

    /**
     * Field 8 (tag 66), a string here, unlike InfocRecord's int category_; nothing in this class
     * relates it to EventCategory. setNetOperator writes it and getCategory reads it.
     */
    private String category_;
    public String getCategory() {
      return category_;
    }
    private void setNetOperator(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      category_ = value;
    }

    /**
     * Field 9 (tag 72). Any int is stored as given; there is no range check, and zero is left off
     * the wire.
     */
    private int sampleRate_;
    private void setSampleRate(int value) {
      
      sampleRate_ = value;
    }

    /**
     * Field 10 (tag 80), separate from InfocRecord's field-14 retryCount_; neither is derived from
     * the other.
     */
    private int retryCount_;
    private void setRetryCount(int value) {
      
      retryCount_ = value;
    }

    /**
     * Field 11 (tag 88), an int32 varint written only when non-zero.
     */
    private int batchSize_;
    private void setBatchSize(int value) {
      
      batchSize_ = value;
    }

    /**
     * Field 12 (tag 96), an int32 varint written only when non-zero.
     */
    private int priority_;
    private void setPriority(int value) {
      
      priority_ = value;
    }

    /**
     * Field 13 (tag 104), an int32 varint written only when non-zero.
     */
    private int timeout_;
    private void setTimeout(int value) {
      
      timeout_ = value;
    }

    /**
     * Field 14 (tag 114). setUserAgent writes it and getModule reads it.
     */
    private String module_;
    public String getModule() {
      return module_;
    }
    private void setUserAgent(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      module_ = value;
    }

    /**
     * Field 15 (tag 122). setSessionToken writes it and getAction reads it.
     */
    private String action_;
    public String getAction() {
      return action_;
    }
    private void setSessionToken(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      action_ = value;
    }

    /**
     * Field 16, whose tag 130 (16 << 3 | 2) takes two varint bytes; setExtra writes it and
     * getExtra reads it.
     */
    private String extra_;
    public String getExtra() {
      return extra_;
    }
    private void setExtra(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      extra_ = value;
    }

    /**
     * Field 17 (tag 136, two bytes). The value is an int, so at most about 2.1 billion can be
     * held, and larger durations overflow before they reach this setter.
     */
    private int durationMs_;
    private void setDurationMs(int value) {
      
      durationMs_ = value;
    }

    /**
     * Field 18 (tag 144, two bytes), separate from InfocRecord's own sequence_ in field 7.
     */
    private int sequence_;
    private void setSequence(int value) {
      
      sequence_ = value;
    }

    /**
     * Fields go out in ascending number, 1 to 18, regardless of the order the setters were called
     * in. Int fields use int32 varints, so a negative platform_ or timeout_ costs 10 bytes plus
     * its tag.
     */
    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (!eventId_.isEmpty()) {
        output.writeString(1, getEventId());
      }
      if (!eventName_.isEmpty()) {
        output.writeString(2, getEventName());
      }
      if (platform_ != 0) {
        output.writeInt32(3, platform_);
      }
      if (channel_ != 0) {
        output.writeInt32(4, channel_);
      }
      if (!page_.isEmpty()) {
        output.writeString(5, getPage());
      }
      if (!refer_.isEmpty()) {
        output.writeString(6, getRefer());
      }
      if (!title_.isEmpty()) {
        output.writeString(7, getTitle());
      }
      if (!category_.isEmpty()) {
        output.writeString(8, getCategory());
      }
      if (sampleRate_ != 0) {
        output.writeInt32(9, sampleRate_);
      }
      if (retryCount_ != 0) {
        output.writeInt32(10, retryCount_);
      }
      if (batchSize_ != 0) {
        output.writeInt32(11, batchSize_);
      }
      if (priority_ != 0) {
        output.writeInt32(12, priority_);
      }
      if (timeout_ != 0) {
        output.writeInt32(13, timeout_);
      }
      if (!module_.isEmpty()) {
        output.writeString(14, getModule());
      }
      if (!action_.isEmpty()) {
        output.writeString(15, getAction());
      }
      if (!extra_.isEmpty()) {
        output.writeString(16, getExtra());
      }
      if (durationMs_ != 0) {
        output.writeInt32(17, durationMs_);
      }
      if (sequence_ != 0) {
        output.writeInt32(18, sequence_);
      }
    }

    @Override
    public int getSerializedSize() {
      // With only eventId_ = "click" and sequence_ = 300 set, field 1 takes 7 bytes (tag, length,
      // five letters) and field 18 takes 4 (two-byte tag 144 and two-byte varint 300), 11 bytes in
      // all.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (!eventId_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(1, getEventId());
      }
      if (!eventName_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(2, getEventName());
      }
      if (platform_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(3, platform_);
      }
      if (channel_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(4, channel_);
      }
      if (!page_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(5, getPage());
      }
      if (!refer_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(6, getRefer());
      }
      if (!title_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(7, getTitle());
      }
      if (!category_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(8, getCategory());
      }
      if (sampleRate_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(9, sampleRate_);
      }
      if (retryCount_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(10, retryCount_);
      }
      if (batchSize_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(11, batchSize_);
      }
      if (priority_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(12, priority_);
      }
      if (timeout_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(13, timeout_);
      }
      if (!module_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(14, getModule());
      }
      if (!action_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(15, getAction());
      }
      if (!extra_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(16, getExtra());
      }
      if (durationMs_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(17, durationMs_);
      }
      if (sequence_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(18, sequence_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Builders start from the frozen default and copy it on their first setter call.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * The setters are declared in a different order from the fields, but each touches exactly one
     * field, and the byte order comes from writeTo alone.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          EventInfo, Builder> implements
        EventInfoOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      public Builder setAppKey(
          String value) {
        // copyOnWrite keeps a previously built EventInfo unchanged when this builder is used again
        // afterwards.
        copyOnWrite();
        ((EventInfo) instance).setAppKey(value);
        return this;
      }

      public Builder setPlatform(int value) {
        copyOnWrite();
        ((EventInfo) instance).setPlatform(value);
        return this;
      }

      public Builder setAppVersion(
          String value) {
        copyOnWrite();
        ((EventInfo) instance).setAppVersion(value);
        return this;
      }

      public Builder setChannel(int value) {
        copyOnWrite();
        ((EventInfo) instance).setChannel(value);
        return this;
      }

      public Builder setDeviceId(
          String value) {
        copyOnWrite();
        ((EventInfo) instance).setDeviceId(value);
        return this;
      }

      public Builder setSampleRate(int value) {
        copyOnWrite();
        ((EventInfo) instance).setSampleRate(value);
        return this;
      }

      public Builder setDeviceModel(
          String value) {
        copyOnWrite();
        ((EventInfo) instance).setDeviceModel(value);
        return this;
      }

      public Builder setRetryCount(int value) {
        copyOnWrite();
        ((EventInfo) instance).setRetryCount(value);
        return this;
      }

      public Builder setOsVersion(
          String value) {
        copyOnWrite();
        ((EventInfo) instance).setOsVersion(value);
        return this;
      }

      public Builder setBatchSize(int value) {
        copyOnWrite();
        ((EventInfo) instance).setBatchSize(value);
        return this;
      }

      public Builder setNetOperator(
          String value) {
        copyOnWrite();
        ((EventInfo) instance).setNetOperator(value);
        return this;
      }

      public Builder setPriority(int value) {
        copyOnWrite();
        ((EventInfo) instance).setPriority(value);
        return this;
      }

      public Builder setUserAgent(
          String value) {
        copyOnWrite();
        ((EventInfo) instance).setUserAgent(value);
        return this;
      }

      public Builder setTimeout(int value) {
        copyOnWrite();
        ((EventInfo) instance).setTimeout(value);
        return this;
      }

      public Builder setSessionToken(
          String value) {
        copyOnWrite();
        ((EventInfo) instance).setSessionToken(value);
        return this;
      }

      public Builder setDurationMs(int value) {
        copyOnWrite();
        ((EventInfo) instance).setDurationMs(value);
        return this;
      }

      public Builder setExtra(
          String value) {
        copyOnWrite();
        ((EventInfo) instance).setExtra(value);
        return this;
      }

      public Builder setSequence(int value) {
        copyOnWrite();
        ((EventInfo) instance).setSequence(value);
        return this;
      }

    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new EventInfo();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          // With the merge visitor, each field from other replaces this one only when other's is
          // non-empty or non-zero. For example, merging a source whose only set field is title_
          // changes title_ and nothing else.
          com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
          EventInfo other = (EventInfo) arg1;
          eventId_ = visitor.visitString(
              !eventId_.isEmpty(), eventId_,
              !other.eventId_.isEmpty(), other.eventId_);
          eventName_ = visitor.visitString(
              !eventName_.isEmpty(), eventName_,
              !other.eventName_.isEmpty(), other.eventName_);
          platform_ = visitor.visitInt(platform_ != 0, platform_,
              other.platform_ != 0, other.platform_);
          channel_ = visitor.visitInt(channel_ != 0, channel_,
              other.channel_ != 0, other.channel_);
          page_ = visitor.visitString(
              !page_.isEmpty(), page_,
              !other.page_.isEmpty(), other.page_);
          refer_ = visitor.visitString(
              !refer_.isEmpty(), refer_,
              !other.refer_.isEmpty(), other.refer_);
          title_ = visitor.visitString(
              !title_.isEmpty(), title_,
              !other.title_.isEmpty(), other.title_);
          category_ = visitor.visitString(
              !category_.isEmpty(), category_,
              !other.category_.isEmpty(), other.category_);
          sampleRate_ = visitor.visitInt(sampleRate_ != 0, sampleRate_,
              other.sampleRate_ != 0, other.sampleRate_);
          retryCount_ = visitor.visitInt(retryCount_ != 0, retryCount_,
              other.retryCount_ != 0, other.retryCount_);
          batchSize_ = visitor.visitInt(batchSize_ != 0, batchSize_,
              other.batchSize_ != 0, other.batchSize_);
          priority_ = visitor.visitInt(priority_ != 0, priority_,
              other.priority_ != 0, other.priority_);
          timeout_ = visitor.visitInt(timeout_ != 0, timeout_,
              other.timeout_ != 0, other.timeout_);
          module_ = visitor.visitString(
              !module_.isEmpty(), module_,
              !other.module_.isEmpty(), other.module_);
          action_ = visitor.visitString(
              !action_.isEmpty(), action_,
              !other.action_.isEmpty(), other.action_);
          extra_ = visitor.visitString(
              !extra_.isEmpty(), extra_,
              !other.extra_.isEmpty(), other.extra_);
          durationMs_ = visitor.visitInt(durationMs_ != 0, durationMs_,
              other.durationMs_ != 0, other.durationMs_);
          sequence_ = visitor.visitInt(sequence_ != 0, sequence_,
              other.sequence_ != 0, other.sequence_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          // Same loop as InfocRecord's parser. Tags 130, 136 and 144 are two-byte varints on the
          // wire, but readTag returns them as plain ints, so they match like any other case.
          com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Tag 10 is field 1 length-delimited. A field-1 value sent as a varint would have
                // tag 8 and be skipped by default.
                case 10: {
                  String s = input.readStringRequireUtf8();

                  eventId_ = s;
                  break;
                }
                case 18: {
                  String s = input.readStringRequireUtf8();

                  eventName_ = s;
                  break;
                }
                case 24: {

                  platform_ = input.readInt32();
                  break;
                }
                case 32: {

                  channel_ = input.readInt32();
                  break;
                }
                case 42: {
                  String s = input.readStringRequireUtf8();

                  page_ = s;
                  break;
                }
                case 50: {
                  String s = input.readStringRequireUtf8();

                  refer_ = s;
                  break;
                }
                case 58: {
                  String s = input.readStringRequireUtf8();

                  title_ = s;
                  break;
                }
                case 66: {
                  String s = input.readStringRequireUtf8();

                  category_ = s;
                  break;
                }
                case 72: {

                  sampleRate_ = input.readInt32();
                  break;
                }
                case 80: {

                  retryCount_ = input.readInt32();
                  break;
                }
                case 88: {

                  batchSize_ = input.readInt32();
                  break;
                }
                case 96: {

                  priority_ = input.readInt32();
                  break;
                }
                case 104: {

                  timeout_ = input.readInt32();
                  break;
                }
                case 114: {
                  String s = input.readStringRequireUtf8();

                  module_ = s;
                  break;
                }
                case 122: {
                  String s = input.readStringRequireUtf8();

                  action_ = s;
                  break;
                }
                // Tag 130 = 16 << 3 | 2, field 16 as a string.
                case 130: {
                  String s = input.readStringRequireUtf8();

                  extra_ = s;
                  break;
                }
                case 136: {

                  durationMs_ = input.readInt32();
                  break;
                }
                case 144: {

                  sequence_ = input.readInt32();
                  break;
                }
                default: {
                  // Unrecognized tags are skipped and dropped; an end-group tag makes skipField
                  // return false and ends the loop.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            } catch (InvalidProtocolBufferException e) {
              // The partly filled EventInfo travels with the exception inside the
              // RuntimeException.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              throw new RuntimeException(
                  new InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            } finally {
            }
          }
          // falls through: parsing ends by returning the default instance
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Same double-checked creation of the shared parser as in the other message classes.
          if (PARSER == null) {            synchronized (EventInfo.class) {
              if (PARSER == null) {
                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }

    private static final EventInfo DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new EventInfo();
      DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Returned by InfocRecord.getExtraInfo while commonInfo_ is null.
     */
    public static EventInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<EventInfo> PARSER;

    public static Parser<EventInfo> parser() {
      // Used by InfocRecord's parse branch for tag 138.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }


  /**
   * Marker interface for EventList and its Builder.
   */
  public interface EventListOrBuilderBase extends
      MessageLiteOrBuilder {
  }
  /**
   * A repeated list of event entries.
   */
  public static final class EventList extends
      GeneratedMessageLite<EventList, EventList.Builder> implements
      EventListOrBuilderBase {
    /**
     * Nothing to set: events_ starts as the shared empty list from emptyProtobufList, which is not
     * modifiable until ensureItemsIsMutable copies it.
     */
    private EventList() {
    }
    /**
     * Marker interface for EventEntry and its Builder, nested inside EventList.
     */
    public interface EventListOrBuilder extends
        MessageLiteOrBuilder {
    }
    /**
     * An event name with a string-to-string map of values.
     */
    public static final class EventEntry extends
        GeneratedMessageLite<EventEntry, EventEntry.Builder> implements
        EventListOrBuilder {
      /**
       * key_ starts empty so the isEmpty tests never see null; values starts as the shared empty
       * map field.
       */
      private EventEntry() {
        key_ = "";
      }
      private int bitField0;
      /**
       * Field 1 (tag 10); setEventName writes it and getEventName reads it, and an empty name is
       * left off the wire.
       */
      private String key_;
      public String getEventName() {
        return key_;
      }
      private void setEventName(
          String value) {
        if (value == null) {
    // Null is refused, keeping key_ non-null for the isEmpty tests.
    throw new NullPointerException();
  }
  
        key_ = value;
      }

      // Default entry used to read and write the string map
      private static final class DefaultEntryHolder {
        /**
         * Same string-to-string entry layout as InfocRecord's holder, but held in a separate
         * class, so each map's entry descriptor is built on first use of its own message type.
         */
        static final com.google.protobuf.MapEntryLite<
            String, String> defaultEntry =
                com.google.protobuf.MapEntryLite
                .newDefaultInstance(
                    WireFormat.FieldType.STRING,
                    "",
                    WireFormat.FieldType.STRING,
                    "");
      }
      /**
       * Field 2 string map of this entry, shared-empty and immutable until mutableAttributes
       * copies it.
       */
      private com.google.protobuf.MapFieldLite<
          String, String> values =
              com.google.protobuf.MapFieldLite.emptyMapField();
      private com.google.protobuf.MapFieldLite<String, String>
      getAttributesInternal() {
        // Returns the field itself for reading; writeTo, getSerializedSize and VISIT do not modify
        // it.
        return values;
      }
      private com.google.protobuf.MapFieldLite<String, String>
      mutableAttributes() {
        // Copies only when the map is immutable, that is, the shared empty map or one frozen by
        // MAKE_IMMUTABLE; later calls reuse the copy.
        if (!values.isMutable()) {
          values =
              values.mutableCopy();
        }
        return values;
      }
      private java.util.Map<String, String> mutableAttributeMap() {
        // The MapFieldLite is itself a Map, so the Builder's putAll writes straight into it.
        return mutableAttributes();
      }

      @Override
      public void writeTo(CodedOutputStream output)
                          throws IOException {
        // Name first, then one field-2 submessage per map entry in iteration order; an entry with
        // an empty name and no map entries writes zero bytes.
        if (!key_.isEmpty()) {
          output.writeString(1, getEventName());
        }
        for (java.util.Map.Entry<String, String> entry
             : getAttributesInternal().entrySet()) {
          com.google.protobuf.MapEntryLite<
          String, String> values__ = DefaultEntryHolder.defaultEntry;
          values__.serializeTo(output, 2, entry.getKey(), entry.getValue());
        }
      }

      @Override
      public int getSerializedSize() {
        // An entry named "a" with no map entries is 3 bytes: tag 10, length 1 and the letter.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (!key_.isEmpty()) {
          size += CodedOutputStream
            .computeStringSize(1, getEventName());
        }
        for (java.util.Map.Entry<String, String> entry
             : getAttributesInternal().entrySet()) {
          com.google.protobuf.MapEntryLite<
          String, String> values__ = DefaultEntryHolder.defaultEntry;
          // Each map entry adds its own tag and length prefix, so one entry with key "k" and value
          // "v" adds 8 bytes.
          size += values__.computeMessageSize(2, entry.getKey(), entry.getValue());
        }
        memoizedSerializedSize = size;
        return size;
      }

      public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
      }

      public static final class Builder extends
          com.google.protobuf.GeneratedMessageLite.Builder<
            EventEntry, Builder> implements
          EventListOrBuilder {
        private Builder() {
          super(DEFAULT_INSTANCE);
        }


        public Builder setEventName(
            String value) {
          // copyOnWrite protects entries already built from this builder against later changes.
          copyOnWrite();
          ((EventEntry) instance).setEventName(value);
          return this;
        }

        public Builder putAllAttributes(
            Map<String, String> value) {
          // Later keys from value replace earlier ones in the entry's map, following Map.putAll.
          copyOnWrite();
          ((EventEntry) instance).mutableAttributeMap()
              .putAll(value);
          return this;
        }

      }
      @Override
      @SuppressWarnings({"unchecked", "fallthrough"})
      protected final Object dynamicMethod(
          com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
          Object arg0, Object arg1) {
        switch (method) {
          case NEW_MUTABLE_INSTANCE: {
            return new EventEntry();
          }
          case IS_INITIALIZED: {
            return DEFAULT_INSTANCE;
          }
          case MAKE_IMMUTABLE: {
            // Freezes the map so a built entry cannot change through it; mutableAttributes copies
            // before any later write.
            values.makeImmutable();
            return null;
          }
          case NEW_BUILDER: {
            return new Builder();
          }
          case VISIT: {
            // With the merge visitor, key_ is replaced only when other's key is non-empty, and
            // other's map entries are added over this entry's.
            com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
            EventEntry other = (EventEntry) arg1;
            key_ = visitor.visitString(
                !key_.isEmpty(), key_,
                !other.key_.isEmpty(), other.key_);
            values = visitor.visitMap(
                values, other.getAttributesInternal());
            if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
              bitField0 |= other.bitField0;
            }
            return this;
          }
          case MERGE_FROM_STREAM: {
            com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
            com.google.protobuf.ExtensionRegistryLite extensionRegistry =
                (com.google.protobuf.ExtensionRegistryLite) arg1;
            boolean done = false;
            while (!done) {
              try {
                int tag = input.readTag();
                switch (tag) {
                  case 0:
                    done = true;
                    break;
                  case 10: {
                    // A second field-1 occurrence replaces the first name.
                    String s = input.readStringRequireUtf8();

                    key_ = s;
                    break;
                  }
                  case 18: {
                    // The map may still be the shared empty one, so it is copied before parseInto
                    // adds the entry, a repeated key keeping the last value.
                    if (!values.isMutable()) {
                      values =
                          values.mutableCopy();
                    }
                    com.google.protobuf.MapEntryLite<
                    String, String> values__ = DefaultEntryHolder.defaultEntry;
                    values__.parseInto(
                        values, input, extensionRegistry);
                    break;
                  }
                  default: {
                    // Unknown tags are dropped; an end-group tag ends the loop.
                    if (!input.skipField(tag)) {
                      done = true;
                    }
                    break;
                  }
                }
              } catch (InvalidProtocolBufferException e) {
                // The partly parsed entry is attached before wrapping, as in the other classes.
                throw new RuntimeException(e.setUnfinishedMessage(this));
              } catch (IOException e) {
                throw new RuntimeException(
                    new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this));
              } finally {
              }
            }
            // falls through: parsing ends by returning the default instance
          }
          case GET_DEFAULT_INSTANCE: {
            return DEFAULT_INSTANCE;
          }
          case GET_PARSER: {
            // Same double-checked parser creation as the enclosing classes, locking on
            // EventEntry.class.
            if (PARSER == null) {              synchronized (EventEntry.class) {
                if (PARSER == null) {
                  PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                      DEFAULT_INSTANCE);
                }
              }
            }
            return PARSER;
          }
        }
        throw new UnsupportedOperationException();
      }

      /**
       * Frozen at class initialization, which also freezes its empty map.
       */
      private static final EventEntry DEFAULT_INSTANCE;
      static {
        DEFAULT_INSTANCE = new EventEntry();
        DEFAULT_INSTANCE.makeImmutable();
      }

      private static volatile Parser<EventEntry> PARSER;

      public static Parser<EventEntry> parser() {
        // Used by EventList's parse branch to read each tag-10 entry.
        return DEFAULT_INSTANCE.getParserForType();
      }
    }

    /**
     * Repeated field 1 of EventList. It starts as the shared empty list and is replaced by a
     * modifiable copy before the first addition.
     */
    private com.google.protobuf.Internal.ProtobufList<EventList.EventEntry> events_ = emptyProtobufList();
    private void ensureItemsIsMutable() {
      // Copies only when the list is not modifiable, that is, the shared empty list or a list
      // frozen by MAKE_IMMUTABLE; later calls reuse the same copy.
      if (!events_.isModifiable()) {
        events_ = GeneratedMessageLite.mutableCopy(events_);
       }
    }

    private void addAllItems(
        Iterable<? extends EventEntry> values) {
      // Appends in iteration order after existing items. Nothing is deduplicated, so adding the
      // same EventEntry twice writes it twice.
      ensureItemsIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, events_);
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // One tag-10 length-delimited record per entry, in list order. An empty list writes nothing,
      // so an EventList with no items is zero bytes.
      for (int i = 0; i < events_.size(); i++) {
        output.writeMessage(1, events_.get(i));
      }
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Two entries each holding only the name "a" take 3 bytes of body each, 5 with tag and
      // length, 10 in all.
      for (int i = 0; i < events_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(1, events_.get(i));
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          EventList, Builder> implements
        EventListOrBuilderBase {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      public Builder addAllItems(
          Iterable<? extends EventEntry> value) {
        // copyOnWrite gives this builder its own list before anything is added, so lists of built
        // EventLists stay as they were.
        copyOnWrite();
        ((EventList) instance).addAllItems(value);
        return this;
      }

    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new EventList();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes the list so a built EventList cannot grow; later additions must go through
          // ensureItemsIsMutable.
          events_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
          EventList other = (EventList) arg1;
          // With the merge visitor, other's entries are appended after this list's own; entries
          // are not matched or merged with each other.
          events_= visitor.visitList(events_, other.events_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                case 10: {
                  // Each occurrence adds one entry at the end, so wire order becomes list order.
                  // Repeated entries are kept side by side, unlike InfocRecord's singular
                  // sub-messages, which merge.
                  if (!events_.isModifiable()) {
                    events_ = GeneratedMessageLite.mutableCopy(events_);
                  }
                  events_.add(
                      input.readMessage(EventList.EventEntry.parser(), extensionRegistry));
                  break;
                }
                default: {
                  // Unknown tags are dropped; an end-group tag ends the loop.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            } catch (InvalidProtocolBufferException e) {
              // The partly filled list, holding the entries read so far, is attached before
              // wrapping.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              throw new RuntimeException(
                  new InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            } finally {
            }
          }
          // falls through: parsing ends by returning the default instance
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Same double-checked parser creation, locking on EventList.class.
          if (PARSER == null) {            synchronized (EventList.class) {
              if (PARSER == null) {
                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }

    private static final EventList DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new EventList();
      DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Returned by InfocRecord.getEventInfo while events_ is null.
     */
    public static EventList getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<EventList> PARSER;

    public static Parser<EventList> parser() {
      // Used by InfocRecord's parse branch for tag 98.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }


  /**
   * Marker interface for SessionInfo and its Builder.
   */
  public interface SessionInfoOrBuilder extends
      MessageLiteOrBuilder {
  }
  /**
   * Field 10 of InfocRecord. Its fields use numbers 1 and 4 to 7, so tags jump from 10 to 32, and
   * a field arriving with number 2 or 3 is skipped during parsing.
   */
  public static final class SessionInfo extends
      GeneratedMessageLite<SessionInfo, SessionInfo.Builder> implements
      SessionInfoOrBuilder {
    /**
     * Only sessionId_ needs an initial empty string; the four numeric fields start at 0.
     */
    private SessionInfo() {
      sessionId_ = "";
    }
    /**
     * Field 1 (tag 10); setLabel writes it and getSessionId reads it.
     */
    private String sessionId_;
    public String getSessionId() {
      return sessionId_;
    }
    private void setLabel(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      sessionId_ = value;
    }

    /**
     * Field 4 (tag 32), an int32 varint written only when non-zero.
     */
    private int level_;
    private void setLevel(int value) {
      
      level_ = value;
    }

    /**
     * Field 5 (tag 40), an int64 varint written only when non-zero.
     */
    private long startTime_;
    private void setStartTime(long value) {
      
      startTime_ = value;
    }

    /**
     * Field 6 (tag 48), an int64 varint written only when non-zero.
     */
    private long endTime_;
    private void setEndTime(long value) {
      
      endTime_ = value;
    }

    /**
     * Field 7 (tag 56), stored independently of startTime_ and endTime_. Nothing here computes it
     * from them or checks that endTime_ is at least startTime_.
     */
    private long duration_;
    private void setDuration(long value) {
      
      duration_ = value;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Fields go out as 1, 4, 5, 6, 7, and each zero or empty value is omitted.
      if (!sessionId_.isEmpty()) {
        output.writeString(1, getSessionId());
      }
      if (level_ != 0) {
        output.writeInt32(4, level_);
      }
      if (startTime_ != 0L) {
        output.writeInt64(5, startTime_);
      }
      if (endTime_ != 0L) {
        output.writeInt64(6, endTime_);
      }
      if (duration_ != 0L) {
        output.writeInt64(7, duration_);
      }
    }

    @Override
    public int getSerializedSize() {
      // startTime_ = 1 alone gives 2 bytes: tag 40 and the value 1; an all-default SessionInfo is
      // 0 bytes.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (!sessionId_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(1, getSessionId());
      }
      if (level_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(4, level_);
      }
      if (startTime_ != 0L) {
        size += CodedOutputStream
          .computeInt64Size(5, startTime_);
      }
      if (endTime_ != 0L) {
        size += CodedOutputStream
          .computeInt64Size(6, endTime_);
      }
      if (duration_ != 0L) {
        size += CodedOutputStream
          .computeInt64Size(7, duration_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          SessionInfo, Builder> implements
        SessionInfoOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      public Builder setLabel(
          String value) {
        // copyOnWrite keeps previously built SessionInfo values unchanged.
        copyOnWrite();
        ((SessionInfo) instance).setLabel(value);
        return this;
      }

      public Builder setLevel(int value) {
        copyOnWrite();
        ((SessionInfo) instance).setLevel(value);
        return this;
      }

      public Builder setStartTime(long value) {
        copyOnWrite();
        ((SessionInfo) instance).setStartTime(value);
        return this;
      }

      public Builder setEndTime(long value) {
        copyOnWrite();
        ((SessionInfo) instance).setEndTime(value);
        return this;
      }

      public Builder setDuration(long value) {
        copyOnWrite();
        ((SessionInfo) instance).setDuration(value);
        return this;
      }

    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new SessionInfo();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          // With the merge visitor, each field from other replaces this one only when other's is
          // non-empty or non-zero, so a merge cannot reset a time back to 0.
          com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
          SessionInfo other = (SessionInfo) arg1;
          sessionId_ = visitor.visitString(
              !sessionId_.isEmpty(), sessionId_,
              !other.sessionId_.isEmpty(), other.sessionId_);
          level_ = visitor.visitInt(level_ != 0, level_,
              other.level_ != 0, other.level_);
          startTime_ = visitor.visitLong(startTime_ != 0L, startTime_,
              other.startTime_ != 0L, other.startTime_);
          endTime_ = visitor.visitLong(endTime_ != 0L, endTime_,
              other.endTime_ != 0L, other.endTime_);
          duration_ = visitor.visitLong(duration_ != 0L, duration_,
              other.duration_ != 0L, other.duration_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          // Tags 32, 40, 48 and 56 are the varint tags of fields 4 to 7; the same numbers with any
          // other wire type fall to default.
          com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                case 10: {
                  String s = input.readStringRequireUtf8();

                  sessionId_ = s;
                  break;
                }
                case 32: {

                  level_ = input.readInt32();
                  break;
                }
                case 40: {

                  startTime_ = input.readInt64();
                  break;
                }
                case 48: {

                  endTime_ = input.readInt64();
                  break;
                }
                case 56: {

                  duration_ = input.readInt64();
                  break;
                }
                default: {
                  // Unknown tags, field numbers 2 and 3 included, are dropped; an end-group tag
                  // ends the loop.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            } catch (InvalidProtocolBufferException e) {
              // The partly filled SessionInfo is attached before wrapping.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              throw new RuntimeException(
                  new InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            } finally {
            }
          }
          // falls through: parsing ends by returning the default instance
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Same double-checked parser creation, locking on SessionInfo.class.
          if (PARSER == null) {            synchronized (SessionInfo.class) {
              if (PARSER == null) {
                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }

    private static final SessionInfo DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new SessionInfo();
      DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Returned by InfocRecord.getSessionInfo while timing_ is null.
     */
    public static SessionInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<SessionInfo> PARSER;

    public static Parser<SessionInfo> parser() {
      // Used by InfocRecord's parse branch for tag 82.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }


  /**
   * Marker interface for DeviceInfo2 and its Builder.
   */
  public interface DeviceInfoOrBuilder extends
      MessageLiteOrBuilder {
  }
  /**
   * Field 3 of InfocRecord, with nine fields: an int network number, a model string, two doubles
   * and five more strings.
   */
  public static final class DeviceInfo2 extends
      GeneratedMessageLite<DeviceInfo2, DeviceInfo2.Builder> implements
      DeviceInfoOrBuilder {
    /**
     * The six string fields start empty; network_ starts at 0, which is RuntimeNetWork.UNKNOWN,
     * and both doubles start at 0.0.
     */
    private DeviceInfo2() {
      model_ = "";
      osVersion_ = "";
      appVersion_ = "";
      carrier_ = "";
      language_ = "";
      timezone_ = "";
    }
    // Holds a RuntimeNetWork number
    private int network_;
    /**
     * Stores the raw int without checking it against RuntimeNetWork, so a number such as 9 is kept
     * and written; 0 (UNKNOWN) is left off the wire.
     */
    private void setNetworkType(int value) {
      
      network_ = value;
    }

    /**
     * Field 2 (tag 18); setManufacturer writes it and getModel reads it.
     */
    private String model_;
    public String getModel() {
      return model_;
    }
    private void setManufacturer(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      model_ = value;
    }

    /**
     * Field 3, a double written as fixed 64 bits with wire type 1: tag 25 plus 8 bytes, 9 bytes
     * whenever the value is not 0.0. Java's != treats -0.0 as equal to 0D, so -0.0 is left out,
     * while NaN compares unequal and is written.
     */
    private double latitude_;

    /**
     * Field 4 (tag 33), a fixed 64-bit double under the same zero test as latitude_.
     */
    private double longitude_;

    /**
     * Field 5 (tag 42); setOsVersion writes it and getOsVersion reads it.
     */
    private String osVersion_;
    public String getOsVersion() {
      return osVersion_;
    }
    private void setOsVersion(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      osVersion_ = value;
    }

    /**
     * Field 6 (tag 50); setAppVersion writes it and getBrand reads it.
     */
    private String appVersion_;
    public String getBrand() {
      return appVersion_;
    }
    private void setAppVersion(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      appVersion_ = value;
    }

    /**
     * Field 7 (tag 58); setCarrier writes it and getCarrier reads it.
     */
    private String carrier_;
    public String getCarrier() {
      return carrier_;
    }
    private void setCarrier(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      carrier_ = value;
    }

    /**
     * Field 8 (tag 66); setLanguage writes it and getResolution reads it.
     */
    private String language_;
    public String getResolution() {
      return language_;
    }
    private void setLanguage(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      language_ = value;
    }

    /**
     * Field 9 (tag 74); setTimezone writes it and getLanguage reads it, so getLanguage and
     * language_ refer to different fields.
     */
    private String timezone_;
    public String getLanguage() {
      return timezone_;
    }
    private void setTimezone(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      timezone_ = value;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Compares against UNKNOWN's number, 0, the same test VISIT uses, and writes the raw int, so
      // numbers outside RuntimeNetWork pass through unchanged.
      if (network_ != RuntimeNetWork.UNKNOWN.getNumber()) {
        output.writeEnum(1, network_);
      }
      if (!model_.isEmpty()) {
        output.writeString(2, getModel());
      }
      if (latitude_ != 0D) {
        output.writeDouble(3, latitude_);
      }
      if (longitude_ != 0D) {
        output.writeDouble(4, longitude_);
      }
      if (!osVersion_.isEmpty()) {
        output.writeString(5, getOsVersion());
      }
      if (!appVersion_.isEmpty()) {
        output.writeString(6, getBrand());
      }
      if (!carrier_.isEmpty()) {
        output.writeString(7, getCarrier());
      }
      if (!language_.isEmpty()) {
        output.writeString(8, getResolution());
      }
      if (!timezone_.isEmpty()) {
        output.writeString(9, getLanguage());
      }
    }

    @Override
    public int getSerializedSize() {
      // network_ = 1 and latitude_ = 30.5 give 2 bytes for tag 8 and value 1, plus 9 for the
      // double, 11 bytes in all.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (network_ != RuntimeNetWork.UNKNOWN.getNumber()) {
        size += CodedOutputStream
          .computeEnumSize(1, network_);
      }
      if (!model_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(2, getModel());
      }
      if (latitude_ != 0D) {
        size += CodedOutputStream
          .computeDoubleSize(3, latitude_);
      }
      if (longitude_ != 0D) {
        size += CodedOutputStream
          .computeDoubleSize(4, longitude_);
      }
      if (!osVersion_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(5, getOsVersion());
      }
      if (!appVersion_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(6, getBrand());
      }
      if (!carrier_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(7, getCarrier());
      }
      if (!language_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(8, getResolution());
      }
      if (!timezone_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(9, getLanguage());
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          DeviceInfo2, Builder> implements
        DeviceInfoOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      public Builder setManufacturer(
          String value) {
        // copyOnWrite keeps previously built DeviceInfo2 values unchanged.
        copyOnWrite();
        ((DeviceInfo2) instance).setManufacturer(value);
        return this;
      }

      public Builder setNetworkType(int value) {
        copyOnWrite();
        ((DeviceInfo2) instance).setNetworkType(value);
        return this;
      }

      public Builder setOsVersion(
          String value) {
        copyOnWrite();
        ((DeviceInfo2) instance).setOsVersion(value);
        return this;
      }

      public Builder setAppVersion(
          String value) {
        copyOnWrite();
        ((DeviceInfo2) instance).setAppVersion(value);
        return this;
      }

      public Builder setCarrier(
          String value) {
        copyOnWrite();
        ((DeviceInfo2) instance).setCarrier(value);
        return this;
      }

      public Builder setLanguage(
          String value) {
        copyOnWrite();
        ((DeviceInfo2) instance).setLanguage(value);
        return this;
      }

      public Builder setTimezone(
          String value) {
        copyOnWrite();
        ((DeviceInfo2) instance).setTimezone(value);
        return this;
      }

    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new DeviceInfo2();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
          DeviceInfo2 other = (DeviceInfo2) arg1;
          // network_ uses a zero test, so merging never replaces a known network with UNKNOWN.
          network_ = visitor.visitInt(network_ != 0, network_,
              other.network_ != 0, other.network_);
          model_ = visitor.visitString(
              !model_.isEmpty(), model_,
              !other.model_.isEmpty(), other.model_);
          latitude_ = visitor.visitDouble(latitude_ != 0D, latitude_,
              other.latitude_ != 0D, other.latitude_);
          longitude_ = visitor.visitDouble(longitude_ != 0D, longitude_,
              other.longitude_ != 0D, other.longitude_);
          osVersion_ = visitor.visitString(
              !osVersion_.isEmpty(), osVersion_,
              !other.osVersion_.isEmpty(), other.osVersion_);
          appVersion_ = visitor.visitString(
              !appVersion_.isEmpty(), appVersion_,
              !other.appVersion_.isEmpty(), other.appVersion_);
          carrier_ = visitor.visitString(
              !carrier_.isEmpty(), carrier_,
              !other.carrier_.isEmpty(), other.carrier_);
          language_ = visitor.visitString(
              !language_.isEmpty(), language_,
              !other.language_.isEmpty(), other.language_);
          timezone_ = visitor.visitString(
              !timezone_.isEmpty(), timezone_,
              !other.timezone_.isEmpty(), other.timezone_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                case 8: {
                  // The raw enum number is kept even when RuntimeNetWork has no constant for it.
                  int rawValue = input.readEnum();

                  network_ = rawValue;
                  break;
                }
                case 18: {
                  String s = input.readStringRequireUtf8();

                  model_ = s;
                  break;
                }
                case 25: {

                  // Tag 25 = 3 << 3 | 1. readDouble consumes exactly 8 little-endian bytes, so a
                  // latitude sent as a varint (tag 24) would be skipped instead.
                  latitude_ = input.readDouble();
                  break;
                }
                case 33: {

                  longitude_ = input.readDouble();
                  break;
                }
                case 42: {
                  String s = input.readStringRequireUtf8();

                  osVersion_ = s;
                  break;
                }
                case 50: {
                  String s = input.readStringRequireUtf8();

                  appVersion_ = s;
                  break;
                }
                case 58: {
                  String s = input.readStringRequireUtf8();

                  carrier_ = s;
                  break;
                }
                case 66: {
                  String s = input.readStringRequireUtf8();

                  language_ = s;
                  break;
                }
                case 74: {
                  String s = input.readStringRequireUtf8();

                  timezone_ = s;
                  break;
                }
                default: {
                  // Unknown tags are dropped; an end-group tag ends the loop.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            } catch (InvalidProtocolBufferException e) {
              // The partly filled DeviceInfo2 is attached before wrapping.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              throw new RuntimeException(
                  new InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            } finally {
            }
          }
          // falls through: parsing ends by returning the default instance
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Same double-checked parser creation, locking on DeviceInfo2.class.
          if (PARSER == null) {            synchronized (DeviceInfo2.class) {
              if (PARSER == null) {
                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }

    private static final DeviceInfo2 DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new DeviceInfo2();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static DeviceInfo2 getDefaultInstance() {
      // Returned by InfocRecord.getDeviceInfo while clientInfo_ is null.
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<DeviceInfo2> PARSER;

    public static Parser<DeviceInfo2> parser() {
      // Used by InfocRecord's parse branch for tag 26.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }


  /**
   * Marker interface for AppInfo2 and its Builder.
   */
  public interface AppInfoOrBuilder extends
      MessageLiteOrBuilder {
  }
  /**
   * Field 2 of InfocRecord, with fourteen fields. writeTo starts with the two ints platform_ and
   * channel_ as fields 1 and 2, even though they are declared last.
   */
  public static final class AppInfo2 extends
      GeneratedMessageLite<AppInfo2, AppInfo2.Builder> implements
      AppInfoOrBuilder {
    /**
     * The nine string fields start empty; the five numeric fields start at 0.
     */
    private AppInfo2() {
      packageName_ = "";
      appName_ = "";
      signature_ = "";
      installSource_ = "";
      channelId_ = "";
      versionName_ = "";
      userId_ = "";
      deviceBrand_ = "";
      deviceName_ = "";
    }
    /**
     * Field 3 (tag 26); setPackageName writes it and getAppId reads it.
     */
    private String packageName_;
    public String getAppId() {
      return packageName_;
    }
    private void setPackageName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      packageName_ = value;
    }

    /**
     * Field 4 (tag 34); setAppName writes it and getBuild reads it.
     */
    private String appName_;
    public String getBuild() {
      return appName_;
    }
    private void setAppName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      appName_ = value;
    }

    /**
     * Field 5 (tag 42); setSignature writes it and getMid reads it.
     */
    private String signature_;
    public String getMid() {
      return signature_;
    }
    private void setSignature(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      signature_ = value;
    }

    /**
     * Field 6 (tag 50); setInstallSource writes it and getFromPlatform reads it.
     */
    private String installSource_;
    public String getFromPlatform() {
      return installSource_;
    }
    private void setInstallSource(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      installSource_ = value;
    }

    /**
     * Field 7 (tag 58); setChannelId writes it and getAppVersion reads it.
     */
    private String channelId_;
    public String getAppVersion() {
      return channelId_;
    }
    private void setChannelId(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      channelId_ = value;
    }

    /**
     * Field 8 (tag 66); setVersionName writes it and getMobiApp reads it.
     */
    private String versionName_;
    public String getMobiApp() {
      return versionName_;
    }
    private void setVersionName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      versionName_ = value;
    }

    /**
     * Field 9 (tag 72), an int64 varint; a negative value costs 10 bytes plus its tag.
     */
    private long installTime_;
    private void setInstallTime(long value) {
      
      installTime_ = value;
    }

    /**
     * Field 10 (tag 82); setUserId writes it and getBuvid reads it.
     */
    private String userId_;
    public String getBuvid() {
      return userId_;
    }
    private void setUserId(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      userId_ = value;
    }

    /**
     * Field 11 (tag 88), an int32 varint written only when non-zero.
     */
    private int buildType_;
    private void setBuildType(int value) {
      
      buildType_ = value;
    }

    /**
     * Field 12 (tag 96), an int32 varint written only when non-zero.
     */
    private int launchCount_;
    private void setLaunchCount(int value) {
      
      launchCount_ = value;
    }

    /**
     * Field 13 (tag 106); setDeviceBrand writes it and getDeviceBrand reads it.
     */
    private String deviceBrand_;
    public String getDeviceBrand() {
      return deviceBrand_;
    }
    private void setDeviceBrand(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      deviceBrand_ = value;
    }

    /**
     * Field 14 (tag 114); setDeviceName writes it and getDeviceName reads it.
     */
    private String deviceName_;
    public String getDeviceName() {
      return deviceName_;
    }
    private void setDeviceName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      deviceName_ = value;
    }

    /**
     * Field 1 (tag 8), written by setPlatformType; separate from EventInfo's own platform_.
     */
    private int platform_;
    private void setPlatformType(int value) {
      
      platform_ = value;
    }

    /**
     * Field 2 (tag 16), written by setBuildNumber.
     */
    private int channel_;
    private void setBuildNumber(int value) {
      
      channel_ = value;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Field order here is 1 and 2 for the ints, then 3 to 14, so these two varints come first in
      // the output.
      if (platform_ != 0) {
        output.writeInt32(1, platform_);
      }
      if (channel_ != 0) {
        output.writeInt32(2, channel_);
      }
      if (!packageName_.isEmpty()) {
        output.writeString(3, getAppId());
      }
      if (!appName_.isEmpty()) {
        output.writeString(4, getBuild());
      }
      if (!signature_.isEmpty()) {
        output.writeString(5, getMid());
      }
      if (!installSource_.isEmpty()) {
        output.writeString(6, getFromPlatform());
      }
      if (!channelId_.isEmpty()) {
        output.writeString(7, getAppVersion());
      }
      if (!versionName_.isEmpty()) {
        output.writeString(8, getMobiApp());
      }
      if (installTime_ != 0L) {
        output.writeInt64(9, installTime_);
      }
      if (!userId_.isEmpty()) {
        output.writeString(10, getBuvid());
      }
      if (buildType_ != 0) {
        output.writeInt32(11, buildType_);
      }
      if (launchCount_ != 0) {
        output.writeInt32(12, launchCount_);
      }
      if (!deviceBrand_.isEmpty()) {
        output.writeString(13, getDeviceBrand());
      }
      if (!deviceName_.isEmpty()) {
        output.writeString(14, getDeviceName());
      }
    }

    @Override
    public int getSerializedSize() {
      // platform_ = 2 and packageName_ = "x.y" give 2 bytes for field 1 plus 5 for field 3 (tag
      // 26, length 3, three bytes), 7 bytes in all.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (platform_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(1, platform_);
      }
      if (channel_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(2, channel_);
      }
      if (!packageName_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(3, getAppId());
      }
      if (!appName_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(4, getBuild());
      }
      if (!signature_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(5, getMid());
      }
      if (!installSource_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(6, getFromPlatform());
      }
      if (!channelId_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(7, getAppVersion());
      }
      if (!versionName_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(8, getMobiApp());
      }
      if (installTime_ != 0L) {
        size += CodedOutputStream
          .computeInt64Size(9, installTime_);
      }
      if (!userId_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(10, getBuvid());
      }
      if (buildType_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(11, buildType_);
      }
      if (launchCount_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(12, launchCount_);
      }
      if (!deviceBrand_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(13, getDeviceBrand());
      }
      if (!deviceName_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(14, getDeviceName());
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          AppInfo2, Builder> implements
        AppInfoOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      public Builder setPlatformType(int value) {
        // copyOnWrite keeps previously built AppInfo2 values unchanged.
        copyOnWrite();
        ((AppInfo2) instance).setPlatformType(value);
        return this;
      }

      public Builder setBuildNumber(int value) {
        copyOnWrite();
        ((AppInfo2) instance).setBuildNumber(value);
        return this;
      }

      public Builder setPackageName(
          String value) {
        copyOnWrite();
        ((AppInfo2) instance).setPackageName(value);
        return this;
      }

      public Builder setAppName(
          String value) {
        copyOnWrite();
        ((AppInfo2) instance).setAppName(value);
        return this;
      }

      public Builder setSignature(
          String value) {
        copyOnWrite();
        ((AppInfo2) instance).setSignature(value);
        return this;
      }

      public Builder setInstallSource(
          String value) {
        copyOnWrite();
        ((AppInfo2) instance).setInstallSource(value);
        return this;
      }

      public Builder setChannelId(
          String value) {
        copyOnWrite();
        ((AppInfo2) instance).setChannelId(value);
        return this;
      }

      public Builder setVersionName(
          String value) {
        copyOnWrite();
        ((AppInfo2) instance).setVersionName(value);
        return this;
      }

      public Builder setInstallTime(long value) {
        copyOnWrite();
        ((AppInfo2) instance).setInstallTime(value);
        return this;
      }

      public Builder setUserId(
          String value) {
        copyOnWrite();
        ((AppInfo2) instance).setUserId(value);
        return this;
      }

      public Builder setBuildType(int value) {
        copyOnWrite();
        ((AppInfo2) instance).setBuildType(value);
        return this;
      }

      public Builder setLaunchCount(int value) {
        copyOnWrite();
        ((AppInfo2) instance).setLaunchCount(value);
        return this;
      }

      public Builder setDeviceBrand(
          String value) {
        copyOnWrite();
        ((AppInfo2) instance).setDeviceBrand(value);
        return this;
      }

      public Builder setDeviceName(
          String value) {
        copyOnWrite();
        ((AppInfo2) instance).setDeviceName(value);
        return this;
      }

    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new AppInfo2();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          // With the merge visitor, each field from other replaces this one only when other's is
          // non-empty or non-zero.
          com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
          AppInfo2 other = (AppInfo2) arg1;
          platform_ = visitor.visitInt(platform_ != 0, platform_,
              other.platform_ != 0, other.platform_);
          channel_ = visitor.visitInt(channel_ != 0, channel_,
              other.channel_ != 0, other.channel_);
          packageName_ = visitor.visitString(
              !packageName_.isEmpty(), packageName_,
              !other.packageName_.isEmpty(), other.packageName_);
          appName_ = visitor.visitString(
              !appName_.isEmpty(), appName_,
              !other.appName_.isEmpty(), other.appName_);
          signature_ = visitor.visitString(
              !signature_.isEmpty(), signature_,
              !other.signature_.isEmpty(), other.signature_);
          installSource_ = visitor.visitString(
              !installSource_.isEmpty(), installSource_,
              !other.installSource_.isEmpty(), other.installSource_);
          channelId_ = visitor.visitString(
              !channelId_.isEmpty(), channelId_,
              !other.channelId_.isEmpty(), other.channelId_);
          versionName_ = visitor.visitString(
              !versionName_.isEmpty(), versionName_,
              !other.versionName_.isEmpty(), other.versionName_);
          installTime_ = visitor.visitLong(installTime_ != 0L, installTime_,
              other.installTime_ != 0L, other.installTime_);
          userId_ = visitor.visitString(
              !userId_.isEmpty(), userId_,
              !other.userId_.isEmpty(), other.userId_);
          buildType_ = visitor.visitInt(buildType_ != 0, buildType_,
              other.buildType_ != 0, other.buildType_);
          launchCount_ = visitor.visitInt(launchCount_ != 0, launchCount_,
              other.launchCount_ != 0, other.launchCount_);
          deviceBrand_ = visitor.visitString(
              !deviceBrand_.isEmpty(), deviceBrand_,
              !other.deviceBrand_.isEmpty(), other.deviceBrand_);
          deviceName_ = visitor.visitString(
              !deviceName_.isEmpty(), deviceName_,
              !other.deviceName_.isEmpty(), other.deviceName_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          // Tags 8 and 16 are the varints of fields 1 and 2; the string tags run from 26 to 114 in
          // steps of 8, one per field.
          com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                case 8: {

                  platform_ = input.readInt32();
                  break;
                }
                case 16: {

                  channel_ = input.readInt32();
                  break;
                }
                case 26: {
                  String s = input.readStringRequireUtf8();

                  packageName_ = s;
                  break;
                }
                case 34: {
                  String s = input.readStringRequireUtf8();

                  appName_ = s;
                  break;
                }
                case 42: {
                  String s = input.readStringRequireUtf8();

                  signature_ = s;
                  break;
                }
                case 50: {
                  String s = input.readStringRequireUtf8();

                  installSource_ = s;
                  break;
                }
                case 58: {
                  String s = input.readStringRequireUtf8();

                  channelId_ = s;
                  break;
                }
                case 66: {
                  String s = input.readStringRequireUtf8();

                  versionName_ = s;
                  break;
                }
                case 72: {

                  installTime_ = input.readInt64();
                  break;
                }
                case 82: {
                  String s = input.readStringRequireUtf8();

                  userId_ = s;
                  break;
                }
                case 88: {

                  buildType_ = input.readInt32();
                  break;
                }
                case 96: {

                  launchCount_ = input.readInt32();
                  break;
                }
                case 106: {
                  String s = input.readStringRequireUtf8();

                  deviceBrand_ = s;
                  break;
                }
                case 114: {
                  String s = input.readStringRequireUtf8();

                  deviceName_ = s;
                  break;
                }
                default: {
                  // Unknown tags are dropped; an end-group tag ends the loop.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            } catch (InvalidProtocolBufferException e) {
              // The partly filled AppInfo2 is attached before wrapping.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              throw new RuntimeException(
                  new InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            } finally {
            }
          }
          // falls through: parsing ends by returning the default instance
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Same double-checked parser creation, locking on AppInfo2.class.
          if (PARSER == null) {            synchronized (AppInfo2.class) {
              if (PARSER == null) {
                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }

    private static final AppInfo2 DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new AppInfo2();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static AppInfo2 getDefaultInstance() {
      // Returned by InfocRecord.getAppInfo while appInfo_ is null.
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<AppInfo2> PARSER;

    public static Parser<AppInfo2> parser() {
      // Used by InfocRecord's parse branch for tag 18, so each appInfo_ occurrence is read with
      // this parser before any merge.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }


}
