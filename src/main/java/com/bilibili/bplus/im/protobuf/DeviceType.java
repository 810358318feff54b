package com.bilibili.bplus.im.protobuf;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * The client's device kinds (our own numbering).
 */
public enum DeviceType implements WireEnum {
    EN_DEV_TYPE_ANDROID(1),
    EN_DEV_TYPE_IOS(2);

    public static final ProtoAdapter<DeviceType> ADAPTER = ProtoAdapter.newEnumAdapter(DeviceType.class);

    private final int value;

    DeviceType(int value) {
        this.value = value;
    }

    /** The constant for the value, or null. */
    public static DeviceType fromValue(int value) {
        for (DeviceType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    @Override
    public int getValue() {
        return value;
    }
}
