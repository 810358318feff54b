package com.bilibili.bplus.im.protobuf;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * The kinds of relation change that the relation sync logs (our own numbering).
 */
public enum RelationLogType implements WireEnum {
    EN_JOIN_GROUP(1),
    EN_EXIT_GROUP(2);

    public static final ProtoAdapter<RelationLogType> ADAPTER = ProtoAdapter.newEnumAdapter(RelationLogType.class);

    private final int value;

    RelationLogType(int value) {
        this.value = value;
    }

    /** The constant for the value, or null. */
    public static RelationLogType fromValue(int value) {
        for (RelationLogType type : values()) {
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
