package com.bilibili.bplus.im.protobuf;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * The command of an IM packet (MsgBody.cmd): the client's requests, whose replies come back under
 * the same command, and the server's pushes (message notify, kick out, friend applications).
 */
public enum CmdId implements WireEnum {
  EN_CMD_ID_SHAKE_HAND(1),

  EN_CMD_ID_LOGIN(2),

  EN_CMD_ID_LOGOUT(3),

  EN_CMD_ID_HEARTBEAT(4),

  EN_CMD_ID_SEND_MSG(5),

  EN_CMD_ID_SYNC_MSG(6),

  EN_CMD_ID_SYNC_ACK(7),

  EN_CMD_ID_SYNC_RELATION(8),

  EN_CMD_ID_SYNC_GET_MSS(9),

  EN_CMD_ID_SYNC_UPD_MSS(10),

  EN_CMD_ID_FRESH(11),

  EN_CMD_ID_MSG_NOTIFY(12),

  EN_CMD_ID_KICK_OUT(13),

  EN_CMD_ID_FRIEND_APPLY(14),

  EN_CMD_ID_FRIEND_ACK_APPLY(15);

  public static final ProtoAdapter<CmdId> ADAPTER = ProtoAdapter.newEnumAdapter(CmdId.class);

  private final int value;

  CmdId(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static CmdId fromValue(int value) {
    for (CmdId cmd : values()) {
      if (cmd.value == value) {
        return cmd;
      }
    }
    return null;
  }

  @Override
  public int getValue() {
    return value;
  }
}
