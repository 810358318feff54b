/*
 * Maps the three wire integers 1, 2 and 3 to enum constants. fromValue and ADAPTER both convert
 * between those integers and the constants.
 */
package com.bilibili.bplus.im.protobuf;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum RecverType implements WireEnum {
  EN_RECVER_TYPE_PEER(1),

  EN_RECVER_TYPE_GROUP(2),

  EN_RECVER_TYPE_PEERS(3);

  /**
   * The enum adapter encodes each constant through getValue.
   */
  public static final ProtoAdapter<RecverType> ADAPTER = ProtoAdapter.newEnumAdapter(RecverType.class);

  private final int value;

  RecverType(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static RecverType fromValue(int value) {
    switch (value) {
      case 1: return EN_RECVER_TYPE_PEER;
      case 2: return EN_RECVER_TYPE_GROUP;
      case 3: return EN_RECVER_TYPE_PEERS;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
