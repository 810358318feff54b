/*
 * Defines a protocol-buffer-lite message, Record, with 46 string fields, six 64-bit and five
 * 32-bit integer fields and two string-to-string maps, numbered 1 to 59. Values are set through
 * Builder, which copies on write and forwards to private setters, or by parsing; readers use the
 * public getters. writeTo and getSerializedSize walk the fields in the same order with the same
 * skip rules, so empty strings, zeros and empty maps produce no bytes, and the size is cached once
 * computed. Parsing, merging, freezing and instance creation all run through dynamicMethod, seeded
 * by a shared immutable DEFAULT_INSTANCE and a lazily created parser.
 */
package app.player;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.Map;

/**
 * Serves only as an outer container: the message type, its builder and its read interface are
 * nested inside it, and it holds no state of its own.
 */
public final class RecordProtos {
  /**
   * Shared read-side type for Record and its Builder. It declares no accessors, so code typed
   * against it sees only what MessageLiteOrBuilder offers, not the text, number, count or map
   * getters, which are declared on Record itself.
   */
  public interface RecordOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

  }
  /**
   * Every setter in this class is private, so outside code can only set values through Builder or
   * by parsing. Field numbers are part of the wire format: renumbering any of them would make
   * previously encoded data decode into the wrong field.
   */
  public static final class Record extends
      GeneratedMessageLite<
          RecordProtos.Record, RecordProtos.Record.Builder> implements
      RecordOrBuilder {
    // bit fields, OR-merged by the merge visitor
    private int bits1;
    private int bits2;

    /**
     * Every string starts as "" rather than null. writeTo, getSerializedSize and the merge step call isEmpty on
     * every field, and a null there would throw.
     */
    private Record() {
      text1_ = "";
      text2_ = "";
      text3_ = "";
      text4_ = "";
      text5_ = "";
      text6_ = "";
      text7_ = "";
      text8_ = "";
      text9_ = "";
      text10_ = "";
      text11_ = "";
      text12_ = "";
      text13_ = "";
      text14_ = "";
      text15_ = "";
      text16_ = "";
      text17_ = "";
      text18_ = "";
      text19_ = "";
      text20_ = "";
      text21_ = "";
      text22_ = "";
      // Both maps start as the library's shared empty map field rather than a new map. That object
      // is not mutable, so mutableMap1, mutableMap2 and the stream parser copy it before the first
      // put instead of writing into the shared instance.
      map1 = com.google.protobuf.MapFieldLite.emptyMapField();
      map2 = com.google.protobuf.MapFieldLite.emptyMapField();
      text23_ = "";
      text24_ = "";
      text25_ = "";
      text26_ = "";
      text27_ = "";
      text28_ = "";
      text29_ = "";
      text30_ = "";
      text31_ = "";
      text32_ = "";
      text33_ = "";
      text34_ = "";
      text35_ = "";
      text36_ = "";
      text37_ = "";
      text38_ = "";
      text39_ = "";
      text40_ = "";
      text41_ = "";
      text42_ = "";
      text43_ = "";
      text44_ = "";
      text45_ = "";
      text46_ = "";
    }
    /**
     * Holds field 1. Since writeTo treats "" as unset, a record cannot tell an explicitly empty
     * string from a value that was never set; both encode to nothing and decode as "".
     */
    private String text1_;
    /**
     * <code>string text1 = 1;</code>
     */
    public String getText1() {
      // Returns the stored reference as is; for an unset field that is "", not null, so callers
      // can test with isEmpty rather than a null check.
      return text1_;
    }
    /**
     * <code>string text1 = 1;</code>
     */
    private void setText1(
        String value) {
      // Rejects null up front with a bare NullPointerException, which keeps the non-null rule the
      // serializers depend on for values coming from Builder.setText1. An empty string is accepted
      // and simply makes the field unset again.
      if (value == null) {
    throw new NullPointerException();
  }
  
      text1_ = value;
    }
    /**
     * Field 2, tag 18. Like every string field here it is held as a Java String but written as
     * UTF-8, so its wire length can exceed its character count.
     */
    private String text2_;
    /**
     * <code>string text2 = 2;</code>
     */
    public String getText2() {
      return text2_;
    }
    /**
     * <code>string text2 = 2;</code>
     */
    private void setText2(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text2_ = value;
    }
    private String text3_;
    /**
     * <code>string text3 = 3;</code>
     */
    public String getText3() {
      return text3_;
    }
    /**
     * <code>string text3 = 3;</code>
     */
    private void setText3(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text3_ = value;
    }
    private String text4_;
    /**
     * <code>string text4 = 4;</code>
     */
    public String getText4() {
      return text4_;
    }
    /**
     * <code>string text4 = 4;</code>
     */
    private void setText4(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text4_ = value;
    }
    private String text5_;
    /**
     * <code>string text5 = 5;</code>
     */
    public String getText5() {
      return text5_;
    }
    /**
     * <code>string text5 = 5;</code>
     */
    private void setText5(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text5_ = value;
    }
    private String text6_;
    /**
     * <code>string text6 = 6;</code>
     */
    public String getText6() {
      return text6_;
    }
    /**
     * <code>string text6 = 6;</code>
     */
    private void setText6(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text6_ = value;
    }
    /**
     * Holds field 7 as a signed 64-bit value. Zero doubles as unset: writeTo skips it and a merge
     * does not let a zero from another record replace a nonzero value here.
     */
    private long number1_;
    /**
     * <code>int64 number1 = 7;</code>
     */
    public long getNumber1() {
      return number1_;
    }
    /**
     * <code>int64 number1 = 7;</code>
     */
    private void setNumber1(long value) {
      
      // No check is needed for a primitive; any long is stored, including negatives, which
      // writeInt64 encodes as a ten-byte varint.
      number1_ = value;
    }
    /**
     * Field 8 follows integer field 7; its tag is 66, which is 8 times 8 plus wire type 2.
     */
    private String text7_;
    /**
     * <code>string text7 = 8;</code>
     */
    public String getText7() {
      return text7_;
    }
    /**
     * <code>string text7 = 8;</code>
     */
    private void setText7(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text7_ = value;
    }
    /**
     * Holds field 9 as a signed 32-bit value. Negatives are sign-extended on the wire, so count1 =
     * -1 costs a one-byte tag plus ten value bytes, eleven in total, while count1 = 1 costs two.
     */
    private int count1_;
    /**
     * <code>int32 count1 = 9;</code>
     */
    public int getCount1() {
      return count1_;
    }
    /**
     * <code>int32 count1 = 9;</code>
     */
    private void setCount1(int value) {
      
      // Storing 0 effectively clears the field, since zero is the skip value in writeTo,
      // getSerializedSize and the merge visit.
      count1_ = value;
    }
    /**
     * Field 10, tag 82. Strings and integers share one numbering, so a field's number is not its
     * text index: text8 is field 10.
     */
    private String text8_;
    /**
     * <code>string text8 = 10;</code>
     */
    public String getText8() {
      return text8_;
    }
    /**
     * <code>string text8 = 10;</code>
     */
    private void setText8(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text8_ = value;
    }
    private String text9_;
    /**
     * <code>string text9 = 11;</code>
     */
    public String getText9() {
      return text9_;
    }
    /**
     * <code>string text9 = 11;</code>
     */
    private void setText9(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text9_ = value;
    }
    private String text10_;
    /**
     * <code>string text10 = 12;</code>
     */
    public String getText10() {
      return text10_;
    }
    /**
     * <code>string text10 = 12;</code>
     */
    private void setText10(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text10_ = value;
    }
    private String text11_;
    /**
     * <code>string text11 = 13;</code>
     */
    public String getText11() {
      return text11_;
    }
    /**
     * <code>string text11 = 13;</code>
     */
    private void setText11(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text11_ = value;
    }
    /**
     * Field 14, tag 112 (14 times 8). It still fits in a one-byte tag because 112 is below 128.
     */
    private long number2_;
    /**
     * <code>int64 number2 = 14;</code>
     */
    public long getNumber2() {
      return number2_;
    }
    /**
     * <code>int64 number2 = 14;</code>
     */
    private void setNumber2(long value) {
      
      number2_ = value;
    }
    /**
     * Field 15 has tag 120, the largest single-byte tag in this message; from field 16 on, each
     * tag takes two bytes.
     */
    private int count2_;
    /**
     * <code>int32 count2 = 15;</code>
     */
    public int getCount2() {
      return count2_;
    }
    /**
     * <code>int32 count2 = 15;</code>
     */
    private void setCount2(int value) {
      
      count2_ = value;
    }
    /**
     * First field with a two-byte tag: 16 times 8 plus 2 is 130, which needs a second varint byte,
     * so a one-character ASCII value here encodes in four bytes instead of three.
     */
    private String text12_;
    /**
     * <code>string text12 = 16;</code>
     */
    public String getText12() {
      return text12_;
    }
    /**
     * <code>string text12 = 16;</code>
     */
    private void setText12(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text12_ = value;
    }
    private String text13_;
    /**
     * <code>string text13 = 17;</code>
     */
    public String getText13() {
      return text13_;
    }
    /**
     * <code>string text13 = 17;</code>
     */
    private void setText13(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text13_ = value;
    }
    private String text14_;
    /**
     * <code>string text14 = 18;</code>
     */
    public String getText14() {
      return text14_;
    }
    /**
     * <code>string text14 = 18;</code>
     */
    private void setText14(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text14_ = value;
    }
    private String text15_;
    /**
     * <code>string text15 = 19;</code>
     */
    public String getText15() {
      return text15_;
    }
    /**
     * <code>string text15 = 19;</code>
     */
    private void setText15(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text15_ = value;
    }
    private String text16_;
    /**
     * <code>string text16 = 20;</code>
     */
    public String getText16() {
      return text16_;
    }
    /**
     * <code>string text16 = 20;</code>
     */
    private void setText16(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text16_ = value;
    }
    /**
     * Field 21, varint tag 168. A value of 300 needs two varint bytes, so it serializes as 2 tag
     * bytes plus 2 value bytes, 4 in total.
     */
    private long number3_;
    /**
     * <code>int64 number3 = 21;</code>
     */
    public long getNumber3() {
      return number3_;
    }
    /**
     * <code>int64 number3 = 21;</code>
     */
    private void setNumber3(long value) {
      
      number3_ = value;
    }
    private String text17_;
    /**
     * <code>string text17 = 22;</code>
     */
    public String getText17() {
      return text17_;
    }
    /**
     * <code>string text17 = 22;</code>
     */
    private void setText17(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text17_ = value;
    }
    private String text18_;
    /**
     * <code>string text18 = 23;</code>
     */
    public String getText18() {
      return text18_;
    }
    /**
     * <code>string text18 = 23;</code>
     */
    private void setText18(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text18_ = value;
    }
    private String text19_;
    /**
     * <code>string text19 = 24;</code>
     */
    public String getText19() {
      return text19_;
    }
    /**
     * <code>string text19 = 24;</code>
     */
    private void setText19(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text19_ = value;
    }
    /**
     * Field 25, tag 200. Written with writeInt64 as a plain varint, so small positive values are
     * cheap and any negative costs ten bytes.
     */
    private long number4_;
    /**
     * <code>int64 number4 = 25;</code>
     */
    public long getNumber4() {
      return number4_;
    }
    /**
     * <code>int64 number4 = 25;</code>
     */
    private void setNumber4(long value) {
      
      number4_ = value;
    }
    private String text20_;
    /**
     * <code>string text20 = 26;</code>
     */
    public String getText20() {
      return text20_;
    }
    /**
     * <code>string text20 = 26;</code>
     */
    private void setText20(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text20_ = value;
    }
    /**
     * Field 27, tag 216, sits between text20 (field 26) and text21 (field 28) both in writeTo and
     * in the parser switch.
     */
    private long number5_;
    /**
     * <code>int64 number5 = 27;</code>
     */
    public long getNumber5() {
      return number5_;
    }
    /**
     * <code>int64 number5 = 27;</code>
     */
    private void setNumber5(long value) {
      
      number5_ = value;
    }
    private String text21_;
    /**
     * <code>string text21 = 28;</code>
     */
    public String getText21() {
      return text21_;
    }
    /**
     * <code>string text21 = 28;</code>
     */
    private void setText21(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text21_ = value;
    }
    private String text22_;
    /**
     * <code>string text22 = 29;</code>
     */
    public String getText22() {
      return text22_;
    }
    /**
     * <code>string text22 = 29;</code>
     */
    private void setText22(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text22_ = value;
    }
    /**
     * Field 30, varint tag 240 (30 times 8 plus wire type 0), read back by the parser's case 240.
     */
    private int count3_;
    /**
     * <code>int32 count3 = 30;</code>
     */
    public int getCount3() {
      return count3_;
    }
    /**
     * <code>int32 count3 = 30;</code>
     */
    private void setCount3(int value) {
      
      count3_ = value;
    }
    /**
     * The entry prototype lives in its own nested class, so it is created when first used by a
     * write, a size computation or a parse of field 31, not when Record itself is loaded.
     */
    private static final class Map1Holder {
      /**
       * Describes one map1 entry as a small message with a string key and a string value, each
       * defaulting to "". serializeTo, computeMessageSize and parseInto all use this same
       * prototype, which keeps the written and the parsed entry layout identical.
       */
      static final com.google.protobuf.MapEntryLite<
          String, String> mapDefault1 =
              com.google.protobuf.MapEntryLite.newDefaultInstance(
                  WireFormat.FieldType.STRING,
                  "",
                  WireFormat.FieldType.STRING,
                  "");
    }
    /**
     * Holds field 31. It may be the shared empty field or a field frozen by MAKE_IMMUTABLE, so
     * writes go through mutableMap1 rather than this reference.
     */
    private com.google.protobuf.MapFieldLite<
        String, String> map1;
    /**
     * Read access with no copy; writeTo and getSerializedSize iterate it directly, and the visit
     * merge reads the other record's map through it.
     */
    private com.google.protobuf.MapFieldLite<String, String>
    internalMap1() {
      return map1;
    }
    /**
     * Swaps in a mutable copy only when the current map field is frozen, then returns it; later
     * calls on an already mutable field reuse it, so a run of puts copies at most once.
     */
    private com.google.protobuf.MapFieldLite<String, String>
    mutableMap1() {
      // The isMutable test matters: a new record shares the library's empty field and the default
      // instance's map is frozen, and writing into either without a copy would throw.
      if (!map1.isMutable()) {
        map1 = map1.mutableCopy();
      }
      return map1;
    }

    /**
     * <code>map&lt;string, string&gt; map1 = 31;</code>
     */

    private Map<String, String> mutableMap1View() {
      return mutableMap1();
    }
    /**
     * Separate holder for field 32's entry prototype, identical in shape to Map1Holder's and
     * likewise initialized on first use.
     */
    private static final class Map2Holder {
      static final com.google.protobuf.MapEntryLite<
          String, String> mapDefault2 =
              com.google.protobuf.MapEntryLite.newDefaultInstance(
                  WireFormat.FieldType.STRING,
                  "",
                  WireFormat.FieldType.STRING,
                  "");
    }
    /**
     * Holds field 32 under the same copy-before-write rule as map1; map1 and map2 are separate
     * objects, so changing one leaves the other as it was.
     */
    private com.google.protobuf.MapFieldLite<
        String, String> map2;
    private com.google.protobuf.MapFieldLite<String, String>
    internalMap2() {
      return map2;
    }
    private com.google.protobuf.MapFieldLite<String, String>
    mutableMap2() {
      if (!map2.isMutable()) {
        map2 = map2.mutableCopy();
      }
      return map2;
    }

    /**
     * <code>map&lt;string, string&gt; map2 = 32;</code>
     */

    private Map<String, String> mutableMap2View() {
      return mutableMap2();
    }
    /**
     * Field 33 is the first field written after the two maps; its tag, 266, is read by the
     * parser's case 266.
     */
    private String text23_;
    /**
     * <code>string text23 = 33;</code>
     */
    public String getText23() {
      return text23_;
    }
    /**
     * <code>string text23 = 33;</code>
     */
    private void setText23(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text23_ = value;
    }
    private String text24_;
    /**
     * <code>string text24 = 34;</code>
     */
    public String getText24() {
      return text24_;
    }
    /**
     * <code>string text24 = 34;</code>
     */
    private void setText24(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text24_ = value;
    }
    private String text25_;
    /**
     * <code>string text25 = 35;</code>
     */
    public String getText25() {
      return text25_;
    }
    /**
     * <code>string text25 = 35;</code>
     */
    private void setText25(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text25_ = value;
    }
    private String text26_;
    /**
     * <code>string text26 = 36;</code>
     */
    public String getText26() {
      return text26_;
    }
    /**
     * <code>string text26 = 36;</code>
     */
    private void setText26(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text26_ = value;
    }
    private String text27_;
    /**
     * <code>string text27 = 37;</code>
     */
    public String getText27() {
      return text27_;
    }
    /**
     * <code>string text27 = 37;</code>
     */
    private void setText27(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text27_ = value;
    }
    private String text28_;
    /**
     * <code>string text28 = 38;</code>
     */
    public String getText28() {
      return text28_;
    }
    /**
     * <code>string text28 = 38;</code>
     */
    private void setText28(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text28_ = value;
    }
    private String text29_;
    /**
     * <code>string text29 = 39;</code>
     */
    public String getText29() {
      return text29_;
    }
    /**
     * <code>string text29 = 39;</code>
     */
    private void setText29(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text29_ = value;
    }
    /**
     * Field 40, varint tag 320, two bytes on the wire because 320 exceeds 127.
     */
    private int count4_;
    /**
     * <code>int32 count4 = 40;</code>
     */
    public int getCount4() {
      return count4_;
    }
    /**
     * <code>int32 count4 = 40;</code>
     */
    private void setCount4(int value) {
      
      count4_ = value;
    }
    private String text30_;
    /**
     * <code>string text30 = 41;</code>
     */
    public String getText30() {
      return text30_;
    }
    /**
     * <code>string text30 = 41;</code>
     */
    private void setText30(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text30_ = value;
    }
    /**
     * Field 42, tag 336; a negative value such as -5 costs 2 tag bytes plus 10 value bytes.
     */
    private long number6_;
    /**
     * <code>int64 number6 = 42;</code>
     */
    public long getNumber6() {
      return number6_;
    }
    /**
     * <code>int64 number6 = 42;</code>
     */
    private void setNumber6(long value) {
      
      number6_ = value;
    }
    private String text31_;
    /**
     * <code>string text31 = 43;</code>
     */
    public String getText31() {
      return text31_;
    }
    /**
     * <code>string text31 = 43;</code>
     */
    private void setText31(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text31_ = value;
    }
    private String text32_;
    /**
     * <code>string text32 = 44;</code>
     */
    public String getText32() {
      return text32_;
    }
    /**
     * <code>string text32 = 44;</code>
     */
    private void setText32(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text32_ = value;
    }
    private String text33_;
    /**
     * <code>string text33 = 45;</code>
     */
    public String getText33() {
      return text33_;
    }
    /**
     * <code>string text33 = 45;</code>
     */
    private void setText33(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text33_ = value;
    }
    private String text34_;
    /**
     * <code>string text34 = 46;</code>
     */
    public String getText34() {
      return text34_;
    }
    /**
     * <code>string text34 = 46;</code>
     */
    private void setText34(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text34_ = value;
    }
    private String text35_;
    /**
     * <code>string text35 = 47;</code>
     */
    public String getText35() {
      return text35_;
    }
    /**
     * <code>string text35 = 47;</code>
     */
    private void setText35(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text35_ = value;
    }
    private String text36_;
    /**
     * <code>string text36 = 48;</code>
     */
    public String getText36() {
      return text36_;
    }
    /**
     * <code>string text36 = 48;</code>
     */
    private void setText36(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text36_ = value;
    }
    private String text37_;
    /**
     * <code>string text37 = 49;</code>
     */
    public String getText37() {
      return text37_;
    }
    /**
     * <code>string text37 = 49;</code>
     */
    private void setText37(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text37_ = value;
    }
    private String text38_;
    /**
     * <code>string text38 = 50;</code>
     */
    public String getText38() {
      return text38_;
    }
    /**
     * <code>string text38 = 50;</code>
     */
    private void setText38(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text38_ = value;
    }
    private String text39_;
    /**
     * <code>string text39 = 51;</code>
     */
    public String getText39() {
      return text39_;
    }
    /**
     * <code>string text39 = 51;</code>
     */
    private void setText39(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text39_ = value;
    }
    private String text40_;
    /**
     * <code>string text40 = 52;</code>
     */
    public String getText40() {
      return text40_;
    }
    /**
     * <code>string text40 = 52;</code>
     */
    private void setText40(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text40_ = value;
    }
    /**
     * Field 53, tag 424, the last integer field; only string fields follow it.
     */
    private int count5_;
    /**
     * <code>int32 count5 = 53;</code>
     */
    public int getCount5() {
      return count5_;
    }
    /**
     * <code>int32 count5 = 53;</code>
     */
    private void setCount5(int value) {
      
      count5_ = value;
    }
    /**
     * Field 54, tag 434, the first string after the last integer field.
     */
    private String text41_;
    /**
     * <code>string text41 = 54;</code>
     */
    public String getText41() {
      return text41_;
    }
    /**
     * <code>string text41 = 54;</code>
     */
    private void setText41(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text41_ = value;
    }
    private String text42_;
    /**
     * <code>string text42 = 55;</code>
     */
    public String getText42() {
      return text42_;
    }
    /**
     * <code>string text42 = 55;</code>
     */
    private void setText42(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text42_ = value;
    }
    private String text43_;
    /**
     * <code>string text43 = 56;</code>
     */
    public String getText43() {
      return text43_;
    }
    /**
     * <code>string text43 = 56;</code>
     */
    private void setText43(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text43_ = value;
    }
    private String text44_;
    /**
     * <code>string text44 = 57;</code>
     */
    public String getText44() {
      return text44_;
    }
    /**
     * <code>string text44 = 57;</code>
     */
    private void setText44(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text44_ = value;
    }
    private String text45_;
    /**
     * <code>string text45 = 58;</code>
     */
    public String getText45() {
      return text45_;
    }
    /**
     * <code>string text45 = 58;</code>
     */
    private void setText45(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text45_ = value;
    }
    /**
     * Field 59 carries the highest number and tag, 474, and is the final field written and sized.
     */
    private String text46_;
    /**
     * <code>string text46 = 59;</code>
     */
    public String getText46() {
      return text46_;
    }
    /**
     * <code>string text46 = 59;</code>
     */
    private void setText46(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      text46_ = value;
    }

    /**
     * Fields are written in ascending field-number order, with the two maps between fields 30 and
     * 33. The parser accepts any order, but getSerializedSize must mirror every condition used here.
     */
    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // The getter returns this same field, so testing the field and writing the getter's result
      // are consistent. For text1 = "abc" this emits tag byte 10, length byte 3 and the three
      // UTF-8 bytes.
      if (!text1_.isEmpty()) {
        output.writeString(1, getText1());
      }
      if (!text2_.isEmpty()) {
        output.writeString(2, getText2());
      }
      if (!text3_.isEmpty()) {
        output.writeString(3, getText3());
      }
      if (!text4_.isEmpty()) {
        output.writeString(4, getText4());
      }
      if (!text5_.isEmpty()) {
        output.writeString(5, getText5());
      }
      if (!text6_.isEmpty()) {
        output.writeString(6, getText6());
      }
      // Integer fields use != 0 as the presence test, so a value explicitly set to zero produces
      // no bytes and decodes back as zero anyway.
      if (number1_ != 0L) {
        output.writeInt64(7, number1_);
      }
      if (!text7_.isEmpty()) {
        output.writeString(8, getText7());
      }
      if (count1_ != 0) {
        output.writeInt32(9, count1_);
      }
      if (!text8_.isEmpty()) {
        output.writeString(10, getText8());
      }
      if (!text9_.isEmpty()) {
        output.writeString(11, getText9());
      }
      if (!text10_.isEmpty()) {
        output.writeString(12, getText10());
      }
      if (!text11_.isEmpty()) {
        output.writeString(13, getText11());
      }
      if (number2_ != 0L) {
        output.writeInt64(14, number2_);
      }
      if (count2_ != 0) {
        output.writeInt32(15, count2_);
      }
      // From here on tags are two bytes long; getSerializedSize accounts for that through
      // computeStringSize with the same field number.
      if (!text12_.isEmpty()) {
        output.writeString(16, getText12());
      }
      if (!text13_.isEmpty()) {
        output.writeString(17, getText13());
      }
      if (!text14_.isEmpty()) {
        output.writeString(18, getText14());
      }
      if (!text15_.isEmpty()) {
        output.writeString(19, getText15());
      }
      if (!text16_.isEmpty()) {
        output.writeString(20, getText16());
      }
      if (number3_ != 0L) {
        output.writeInt64(21, number3_);
      }
      if (!text17_.isEmpty()) {
        output.writeString(22, getText17());
      }
      if (!text18_.isEmpty()) {
        output.writeString(23, getText18());
      }
      if (!text19_.isEmpty()) {
        output.writeString(24, getText19());
      }
      if (number4_ != 0L) {
        output.writeInt64(25, number4_);
      }
      if (!text20_.isEmpty()) {
        output.writeString(26, getText20());
      }
      if (number5_ != 0L) {
        output.writeInt64(27, number5_);
      }
      if (!text21_.isEmpty()) {
        output.writeString(28, getText21());
      }
      if (!text22_.isEmpty()) {
        output.writeString(29, getText22());
      }
      if (count3_ != 0) {
        output.writeInt32(30, count3_);
      }
      // Each entry becomes its own length-delimited record under field 31, written in the map's
      // iteration order; an empty map writes nothing for this field.
      for (Map.Entry<String, String> entry
           : internalMap1().entrySet()) {
        Map1Holder.mapDefault1.serializeTo(output, 31,
                entry.getKey(), entry.getValue());
      }
      // Field 32 entries follow the field 31 entries, matching the order in which the size loop
      // sums them.
      for (Map.Entry<String, String> entry
           : internalMap2().entrySet()) {
        Map2Holder.mapDefault2.serializeTo(output, 32,
                entry.getKey(), entry.getValue());
      }
      if (!text23_.isEmpty()) {
        output.writeString(33, getText23());
      }
      if (!text24_.isEmpty()) {
        output.writeString(34, getText24());
      }
      if (!text25_.isEmpty()) {
        output.writeString(35, getText25());
      }
      if (!text26_.isEmpty()) {
        output.writeString(36, getText26());
      }
      if (!text27_.isEmpty()) {
        output.writeString(37, getText27());
      }
      if (!text28_.isEmpty()) {
        output.writeString(38, getText28());
      }
      if (!text29_.isEmpty()) {
        output.writeString(39, getText29());
      }
      if (count4_ != 0) {
        output.writeInt32(40, count4_);
      }
      if (!text30_.isEmpty()) {
        output.writeString(41, getText30());
      }
      if (number6_ != 0L) {
        output.writeInt64(42, number6_);
      }
      if (!text31_.isEmpty()) {
        output.writeString(43, getText31());
      }
      if (!text32_.isEmpty()) {
        output.writeString(44, getText32());
      }
      if (!text33_.isEmpty()) {
        output.writeString(45, getText33());
      }
      if (!text34_.isEmpty()) {
        output.writeString(46, getText34());
      }
      if (!text35_.isEmpty()) {
        output.writeString(47, getText35());
      }
      if (!text36_.isEmpty()) {
        output.writeString(48, getText36());
      }
      if (!text37_.isEmpty()) {
        output.writeString(49, getText37());
      }
      if (!text38_.isEmpty()) {
        output.writeString(50, getText38());
      }
      if (!text39_.isEmpty()) {
        output.writeString(51, getText39());
      }
      if (!text40_.isEmpty()) {
        output.writeString(52, getText40());
      }
      if (count5_ != 0) {
        output.writeInt32(53, count5_);
      }
      if (!text41_.isEmpty()) {
        output.writeString(54, getText41());
      }
      if (!text42_.isEmpty()) {
        output.writeString(55, getText42());
      }
      if (!text43_.isEmpty()) {
        output.writeString(56, getText43());
      }
      if (!text44_.isEmpty()) {
        output.writeString(57, getText44());
      }
      if (!text45_.isEmpty()) {
        output.writeString(58, getText45());
      }
      // Last write; the output carries no end marker, so a reader stops when the enclosing input
      // runs out.
      if (!text46_.isEmpty()) {
        output.writeString(59, getText46());
      }
    }

    /**
     * Computes the exact byte count writeTo will produce, using the same skip test for each field,
     * and caches it; a condition changed in one method has to change in the other, or the cached
     * size will disagree with the bytes written.
     */
    @Override
    public int getSerializedSize() {
      // memoizedSerializedSize comes from the library base class and starts at -1, meaning not yet
      // computed.
      int size = memoizedSerializedSize;
      // Returning the cached value on later calls relies on the fields not changing after the
      // first computation.
      if (size != -1) return size;

      // A record with no field set, such as DEFAULT_INSTANCE, ends with size 0.
      size = 0;
      if (!text1_.isEmpty()) {
        // computeStringSize counts tag, length prefix and UTF-8 bytes: for text1 = "é" that is 1 +
        // 1 + 2 = 4, since the character takes two bytes in UTF-8.
        size += CodedOutputStream.computeStringSize(1, getText1());
      }
      if (!text2_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(2, getText2());
      }
      if (!text3_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(3, getText3());
      }
      if (!text4_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(4, getText4());
      }
      if (!text5_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(5, getText5());
      }
      if (!text6_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(6, getText6());
      }
      if (number1_ != 0L) {
        // For number1 = 300: one tag byte plus two varint bytes gives 3.
        size += CodedOutputStream.computeInt64Size(7, number1_);
      }
      if (!text7_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(8, getText7());
      }
      if (count1_ != 0) {
        // computeInt32Size sign-extends negatives, so count1 = -1 adds 11 here while count1 = 127
        // adds 2.
        size += CodedOutputStream.computeInt32Size(9, count1_);
      }
      if (!text8_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(10, getText8());
      }
      if (!text9_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(11, getText9());
      }
      if (!text10_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(12, getText10());
      }
      if (!text11_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(13, getText11());
      }
      if (number2_ != 0L) {
        size += CodedOutputStream.computeInt64Size(14, number2_);
      }
      if (count2_ != 0) {
        size += CodedOutputStream.computeInt32Size(15, count2_);
      }
      if (!text12_.isEmpty()) {
        // Fields 16 and above add two tag bytes: text12 = "ab" adds 2 + 1 + 2 = 5.
        size += CodedOutputStream.computeStringSize(16, getText12());
      }
      if (!text13_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(17, getText13());
      }
      if (!text14_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(18, getText14());
      }
      if (!text15_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(19, getText15());
      }
      if (!text16_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(20, getText16());
      }
      if (number3_ != 0L) {
        size += CodedOutputStream.computeInt64Size(21, number3_);
      }
      if (!text17_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(22, getText17());
      }
      if (!text18_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(23, getText18());
      }
      if (!text19_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(24, getText19());
      }
      if (number4_ != 0L) {
        size += CodedOutputStream.computeInt64Size(25, number4_);
      }
      if (!text20_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(26, getText20());
      }
      if (number5_ != 0L) {
        size += CodedOutputStream.computeInt64Size(27, number5_);
      }
      if (!text21_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(28, getText21());
      }
      if (!text22_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(29, getText22());
      }
      if (count3_ != 0) {
        size += CodedOutputStream.computeInt32Size(30, count3_);
      }
      for (Map.Entry<String, String> entry
           : internalMap1().entrySet()) {
        // Each entry is sized as a nested message with its own tag and length prefix. For key "k"
        // and value "v" the entry body is 3 + 3 = 6 bytes, and with the two-byte field 31 tag and
        // a one-byte length the total added is 9.
        size += Map1Holder.mapDefault1.computeMessageSize(31, 
            entry.getKey(), entry.getValue());
      }
      for (Map.Entry<String, String> entry
           : internalMap2().entrySet()) {
        size += Map2Holder.mapDefault2.computeMessageSize(32, 
            entry.getKey(), entry.getValue());
      }
      if (!text23_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(33, getText23());
      }
      if (!text24_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(34, getText24());
      }
      if (!text25_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(35, getText25());
      }
      if (!text26_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(36, getText26());
      }
      if (!text27_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(37, getText27());
      }
      if (!text28_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(38, getText28());
      }
      if (!text29_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(39, getText29());
      }
      if (count4_ != 0) {
        size += CodedOutputStream.computeInt32Size(40, count4_);
      }
      if (!text30_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(41, getText30());
      }
      // Same rule as the other 64-bit fields: number6 = -5 adds 2 + 10 = 12.
      if (number6_ != 0L) {
        size += CodedOutputStream.computeInt64Size(42, number6_);
      }
      if (!text31_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(43, getText31());
      }
      if (!text32_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(44, getText32());
      }
      if (!text33_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(45, getText33());
      }
      if (!text34_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(46, getText34());
      }
      if (!text35_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(47, getText35());
      }
      if (!text36_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(48, getText36());
      }
      if (!text37_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(49, getText37());
      }
      if (!text38_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(50, getText38());
      }
      if (!text39_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(51, getText39());
      }
      if (!text40_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(52, getText40());
      }
      if (count5_ != 0) {
        size += CodedOutputStream.computeInt32Size(53, count5_);
      }
      if (!text41_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(54, getText41());
      }
      if (!text42_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(55, getText42());
      }
      if (!text43_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(56, getText43());
      }
      if (!text44_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(57, getText44());
      }
      if (!text45_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(58, getText45());
      }
      if (!text46_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(59, getText46());
      }
      // Caches the total; for a record holding only text1 = "abc" and count1 = 1 this is 5 + 2 =
      // 7.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Starts from the shared default instance, so a new builder begins with every string "", every
     * number 0 and both maps empty.
     */
    public static RecordProtos.Record.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Every setter forwards to the matching private setter on the record held in instance. The null rules
     * of those setters therefore apply unchanged here.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          RecordProtos.Record, RecordProtos.Record.Builder> implements
        RecordProtos.RecordOrBuilder {
      // Construct using app.player.RecordProtos.Record.newBuilder()
      private Builder() {
        // Hands DEFAULT_INSTANCE to the library base class as the template; the constructor is
        // private, so builders are obtained through newBuilder.
        super(RecordProtos.Record.DEFAULT_INSTANCE);
      }


      /**
       * <code>string text1 = 1;</code>
       */
      public RecordProtos.Record.Builder setText1(String value) {
        // copyOnWrite comes first so that a record already produced by this builder is not changed
        // by this set; the value is then checked and stored by Record.setText1.
        copyOnWrite();
        ((RecordProtos.Record) instance).setText1(value);
        // Returning this allows chained calls such as setText1("a").setCount1(2).
        return this;
      }

      /**
       * <code>string text2 = 2;</code>
       */
      public RecordProtos.Record.Builder setText2(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText2(value);
        return this;
      }
  
      /**
       * <code>string text3 = 3;</code>
       */
      public RecordProtos.Record.Builder setText3(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText3(value);
        return this;
      }
  
      /**
       * <code>string text4 = 4;</code>
       */
      public RecordProtos.Record.Builder setText4(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText4(value);
        return this;
      }
  
      /**
       * <code>string text5 = 5;</code>
       */
      public RecordProtos.Record.Builder setText5(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText5(value);
        return this;
      }
  
      /**
       * <code>string text6 = 6;</code>
       */
      public RecordProtos.Record.Builder setText6(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText6(value);
        return this;
      }
  
      /**
       * <code>int64 number1 = 7;</code>
       */
      public RecordProtos.Record.Builder setNumber1(long value) {
        // Setting 0 is accepted and leaves the field out of the encoding, so it reads back as 0
        // just like an unset field.
        copyOnWrite();
        ((RecordProtos.Record) instance).setNumber1(value);
        return this;
      }
  
      /**
       * <code>string text7 = 8;</code>
       */
      public RecordProtos.Record.Builder setText7(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText7(value);
        return this;
      }
  
      /**
       * <code>int32 count1 = 9;</code>
       */
      public RecordProtos.Record.Builder setCount1(int value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setCount1(value);
        return this;
      }
  
      /**
       * <code>string text8 = 10;</code>
       */
      public RecordProtos.Record.Builder setText8(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText8(value);
        return this;
      }
  
      /**
       * <code>string text9 = 11;</code>
       */
      public RecordProtos.Record.Builder setText9(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText9(value);
        return this;
      }
  
      /**
       * <code>string text10 = 12;</code>
       */
      public RecordProtos.Record.Builder setText10(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText10(value);
        return this;
      }
  
      /**
       * <code>string text11 = 13;</code>
       */
      public RecordProtos.Record.Builder setText11(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText11(value);
        return this;
      }
  
      /**
       * <code>int64 number2 = 14;</code>
       */
      public RecordProtos.Record.Builder setNumber2(long value) {
        // Accepts any long; a negative value is stored and later encoded in ten varint bytes.
        copyOnWrite();
        ((RecordProtos.Record) instance).setNumber2(value);
        return this;
      }
  
      /**
       * <code>int32 count2 = 15;</code>
       */
      public RecordProtos.Record.Builder setCount2(int value) {
        // Field 15 is the last field with a one-byte tag, so count2 = 1 adds exactly two bytes to
        // the encoding.
        copyOnWrite();
        ((RecordProtos.Record) instance).setCount2(value);
        return this;
      }
  
      /**
       * <code>string text12 = 16;</code>
       */
      public RecordProtos.Record.Builder setText12(String value) {
        // Passing null throws from Record.setText12 after copyOnWrite has run, so the builder's
        // copy exists but no field changes.
        copyOnWrite();
        ((RecordProtos.Record) instance).setText12(value);
        return this;
      }
  
      /**
       * <code>string text13 = 17;</code>
       */
      public RecordProtos.Record.Builder setText13(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText13(value);
        return this;
      }
  
      /**
       * <code>string text14 = 18;</code>
       */
      public RecordProtos.Record.Builder setText14(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText14(value);
        return this;
      }
  
      /**
       * <code>string text15 = 19;</code>
       */
      public RecordProtos.Record.Builder setText15(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText15(value);
        return this;
      }
  
      /**
       * <code>string text16 = 20;</code>
       */
      public RecordProtos.Record.Builder setText16(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText16(value);
        return this;
      }
  
      /**
       * <code>int64 number3 = 21;</code>
       */
      public RecordProtos.Record.Builder setNumber3(long value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setNumber3(value);
        return this;
      }
  
      /**
       * <code>string text17 = 22;</code>
       */
      public RecordProtos.Record.Builder setText17(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText17(value);
        return this;
      }
  
      /**
       * <code>string text18 = 23;</code>
       */
      public RecordProtos.Record.Builder setText18(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText18(value);
        return this;
      }
  
      /**
       * <code>string text19 = 24;</code>
       */
      public RecordProtos.Record.Builder setText19(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText19(value);
        return this;
      }
  
      /**
       * <code>int64 number4 = 25;</code>
       */
      public RecordProtos.Record.Builder setNumber4(long value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setNumber4(value);
        return this;
      }
  
      /**
       * <code>string text20 = 26;</code>
       */
      public RecordProtos.Record.Builder setText20(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText20(value);
        return this;
      }
  
      /**
       * <code>int64 number5 = 27;</code>
       */
      public RecordProtos.Record.Builder setNumber5(long value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setNumber5(value);
        return this;
      }
  
      /**
       * <code>string text21 = 28;</code>
       */
      public RecordProtos.Record.Builder setText21(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText21(value);
        return this;
      }
  
      /**
       * <code>string text22 = 29;</code>
       */
      public RecordProtos.Record.Builder setText22(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText22(value);
        return this;
      }
  
      /**
       * <code>int32 count3 = 30;</code>
       */
      public RecordProtos.Record.Builder setCount3(int value) {
        // Field 30 is written just before the map entries; setting it to 0 removes it from the
        // output.
        copyOnWrite();
        ((RecordProtos.Record) instance).setCount3(value);
        return this;
      }
  
  
      /**
       * <code>map&lt;string, string&gt; map1 = 31;</code>
       */
      public RecordProtos.Record.Builder putAllMap1(
          Map<String, String> value) {
        // putAll merges into entries already present: a key that already exists takes the new
        // value, and an empty argument leaves the contents unchanged apart from the copy-on-write
        // step.
        copyOnWrite();
        ((RecordProtos.Record) instance).mutableMap1View()
            .putAll(value);
        return this;
      }
  
  
      /**
       * <code>map&lt;string, string&gt; map2 = 32;</code>
       */
      public RecordProtos.Record.Builder putAllMap2(
          Map<String, String> value) {
        // Affects map2 only; map1 keeps its entries even when both methods are passed the same
        // Map.
        copyOnWrite();
        ((RecordProtos.Record) instance).mutableMap2View()
            .putAll(value);
        return this;
      }
  
  
      /**
       * <code>string text23 = 33;</code>
       */
      public RecordProtos.Record.Builder setText23(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText23(value);
        return this;
      }
  
      /**
       * <code>string text24 = 34;</code>
       */
      public RecordProtos.Record.Builder setText24(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText24(value);
        return this;
      }
  
      /**
       * <code>string text25 = 35;</code>
       */
      public RecordProtos.Record.Builder setText25(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText25(value);
        return this;
      }
  
      /**
       * <code>string text26 = 36;</code>
       */
      public RecordProtos.Record.Builder setText26(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText26(value);
        return this;
      }
  
      /**
       * <code>string text27 = 37;</code>
       */
      public RecordProtos.Record.Builder setText27(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText27(value);
        return this;
      }
  
      /**
       * <code>string text28 = 38;</code>
       */
      public RecordProtos.Record.Builder setText28(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText28(value);
        return this;
      }
  
      /**
       * <code>string text29 = 39;</code>
       */
      public RecordProtos.Record.Builder setText29(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText29(value);
        return this;
      }
  
      /**
       * <code>int32 count4 = 40;</code>
       */
      public RecordProtos.Record.Builder setCount4(int value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setCount4(value);
        return this;
      }
  
      /**
       * <code>string text30 = 41;</code>
       */
      public RecordProtos.Record.Builder setText30(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText30(value);
        return this;
      }
  
      /**
       * <code>int64 number6 = 42;</code>
       */
      public RecordProtos.Record.Builder setNumber6(long value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setNumber6(value);
        return this;
      }
  
      /**
       * <code>string text31 = 43;</code>
       */
      public RecordProtos.Record.Builder setText31(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText31(value);
        return this;
      }
  
      /**
       * <code>string text32 = 44;</code>
       */
      public RecordProtos.Record.Builder setText32(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText32(value);
        return this;
      }
  
      /**
       * <code>string text33 = 45;</code>
       */
      public RecordProtos.Record.Builder setText33(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText33(value);
        return this;
      }
  
      /**
       * <code>string text34 = 46;</code>
       */
      public RecordProtos.Record.Builder setText34(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText34(value);
        return this;
      }
  
      /**
       * <code>string text35 = 47;</code>
       */
      public RecordProtos.Record.Builder setText35(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText35(value);
        return this;
      }
  
      /**
       * <code>string text36 = 48;</code>
       */
      public RecordProtos.Record.Builder setText36(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText36(value);
        return this;
      }
  
      /**
       * <code>string text37 = 49;</code>
       */
      public RecordProtos.Record.Builder setText37(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText37(value);
        return this;
      }
  
      /**
       * <code>string text38 = 50;</code>
       */
      public RecordProtos.Record.Builder setText38(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText38(value);
        return this;
      }
  
      /**
       * <code>string text39 = 51;</code>
       */
      public RecordProtos.Record.Builder setText39(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText39(value);
        return this;
      }
  
      /**
       * <code>string text40 = 52;</code>
       */
      public RecordProtos.Record.Builder setText40(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText40(value);
        return this;
      }
  
      /**
       * <code>int32 count5 = 53;</code>
       */
      public RecordProtos.Record.Builder setCount5(int value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setCount5(value);
        return this;
      }
  
      /**
       * <code>string text41 = 54;</code>
       */
      public RecordProtos.Record.Builder setText41(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText41(value);
        return this;
      }
  
      /**
       * <code>string text42 = 55;</code>
       */
      public RecordProtos.Record.Builder setText42(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText42(value);
        return this;
      }
  
      /**
       * <code>string text43 = 56;</code>
       */
      public RecordProtos.Record.Builder setText43(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText43(value);
        return this;
      }
  
      /**
       * <code>string text44 = 57;</code>
       */
      public RecordProtos.Record.Builder setText44(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText44(value);
        return this;
      }
  
      /**
       * <code>string text45 = 58;</code>
       */
      public RecordProtos.Record.Builder setText45(String value) {
        copyOnWrite();
        ((RecordProtos.Record) instance).setText45(value);
        return this;
      }
  
      /**
       * <code>string text46 = 59;</code>
       */
      public RecordProtos.Record.Builder setText46(String value) {
        // The last forwarding setter; field 59 follows the same null rule as every other string
        // field.
        copyOnWrite();
        ((RecordProtos.Record) instance).setText46(value);
        return this;
      }
    }
    /**
     * Single dispatch point the library calls for instance creation, freezing, builders, merging,
     * parsing, the default instance and the parser; arg0 and arg1 are interpreted per case, and a
     * case not handled leaves the switch and reaches the exception at the end.
     */
    @Override
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // A brand-new record with the constructor's empty defaults; builders and the parser work
          // on instances created here.
          return new RecordProtos.Record();
        }
        case IS_INITIALIZED: {
          // No field is checked, so every Record gives the same answer here regardless of its
          // contents.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes both map fields in place; later writes must first obtain a mutable copy, as
          // mutableMap1, mutableMap2 and the stream case do. Scalar fields have nothing to freeze;
          // only the maps carry a mutable flag.
          map1.makeImmutable();
          map2.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          // Each call yields a fresh Builder; nothing is cached.
          return new RecordProtos.Record.Builder();
        }
        case VISIT: {
          // arg0 is the visitor and arg1 the record being combined into this one.
          Visitor visitor = (Visitor) arg0;
          RecordProtos.Record other = (RecordProtos.Record) arg1;
          // For a merging visitor, a non-empty string in other replaces this record's value and an
          // empty one keeps it: this.text1 = "a" with other.text1 = "b" gives "b", with
          // other.text1 = "" it stays "a".
          text1_ = visitor.visitString(!text1_.isEmpty(), text1_,
              !other.text1_.isEmpty(), other.text1_);
          text2_ = visitor.visitString(!text2_.isEmpty(), text2_,
              !other.text2_.isEmpty(), other.text2_);
          text3_ = visitor.visitString(!text3_.isEmpty(), text3_,
              !other.text3_.isEmpty(), other.text3_);
          text4_ = visitor.visitString(!text4_.isEmpty(), text4_,
              !other.text4_.isEmpty(), other.text4_);
          text5_ = visitor.visitString(!text5_.isEmpty(), text5_,
              !other.text5_.isEmpty(), other.text5_);
          text6_ = visitor.visitString(!text6_.isEmpty(), text6_,
              !other.text6_.isEmpty(), other.text6_);
          // Numbers follow the same rule with != 0 as presence, so merging in other.number1 = 0
          // leaves this.number1 = 7 at 7.
          number1_ = visitor.visitLong(number1_ != 0L, number1_,
              other.number1_ != 0L, other.number1_);
          text7_ = visitor.visitString(!text7_.isEmpty(), text7_,
              !other.text7_.isEmpty(), other.text7_);
          count1_ = visitor.visitInt(count1_ != 0, count1_,
              other.count1_ != 0, other.count1_);
          text8_ = visitor.visitString(!text8_.isEmpty(), text8_,
              !other.text8_.isEmpty(), other.text8_);
          text9_ = visitor.visitString(!text9_.isEmpty(), text9_,
              !other.text9_.isEmpty(), other.text9_);
          text10_ = visitor.visitString(!text10_.isEmpty(), text10_,
              !other.text10_.isEmpty(), other.text10_);
          text11_ = visitor.visitString(!text11_.isEmpty(), text11_,
              !other.text11_.isEmpty(), other.text11_);
          number2_ = visitor.visitLong(number2_ != 0L, number2_,
              other.number2_ != 0L, other.number2_);
          count2_ = visitor.visitInt(count2_ != 0, count2_,
              other.count2_ != 0, other.count2_);
          text12_ = visitor.visitString(!text12_.isEmpty(), text12_,
              !other.text12_.isEmpty(), other.text12_);
          text13_ = visitor.visitString(!text13_.isEmpty(), text13_,
              !other.text13_.isEmpty(), other.text13_);
          text14_ = visitor.visitString(!text14_.isEmpty(), text14_,
              !other.text14_.isEmpty(), other.text14_);
          text15_ = visitor.visitString(!text15_.isEmpty(), text15_,
              !other.text15_.isEmpty(), other.text15_);
          text16_ = visitor.visitString(!text16_.isEmpty(), text16_,
              !other.text16_.isEmpty(), other.text16_);
          number3_ = visitor.visitLong(number3_ != 0L, number3_,
              other.number3_ != 0L, other.number3_);
          text17_ = visitor.visitString(!text17_.isEmpty(), text17_,
              !other.text17_.isEmpty(), other.text17_);
          text18_ = visitor.visitString(!text18_.isEmpty(), text18_,
              !other.text18_.isEmpty(), other.text18_);
          text19_ = visitor.visitString(!text19_.isEmpty(), text19_,
              !other.text19_.isEmpty(), other.text19_);
          number4_ = visitor.visitLong(number4_ != 0L, number4_,
              other.number4_ != 0L, other.number4_);
          text20_ = visitor.visitString(!text20_.isEmpty(), text20_,
              !other.text20_.isEmpty(), other.text20_);
          number5_ = visitor.visitLong(number5_ != 0L, number5_,
              other.number5_ != 0L, other.number5_);
          text21_ = visitor.visitString(!text21_.isEmpty(), text21_,
              !other.text21_.isEmpty(), other.text21_);
          text22_ = visitor.visitString(!text22_.isEmpty(), text22_,
              !other.text22_.isEmpty(), other.text22_);
          count3_ = visitor.visitInt(count3_ != 0, count3_,
              other.count3_ != 0, other.count3_);
          // Maps are combined rather than replaced: when merging, other's entries are added to
          // this record's map, with other's value winning for a key both hold.
          map1 = visitor.visitMap(
              map1, other.internalMap1());
          map2 = visitor.visitMap(
              map2, other.internalMap2());
          text23_ = visitor.visitString(!text23_.isEmpty(), text23_,
              !other.text23_.isEmpty(), other.text23_);
          text24_ = visitor.visitString(!text24_.isEmpty(), text24_,
              !other.text24_.isEmpty(), other.text24_);
          text25_ = visitor.visitString(!text25_.isEmpty(), text25_,
              !other.text25_.isEmpty(), other.text25_);
          text26_ = visitor.visitString(!text26_.isEmpty(), text26_,
              !other.text26_.isEmpty(), other.text26_);
          text27_ = visitor.visitString(!text27_.isEmpty(), text27_,
              !other.text27_.isEmpty(), other.text27_);
          text28_ = visitor.visitString(!text28_.isEmpty(), text28_,
              !other.text28_.isEmpty(), other.text28_);
          text29_ = visitor.visitString(!text29_.isEmpty(), text29_,
              !other.text29_.isEmpty(), other.text29_);
          count4_ = visitor.visitInt(count4_ != 0, count4_,
              other.count4_ != 0, other.count4_);
          text30_ = visitor.visitString(!text30_.isEmpty(), text30_,
              !other.text30_.isEmpty(), other.text30_);
          number6_ = visitor.visitLong(number6_ != 0L, number6_,
              other.number6_ != 0L, other.number6_);
          text31_ = visitor.visitString(!text31_.isEmpty(), text31_,
              !other.text31_.isEmpty(), other.text31_);
          text32_ = visitor.visitString(!text32_.isEmpty(), text32_,
              !other.text32_.isEmpty(), other.text32_);
          text33_ = visitor.visitString(!text33_.isEmpty(), text33_,
              !other.text33_.isEmpty(), other.text33_);
          text34_ = visitor.visitString(!text34_.isEmpty(), text34_,
              !other.text34_.isEmpty(), other.text34_);
          text35_ = visitor.visitString(!text35_.isEmpty(), text35_,
              !other.text35_.isEmpty(), other.text35_);
          text36_ = visitor.visitString(!text36_.isEmpty(), text36_,
              !other.text36_.isEmpty(), other.text36_);
          text37_ = visitor.visitString(!text37_.isEmpty(), text37_,
              !other.text37_.isEmpty(), other.text37_);
          text38_ = visitor.visitString(!text38_.isEmpty(), text38_,
              !other.text38_.isEmpty(), other.text38_);
          text39_ = visitor.visitString(!text39_.isEmpty(), text39_,
              !other.text39_.isEmpty(), other.text39_);
          text40_ = visitor.visitString(!text40_.isEmpty(), text40_,
              !other.text40_.isEmpty(), other.text40_);
          count5_ = visitor.visitInt(count5_ != 0, count5_,
              other.count5_ != 0, other.count5_);
          text41_ = visitor.visitString(!text41_.isEmpty(), text41_,
              !other.text41_.isEmpty(), other.text41_);
          text42_ = visitor.visitString(!text42_.isEmpty(), text42_,
              !other.text42_.isEmpty(), other.text42_);
          text43_ = visitor.visitString(!text43_.isEmpty(), text43_,
              !other.text43_.isEmpty(), other.text43_);
          text44_ = visitor.visitString(!text44_.isEmpty(), text44_,
              !other.text44_.isEmpty(), other.text44_);
          text45_ = visitor.visitString(!text45_.isEmpty(), text45_,
              !other.text45_.isEmpty(), other.text45_);
          text46_ = visitor.visitString(!text46_.isEmpty(), text46_,
              !other.text46_.isEmpty(), other.text46_);
          // The bit fields are OR-ed only for a merge; the same visit pass also runs with other
          // visitors, for which these ints are left as they are.
          if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
            bits1 |= other.bits1;
            bits2 |= other.bits2;
          }
          // Returns this record, now holding the combined values.
          return this;
        }
        case MERGE_FROM_STREAM: {
          // arg0 supplies the encoded bytes; arg1 is the extension registry, passed on only when
          // parsing map entries.
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionHolder =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          boolean done = false;
          // Reads tag after tag until the input ends or an end-group tag is met; fields may arrive
          // in any order and may repeat.
          while (!done) {
            try {
              // A tag packs the field number and wire type as number times 8 plus type, with type
              // 0 for varints and type 2 for length-delimited strings and map entries.
              int tag = input.readTag();
              switch (tag) {
                // readTag returns 0 at the end of the input, which ends the loop.
                case 0:
                  done = true;
                  break;
                // Tag 10 is field 1 with wire type 2. readStringRequireUtf8 throws on malformed
                // UTF-8, and a repeated field 1 overwrites the earlier value, so the last one read
                // wins.
                case 10: {
                  String s = input.readStringRequireUtf8();
                  text1_ = s;
                  break;
                }
                case 18: {
                  String s = input.readStringRequireUtf8();
                  text2_ = s;
                  break;
                }
                case 26: {
                  String s = input.readStringRequireUtf8();
                  text3_ = s;
                  break;
                }
                case 34: {
                  String s = input.readStringRequireUtf8();
                  text4_ = s;
                  break;
                }
                case 42: {
                  String s = input.readStringRequireUtf8();
                  text5_ = s;
                  break;
                }
                case 50: {
                  String s = input.readStringRequireUtf8();
                  text6_ = s;
                  break;
                }
                // Tag 56 is field 7 with wire type 0 (7 times 8); the varint is read as a signed
                // 64-bit value.
                case 56: {
                  number1_ = input.readInt64();
                  break;
                }
                case 66: {
                  String s = input.readStringRequireUtf8();
                  text7_ = s;
                  break;
                }
                // Tag 72 is field 9 as a varint; readInt32 keeps the low 32 bits, so a ten-byte
                // encoding of -1 decodes back to -1.
                case 72: {
                  count1_ = input.readInt32();
                  break;
                }
                case 82: {
                  String s = input.readStringRequireUtf8();
                  text8_ = s;
                  break;
                }
                case 90: {
                  String s = input.readStringRequireUtf8();
                  text9_ = s;
                  break;
                }
                case 98: {
                  String s = input.readStringRequireUtf8();
                  text10_ = s;
                  break;
                }
                case 106: {
                  String s = input.readStringRequireUtf8();
                  text11_ = s;
                  break;
                }
                case 112: {
                  number2_ = input.readInt64();
                  break;
                }
                case 120: {
                  count2_ = input.readInt32();
                  break;
                }
                // Tag 130 is field 16 times 8 plus 2; from this case on, each tag occupies two
                // bytes in the input.
                case 130: {
                  String s = input.readStringRequireUtf8();
                  text12_ = s;
                  break;
                }
                case 138: {
                  String s = input.readStringRequireUtf8();
                  text13_ = s;
                  break;
                }
                case 146: {
                  String s = input.readStringRequireUtf8();
                  text14_ = s;
                  break;
                }
                case 154: {
                  String s = input.readStringRequireUtf8();
                  text15_ = s;
                  break;
                }
                case 162: {
                  String s = input.readStringRequireUtf8();
                  text16_ = s;
                  break;
                }
                case 168: {
                  number3_ = input.readInt64();
                  break;
                }
                case 178: {
                  String s = input.readStringRequireUtf8();
                  text17_ = s;
                  break;
                }
                case 186: {
                  String s = input.readStringRequireUtf8();
                  text18_ = s;
                  break;
                }
                case 194: {
                  String s = input.readStringRequireUtf8();
                  text19_ = s;
                  break;
                }
                case 200: {
                  number4_ = input.readInt64();
                  break;
                }
                case 210: {
                  String s = input.readStringRequireUtf8();
                  text20_ = s;
                  break;
                }
                case 216: {
                  number5_ = input.readInt64();
                  break;
                }
                case 226: {
                  String s = input.readStringRequireUtf8();
                  text21_ = s;
                  break;
                }
                case 234: {
                  String s = input.readStringRequireUtf8();
                  text22_ = s;
                  break;
                }
                case 240: {
                  count3_ = input.readInt32();
                  break;
                }
                // Tag 250 is field 31 times 8 plus 2. Each occurrence carries one entry, so a map
                // arrives as many such records; the field is made mutable first because it may
                // still be the shared empty one.
                case 250: {
                  if (!map1.isMutable()) {
                    map1 = map1.mutableCopy();
                  }
                  // parseInto reads one length-delimited entry and puts its key and value into
                  // map1; if that key was seen earlier, the later value replaces it.
                  Map1Holder.mapDefault1.parseInto(
                      map1, input, extensionHolder);
                  break;
                }
                // Tag 258 is field 32, handled like field 31 but into map2.
                case 258: {
                  if (!map2.isMutable()) {
                    map2 = map2.mutableCopy();
                  }
                  Map2Holder.mapDefault2.parseInto(
                      map2, input, extensionHolder);
                  break;
                }
                // Tag 266 is field 33, the first string after the maps.
                case 266: {
                  String s = input.readStringRequireUtf8();
                  text23_ = s;
                  break;
                }
                case 274: {
                  String s = input.readStringRequireUtf8();
                  text24_ = s;
                  break;
                }
                case 282: {
                  String s = input.readStringRequireUtf8();
                  text25_ = s;
                  break;
                }
                case 290: {
                  String s = input.readStringRequireUtf8();
                  text26_ = s;
                  break;
                }
                case 298: {
                  String s = input.readStringRequireUtf8();
                  text27_ = s;
                  break;
                }
                case 306: {
                  String s = input.readStringRequireUtf8();
                  text28_ = s;
                  break;
                }
                case 314: {
                  String s = input.readStringRequireUtf8();
                  text29_ = s;
                  break;
                }
                // Tag 320 is field 40 as a varint.
                case 320: {
                  count4_ = input.readInt32();
                  break;
                }
                case 330: {
                  String s = input.readStringRequireUtf8();
                  text30_ = s;
                  break;
                }
                case 336: {
                  number6_ = input.readInt64();
                  break;
                }
                case 346: {
                  String s = input.readStringRequireUtf8();
                  text31_ = s;
                  break;
                }
                case 354: {
                  String s = input.readStringRequireUtf8();
                  text32_ = s;
                  break;
                }
                case 362: {
                  String s = input.readStringRequireUtf8();
                  text33_ = s;
                  break;
                }
                case 370: {
                  String s = input.readStringRequireUtf8();
                  text34_ = s;
                  break;
                }
                case 378: {
                  String s = input.readStringRequireUtf8();
                  text35_ = s;
                  break;
                }
                case 386: {
                  String s = input.readStringRequireUtf8();
                  text36_ = s;
                  break;
                }
                case 394: {
                  String s = input.readStringRequireUtf8();
                  text37_ = s;
                  break;
                }
                case 402: {
                  String s = input.readStringRequireUtf8();
                  text38_ = s;
                  break;
                }
                case 410: {
                  String s = input.readStringRequireUtf8();
                  text39_ = s;
                  break;
                }
                case 418: {
                  String s = input.readStringRequireUtf8();
                  text40_ = s;
                  break;
                }
                // Tag 424 is field 53, the final integer field.
                case 424: {
                  count5_ = input.readInt32();
                  break;
                }
                case 434: {
                  String s = input.readStringRequireUtf8();
                  text41_ = s;
                  break;
                }
                case 442: {
                  String s = input.readStringRequireUtf8();
                  text42_ = s;
                  break;
                }
                case 450: {
                  String s = input.readStringRequireUtf8();
                  text43_ = s;
                  break;
                }
                case 458: {
                  String s = input.readStringRequireUtf8();
                  text44_ = s;
                  break;
                }
                case 466: {
                  String s = input.readStringRequireUtf8();
                  text45_ = s;
                  break;
                }
                // Tag 474 is field 59, the highest field number in this message.
                case 474: {
                  String s = input.readStringRequireUtf8();
                  text46_ = s;
                  break;
                }
                // Any tag not listed, such as a field number this message does not define or a
                // known number with an unexpected wire type, is handed to skipField.
                default: {
                  // skipField consumes the field's bytes and returns true, or returns false for an
                  // end-group tag, which stops the loop. Skipped fields are not kept, so
                  // re-encoding such a record drops them.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            } catch (InvalidProtocolBufferException e) {
              // dynamicMethod declares no checked exceptions, so the parse error is wrapped in a
              // RuntimeException; setUnfinishedMessage attaches this partly filled record to the
              // error.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              // Other I/O failures are first turned into an InvalidProtocolBufferException
              // carrying the same message, so callers see one exception type either way.
              throw new RuntimeException(
                  new InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            }
          }
        }
        // MERGE_FROM_STREAM has no return of its own: once its loop ends, control falls through to
        // this case and returns DEFAULT_INSTANCE.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked locking: the first test avoids taking the lock once the parser exists,
          // and the second, inside the lock, stops two threads from each creating one.
          if (PARSER == null) {    synchronized (RecordProtos.Record.class) {
              if (PARSER == null) {
                // The parser works from DEFAULT_INSTANCE as its template; it is created once and
                // then shared.
                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      // Reached for any MethodToInvoke value the switch does not handle.
      throw new UnsupportedOperationException();
    }


    /**
     * The shared template record: newBuilder, the parser and GET_DEFAULT_INSTANCE all hand it out,
     * so it must stay unchanged after the static block.
     */
    private static final RecordProtos.Record DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new RecordProtos.Record();
      // makeImmutable runs the MAKE_IMMUTABLE case, freezing both empty maps so that any attempt
      // to put into the default instance's maps throws instead of altering the shared template.
      DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * volatile, so a parser created by one thread under the lock is fully visible to threads that
     * read it without locking.
     */
    private static volatile com.google.protobuf.Parser<RecordProtos.Record> PARSER;
  }


}
