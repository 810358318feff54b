/*
 * Models a tracking event and its parts as protobuf-lite messages. NeuronEvent2 is the outer
 * record. It embeds ClientInfo, TimingInfo, EmptyInfo, EventList (a list of EventEntry) and
 * EventInfo as nested fields, plus a string-to-string map, while EventCategory and RuntimeNetWork
 * name two stored integer codes. Callers build a message through its builder, whose setters copy
 * the shared immutable default instance on first write and then change that copy. writeTo walks
 * fields in ascending number and writes only values that differ from their defaults;
 * getSerializedSize counts the same fields and caches the total. Parsing runs through
 * dynamicMethod's MERGE_FROM_STREAM case, which matches each wire tag to a field and discards tags
 * it does not know.
 */
package com.bilibili.lib.neuron.internal.storage;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own and is never instantiated through the shown code. It only gives the
 * message, builder, enum and marker types below a common outer name, so they refer to one another
 * as InfoRawProto.TimingInfo, EventList.EventEntry and so on.
 */
public final class InfoRawProto
{
    /**
     * Numeric codes for an event's category, stored as a raw int in field 10 of NeuronEvent2. The
     * numbers are not contiguous: 6 has no constant, so a stored 6 survives parsing as a number
     * but is reported as UNRECOGNIZED by NeuronEvent2.getCategory. UNRECOGNIZED carries -1, and
     * forNumber never maps any number to it.
     */
    public enum EventCategory
        implements Internal.EnumLite
    {
        OTHER(0),
        PAGEVIEW(1),
        CLICK(2),
        EXPOSURE(3),
        SYSTEM(4),
        TRACKER(5),
        CUSTOM(7),
        COMPATIBLE(8),
        PLAYER(9),
        UNRECOGNIZED(-1);

        /**
         * Each *_VALUE constant repeats the number passed to the matching constructor so it can be
         * used where a compile-time int is needed, such as a switch label. When a number changes,
         * both the constructor argument and the constant must change together, and so must the
         * case in forNumber.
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

        /**
         * Alias of forNumber kept for older callers; it takes an int, unlike the enum's built-in
         * valueOf(String), which looks a constant up by its name. Both forms return null for an
         * unknown number.
         */
        @Deprecated
        public static EventCategory valueOf(final int value) {
            return forNumber(value);
        }

        /**
         * Maps a wire number back to a constant through explicit cases rather than ordinal(),
         * because the numbers skip 6 and so differ from declaration positions after TRACKER.
         * Example: forNumber(7) is CUSTOM even though CUSTOM is the seventh constant (ordinal 6);
         * forNumber(6), forNumber(10) and forNumber(-1) all give null, so callers must handle
         * null.
         */
        public static EventCategory forNumber(final int value) {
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

        /**
         * Returns the number given to the constructor, which is what the messages compare against
         * and write; for OTHER this is 0, the value NeuronEvent2 treats as unset, and for
         * UNRECOGNIZED it is -1.
         */
        public final int getNumber() {
            return value;
        }

        /**
         * Exposes the number-to-constant lookup through the protobuf runtime's EnumLiteMap
         * interface; the lookup delegates to forNumber, so an unknown number yields null here as
         * well.
         */
        public static Internal.EnumLiteMap<EventCategory>
                internalGetValueMap()
        {
            return internalValueMap;
        }

        /**
         * One stateless lookup object created when the enum class initializes and shared by every
         * caller; it holds no cache, so each call costs one switch.
         */
        private static final Internal.EnumLiteMap<
                EventCategory> internalValueMap =
                new Internal.EnumLiteMap<EventCategory>() {
                    @Override
                    public EventCategory findValueByNumber(final int number) {
                        return EventCategory.forNumber(number);
                    }
                };

        /**
         * The protocol number of the constant, fixed at construction and never changed afterwards.
         */
        private final int value;

        private EventCategory(final int value) {
            this.value = value;
        }
    }

    /**
     * Immutable description of the client environment, embedded as field 3 of NeuronEvent2. Its
     * private setters are reached only through ClientInfoBuilder, which calls copyOnWrite first,
     * so a message already built, stored in a NeuronEvent2 or used as DEFAULT_INSTANCE is not
     * altered by later builder calls. String fields start as "" and scalar fields as 0, and those
     * defaults are what writeTo leaves out.
     */
    public static final class ClientInfo extends
            GeneratedMessageLite<ClientInfo, ClientInfo.ClientInfoBuilder> implements ClientInfoOrBuilder
    {
        // Use ClientInfo.newBuilder() to construct.
        private ClientInfo() { }

        /**
         * Kept as a raw int rather than a RuntimeNetWork constant, so a number RuntimeNetWork does
         * not know (for example 7) is preserved through parse and re-serialization; 0 equals
         * UNKNOWN and is not written.
         */
        private int networkType;

        public int getNetworkType() {
            return networkType;
        }

        /**
         * Accepts any int without a range check, including negatives, which a varint encodes in
         * ten bytes plus the tag.
         */
        private void setNetworkType(final int value) {

            networkType = value;
        }

        /**
         * Starts as "" rather than null so writeTo, getSerializedSize and VISIT can call isEmpty
         * without a null guard; every string setter in this class keeps that invariant by
         * rejecting null.
         */
        private String model = "";

        public String getModel() {
            return model;
        }

        /**
         * Throws NullPointerException before assigning, so the field never becomes null; an empty
         * string is accepted and simply leaves field 2 off the wire, which is indistinguishable
         * from never setting it.
         */
        private void setModel(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            model = value;
        }

        /**
         * Field 5 on the wire; like the other strings it is written only when non-empty, so "" and
         * unset read back the same.
         */
        private String osName = "";

        public String getOsName() {
            return osName;
        }

        /**
         * Same null rule as setModel; an empty value clears the field in effect, because nothing
         * distinguishes it from the default.
         */
        private void setOsName(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            osName = value;
        }

        /**
         * Field 6 on the wire, written only when non-empty.
         */
        private String osVersion = "";

        public String getOsVersion() {
            return osVersion;
        }

        private void setOsVersion(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            osVersion = value;
        }

        /**
         * Field 7 on the wire, written only when non-empty.
         */
        private String appVersion = "";

        public String getAppVersion() {
            return appVersion;
        }

        private void setAppVersion(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            appVersion = value;
        }

        /**
         * Field 8 on the wire, written only when non-empty.
         */
        private String carrier = "";

        public String getCarrier() {
            return carrier;
        }

        private void setCarrier(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            carrier = value;
        }

        /**
         * Field 9 on the wire, the highest number in this message; its tag 74 still fits one byte.
         */
        private String locale = "";

        public String getLocale() {
            return locale;
        }

        private void setLocale(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            locale = value;
        }

        /**
         * Field 3, encoded as a fixed eight-byte double; it gets a value when parsing tag 25 or
         * when another ClientInfo is merged in. 0.0 counts as unset and is not written.
         */
        private double latitude;

        /**
         * Field 4, also a fixed eight-byte double filled by parsing tag 33 or by a merge, with 0.0
         * as the unset value.
         */
        private double longitude;

        /**
         * Writes fields in ascending number, each only when it differs from its default. The
         * conditions here must match getSerializedSize exactly: when this message is nested,
         * NeuronEvent2 writes that size as the length prefix before calling this method, so a
         * field counted in one place but not the other would corrupt the enclosing bytes.
         */
        @Override
        public void writeTo(
                final CodedOutputStream output)
                throws IOException
        {
            // UNKNOWN's number is 0, so this is the same zero test that VISIT uses to decide
            // presence for field 1.
            if (networkType != RuntimeNetWork.UNKNOWN.getNumber()) {
                output.writeEnum(1, networkType);
            }
            if (!model.isEmpty()) {
                output.writeString(2, getModel());
            }
            // Java's != treats -0.0 as equal to 0D, so a negative zero is dropped and reads back
            // as +0.0. NaN is unequal to everything, so it is written.
            if (latitude != 0D) {
                output.writeDouble(3, latitude);
            }
            if (longitude != 0D) {
                output.writeDouble(4, longitude);
            }
            if (!osName.isEmpty()) {
                output.writeString(5, getOsName());
            }
            if (!osVersion.isEmpty()) {
                output.writeString(6, getOsVersion());
            }
            if (!appVersion.isEmpty()) {
                output.writeString(7, getAppVersion());
            }
            if (!carrier.isEmpty()) {
                output.writeString(8, getCarrier());
            }
            if (!locale.isEmpty()) {
                output.writeString(9, getLocale());
            }
        }

        /**
         * Returns the byte count writeTo will produce and caches it in memoizedSerializedSize,
         * which holds -1 until the first call. The cache is safe only because a message is not
         * changed after building; builders copy before writing. Example: model "abc" alone costs 1
         * tag byte + 1 length byte + 3 bytes = 5, and adding a non-zero latitude adds 1 + 8 = 9,
         * for 14.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (networkType != RuntimeNetWork.UNKNOWN.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(1, networkType);
            }
            if (!model.isEmpty()) {
                size += CodedOutputStream.computeStringSize(2, getModel());
            }
            if (latitude != 0D) {
                size += CodedOutputStream
                        .computeDoubleSize(3, latitude);
            }
            if (longitude != 0D) {
                size += CodedOutputStream
                        .computeDoubleSize(4, longitude);
            }
            if (!osName.isEmpty()) {
                size += CodedOutputStream.computeStringSize(5, getOsName());
            }
            if (!osVersion.isEmpty()) {
                size += CodedOutputStream.computeStringSize(6, getOsVersion());
            }
            if (!appVersion.isEmpty()) {
                size += CodedOutputStream.computeStringSize(7, getAppVersion());
            }
            if (!carrier.isEmpty()) {
                size += CodedOutputStream.computeStringSize(8, getCarrier());
            }
            if (!locale.isEmpty()) {
                size += CodedOutputStream.computeStringSize(9, getLocale());
            }

            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Returns a builder that still points at the shared default; the first setter call makes
         * the private copy.
         */
        public static ClientInfoBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Fluent builder whose setters each call copyOnWrite and then delegate to the matching
         * private setter on the wrapped instance, so null checks live in ClientInfo itself. Every
         * setter returns this builder, so calls such as newBuilder().setModel(m).setLocale(l)
         * chain on one object.
         */
        public static final class ClientInfoBuilder extends
                GeneratedMessageLite.Builder<ClientInfo, ClientInfoBuilder> implements ClientInfoOrBuilder
        {
            // Construct using InfoRawProto.ClientInfo.newBuilder()
            private ClientInfoBuilder() {
                // Starts by referencing the immutable default instance; nothing is copied until a
                // setter runs.
                super(DEFAULT_INSTANCE);
            }

            /**
             * A null value passes copyOnWrite and then throws NullPointerException from
             * ClientInfo.setModel, leaving the builder's copy without any change to the field.
             */
            public ClientInfoBuilder setModel(final String value) {
                copyOnWrite();
                ((ClientInfo) instance).setModel(value);
                return this;
            }

            /**
             * Passes the raw number through; use a RuntimeNetWork constant's getNumber() to supply
             * a named value, for example WIFI gives 1.
             */
            public ClientInfoBuilder setNetworkType(final int value) {
                copyOnWrite();
                ((ClientInfo) instance)
                        .setNetworkType(value);
                return this;
            }

            public ClientInfoBuilder setOsName(final String value) {
                copyOnWrite();
                ((ClientInfo) instance).setOsName(value);
                return this;
            }

            public ClientInfoBuilder setOsVersion(final String value) {
                copyOnWrite();
                ((ClientInfo) instance)
                        .setOsVersion(value);
                return this;
            }

            public ClientInfoBuilder setAppVersion(final String value) {
                copyOnWrite();
                ((ClientInfo) instance)
                        .setAppVersion(value);
                return this;
            }

            public ClientInfoBuilder setCarrier(
                    final String value)
            {
                copyOnWrite();
                ((ClientInfo) instance).setCarrier(value);
                return this;
            }

            public ClientInfoBuilder setLocale(
                    final String value)
            {
                copyOnWrite();
                ((ClientInfo) instance).setLocale(value);
                return this;
            }
        }

        /**
         * Single entry point the protobuf-lite runtime calls for creating, merging, comparing,
         * parsing and freezing messages and for finding the parser, chosen by the MethodToInvoke
         * constant. arg0 and arg1 carry case-specific inputs such as a visitor and the other
         * message, or an input stream and an extension registry. A constant with no case ends in
         * UnsupportedOperationException.
         */
        @Override
        protected final Object dynamicMethod(
                final MethodToInvoke method,
                final Object arg0,
                final Object arg1)
        {
            switch (method) {
                // Supplies a blank mutable message, with every field at its default, for
                // copyOnWrite and for parsing to fill in.
                case NEW_MUTABLE_INSTANCE: {
                    return new ClientInfo();
                }
                // A non-null result reports the message as initialized; no field here is required,
                // so the answer never depends on the field values.
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Applies the runtime's visitor to each field pair of this and other, which serves
                // merging as well as equality and hashing. Each call passes a presence flag
                // computed as "differs from the default" for both sides. Under a merge, a value
                // present on other replaces this one and a default on other leaves this one alone;
                // for example, model "a" merged with "" stays "a", and merged with "b" becomes
                // "b".
                case VISIT: {
                    final Visitor visitor = (Visitor) arg0;
                    final ClientInfo other = (ClientInfo) arg1;
                    // Presence for the enum is judged by != 0, consistent with writeTo's
                    // comparison against UNKNOWN, whose number is 0.
                    networkType = visitor.visitInt(networkType != 0, networkType,
                            other.networkType != 0, other.networkType);
                    model = visitor.visitString(!model.isEmpty(), model,
                            !other.model.isEmpty(), other.model);
                    // For doubles, 0.0 and -0.0 both count as absent, so merging a -0.0 latitude
                    // leaves the current value in place.
                    latitude = visitor.visitDouble(latitude != 0D, latitude,
                            other.latitude != 0D, other.latitude);
                    longitude = visitor.visitDouble(longitude != 0D, longitude,
                            other.longitude != 0D, other.longitude);
                    osName = visitor.visitString(!osName.isEmpty(), osName,
                            !other.osName.isEmpty(), other.osName);
                    osVersion = visitor.visitString(!osVersion.isEmpty(), osVersion,
                            !other.osVersion.isEmpty(), other.osVersion);
                    appVersion = visitor.visitString(!appVersion.isEmpty(), appVersion,
                            !other.appVersion.isEmpty(), other.appVersion);
                    carrier = visitor.visitString(!carrier.isEmpty(), carrier,
                            !other.carrier.isEmpty(), other.carrier);
                    locale =
                            visitor.visitString(!locale.isEmpty(), locale,
                                    !other.locale.isEmpty(), other.locale);
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    }
                    // Returns this so the runtime receives the merged or visited message back.
                    return this;
                }
                // Reads tags until readTag returns 0 at the end of input or skipField reports an
                // end-group tag. Each tag packs field number and wire type as number << 3 | type,
                // which is how the case labels below are derived. A field that appears twice keeps
                // the last value read.
                case MERGE_FROM_STREAM: {
                    final CodedInputStream input = (CodedInputStream) arg0;
                    final ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            final int tag = input.readTag();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                // 8 = 1 << 3 | 0: field 1 as a varint. readEnum keeps the raw
                                // number, so values RuntimeNetWork lacks are stored unchanged.
                                case 8: {
                                    networkType = input.readEnum();
                                    break;
                                }
                                // 18 = 2 << 3 | 2: field 2, length-delimited.
                                // readStringRequireUtf8 rejects bytes that are not valid UTF-8
                                // with InvalidProtocolBufferException.
                                case 18: {
                                    model = input.readStringRequireUtf8();
                                    break;
                                }
                                // 25 = 3 << 3 | 1: field 3 with wire type 1, the fixed 64-bit
                                // encoding that writeDouble produces.
                                case 25: {
                                    latitude = input.readDouble();
                                    break;
                                }
                                // 33 = 4 << 3 | 1: field 4, fixed 64-bit like latitude.
                                case 33: {
                                    longitude = input.readDouble();
                                    break;
                                }
                                // 42 = 5 << 3 | 2: field 5, a length-delimited string.
                                case 42: {
                                    osName = input.readStringRequireUtf8();
                                    break;
                                }
                                // 50 = 6 << 3 | 2: field 6.
                                case 50: {
                                    osVersion = input.readStringRequireUtf8();
                                    break;
                                }
                                // 58 = 7 << 3 | 2: field 7.
                                case 58: {
                                    appVersion = input.readStringRequireUtf8();
                                    break;
                                }
                                // 66 = 8 << 3 | 2: field 8.
                                case 66: {
                                    carrier = input.readStringRequireUtf8();
                                    break;
                                }
                                // 74 = 9 << 3 | 2: field 9.
                                case 74: {
                                    locale = input.readStringRequireUtf8();
                                    break;
                                }
                                // Receives unknown field numbers and known numbers arriving with
                                // an unexpected wire type, such as field 1 sent length-delimited
                                // (tag 10). skipField consumes them without keeping them, and
                                // returns false only for an end-group tag, which ends the loop.
                                default: {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        } catch (final InvalidProtocolBufferException e) {
                            // dynamicMethod declares no checked exceptions, so parse errors are
                            // wrapped in RuntimeException; setUnfinishedMessage attaches this
                            // partly filled message to the error first.
                            throw new RuntimeException(e
                                    .setUnfinishedMessage(this));
                        } catch (final IOException e) {
                            // Any other I/O failure is first turned into an
                            // InvalidProtocolBufferException that carries only the original
                            // message text, then wrapped the same way.
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        } finally {
                        }
                    }
                }
                // The MERGE_FROM_STREAM case has no return of its own, so when its loop ends
                // control falls through to here. The parse step therefore returns
                // DEFAULT_INSTANCE; the values read live in this instance, not in the returned
                // object.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                // All fields are primitives or strings, which cannot be changed in place, so there
                // is nothing to freeze.
                case MAKE_IMMUTABLE: {
                    return null;
                }
                // The runtime asks for the memoized initialized state first; no field is required, so
                // every message is initialized and nothing needs storing.
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
                // Serves newBuilder and toBuilder; the builder's private constructor is reachable
                // here because the builder class is nested in this one.
                case NEW_BUILDER: {
                    return new ClientInfo.ClientInfoBuilder();
                }
                // Creates the parser lazily with double-checked locking: the second null test
                // inside the lock stops two racing threads from each creating one, and the
                // volatile field makes the fully built parser visible to threads that skip the
                // lock.
                case GET_PARSER: {
                    if (PARSER == null) {
                        synchronized (ClientInfo.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
            }
            // Reached for any MethodToInvoke value that none of the cases above returns for.
            throw new UnsupportedOperationException();
        }

        /**
         * Shared message with every field at its default. Builders start from it, parser() reaches
         * the parser through it, and NeuronEvent2.getClientInfo returns it in place of a null
         * reference.
         */
        private static final ClientInfo DEFAULT_INSTANCE;

        static {
            // makeImmutable runs inside the static initializer, before any builder can see the
            // instance, so the first builder write always copies instead of changing the shared
            // default.
            DEFAULT_INSTANCE = new ClientInfo();
            DEFAULT_INSTANCE.makeImmutable();
        }

        /**
         * Returns the same object on every call; comparing against it by reference is a way to see
         * that getClientInfo found no stored value, though an explicitly stored empty ClientInfo
         * would compare unequal.
         */
        public static ClientInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Null until the first GET_PARSER request; volatile for the double-checked locking there.
         */
        private static volatile Parser<ClientInfo> PARSER;

        /**
         * Goes through getParserForType, which reaches the GET_PARSER case on the default
         * instance; NeuronEvent2 uses this parser when it meets tag 26.
         */
        public static Parser<ClientInfo> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Marker interface shared by ClientInfo and its builder; it adds nothing beyond
     * MessageLiteOrBuilder.
     */
    public interface ClientInfoOrBuilder
            extends MessageLiteOrBuilder
    {
    }

    /**
     * Network kinds whose numbers are stored in ClientInfo.networkType. ClientInfo keeps the raw
     * int and compares it against UNKNOWN's number to decide whether field 1 is written.
     */
    public enum RuntimeNetWork
            implements Internal.EnumLite
    {
        /**
         * <code>UNKNOWN = 0;</code>
         */
        UNKNOWN(0),

        /**
         * <code>WIFI = 1;</code>
         */
        WIFI(1),

        /**
         * <code>CELLULAR = 2;</code>
         */
        CELLULAR(2),

        /**
         * <code>OFFLINE = 3;</code>
         */
        OFFLINE(3),

        /**
         * <code>OTHERNET = 4;</code>
         */
        OTHERNET(4),

        /**
         * <code>ETHERNET = 5;</code>
         */
        ETHERNET(5),

        /**
         * Carries -1, which forNumber never maps back, so no stored number produces this constant
         * through forNumber.
         */
        UNRECOGNIZED(-1);

        /**
         * <code>UNKNOWN = 0;</code>
         */
        public static final int UNKNOWN_VALUE = 0;

        /**
         * <code>WIFI = 1;</code>
         */
        public static final int WIFI_VALUE = 1;

        /**
         * <code>CELLULAR = 2;</code>
         */
        public static final int CELLULAR_VALUE = 2;

        /**
         * <code>OFFLINE = 3;</code>
         */
        public static final int OFFLINE_VALUE = 3;

        /**
         * <code>OTHERNET = 4;</code>
         */
        public static final int OTHERNET_VALUE = 4;

        /**
         * <code>ETHERNET = 5;</code>
         */
        public static final int ETHERNET_VALUE = 5;

        /**
         * Int alias of forNumber with the same null result for unknown numbers.
         */
        @Deprecated
        public static RuntimeNetWork valueOf(final int value) {
            return forNumber(value);
        }

        /**
         * Numbers 0 through 5 map to constants in declaration order; anything else, including -1,
         * gives null. Example: forNumber(5) is ETHERNET and forNumber(6) is null.
         */
        public static RuntimeNetWork forNumber(final int value) {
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

        /**
         * Runtime-facing lookup table that delegates to forNumber.
         */
        public static Internal.EnumLiteMap<RuntimeNetWork>
                internalGetValueMap()
        {
            return internalValueMap;
        }

        /**
         * One stateless lookup object shared by every caller, created when the enum class
         * initializes.
         */
        private static final Internal.EnumLiteMap<
                RuntimeNetWork> internalValueMap =
                new Internal.EnumLiteMap<RuntimeNetWork>() {
                    @Override
                    public RuntimeNetWork findValueByNumber(final int number) {
                        return RuntimeNetWork.forNumber(number);
                    }
                };

        /**
         * The protocol number given at construction; UNKNOWN's 0 is the value ClientInfo treats as
         * unset.
         */
        private final int value;

        public final int getNumber() {
            return value;
        }

        private RuntimeNetWork(final int value) {
            this.value = value;
        }
    }

    /**
     * The top-level event record: scalar identity and timing fields, nested messages held as
     * references that may be null, and a string map in field 14. Getters for nested messages
     * substitute the type's default instance when the reference is null, but writeTo tests the
     * reference itself. So an explicitly stored empty TimingInfo is still written as field 11 with
     * zero length (2 bytes), while a null one writes nothing, yet getTiming looks the same in both
     * cases.
     */
    public static final class NeuronEvent2 extends
            GeneratedMessageLite<NeuronEvent2, NeuronEvent2.NeuronEventBuilder> implements NeuronEventOrBuilder
    {
        // Use NeuronEvent2.newBuilder() to construct.
        private NeuronEvent2() {
        }

        private int bitField;

        /**
         * Field 1; "" means unset and is omitted.
         */
        private String eventId = "";

        public String getEventId() {
            return eventId;
        }

        /**
         * Rejects null so isEmpty checks elsewhere never meet a null.
         */
        private void setEventId(
                final String value) {

            if (value == null) {
                throw new NullPointerException();
            }

            eventId = value;
        }

        /**
         * Field 2, written only when true; false is the default and never reaches the wire.
         */
        private boolean important;

        public boolean isImportant() {
            return important;
        }

        private void setImportant(final boolean value) {

            important = value;
        }

        /**
         * Null until set or parsed. Null and a stored default-valued ClientInfo differ on the wire
         * (absent versus an empty field 3), although getClientInfo returns an empty message for
         * both.
         */
        private ClientInfo clientInfo;

        public ClientInfo getClientInfo() {
            return clientInfo == null
                    ? ClientInfo.getDefaultInstance()
                    : clientInfo;
        }

        /**
         * Stores builder.build(), so the stored message reflects the builder as it is at this
         * call; later setter calls on that builder copy first and do not reach the stored message.
         * A null builder throws NullPointerException from the build call.
         */
        private void setClientInfo(final ClientInfo.ClientInfoBuilder builder) {

            clientInfo = builder.build();
        }

        /**
         * Field 4, a string written only when non-empty.
         */
        private String sessionName = "";

        public String getSessionName() {
            return sessionName;
        }

        private void setSessionName(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            sessionName = value;
        }

        /**
         * Field 5 as an int64 varint; 0 is omitted. A negative value takes the full ten varint
         * bytes plus one tag byte.
         */
        private long timestamp;

        public long getTimestamp() {
            return timestamp;
        }

        private void setTimestamp(final long value) {

            timestamp = value;
        }

        /**
         * Field 6, written only when non-empty.
         */
        private String group = "";

        public String getGroup() {
            return group;
        }

        private void setGroup(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            group = value;
        }

        /**
         * Field 7 as an int32 varint; negative values are sign-extended and also cost ten bytes on
         * the wire.
         */
        private int retryCount;

        public int getRetryCount() {
            return retryCount;
        }

        private void setRetryCount(final int value) {

            retryCount = value;
        }

        /**
         * Field 8 as an int64 varint, omitted when 0.
         */
        private long elapsed;

        public long getElapsed() {
            return elapsed;
        }

        private void setElapsed(final long value) {

            elapsed = value;
        }

        /**
         * Field 9, written only when non-empty.
         */
        private String pageName = "";

        public String getPageName() {
            return pageName;
        }

        private void setPageName(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            pageName = value;
        }

        /**
         * Raw enum number for field 10, kept as an int so that codes EventCategory does not know,
         * such as 6, are preserved through parsing and re-serialization.
         */
        private int categoryValue;

        public int getCategoryValue() {
            return categoryValue;
        }

        /**
         * Converts the raw number through forNumber and reports UNRECOGNIZED instead of null.
         * Example: a stored 6 gives UNRECOGNIZED, while getCategoryValue still returns 6.
         */
        public EventCategory getCategory() {
            final EventCategory result = EventCategory
                    .forNumber(categoryValue);
            return result == null ? EventCategory.UNRECOGNIZED : result;
        }

        /**
         * Stores the constant's number, so CLICK stores 2 and OTHER stores 0, which writeTo then
         * leaves out.
         */
        private void setCategory(final EventCategory value) {
            if (value == null) {
                throw new NullPointerException();
            }

            categoryValue = value.getNumber();
        }

        /**
         * Field 11; null means absent, and getTiming then returns TimingInfo's default instance.
         */
        private TimingInfo timing;

        public TimingInfo getTiming() {
            return timing == null ?
                    TimingInfo.getDefaultInstance() : timing;
        }

        /**
         * Rejects null with NullPointerException and otherwise stores the given message reference
         * as it is.
         */
        private void setTiming(
                final InfoRawProto.TimingInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            timing = value;

        }

        /**
         * Field 12, holding an EmptyInfo that gets a value when parsing tag 98 or merging another
         * NeuronEvent2. Because EmptyInfo carries no data, a present value costs exactly two bytes
         * (the tag and a zero length) and an absent one costs nothing.
         */
        private EmptyInfo extra;

        public EmptyInfo getExtra() {
            return extra == null ?
                    EmptyInfo.getDefaultInstance() : extra;
        }

        /**
         * Field 13; null means absent, and getEventList then returns an empty list message.
         */
        private EventList eventList;

        public EventList getEventList() {
            return eventList == null ? EventList.getDefaultInstance() : eventList;
        }

        /**
         * Stores the reference after a null check; a list built earlier is already frozen, so
         * later changes to its builder copy first and do not reach it.
         */
        private void setEventList(final EventList value) {
            if (value == null) {
                throw new NullPointerException();
            }
            eventList = value;

        }

        // Entry prototype used to read and write the string map in field 14.
        private static final class NeuronEventMapHolder
        {
            /**
             * Key and value both default to "". Each map pair is encoded as a small nested message
             * with the key in field 1 and the value in field 2; the nested holder class means the
             * prototype is created on first use through JVM class initialization rather than when
             * NeuronEvent2 loads.
             */
            static final MapEntryLite<
                    String,
                    String>
                    defaultEntry =
                    MapEntryLite.newDefaultInstance(
                            WireFormat.FieldType.STRING,
                            "",
                            WireFormat.FieldType.STRING,
                            "");
        }

        /**
         * Starts as the shared empty map field, which is immutable; internalGetMutableExtras swaps
         * in a private mutable copy before the first insertion.
         */
        private MapFieldLite<String, String> extras =
                MapFieldLite.emptyMapField();

        /**
         * Returns the live map without copying; used for reading, serialization and visiting.
         */
        private MapFieldLite<String, String>
                internalGetExtras()
        {
            return extras;
        }

        /**
         * Copies only when the current map is frozen, so repeated calls while one builder is open
         * reuse the same copy and do not lose earlier insertions.
         */
        private MapFieldLite<String, String>
                internalGetMutableExtras()
        {
            if (!extras.isMutable()) {
                extras = extras.mutableCopy();
            }
            return extras;
        }

        /**
         * Read-only view over the live map: writes through it throw UnsupportedOperationException,
         * and it reflects the message's current contents rather than a snapshot.
         */
        public Map<String, String> getExtras() {
            return Collections
                    .unmodifiableMap(internalGetExtras());
        }

        /**
         * Called only from NeuronEventBuilder.putAllExtras, after copyOnWrite has given the
         * builder its own instance.
         */
        private Map<String, String> getMutableExtras() {
            return internalGetMutableExtras();
        }

        /**
         * Field 15 as an int32 varint, omitted when 0.
         */
        private int priority;

        public int getPriority() {
            return priority;
        }

        private void setPriority(final int value) {

            priority = value;
        }

        /**
         * Field 16 as an int64 varint. From field 16 on, the tag value (here 128) no longer fits
         * in one varint byte, so each such field costs one extra tag byte.
         */
        private long latency;

        public long getLatency() {
            return latency;
        }

        private void setLatency(final long value) {

            latency = value;
        }

        /**
         * Field 17; null means absent, and getEventInfo then returns EventInfo's default instance.
         */
        private EventInfo eventInfo;

        public EventInfo getEventInfo() {
            return eventInfo == null ? EventInfo.getDefaultInstance() : eventInfo;
        }

        /**
         * Rejects null with NullPointerException and stores the reference unchanged.
         */
        private void setEventInfo(final EventInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            eventInfo = value;

        }

        /**
         * Emits fields in ascending number from 1 to 17, each only when non-default or, for nested
         * messages, when the reference is non-null. It must stay in step with getSerializedSize,
         * whose total becomes this message's length prefix whenever it is written as a nested
         * field.
         */
        @Override
        public void writeTo(
                final CodedOutputStream output)
                throws IOException
        {
            if (!eventId.isEmpty()) {
                output.writeString(1, getEventId());
            }
            if (important) {
                output.writeBool(2, important);
            }
            // clientInfo is non-null here, so getClientInfo returns the stored instance;
            // writeMessage writes the tag, the nested message's own cached size and then its
            // bytes.
            if (clientInfo != null) {
                output.writeMessage(3, getClientInfo());
            }
            if (!sessionName.isEmpty()) {
                output.writeString(4, getSessionName());
            }
            if (timestamp != 0L) {
                output.writeInt64(5, timestamp);
            }
            if (!group.isEmpty()) {
                output.writeString(6, getGroup());
            }
            if (retryCount != 0) {
                output.writeInt32(7, retryCount);
            }
            if (elapsed != 0L) {
                output.writeInt64(8, elapsed);
            }
            if (!pageName.isEmpty()) {
                output.writeString(9, getPageName());
            }
            // OTHER has number 0, so a category of OTHER is never written and reads back as 0,
            // which forNumber maps to OTHER again.
            if (categoryValue != EventCategory.OTHER.getNumber()) {
                output.writeEnum(10, categoryValue);
            }
            if (timing != null) {
                output.writeMessage(11, getTiming());
            }
            if (extra != null) {
                output.writeMessage(12, getExtra());
            }
            if (eventList != null) {
                output.writeMessage(13, getEventList());
            }
            // Each map pair becomes its own field-14 record in the map's iteration order; an empty
            // map writes nothing.
            for (final Map.Entry<
                    String,
                    String> entry : internalGetExtras()
                    .entrySet())
            {
                NeuronEventMapHolder.defaultEntry
                        .serializeTo(
                                output,
                                14,
                                entry .getKey(),
                                entry.getValue());
            }
            if (priority != 0) {
                output.writeInt32(15, priority);
            }
            if (latency != 0L) {
                output.writeInt64(16, latency);
            }
            if (eventInfo != null) {
                output.writeMessage(17, getEventInfo());
            }
        }

        /**
         * Counts exactly what writeTo emits and caches the total, which stays -1 until first
         * computed. Example: eventId "e1" (1 tag + 1 length + 2 = 4), important true (1 + 1 = 2)
         * and timestamp 1 (1 + 1 = 2) give 8 bytes.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (!eventId.isEmpty()) {
                size += CodedOutputStream.computeStringSize(1, getEventId());
            }
            if (important) {
                size += CodedOutputStream
                        .computeBoolSize(2, important);
            }
            if (clientInfo != null) {
                size += CodedOutputStream
                        .computeMessageSize(3, getClientInfo());
            }
            if (!sessionName.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(4, getSessionName());
            }
            if (timestamp != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(5, timestamp);
            }
            if (!group.isEmpty()) {
                size += CodedOutputStream.computeStringSize(6, getGroup());
            }
            if (retryCount != 0) {
                size += CodedOutputStream
                        .computeInt32Size(7, retryCount);
            }
            if (elapsed != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(8, elapsed);
            }
            if (!pageName.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(9, getPageName());
            }
            if (categoryValue != EventCategory.OTHER.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(10, categoryValue);
            }
            if (timing != null) {
                size += CodedOutputStream
                        .computeMessageSize(11, getTiming());
            }
            if (extra != null) {
                size += CodedOutputStream
                        .computeMessageSize(12, getExtra());
            }
            if (eventList != null) {
                size += CodedOutputStream
                        .computeMessageSize(13, getEventList());
            }
            // Counts each pair as a nested message: one field-14 tag, a length prefix and the
            // encoded key and value.
            for (final Map.Entry<
                    String,
                    String> entry : internalGetExtras()
                    .entrySet())
            {
                size +=
                        NeuronEventMapHolder.defaultEntry
                                .computeMessageSize(14, entry.getKey(), entry.getValue());
            }
            if (priority != 0) {
                size += CodedOutputStream
                        .computeInt32Size(15, priority);
            }
            if (latency != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(16, latency);
            }
            if (eventInfo != null) {
                size += CodedOutputStream
                        .computeMessageSize(17, getEventInfo());
            }

            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Parses a complete byte array starting from the default instance; malformed input raises
         * InvalidProtocolBufferException, and unknown fields in the bytes are discarded by
         * MERGE_FROM_STREAM.
         */
        public static NeuronEvent2 parseFrom(
                final byte[] data)
                throws InvalidProtocolBufferException
        {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        /**
         * Returns a builder that points at the shared default until its first setter call copies
         * it.
         */
        public static NeuronEventBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Fluent builder: each setter calls copyOnWrite, which copies the message if it is still
         * the default or already built, then delegates to the private setter, so null checks and
         * the map copy logic stay in NeuronEvent2. Every setter returns this builder for chaining.
         */
        public static final class NeuronEventBuilder
                extends GeneratedMessageLite.Builder<NeuronEvent2, NeuronEventBuilder> implements NeuronEventOrBuilder
        {
            // Construct using InfoRawProto.NeuronEvent2
            //     .newBuilder()
            private NeuronEventBuilder() {
                super(DEFAULT_INSTANCE);
            }

            public NeuronEventBuilder setEventId(final String value) {
                copyOnWrite();
                ((NeuronEvent2) instance).setEventId(value);
                return this;
            }

            public NeuronEventBuilder
            setImportant(final boolean value) {
                copyOnWrite();
                ((NeuronEvent2) instance).setImportant(value);
                return this;
            }

            /**
             * Takes a ClientInfo builder rather than a finished message; it is built at this call,
             * so later changes to that builder do not affect this event.
             */
            public NeuronEventBuilder setClientInfo(final ClientInfo.ClientInfoBuilder value)
            {
                copyOnWrite();
                ((NeuronEvent2) instance).setClientInfo(value);
                return this;
            }

            public NeuronEventBuilder setSessionName(final String value) {
                copyOnWrite();
                ((NeuronEvent2) instance).setSessionName(value);
                return this;
            }

            public NeuronEventBuilder setTimestamp(final long value) {

                copyOnWrite();
                ((NeuronEvent2) instance).setTimestamp(value);
                return this;
            }

            public NeuronEventBuilder setGroup(final String value) {
                copyOnWrite();
                ((NeuronEvent2) instance).setGroup(value);
                return this;
            }

            public NeuronEventBuilder setRetryCount(final int value) {

                copyOnWrite();
                ((NeuronEvent2) instance).setRetryCount(value);
                return this;
            }

            public
            NeuronEventBuilder setElapsed(final long value) {

                copyOnWrite();
                ((NeuronEvent2) instance).setElapsed(value);
                return this;
            }

            public NeuronEventBuilder setPageName(final String value) {
                copyOnWrite();
                ((NeuronEvent2) instance).setPageName(value);
                return this;
            }

            /**
             * A null value passes copyOnWrite and then throws NullPointerException from
             * NeuronEvent2.setCategory.
             */
            public NeuronEventBuilder setCategory(final EventCategory value) {
                copyOnWrite();
                ((NeuronEvent2) instance)
                        .setCategory(value);
                return this;
            }

            /**
             * Stores the given TimingInfo reference; passing TimingInfo.getDefaultInstance() still
             * marks field 11 as present, so it is written as a two-byte empty message.
             */
            public NeuronEventBuilder setTiming(
                    final InfoRawProto.TimingInfo value)
            {
                copyOnWrite();
                ((NeuronEvent2) instance).setTiming(value);
                return this;
            }

            /**
             * Replaces any list already held rather than appending to it; use EventList's own
             * builder to add entries before passing the list here.
             */
            public
            NeuronEventBuilder setEventList(final EventList value)
            {
                copyOnWrite();
                ((NeuronEvent2) instance).setEventList(value);
                return this;
            }

            /**
             * Adds every pair of value into the event's own mutable map, so later keys replace
             * existing ones. Example: an existing {a=1} plus {a=2, b=3} gives {a=2, b=3}.
             */
            public NeuronEventBuilder
            putAllExtras( final Map<
                    String,
                    String> value)
            {
                copyOnWrite();
                ((NeuronEvent2) instance)
                        .getMutableExtras()
                        .putAll(value);
                return this;
            }

            public NeuronEventBuilder setPriority(final int value) {
                copyOnWrite();
                ((NeuronEvent2) instance).setPriority(value);
                return this;
            }

            public
            NeuronEventBuilder setLatency(final long value) {

                copyOnWrite();
                ((NeuronEvent2) instance).setLatency(value);
                return this;
            }

            public NeuronEventBuilder setEventInfo(final EventInfo value) {
                copyOnWrite();
                ((NeuronEvent2) instance)
                        .setEventInfo(value);
                return this;
            }
        }

        /**
         * Runtime entry point as in ClientInfo, extended with nested-message and map handling; the
         * chosen case depends on the MethodToInvoke constant, and unhandled ones throw
         * UnsupportedOperationException.
         */
        @Override
        protected final Object dynamicMethod(
                final MethodToInvoke method,
                final Object arg0,
                final Object arg1)
        {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new NeuronEvent2();
                }
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Scalars and strings follow the "non-default on other wins" rule. Nested messages
                // go through visitMessage, which under a merge combines both messages field by
                // field, or takes other's when this one is null. The extras map goes through
                // visitMap, which under a merge adds other's pairs.
                case VISIT: {
                    final Visitor visitor = (Visitor) arg0;
                    final NeuronEvent2 other = (NeuronEvent2) arg1;
                    eventId = visitor.visitString(!eventId.isEmpty(), eventId,
                            !other.eventId.isEmpty(), other.eventId);
                    // The boolean is its own presence flag: under a merge, true on the other side
                    // wins and false leaves this value, so a merge can turn the flag on but never
                    // off.
                    important = visitor.visitBoolean(important, important, other.important,
                            other.important);
                    clientInfo = visitor.visitMessage(clientInfo, other.clientInfo);
                    sessionName =
                            visitor.visitString(!sessionName.isEmpty(), sessionName,
                                    !other.sessionName.isEmpty(),
                                    other.sessionName);
                    timestamp = visitor.visitLong(timestamp != 0L, timestamp, other.timestamp != 0L, other.timestamp);
                    group = visitor.visitString(!group.isEmpty(), group,
                            !other.group.isEmpty(), other.group);
                    retryCount = visitor.visitInt(retryCount != 0, retryCount, other.retryCount != 0, other.retryCount);
                    elapsed = visitor.visitLong(elapsed != 0L, elapsed, other.elapsed != 0L, other.elapsed);
                    pageName = visitor.visitString(!pageName.isEmpty(), pageName,
                            !other.pageName.isEmpty(), other.pageName);
                    // Presence is judged by != 0, matching writeTo's comparison against OTHER's
                    // number.
                    categoryValue = visitor.visitInt(categoryValue != 0, categoryValue,
                                    other.categoryValue != 0, other.categoryValue);
                    timing = visitor.visitMessage(timing, other.timing);
                    extra = visitor.visitMessage(extra, other.extra);
                    eventList = visitor.visitMessage(eventList, other.eventList);
                    extras =
                            visitor.visitMap(
                                    extras,
                                    other.internalGetExtras());
                    priority = visitor.visitInt(priority != 0, priority, other.priority != 0, other.priority);
                    latency = visitor.visitLong(latency != 0, latency, other.latency != 0, other.latency);
                    eventInfo = visitor.visitMessage(eventInfo, other.eventInfo);
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        bitField |= other.bitField;
                    }
                    return this;
                }
                // Same tag loop as ClientInfo: stop on tag 0 or an end-group tag, skip unknown
                // tags, and for scalar fields keep the last value read. Nested messages read twice
                // are merged, and every occurrence of the map field adds one pair.
                case MERGE_FROM_STREAM: {
                    final CodedInputStream input = (CodedInputStream) arg0;
                    final ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            final int tag = input.readTag();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                // 10 = 1 << 3 | 2: field 1, a length-delimited UTF-8 string.
                                case 10: {
                                    eventId = input.readStringRequireUtf8();
                                    break;
                                }
                                // 16 = 2 << 3 | 0: field 2 as a varint boolean.
                                case 16: {
                                    important = input.readBool();
                                    break;
                                }
                                // 26 = 3 << 3 | 2. Example: a first field 3 with model "a" and a
                                // second with only locale "x" leave both model "a" and locale "x";
                                // buildPartial skips the initialization check, which cannot fail
                                // here.
                                case 26: {
                                    // An already present message is merged with the newly read one.
                                    ClientInfo.ClientInfoBuilder builder = null;
                                    if (clientInfo != null) {
                                        builder = clientInfo.toBuilder();
                                    }
                                    clientInfo = input.readMessage(ClientInfo.parser(), extensionRegistry);
                                    if (builder != null) {
                                        builder.mergeFrom(clientInfo);
                                        clientInfo = builder.buildPartial();
                                    }

                                    break;
                                }
                                // 34 = 4 << 3 | 2: field 4.
                                case 34: {
                                    sessionName = input.readStringRequireUtf8();
                                    break;
                                }
                                // 40 = 5 << 3 | 0: field 5 as an int64 varint.
                                case 40: {
                                    timestamp = input.readInt64();
                                    break;
                                }
                                // 50 = 6 << 3 | 2: field 6.
                                case 50: {
                                    group = input.readStringRequireUtf8();
                                    break;
                                }
                                // 56 = 7 << 3 | 0: field 7 as an int32 varint.
                                case 56: {
                                    retryCount = input.readInt32();
                                    break;
                                }
                                // 64 = 8 << 3 | 0: field 8 as an int64 varint.
                                case 64: {
                                    elapsed = input.readInt64();
                                    break;
                                }
                                // 74 = 9 << 3 | 2: field 9.
                                case 74: {
                                    pageName = input.readStringRequireUtf8();
                                    break;
                                }
                                // 80 = 10 << 3 | 0: field 10; readEnum stores the raw number, so
                                // unknown categories survive.
                                case 80: {
                                    categoryValue = input.readEnum();
                                    break;
                                }
                                // 90 = 11 << 3 | 2: field 11, merged with any TimingInfo already
                                // read in the same way as field 3.
                                case 90: {
                                    TimingInfo.TimingInfoBuilder builder = null;
                                    if (timing != null) {
                                        builder = timing.toBuilder();
                                    }
                                    timing =
                                            input.readMessage(
                                                    TimingInfo.parser(),
                                                    extensionRegistry);
                                    if (builder != null) {
                                        builder.mergeFrom(timing);
                                        timing = builder.buildPartial();
                                    }

                                    break;
                                }
                                // 98 = 12 << 3 | 2: field 12. The nested parse discards all of
                                // EmptyInfo's content, so only the presence of the field remains.
                                case 98: {
                                    EmptyInfo.EmptyInfoBuilder builder = null;
                                    if (extra != null) {
                                        builder = extra.toBuilder();
                                    }
                                    extra =
                                            input.readMessage(
                                                    EmptyInfo.parser(),
                                                    extensionRegistry);
                                    if (builder != null) {
                                        builder.mergeFrom(extra);
                                        extra = builder.buildPartial();
                                    }

                                    break;
                                }
                                // 106 = 13 << 3 | 2: field 13. A merge appends lists, so two
                                // field-13 records with 2 and 3 entries leave one list of 5
                                // entries in that order.
                                case 106: {
                                    EventList.EventListBuilder builder = null;
                                    if (eventList != null) {
                                        builder = eventList.toBuilder();
                                    }
                                    eventList =
                                            input.readMessage(
                                                    EventList.parser(),
                                                    extensionRegistry);
                                    if (builder != null) {
                                        builder.mergeFrom(eventList);
                                        eventList = builder.buildPartial();
                                    }

                                    break;
                                }
                                // 114 = 14 << 3 | 2: each occurrence carries one key/value pair.
                                // parseInto puts it into the map, so a key that appears twice
                                // keeps the last value read.
                                case 114: {
                                    if (!extras.isMutable()) {
                                        extras = extras.mutableCopy();
                                    }
                                    NeuronEventMapHolder.defaultEntry
                                            .parseInto(extras, input, extensionRegistry);
                                    break;
                                }
                                // 120 = 15 << 3 | 0: field 15, the last field number whose tag
                                // fits one byte.
                                case 120: {
                                    priority = input.readInt32();
                                    break;
                                }
                                // 128 = 16 << 3 | 0: two bytes on the wire, but readTag returns it
                                // as the plain int 128.
                                case 128: {
                                    latency = input.readInt64();
                                    break;
                                }
                                // 138 = 17 << 3 | 2: field 17, merged with any EventInfo already
                                // read.
                                case 138: {
                                    EventInfo.EventInfoBuilder builder = null;
                                    if (eventInfo != null) {
                                        builder = eventInfo.toBuilder();
                                    }
                                    eventInfo =
                                            input.readMessage(
                                                    EventInfo.parser(),
                                                    extensionRegistry);
                                    if (builder != null) {
                                        builder.mergeFrom(eventInfo);
                                        eventInfo = builder.buildPartial();
                                    }

                                    break;
                                }
                                default: {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        } catch (final InvalidProtocolBufferException e) {
                            throw new RuntimeException(e
                                    .setUnfinishedMessage(this));
                        } catch (final IOException e) {
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        } finally {
                        }
                    }
                }
                // MERGE_FROM_STREAM falls through to here once its loop ends, returning
                // DEFAULT_INSTANCE while the parsed values stay in this instance.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                // Only the map needs freezing; the other fields are primitives, strings or
                // references to messages that were built or parsed before being stored.
                case MAKE_IMMUTABLE: {
                    extras.makeImmutable();
                    return null;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
                case NEW_BUILDER: {
                    return new NeuronEvent2.NeuronEventBuilder();
                }
                // Lazily creates the parser with double-checked locking on NeuronEvent2.class,
                // relying on the volatile PARSER field for safe publication.
                case GET_PARSER: {
                    if (PARSER == null) {
                        synchronized (NeuronEvent2.class) {
                            if (PARSER == null) {
                                PARSER =
                                        new DefaultInstanceBasedParser<>(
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
         * Backs parseFrom, newBuilder and the builder constructor; its makeImmutable call also
         * freezes the initially empty extras map.
         */
        private static final NeuronEvent2 DEFAULT_INSTANCE;

        static {
            DEFAULT_INSTANCE = new NeuronEvent2();
            DEFAULT_INSTANCE.makeImmutable();
        }

        /**
         * Null until the first GET_PARSER request; volatile for the double-checked locking there.
         */
        private static volatile Parser<NeuronEvent2> PARSER;
    }

    /**
     * Marker interface shared by NeuronEvent2 and its builder, declaring no accessors of its own.
     */
    public interface NeuronEventOrBuilder
            extends MessageLiteOrBuilder
    {
    }

    /**
     * Marker interface for EmptyInfo and its builder, declaring no accessors of its own.
     */
    public interface EmptyInfoOrBuilder
            extends MessageLiteOrBuilder
    {
    }

    /**
     * Timing details embedded as field 11 of NeuronEvent2: a label, an int level and three
     * millisecond longs. The field numbers are 1 and 4 through 7; tags for numbers 2 and 3 have no
     * case, so such bytes are skipped during parsing.
     */
    public static final class TimingInfo extends
            GeneratedMessageLite<TimingInfo, TimingInfo.TimingInfoBuilder> implements TimingInfoOrBuilder
    {
        // Use TimingInfo.newBuilder() to construct.
        private TimingInfo() {
        }

        /**
         * Field 1, written only when non-empty.
         */
        private String label = "";

        public String getLabel() {
            return label;
        }

        private void setLabel(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            label = value;
        }

        /**
         * Field 4 as an int32 varint, omitted when 0.
         */
        private int level;

        public int getLevel() {
            return level;
        }

        private void setLevel(final int value) {

            level = value;
        }

        /**
         * Field 5 as an int64 varint, omitted when 0.
         */
        private long startMillis;

        public long getStartMillis() {
            return startMillis;
        }

        private void setStartMillis(final long value) {

            startMillis = value;
        }

        private long endMillis;

        public long getEndMillis() {
            return endMillis;
        }

        private void setEndMillis(final long value) {

            endMillis = value;
        }

        /**
         * Field 7. The three millisecond fields are independent: no method here derives the
         * duration from start and end, so a caller that sets all three must keep them consistent.
         */
        private long durationMillis;

        public long getDurationMillis() {
            return durationMillis;
        }

        private void setDurationMillis(final long value) {

            durationMillis = value;
        }

        /**
         * Writes fields 1, 4, 5, 6 and 7 in that order, each only when it differs from its
         * default; the conditions must match getSerializedSize.
         */
        @Override
        public void writeTo(
                final CodedOutputStream output)
                throws IOException
        {
            if (!label.isEmpty()) {
                output.writeString(1, getLabel());
            }
            if (level != 0) {
                output.writeInt32(4, level);
            }
            if (startMillis != 0L) {
                output.writeInt64(5, startMillis);
            }
            if (endMillis != 0L) {
                output.writeInt64(6, endMillis);
            }
            if (durationMillis != 0L) {
                output.writeInt64(7, durationMillis);
            }
        }

        /**
         * Caches the byte count after the first call. Example: label "load" (1 + 1 + 4 = 6) plus
         * level 2 (1 + 1 = 2) gives 8.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (!label.isEmpty()) {
                size += CodedOutputStream.computeStringSize(1, getLabel());
            }
            if (level != 0) {
                size += CodedOutputStream
                        .computeInt32Size(4, level);
            }
            if (startMillis != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(5, startMillis);
            }
            if (endMillis != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(6, endMillis);
            }
            if (durationMillis != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(7, durationMillis);
            }

            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Returns a builder that still points at the shared default until its first setter call.
         */
        public static TimingInfoBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Fluent builder whose setters copy on first write and then delegate to TimingInfo's
         * private setters; only setLabel rejects null, because the others take primitives.
         */
        public static final class TimingInfoBuilder
                extends GeneratedMessageLite.Builder<TimingInfo, TimingInfoBuilder> implements TimingInfoOrBuilder
        {
            // Construct using InfoRawProto.TimingInfo.newBuilder()
            private TimingInfoBuilder() {
                super(DEFAULT_INSTANCE);
            }

            public TimingInfoBuilder setLabel(final String value) {
                copyOnWrite();
                ((TimingInfo) instance).setLabel(value);
                return this;
            }

            public TimingInfoBuilder setLevel(final int value) {
                copyOnWrite();
                ((TimingInfo) instance).setLevel(value);
                return this;
            }

            public TimingInfoBuilder setStartMillis(final long value) {
                copyOnWrite();
                ((TimingInfo) instance)
                        .setStartMillis(value);
                return this;
            }

            public TimingInfoBuilder setEndMillis(final long value) {

                copyOnWrite();
                ((TimingInfo) instance).setEndMillis(value);
                return this;
            }

            public TimingInfoBuilder
            setDurationMillis(final long value) {

                copyOnWrite();
                ((TimingInfo) instance).setDurationMillis(value);
                return this;
            }
        }

        /**
         * Runtime entry point for TimingInfo, built the same way as ClientInfo's: scalar and
         * string fields only, so freezing does nothing.
         */
        @Override
        protected final Object dynamicMethod(
                final MethodToInvoke method,
                final Object arg0,
                final Object arg1)
        {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new TimingInfo();
                }
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Merges or compares field by field; a non-default value on other replaces this
                // one under a merge.
                case VISIT: {
                    final Visitor visitor = (Visitor) arg0;
                    final TimingInfo other = (TimingInfo) arg1;
                    label = visitor.visitString(!label.isEmpty(), label, !other.label.isEmpty(), other.label);
                    level = visitor.visitInt(level != 0, level, other.level != 0, other.level);
                    startMillis = visitor.visitLong(startMillis != 0L, startMillis,
                                    other.startMillis != 0L, other.startMillis);
                    endMillis = visitor.visitLong(endMillis != 0L, endMillis,
                            other.endMillis != 0L, other.endMillis);
                    durationMillis = visitor.visitLong(durationMillis != 0L, durationMillis,
                                    other.durationMillis != 0L, other.durationMillis);
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    }
                    return this;
                }
                // Tags: 10 = 1 << 3 | 2 for the label, then 32, 40, 48 and 56 for fields 4 through
                // 7 as varints. Anything else, including fields 2 and 3, is skipped.
                case MERGE_FROM_STREAM: {
                    final CodedInputStream input = (CodedInputStream) arg0;
                    final ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            final int tag = input.readTag();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                case 10: {
                                    label = input.readStringRequireUtf8();
                                    break;
                                }
                                case 32: {
                                    level = input.readInt32();
                                    break;
                                }
                                case 40: {
                                    startMillis = input.readInt64();
                                    break;
                                }
                                case 48: {
                                    endMillis = input.readInt64();
                                    break;
                                }
                                case 56: {
                                    durationMillis = input
                                            .readInt64();
                                    break;
                                }
                                default: {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        } catch (final InvalidProtocolBufferException e) {
                            throw new RuntimeException(
                                    e.setUnfinishedMessage(this));
                        } catch (final IOException e) {
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        } finally {
                        }
                    }
                }
                // MERGE_FROM_STREAM falls through to here when its loop ends, returning
                // DEFAULT_INSTANCE while the parsed values stay in this instance.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
                case NEW_BUILDER: {
                    return new TimingInfo.TimingInfoBuilder();
                }
                case GET_PARSER: {
                    if (PARSER == null) {
                        synchronized (TimingInfo.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
            }
            throw new UnsupportedOperationException();
        }

        /**
         * Shared, frozen instance with all defaults; NeuronEvent2.getTiming returns it when no
         * timing is stored.
         */
        private static final TimingInfo DEFAULT_INSTANCE;

        static {
            DEFAULT_INSTANCE = new TimingInfo();
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static TimingInfo getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Null until the first GET_PARSER request; volatile for the double-checked locking there.
         */
        private static volatile Parser<TimingInfo> PARSER;

        /**
         * Used by NeuronEvent2 when it meets tag 90.
         */
        public static Parser<
                TimingInfo> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Marker interface for TimingInfo and its builder, declaring no accessors of its own.
     */
    public interface TimingInfoOrBuilder
            extends MessageLiteOrBuilder
    {
    }

    /**
     * Detailed description of one event embedded as field 17 of NeuronEvent2: nine strings and
     * nine int32 values numbered 1 to 18. Each field is written only when it differs from "" or 0,
     * and a missing field reads back as that default.
     */
    public static final class EventInfo
            extends GeneratedMessageLite<EventInfo, EventInfo.EventInfoBuilder>
            implements EventInfoOrBuilder
    {
        // Use EventInfo.newBuilder() to construct.
        private EventInfo() {
        }

        /**
         * Field 1, written only when non-empty.
         */
        private String name = "";

        public String getName() {
            return name;
        }

        private void setName(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            name = value;
        }

        private String action = "";

        public String getAction() {
            return action;
        }

        private void setAction(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            action = value;
        }

        /**
         * Field 3 as an int32 varint; a negative count is sign-extended to ten bytes on the wire.
         */
        private int count;

        public int getCount() {
            return count;
        }

        private void setCount(final int value) {

            count = value;
        }

        private int duration;

        public int getDuration() {
            return duration;
        }

        private void setDuration(final int value) {

            duration = value;
        }

        /**
         * Field 5, a string written only when non-empty.
         */
        private String url = "";

        public String getUrl() {
            return url;
        }

        private void setUrl(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            url = value;
        }

        private String page = "";

        public String getPage() {
            return page;
        }

        private void setPage(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            page = value;
        }

        private String referrer = "";

        public String getReferrer() {
            return referrer;
        }

        private void setReferrer(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            referrer = value;
        }

        private String title = "";

        public String getTitle() {
            return title;
        }

        private void setTitle(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            title = value;
        }

        /**
         * Field 9, the first of five int32 fields (9 to 13) that share the same zero-means-unset
         * rule.
         */
        private int viewWidth;

        public int getViewWidth() {
            return viewWidth;
        }

        private void setViewWidth(final int value) {

            viewWidth = value;
        }

        private int viewHeight;

        public int getViewHeight() {
            return viewHeight;
        }

        private void setViewHeight(final int value) {

            viewHeight = value;
        }

        private int screenX;

        public int getScreenX() {
            return screenX;
        }

        private void setScreenX(final int value) {

            screenX = value;
        }

        private int screenY;

        public int getScreenY() {
            return screenY;
        }

        private void setScreenY(final int value) {

            screenY = value;
        }

        private int pageIndex;

        public int getPageIndex() {
            return pageIndex;
        }

        private void setPageIndex(final int value) {

            pageIndex = value;
        }

        /**
         * Field 14, whose tag 114 still fits one byte.
         */
        private String sessionId = "";

        public String getSessionId() {
            return sessionId;
        }

        private void setSessionId(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            sessionId = value;
        }

        private String deviceId = "";

        public String getDeviceId() {
            return deviceId;
        }

        private void setDeviceId(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            deviceId = value;
        }

        /**
         * Field 16, whose tag 130 needs two bytes on the wire.
         */
        private String userId = "";

        public String getUserId() {
            return userId;
        }

        private void setUserId(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            userId = value;
        }

        /**
         * Field 17 as an int32, unlike NeuronEvent2's timestamp and TimingInfo's millisecond
         * fields, which are int64; values above Integer.MAX_VALUE cannot be held here.
         */
        private int startTime;

        public int getStartTime() {
            return startTime;
        }

        private void setStartTime(final int value) {

            startTime = value;
        }

        private int endTime;

        public int getEndTime() {
            return endTime;
        }

        private void setEndTime(final int value) {

            endTime = value;
        }

        /**
         * Writes fields 1 through 18 in ascending order, each only when non-default; fields 16, 17
         * and 18 carry two-byte tags.
         */
        @Override
        public void writeTo(
                final CodedOutputStream output)
                throws IOException
        {
            if (!name.isEmpty()) {
                output.writeString(1, getName());
            }
            if (!action.isEmpty()) {
                output.writeString(2, getAction());
            }
            if (count != 0) {
                output.writeInt32(3, count);
            }
            if (duration != 0) {
                output.writeInt32(4, duration);
            }
            if (!url.isEmpty()) {
                output.writeString(5, getUrl());
            }
            if (!page.isEmpty()) {
                output.writeString(6, getPage());
            }
            if (!referrer.isEmpty()) {
                output.writeString(7, getReferrer());
            }
            if (!title.isEmpty()) {
                output.writeString(8, getTitle());
            }
            if (viewWidth != 0) {
                output.writeInt32(9, viewWidth);
            }
            if (viewHeight != 0) {
                output.writeInt32(10, viewHeight);
            }
            if (screenX != 0) {
                output.writeInt32(11, screenX);
            }
            if (screenY != 0) {
                output.writeInt32(12, screenY);
            }
            if (pageIndex != 0) {
                output.writeInt32(13, pageIndex);
            }
            if (!sessionId.isEmpty()) {
                output.writeString(14, getSessionId());
            }
            if (!deviceId.isEmpty()) {
                output.writeString(15, getDeviceId());
            }
            if (!userId.isEmpty()) {
                output.writeString(16, getUserId());
            }
            if (startTime != 0) {
                output.writeInt32(17, startTime);
            }
            if (endTime != 0) {
                output.writeInt32(18, endTime);
            }
        }

        /**
         * Caches the byte count after the first call. Example: count 3 (1 + 1 = 2) plus userId
         * "u7" (2 tag bytes + 1 length + 2 = 5) gives 7.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (!name.isEmpty()) {
                size += CodedOutputStream.computeStringSize(1, getName());
            }
            if (!action.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(2, getAction());
            }
            if (count != 0) {
                size += CodedOutputStream
                        .computeInt32Size(3, count);
            }
            if (duration != 0) {
                size += CodedOutputStream
                        .computeInt32Size(4, duration);
            }
            if (!url.isEmpty()) {
                size += CodedOutputStream.computeStringSize(5, getUrl());
            }
            if (!page.isEmpty()) {
                size += CodedOutputStream.computeStringSize(6, getPage());
            }
            if (!referrer.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(7, getReferrer());
            }
            if (!title.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(8, getTitle());
            }
            if (viewWidth != 0) {
                size += CodedOutputStream
                        .computeInt32Size(9, viewWidth);
            }
            if (viewHeight != 0) {
                size += CodedOutputStream
                        .computeInt32Size(10, viewHeight);
            }
            if (screenX != 0) {
                size += CodedOutputStream
                        .computeInt32Size(11, screenX);
            }
            if (screenY != 0) {
                size += CodedOutputStream
                        .computeInt32Size(12, screenY);
            }
            if (pageIndex != 0) {
                size += CodedOutputStream
                        .computeInt32Size(13, pageIndex);
            }
            if (!sessionId.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(14, getSessionId());
            }
            if (!deviceId.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(15, getDeviceId());
            }
            if (!userId.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(16, getUserId());
            }
            if (startTime != 0) {
                size += CodedOutputStream
                        .computeInt32Size(17, startTime);
            }
            if (endTime != 0) {
                size += CodedOutputStream
                        .computeInt32Size(18, endTime);
            }

            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Returns a builder that still points at the shared default until its first setter call.
         */
        public static EventInfoBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Setters appear in mixed order, but each changes only its own field, copying the message
         * first; string setters reject null through EventInfo's private setters.
         */
        public static final class EventInfoBuilder
                extends GeneratedMessageLite.Builder<EventInfo, EventInfoBuilder> implements EventInfoOrBuilder
        {
            // Construct using InfoRawProto.EventInfo.newBuilder()
            private EventInfoBuilder() {
                super(DEFAULT_INSTANCE);
            }

            public EventInfoBuilder setName(final String value) {
                copyOnWrite();
                ((EventInfo) instance).setName(value);
                return this;
            }

            public EventInfoBuilder setAction(final String value) {
                copyOnWrite();
                ((EventInfo) instance).setAction(value);
                return this;
            }

            public EventInfoBuilder setCount(final int value) {
                copyOnWrite();
                ((EventInfo) instance).setCount(value);
                return this;
            }

            public EventInfoBuilder setDuration(final int value) {
                copyOnWrite();
                ((EventInfo) instance).setDuration(value);
                return this;
            }

            public EventInfoBuilder setUrl(final String value) {
                copyOnWrite();
                ((EventInfo) instance).setUrl(value);
                return this;
            }

            public EventInfoBuilder setViewWidth(final int value) {
                copyOnWrite();
                ((EventInfo) instance).setViewWidth(value);
                return this;
            }

            public EventInfoBuilder setPage(final String value) {
                copyOnWrite();
                ((EventInfo) instance).setPage(value);
                return this;
            }

            public EventInfoBuilder setViewHeight(final int value) {
                copyOnWrite();
                ((EventInfo) instance).setViewHeight(value);
                return this;
            }

            public EventInfoBuilder setReferrer(final String value) {
                copyOnWrite();
                ((EventInfo) instance).setReferrer(value);
                return this;
            }

            public EventInfoBuilder setScreenX(final int value) {
                copyOnWrite();
                ((EventInfo) instance).setScreenX(value);
                return this;
            }

            public EventInfoBuilder setTitle(final String value) {
                copyOnWrite();
                ((EventInfo) instance).setTitle(value);
                return this;
            }

            public EventInfoBuilder setScreenY(final int value) {
                copyOnWrite();
                ((EventInfo) instance).setScreenY(value);
                return this;
            }

            public EventInfoBuilder setSessionId(final String value) {
                copyOnWrite();
                ((EventInfo) instance).setSessionId(value);
                return this;
            }

            public EventInfoBuilder setPageIndex(final int value) {
                copyOnWrite();
                ((EventInfo) instance).setPageIndex(value);
                return this;
            }

            public EventInfoBuilder setDeviceId(final String value) {
                copyOnWrite();
                ((EventInfo) instance).setDeviceId(value);
                return this;
            }

            public EventInfoBuilder setStartTime(final int value) {
                copyOnWrite();
                ((EventInfo) instance).setStartTime(value);
                return this;
            }

            public EventInfoBuilder setUserId(final String value) {
                copyOnWrite();
                ((EventInfo) instance).setUserId(value);
                return this;
            }

            public EventInfoBuilder setEndTime(final int value) {
                copyOnWrite();
                ((EventInfo) instance).setEndTime(value);
                return this;
            }
        }

        /**
         * Runtime entry point for EventInfo, following ClientInfo's structure; all fields are
         * scalars or strings, so freezing does nothing.
         */
        @Override
        protected final Object dynamicMethod(
                final MethodToInvoke method,
                final Object arg0,
                final Object arg1)
        {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new EventInfo();
                }
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Merges or compares all eighteen fields; a non-default value on other replaces
                // this one under a merge.
                case VISIT: {
                    final Visitor visitor = (Visitor) arg0;
                    final EventInfo other = (EventInfo) arg1;
                    name = visitor.visitString(!name.isEmpty(), name, !other.name.isEmpty(), other.name);
                    action = visitor.visitString(!action.isEmpty(), action,
                            !other.action.isEmpty(), other.action);
                    count = visitor.visitInt(count != 0, count, other.count != 0, other.count);
                    duration =
                            visitor.visitInt(duration != 0, duration, other.duration != 0, other.duration);
                    url = visitor.visitString(!url.isEmpty(), url, !other.url.isEmpty(), other.url);
                    page = visitor.visitString(!page.isEmpty(), page, !other.page.isEmpty(), other.page);
                    referrer = visitor.visitString(!referrer.isEmpty(), referrer,
                            !other.referrer.isEmpty(), other.referrer);
                    title = visitor.visitString(!title.isEmpty(), title,
                            !other.title.isEmpty(), other.title);
                    viewWidth = visitor.visitInt(viewWidth != 0, viewWidth, other.viewWidth != 0, other.viewWidth);
                    viewHeight = visitor.visitInt(viewHeight != 0, viewHeight,
                                    other.viewHeight != 0, other.viewHeight);
                    screenX = visitor.visitInt(screenX != 0, screenX, other.screenX != 0, other.screenX);
                    screenY = visitor.visitInt(screenY != 0, screenY, other.screenY != 0, other.screenY);
                    pageIndex = visitor.visitInt(pageIndex != 0, pageIndex, other.pageIndex != 0, other.pageIndex);
                    sessionId = visitor.visitString(!sessionId.isEmpty(), sessionId,
                            !other.sessionId.isEmpty(), other.sessionId);
                    deviceId = visitor.visitString(!deviceId.isEmpty(), deviceId,
                                    !other.deviceId.isEmpty(), other.deviceId);
                    userId =
                            visitor.visitString(!userId.isEmpty(), userId,
                                    !other.userId.isEmpty(), other.userId);
                    startTime =
                            visitor.visitInt(startTime != 0, startTime, other.startTime != 0, other.startTime);
                    endTime =
                            visitor.visitInt(endTime != 0, endTime, other.endTime != 0, other.endTime);
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    }
                    return this;
                }
                // Tags are number << 3 | type: 10, 18 and 42 to 66 are strings (type 2); 24, 32
                // and 72 to 104 are int32 varints (type 0).
                case MERGE_FROM_STREAM: {
                    final CodedInputStream input = (CodedInputStream) arg0;
                    final ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            final int tag = input.readTag();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                case 10: {
                                    name = input.readStringRequireUtf8();
                                    break;
                                }
                                case 18: {
                                    action = input.readStringRequireUtf8();
                                    break;
                                }
                                case 24: {
                                    count = input.readInt32();
                                    break;
                                }
                                case 32: {
                                    duration = input.readInt32();
                                    break;
                                }
                                case 42: {
                                    url = input.readStringRequireUtf8();
                                    break;
                                }
                                case 50: {
                                    page = input.readStringRequireUtf8();
                                    break;
                                }
                                case 58: {
                                    referrer = input.readStringRequireUtf8();
                                    break;
                                }
                                case 66: {
                                    title = input.readStringRequireUtf8();
                                    break;
                                }
                                case 72: {
                                    viewWidth = input.readInt32();
                                    break;
                                }
                                case 80: {
                                    viewHeight = input.readInt32();
                                    break;
                                }
                                case 88: {
                                    screenX = input.readInt32();
                                    break;
                                }
                                case 96: {
                                    screenY = input.readInt32();
                                    break;
                                }
                                case 104: {
                                    pageIndex = input.readInt32();
                                    break;
                                }
                                // 114 = 14 << 3 | 2. From field 16 on, tags exceed 127 and take
                                // two bytes on the wire, but readTag returns them as plain ints
                                // such as 130 and 136.
                                case 114:{
                                    sessionId = input.readStringRequireUtf8();
                                    break;
                                }
                                case 122:{
                                    deviceId = input.readStringRequireUtf8();
                                    break;
                                }
                                case 130:{
                                    userId = input.readStringRequireUtf8();
                                    break;
                                }
                                case 136:{
                                    startTime = input.readInt32();
                                    break;
                                }
                                case 144:{
                                    endTime = input.readInt32();
                                    break;
                                }
                                default: {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        } catch (final InvalidProtocolBufferException e) {
                            throw new RuntimeException(
                                    e.setUnfinishedMessage(this));
                        } catch (final IOException e) {
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        } finally {
                        }
                    }
                }
                // MERGE_FROM_STREAM falls through to here when its loop ends, returning
                // DEFAULT_INSTANCE while the parsed values stay in this instance.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
                case NEW_BUILDER: {
                    return new EventInfoBuilder();
                }
                case GET_PARSER: {
                    if (PARSER == null) {
                        synchronized (EventInfo.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
            }
            throw new UnsupportedOperationException();
        }

        /**
         * Shared, frozen instance with all defaults; NeuronEvent2.getEventInfo returns it when no
         * event info is stored.
         */
        private static final EventInfo DEFAULT_INSTANCE;

        static {
            DEFAULT_INSTANCE = new EventInfo();
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static EventInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Null until the first GET_PARSER request; volatile for the double-checked locking there.
         */
        private static volatile Parser<EventInfo> PARSER;

        /**
         * Used by NeuronEvent2 when it meets tag 138.
         */
        public static Parser<EventInfo> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Marker interface for EventInfo and its builder, declaring no accessors of its own.
     */
    public interface EventInfoOrBuilder extends MessageLiteOrBuilder {}

    /**
     * Field 13 of NeuronEvent2: a repeated field 1 holding EventEntry messages in order. Entries
     * are appended through the builder or by parsing, and MAKE_IMMUTABLE freezes the list when the
     * message is built.
     */
    public static final class EventList extends
            GeneratedMessageLite<EventList, EventList.EventListBuilder>
            implements EventListOrBuilder
    {
        // Use EventList.newBuilder() to construct.
        private EventList() { }

        /**
         * One list element: a type string in field 1 and a string map in field 2, encoded the same
         * way as NeuronEvent2's extras.
         */
        public static final class EventEntry extends
                GeneratedMessageLite<EventEntry, EventEntry.EventEntryBuilder>
                implements EventEntryOrBuilder
        {
            // Use EventEntry.newBuilder() to construct.
            private EventEntry() { }

            // Entry prototype used to read and write the string map in field 2.
            private static final class ExtrasDefaultEntryHolder
            {
                /**
                 * Key and value default to "". The nested holder class delays creating this
                 * prototype until the first map read or write, through JVM class initialization.
                 */
                static final MapEntryLite<
                        String,
                        String>
                        extrasDefaultEntry =
                        MapEntryLite
                                .newDefaultInstance(
                                        WireFormat.FieldType.STRING,
                                        "",
                                        WireFormat.FieldType.STRING,
                                        "");
            }

            private int bitField;

            /**
             * Field 1, written only when non-empty.
             */
            private String type = "";

            public String getType() {
                return type;
            }

            private void setType(final String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                type = value;
            }

            /**
             * Starts as the shared empty, frozen map field; internalGetMutableExtras swaps in a
             * private copy before the first insertion.
             */
            private MapFieldLite<String, String> extras =
                    MapFieldLite.emptyMapField();

            private MapFieldLite<String, String>
                    internalGetExtras()
            {
                return extras;
            }

            /**
             * Copies only when frozen, so several insertions during one builder session share a
             * single copy.
             */
            private MapFieldLite<String, String>
                    internalGetMutableExtras()
            {
                if (!extras.isMutable()) {
                    extras = extras.mutableCopy();
                }
                return extras;
            }

            /**
             * Read-only live view; writes through it throw UnsupportedOperationException.
             */
            public Map<String, String> getExtras() {
                return Collections
                        .unmodifiableMap(internalGetExtras());
            }

            /**
             * Called only from EventEntryBuilder.putAllExtras, after copyOnWrite.
             */
            private Map<String, String> getMutableExtras() {
                return internalGetMutableExtras();
            }

            /**
             * Writes the type first and then one field-2 record per map pair in iteration order;
             * an entry with an empty type and an empty map writes nothing.
             */
            @Override
            public void writeTo(
                    final CodedOutputStream output)
                    throws IOException
            {
                if (!type.isEmpty()) {
                    output.writeString(1, getType());
                }
                for (final Map.Entry<
                        String,
                        String> entry : internalGetExtras()
                        .entrySet())
                {
                    ExtrasDefaultEntryHolder.extrasDefaultEntry
                            .serializeTo(
                                    output,
                                    2,
                                    entry .getKey(),
                                    entry.getValue());
                }
            }

            /**
             * Caches the byte count. Example: type "a" alone costs 1 + 1 + 1 = 3 bytes, and each
             * map pair adds its own tag, length and encoded key and value.
             */
            @Override
            public int getSerializedSize() {
                int size = memoizedSerializedSize;
                if (size != -1) {
                    return size;
                }

                size = 0;
                if (!type.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(1, getType());
                }
                for (final Map.Entry<
                        String,
                        String> entry : internalGetExtras()
                        .entrySet())
                {
                    size +=
                            ExtrasDefaultEntryHolder.extrasDefaultEntry
                                    .computeMessageSize(2, entry.getKey(), entry.getValue());
                }

                memoizedSerializedSize = size;
                return size;
            }

            /**
             * Returns a builder that still points at the shared default until its first setter
             * call.
             */
            public static EventEntryBuilder
                    newBuilder()
            {
                return
                        DEFAULT_INSTANCE .toBuilder();
            }

            /**
             * Fluent builder with two setters, each copying on first write before delegating.
             */
            public static final class EventEntryBuilder extends
                    GeneratedMessageLite.Builder<
                            EventEntry,
                            EventEntryBuilder> implements EventEntryOrBuilder
            {
                // Construct using
                // InfoRawProto.EventList.EventEntry
                //     .newBuilder()
                private EventEntryBuilder() {
                    super(DEFAULT_INSTANCE);
                }

                public EventEntryBuilder setType(final String value) {
                    copyOnWrite();
                    ((EventEntry) instance)
                            .setType(value);
                    return this;
                }

                /**
                 * Adds every pair into the entry's own map; existing keys are overwritten by the
                 * incoming values.
                 */
                public
                EventEntryBuilder putAllExtras( final Map<
                        String,
                        String> value)
                {
                    copyOnWrite();
                    ((EventEntry) instance)
                            .getMutableExtras()
                            .putAll(value);
                    return this;
                }
            }

            /**
             * Runtime entry point for EventEntry; unlike the scalar-only messages, freezing here
             * must also freeze the map.
             */
            @Override
            protected final Object dynamicMethod(
                    final MethodToInvoke method,
                    final Object arg0,
                    final Object arg1)
            {
                switch (method) {
                    case NEW_MUTABLE_INSTANCE: {
                        return new EventEntry();
                    }
                    case IS_INITIALIZED: {
                        return DEFAULT_INSTANCE;
                    }
                    // The type follows the "non-default on other wins" rule; visitMap adds other's
                    // pairs under a merge.
                    case VISIT: {
                        final Visitor visitor = (Visitor) arg0;
                        final EventEntry other = (EventEntry) arg1;
                        type =
                                visitor.visitString(!type.isEmpty(), type,
                                        !other.type.isEmpty(), other.type);
                        extras =
                                visitor.visitMap(
                                        extras,
                                        other.internalGetExtras());
                        if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                            bitField |= other.bitField;
                        }
                        return this;
                    }
                    // 10 = 1 << 3 | 2 is the type and 18 = 2 << 3 | 2 is one map pair; each pair
                    // record adds to the map, with the last value winning for a repeated key.
                    case MERGE_FROM_STREAM: {
                        final CodedInputStream input = (CodedInputStream) arg0;
                        final ExtensionRegistryLite extensionRegistry =
                                (ExtensionRegistryLite) arg1;
                        boolean done = false;
                        while (!done) {
                            try {
                                final int tag = input.readTag();
                                switch (tag) {
                                    case 0: {
                                        done = true;
                                        break;
                                    }
                                    case 10: {
                                        type = input.readStringRequireUtf8();
                                        break;
                                    }
                                    case 18: {
                                        if (!extras.isMutable()) {
                                            extras =
                                                    extras.mutableCopy();
                                        }
                                        ExtrasDefaultEntryHolder.extrasDefaultEntry
                                                .parseInto(extras, input, extensionRegistry);
                                        break;
                                    }
                                    default: {
                                        if (!input.skipField(tag)) {
                                            done = true;
                                        }
                                        break;
                                    }
                                }
                            } catch (final InvalidProtocolBufferException e) {
                                throw new RuntimeException(e
                                        .setUnfinishedMessage(this));
                            } catch (final IOException e) {
                                throw new RuntimeException(
                                        new InvalidProtocolBufferException(
                                                e.getMessage()).setUnfinishedMessage(this));
                            } finally {
                            }
                        }
                    }
                    // MERGE_FROM_STREAM falls through to here when its loop ends, returning
                    // DEFAULT_INSTANCE while the parsed values stay in this instance.
                    case GET_DEFAULT_INSTANCE: {
                        return DEFAULT_INSTANCE;
                    }
                    // Freezes the map so a built entry cannot change through its internal map.
                    case MAKE_IMMUTABLE: {
                        extras.makeImmutable();
                        return null;
                    }
                    case GET_MEMOIZED_IS_INITIALIZED: {
                        return (byte) 1;
                    }
                    case SET_MEMOIZED_IS_INITIALIZED: {
                        return null;
                    }
                    case NEW_BUILDER: {
                        return
                                new EventEntry
                                        .EventEntryBuilder();
                    }
                    case GET_PARSER: {
                        if (PARSER == null) {
                            synchronized (EventEntry.class) {
                                if (PARSER == null) {
                                    PARSER =
                                            new DefaultInstanceBasedParser<>(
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
             * Shared, frozen instance with an empty type and map; builders start from it.
             */
            private static final EventEntry DEFAULT_INSTANCE;

            static {
                DEFAULT_INSTANCE =
                        new EventEntry();
                DEFAULT_INSTANCE.makeImmutable();
            }

            /**
             * Null until the first GET_PARSER request; volatile for the double-checked locking
             * there.
             */
            private static volatile Parser<
                    EventEntry> PARSER;

            /**
             * Used by EventList when it reads tag 10.
             */
            public static Parser<
                    EventEntry> parser() {
                return DEFAULT_INSTANCE.getParserForType();
            }
        }

        /**
         * Marker interface for EventEntry and its builder, declaring no accessors of its own.
         */
        public interface EventEntryOrBuilder
                extends MessageLiteOrBuilder
        {
        }

        /**
         * Starts as the shared empty list, which cannot be modified; ensureEventsMutable replaces
         * it with a private copy before the first add.
         */
        private Internal.ProtobufList<
                EventEntry> events =
                emptyProtobufList();

        /**
         * Returns the stored list object itself rather than a read-only wrapper; for a built
         * message it has been frozen by MAKE_IMMUTABLE.
         */
        public List<EventEntry> getEvents() {
            return events;
        }

        /**
         * Copies only when the list is frozen, so a run of adds on one builder shares a single
         * copy.
         */
        private void ensureEventsMutable() {
            if (!events.isModifiable()) {
                events = GeneratedMessageLite.mutableCopy(events);
            }
        }

        /**
         * The null check comes before the copy, so a rejected null leaves the list exactly as it
         * was.
         */
        private void addEvents(final EventList.EventEntry value) {
            if (value == null) {
                throw new NullPointerException();
            }

            ensureEventsMutable();
            events.add(value);
        }

        /**
         * Each entry becomes its own field-1 record, in list order, written as tag, length and
         * bytes; an empty list writes nothing.
         */
        @Override
        public void writeTo(
                final CodedOutputStream output)
                throws IOException
        {
            for (int i = 0; i < events.size(); i++) {
                output.writeMessage(1, events.get(i));
            }
        }

        /**
         * Example: two entries that each hold only type "a" have an inner size of 3, so each costs
         * 1 tag + 1 length + 3 = 5 bytes, and the total is 10.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            for (int i = 0; i < events.size(); i++) {
                size += CodedOutputStream.computeMessageSize(1, events.get(i));
            }

            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Returns a builder that still points at the shared default until its first addEvents
         * call.
         */
        public static EventListBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static final class EventListBuilder extends
                GeneratedMessageLite.Builder<EventList, EventListBuilder> implements EventListOrBuilder
        {
            // Construct using InfoRawProto.EventList
            //     .newBuilder()
            private EventListBuilder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * Appends at the end with no de-duplication, so adding the same entry twice stores it
             * twice.
             */
            public EventListBuilder addEvents(
                    final EventEntry value) {
                copyOnWrite();
                ((EventList) instance).addEvents(value);
                return this;
            }
        }

        /**
         * Runtime entry point for EventList; its cases are listed in a different order from the
         * other messages, which has no effect because each returns or throws on its own.
         */
        @Override
        protected final Object dynamicMethod(
                final MethodToInvoke method,
                final Object arg0,
                final Object arg1)
        {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new EventList();
                }
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // Freezes the list so a built EventList cannot gain or lose entries.
                case MAKE_IMMUTABLE: {
                    events.makeImmutable();
                    return null;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
                case NEW_BUILDER: {
                    return new EventList.EventListBuilder();
                }
                // visitList under a merge appends other's entries after this one's; for example, 2
                // entries merged with 3 give 5 entries, this one's first.
                case VISIT: {
                    final Visitor visitor =
                            (Visitor) arg0;
                    final EventList other = (EventList) arg1;
                    events =
                            visitor.visitList(events, other.events);
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    }
                    return this;
                }
                // Tag loop with a single known tag; unknown tags are skipped and discarded.
                case MERGE_FROM_STREAM: {
                    final CodedInputStream input = (CodedInputStream) arg0;
                    final ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            final int tag = input.readTag();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                // 10 = 1 << 3 | 2: each occurrence holds one EventEntry, which is
                                // appended after the ones read before it.
                                case 10: {
                                    if (!events.isModifiable()) {
                                        events =
                                                GeneratedMessageLite.mutableCopy(events);
                                    }
                                    events.add(
                                            input
                                                    .readMessage(
                                                            EventEntry.parser(),
                                                            extensionRegistry));
                                    break;
                                }
                                default: {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        } catch (final InvalidProtocolBufferException e) {
                            throw new RuntimeException(e
                                    .setUnfinishedMessage(this));
                        } catch (final IOException e) {
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        } finally {
                        }
                    }
                }
                // MERGE_FROM_STREAM falls through to here when its loop ends, returning
                // DEFAULT_INSTANCE while the parsed entries stay in this instance.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                // Lazily creates the parser with double-checked locking on EventList.class.
                case GET_PARSER: {
                    if (PARSER == null) {
                        synchronized (EventList.class) {
                            if (PARSER == null) {
                                PARSER =
                                        new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
            }
            throw new UnsupportedOperationException();
        }

        /**
         * Shared, frozen empty list message; NeuronEvent2.getEventList returns it when no list is
         * stored.
         */
        private static final EventList DEFAULT_INSTANCE;

        static {
            DEFAULT_INSTANCE = new EventList();
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static EventList getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Null until the first GET_PARSER request; volatile for the double-checked locking there.
         */
        private static volatile Parser<EventList> PARSER;

        /**
         * Used by NeuronEvent2 when it meets tag 106.
         */
        public static Parser<EventList> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Marker interface for EventList and its builder, declaring no accessors of its own.
     */
    public interface EventListOrBuilder
            extends MessageLiteOrBuilder
    {
    }


    /**
     * A message with no fields, embedded as field 12 of NeuronEvent2. It serializes to zero bytes,
     * and parsing consumes and discards every field the input holds, so any content it had on the
     * wire is lost in a parse and re-serialize round trip.
     */
    public static final class EmptyInfo extends
            GeneratedMessageLite<EmptyInfo, EmptyInfo.EmptyInfoBuilder> implements EmptyInfoOrBuilder
    {
        private EmptyInfo() {
        }

        /**
         * Has no fields, so nothing is written; when nested, only the enclosing tag and a zero
         * length appear.
         */
        @Override
        public void writeTo(
                final CodedOutputStream output)
                throws IOException
        {
        }

        /**
         * Always computes and caches 0.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;

            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Builder with no setters; it only lets the runtime's builder machinery produce EmptyInfo
         * instances, for example during merges.
         */
        public static final class EmptyInfoBuilder
                extends
                GeneratedMessageLite.Builder<EmptyInfo, EmptyInfoBuilder>
                implements EmptyInfoOrBuilder
        {
            private EmptyInfoBuilder() {
                super(DEFAULT_INSTANCE);
            }
        }

        @Override
        protected final Object dynamicMethod(
                final MethodToInvoke method,
                final Object arg0,
                final Object arg1)
        {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new EmptyInfo();
                }
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // There are no fields to visit, so the visitor is never called and this is
                // returned unchanged.
                case VISIT: {
                    final Visitor visitor = (Visitor) arg0;
                    final EmptyInfo other = (EmptyInfo) arg1;
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    }
                    return this;
                }
                // Every tag other than 0 reaches skipField, so the loop only consumes input until
                // it ends or an end-group tag stops it.
                case MERGE_FROM_STREAM: {
                    final CodedInputStream input = (CodedInputStream) arg0;
                    final ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            final int tag = input.readTag();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                default: {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        } catch (final InvalidProtocolBufferException e) {
                            throw new RuntimeException(e
                                    .setUnfinishedMessage(this));
                        } catch (final IOException e) {
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        } finally {
                        }
                    }
                }
                // MERGE_FROM_STREAM falls through to here when its loop ends, returning
                // DEFAULT_INSTANCE.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
                case NEW_BUILDER: {
                    return new EmptyInfo.EmptyInfoBuilder();
                }
                case GET_PARSER: {
                    if (PARSER == null) {
                        synchronized (EmptyInfo.class) {
                            if (PARSER == null) {
                                PARSER =
                                        new DefaultInstanceBasedParser<>(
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
         * Shared, frozen instance; NeuronEvent2.getExtra returns it when no value is stored.
         */
        private static final EmptyInfo DEFAULT_INSTANCE;

        static {
            DEFAULT_INSTANCE = new EmptyInfo();
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static EmptyInfo getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * Null until the first GET_PARSER request; volatile for the double-checked locking there.
         */
        private static volatile Parser<EmptyInfo> PARSER;

        /**
         * Used by NeuronEvent2 when it meets tag 98.
         */
        public static Parser<EmptyInfo> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
}
