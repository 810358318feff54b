/*
 * Defines the result codes carried in instant-messaging protobuf messages, each tied to a fixed
 * integer wire number. The Wire adapter writes a constant as the number from getValue and reads it
 * back through fromValue. The two directions must stay in step: every constant's number needs a
 * matching case in fromValue, or a decoded message would not yield that constant. Numbers outside
 * the table decode to no constant.
 */
package com.bilibili.bplus.im.protobuf;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Codes are grouped into numeric ranges: negatives and 0 to 2 are general results, 20001 to 20004
 * are login, 21001 to 21016 are message sending, 22000 to 22999 are relation oplog, 23000 to 23999
 * are friend service, 25000 to 25999 are single chat, and 50001 and 700006 upward are group codes.
 * Declaration order is not numeric, since 1 and 2 come before 0. That means ordinal() differs from
 * the wire number (EN_MSG_RET_SUCC has ordinal 2 but value 0), so only getValue should be used as
 * the code.
 */
public enum MsgRetCode implements WireEnum {
  EN_MSG_RET_GROUP_NOT_EXIST(1),
  EN_MSG_RET_INVALID_PARAM(2),
  /**
   * Value 0 is the success result; every other constant reports a failure or a range marker.
   */
  EN_MSG_RET_SUCC(0),
  EN_MSG_RET_PARSE_ERR(-1),
  EN_MSG_RET_TIMEOUT(-2),
  EN_MSG_RET_SYSTEM_ERR(-3),
  EN_MSG_RET_SKEY_INVALID(-4),
  EN_MSG_RET_MISS_HAND(-5),
  EN_MSG_RET_NOT_LOGIN(-6),
  EN_MSG_RET_GET_LOCK_FAIL(-7),
  EN_MSG_RET_CALL_REDIS_FAIL(-8),
  /**
   * These two have the largest magnitudes among the negative codes, far below the -1 to -8 run.
   */
  EN_MSG_RET_SYSTEM_BUSY(-99999),
  EN_MSG_RET_DEP_SERVICE_DOWN(-100000),
  ERR_LOGIN_SERVICE_ACCESSKEY_ILLIGAL(20001),
  ERR_LOGIN_SERVICE_GET_SEQNO_FAILED(20002),
  ERR_LOGIN_SERVICE_SET_ROUNTER_FAILED(20003),
  ERR_LOGIN_SERVICE_DEV_CONFLICT_FAILED(20004),
  ERR_MSG_SERVICE_FORBIDDEN_CONTENT(21001),
  ERR_MSG_SERVICE_PRIVILEGE_DENIED(21002),
  ERR_MSG_SERVICE_RECEIVER_EMPTY(21003),
  ERR_MSG_SERVICE_WRITE_MSG_FAILED(21004),
  ERR_MSG_SERVICE_PUBLISHER_KALFKA_FAILED(21005),
  ERR_MSG_SERVICE_CALL_GROUP_FAILED(21006),
  ERR_MSG_SERVICE_MSG_TOO_LONG(21007),
  ERR_MSG_SERVICE_CALL_FRIEND_FAILED(21008),
  ERR_MSG_SERVICE_NOT_FRIENDS(21009),
  /**
   * Numbers 21010 to 21012 have no constant, so fromValue returns null for them.
   */
  ERR_MSG_SERVICE_SEND_MSG_TOO_FREQUENCY(21013),
  ERR_MSG_SERVICE_SEND_MSG_DISABLED(21014),
  ERR_MSG_SERVICE_MOBILE_PHONE_NOT_BIND(21015),
  ERR_MSG_SERVICE_LV_NOT_ENOUGH(21016),
  /**
   * The START and END entries are real constants with their own numbers, 22000 and 22999, and
   * fromValue returns them like any other code. Any number between 22004 and 22998 has no constant
   * and maps to null.
   */
  ERR_RET_RELATION_OPLOG_DAO_START(22000),
  ERR_RET_RELATION_OPLOG_DAO_SET_SEQNO_FAILED(22001),
  ERR_RET_RELATION_OPLOG_DAO_QUERY_OPLOG_FAILED(22002),
  ERR_RET_RELATION_OPLOG_DAO_STORAGE_OPLOG_FAILED(22003),
  ERR_RET_RELATION_OPLOG_DAO_END(22999),
  /**
   * Same START and END pattern as the oplog range: 23000 and 23999 bound codes 23001 to 23014.
   */
  ERR_RET_FRIEND_SERVICE_START(23000),
  ERR_RET_FRIEND_SERVICE_CALL_DAO_FAILED(23001),
  ERR_RET_FRIEND_SERVICE_SELF_MAX_FRIEND_NUM(23002),
  ERR_RET_FRIEND_SERVICE_TARGET_MAX_FRIEND_NUM(23003),
  ERR_RET_FRIEND_SERVICE_FRIEND_CHAIN_EXIST(23004),
  ERR_RET_FRIEND_SERVICE_APPLY_INSERT_FAILED(23005),
  ERR_RET_FRIEND_SERVICE_GET_FRIEND_INFO_FAILED(23006),
  ERR_RET_FRIEND_SERVICE_GET_APPLY_INFO_FALIED(23007),
  ERR_RET_FRIEND_SERVICE_APPLY_EXPIRED(23008),
  ERR_RET_FRIEND_SERVICE_SELF_PHONE_NOT_BIND(23009),
  ERR_RET_FRIEND_SERVICE_TARGET_PHONE_NOT_BIND(23010),
  ERR_RET_FRIEND_SERVICE_ADD_FRIEDNS_FALIED(23011),
  ERR_RET_FRIEND_SERVICE_CALL_RELATION_LOG_DAO_FAILED(23012),
  ERR_RET_FRIEND_SERVICE_DEL_FRIEDNS_FALIED(23013),
  ERR_RET_FRIEND_INVALID_USER(23014),
  ERR_RET_FRIEND_SERVICE_END(23999),
  /**
   * The single-chat range follows the same bracketing, with only 25001 to 25003 defined inside it.
   */
  ERR_SINGLE_CHAT_START(25000),
  ERR_SINGLE_CHAT_IN_BLACK_LIST(25001),
  ERR_SINGLE_CHAT_NOT_VIP(25002),
  ERR_SINGLE_CHAT_DEFRIEND(25003),
  ERR_SINGLE_CHAT_END(25999),
  ERR_GROUP_DAO_CANOT_AUTO_JOIN_EXITED_GROUP(50001),
  /**
   * This range is sparse: 700009, 700011, 700012, 700015 and 700018 to 700040 have no constant and
   * decode to null.
   */
  ERR_RET_CODE_USER_S_FORBIDDEN(700006),
  ERR_RET_CODE_INVALID_GROUP_ID(700007),
  ERR_RET_CODE_GROUP_NOT_EXIST(700008),
  ERR_RET_CODE_MASTER_NO_FANS_GROUP(700010),
  ERR_RET_CODE_GROUP_DISBAND(700013),
  ERR_RET_CODE_GROUP_NOT_IN_GROUP(700014),
  ERR_RET_CODE_USER_ALREADY_IN_GROUP(700016),
  ERR_RET_CODE_USER_ALREADY_IN_OTHER_GROUP_OF_ANCHOR(700017),
  ERR_RET_CODE_NO_FANS_GROUPS_ON_DISABLE_FANS_GROUPS(700041),
  ERR_RET_CODE_FANS_GROUP_DISABLED_ON_CREATE(700042),
  ERR_RET_CODE_FANS_GROUP_DISABLED_ON_AUTOJOIN(700043);

  /**
   * Built from the enum class, so it covers every constant declared above without a separate list.
   */
  public static final ProtoAdapter<MsgRetCode> ADAPTER = ProtoAdapter.newEnumAdapter(MsgRetCode.class);

  /**
   * Wire number for this constant, fixed at construction. The numbers are distinct across all
   * constants, which keeps the reverse lookup in fromValue unambiguous.
   */
  private final int value;

  private MsgRetCode(int value) {
    this.value = value;
  }

  /**
   * Reverse of getValue, done as an explicit switch rather than a scan over values(). For example,
   * fromValue(21013) returns ERR_MSG_SERVICE_SEND_MSG_TOO_FREQUENCY and fromValue(21010) returns
   * null. Callers must handle null for any unlisted number. A constant added above also needs a
   * case here, or it can be encoded but never decoded.
   */
  public static MsgRetCode fromValue(int value) {
    MsgRetCode retCode;
    switch (value) {
      // Cases run in ascending numeric order, starting at -100000, rather than in declaration
      // order, so a new code belongs at its numeric position.
      case -100000: {
        retCode = EN_MSG_RET_DEP_SERVICE_DOWN;
        break;
      }
      case -99999: {
        retCode = EN_MSG_RET_SYSTEM_BUSY;
        break;
      }
      case -8: {
        retCode = EN_MSG_RET_CALL_REDIS_FAIL;
        break;
      }
      case -7: {
        retCode = EN_MSG_RET_GET_LOCK_FAIL;
        break;
      }
      case -6: {
        retCode = EN_MSG_RET_NOT_LOGIN;
        break;
      }
      case -5: {
        retCode = EN_MSG_RET_MISS_HAND;
        break;
      }
      case -4: {
        retCode = EN_MSG_RET_SKEY_INVALID;
        break;
      }
      case -3: {
        retCode = EN_MSG_RET_SYSTEM_ERR;
        break;
      }
      case -2: {
        retCode = EN_MSG_RET_TIMEOUT;
        break;
      }
      case -1: {
        retCode = EN_MSG_RET_PARSE_ERR;
        break;
      }
      // Zero is matched like any other number and gives the success constant. Values are not
      // treated as defaults.
      case 0: {
        retCode = EN_MSG_RET_SUCC;
        break;
      }
      case 1: {
        retCode = EN_MSG_RET_GROUP_NOT_EXIST;
        break;
      }
      case 2: {
        retCode = EN_MSG_RET_INVALID_PARAM;
        break;
      }
      case 20001: {
        retCode = ERR_LOGIN_SERVICE_ACCESSKEY_ILLIGAL;
        break;
      }
      case 20002: {
        retCode = ERR_LOGIN_SERVICE_GET_SEQNO_FAILED;
        break;
      }
      case 20003: {
        retCode = ERR_LOGIN_SERVICE_SET_ROUNTER_FAILED;
        break;
      }
      case 20004: {
        retCode = ERR_LOGIN_SERVICE_DEV_CONFLICT_FAILED;
        break;
      }
      case 21001: {
        retCode = ERR_MSG_SERVICE_FORBIDDEN_CONTENT;
        break;
      }
      case 21002: {
        retCode = ERR_MSG_SERVICE_PRIVILEGE_DENIED;
        break;
      }
      case 21003: {
        retCode = ERR_MSG_SERVICE_RECEIVER_EMPTY;
        break;
      }
      case 21004: {
        retCode = ERR_MSG_SERVICE_WRITE_MSG_FAILED;
        break;
      }
      case 21005: {
        retCode = ERR_MSG_SERVICE_PUBLISHER_KALFKA_FAILED;
        break;
      }
      case 21006: {
        retCode = ERR_MSG_SERVICE_CALL_GROUP_FAILED;
        break;
      }
      case 21007: {
        retCode = ERR_MSG_SERVICE_MSG_TOO_LONG;
        break;
      }
      case 21008: {
        retCode = ERR_MSG_SERVICE_CALL_FRIEND_FAILED;
        break;
      }
      case 21009: {
        retCode = ERR_MSG_SERVICE_NOT_FRIENDS;
        break;
      }
      case 21013: {
        retCode = ERR_MSG_SERVICE_SEND_MSG_TOO_FREQUENCY;
        break;
      }
      case 21014: {
        retCode = ERR_MSG_SERVICE_SEND_MSG_DISABLED;
        break;
      }
      case 21015: {
        retCode = ERR_MSG_SERVICE_MOBILE_PHONE_NOT_BIND;
        break;
      }
      case 21016: {
        retCode = ERR_MSG_SERVICE_LV_NOT_ENOUGH;
        break;
      }
      case 22000: {
        retCode = ERR_RET_RELATION_OPLOG_DAO_START;
        break;
      }
      case 22001: {
        retCode = ERR_RET_RELATION_OPLOG_DAO_SET_SEQNO_FAILED;
        break;
      }
      case 22002: {
        retCode = ERR_RET_RELATION_OPLOG_DAO_QUERY_OPLOG_FAILED;
        break;
      }
      case 22003: {
        retCode = ERR_RET_RELATION_OPLOG_DAO_STORAGE_OPLOG_FAILED;
        break;
      }
      case 22999: {
        retCode = ERR_RET_RELATION_OPLOG_DAO_END;
        break;
      }
      case 23000: {
        retCode = ERR_RET_FRIEND_SERVICE_START;
        break;
      }
      case 23001: {
        retCode = ERR_RET_FRIEND_SERVICE_CALL_DAO_FAILED;
        break;
      }
      case 23002: {
        retCode = ERR_RET_FRIEND_SERVICE_SELF_MAX_FRIEND_NUM;
        break;
      }
      case 23003: {
        retCode = ERR_RET_FRIEND_SERVICE_TARGET_MAX_FRIEND_NUM;
        break;
      }
      case 23004: {
        retCode = ERR_RET_FRIEND_SERVICE_FRIEND_CHAIN_EXIST;
        break;
      }
      case 23005: {
        retCode = ERR_RET_FRIEND_SERVICE_APPLY_INSERT_FAILED;
        break;
      }
      case 23006: {
        retCode = ERR_RET_FRIEND_SERVICE_GET_FRIEND_INFO_FAILED;
        break;
      }
      case 23007: {
        retCode = ERR_RET_FRIEND_SERVICE_GET_APPLY_INFO_FALIED;
        break;
      }
      case 23008: {
        retCode = ERR_RET_FRIEND_SERVICE_APPLY_EXPIRED;
        break;
      }
      case 23009: {
        retCode = ERR_RET_FRIEND_SERVICE_SELF_PHONE_NOT_BIND;
        break;
      }
      case 23010: {
        retCode = ERR_RET_FRIEND_SERVICE_TARGET_PHONE_NOT_BIND;
        break;
      }
      case 23011: {
        retCode = ERR_RET_FRIEND_SERVICE_ADD_FRIEDNS_FALIED;
        break;
      }
      case 23012: {
        retCode = ERR_RET_FRIEND_SERVICE_CALL_RELATION_LOG_DAO_FAILED;
        break;
      }
      case 23013: {
        retCode = ERR_RET_FRIEND_SERVICE_DEL_FRIEDNS_FALIED;
        break;
      }
      case 23014: {
        retCode = ERR_RET_FRIEND_INVALID_USER;
        break;
      }
      case 23999: {
        retCode = ERR_RET_FRIEND_SERVICE_END;
        break;
      }
      case 25000: {
        retCode = ERR_SINGLE_CHAT_START;
        break;
      }
      case 25001: {
        retCode = ERR_SINGLE_CHAT_IN_BLACK_LIST;
        break;
      }
      case 25002: {
        retCode = ERR_SINGLE_CHAT_NOT_VIP;
        break;
      }
      case 25003: {
        retCode = ERR_SINGLE_CHAT_DEFRIEND;
        break;
      }
      case 25999: {
        retCode = ERR_SINGLE_CHAT_END;
        break;
      }
      // The only code in the 50000 range.
      case 50001: {
        retCode = ERR_GROUP_DAO_CANOT_AUTO_JOIN_EXITED_GROUP;
        break;
      }
      case 700006: {
        retCode = ERR_RET_CODE_USER_S_FORBIDDEN;
        break;
      }
      case 700007: {
        retCode = ERR_RET_CODE_INVALID_GROUP_ID;
        break;
      }
      case 700008: {
        retCode = ERR_RET_CODE_GROUP_NOT_EXIST;
        break;
      }
      case 700010: {
        retCode = ERR_RET_CODE_MASTER_NO_FANS_GROUP;
        break;
      }
      case 700013: {
        retCode = ERR_RET_CODE_GROUP_DISBAND;
        break;
      }
      case 700014: {
        retCode = ERR_RET_CODE_GROUP_NOT_IN_GROUP;
        break;
      }
      case 700016: {
        retCode = ERR_RET_CODE_USER_ALREADY_IN_GROUP;
        break;
      }
      case 700017: {
        retCode = ERR_RET_CODE_USER_ALREADY_IN_OTHER_GROUP_OF_ANCHOR;
        break;
      }
      case 700041: {
        retCode = ERR_RET_CODE_NO_FANS_GROUPS_ON_DISABLE_FANS_GROUPS;
        break;
      }
      case 700042: {
        retCode = ERR_RET_CODE_FANS_GROUP_DISABLED_ON_CREATE;
        break;
      }
      case 700043: {
        retCode = ERR_RET_CODE_FANS_GROUP_DISABLED_ON_AUTOJOIN;
        break;
      }
      // Any unlisted number lands here, including gaps inside the marked ranges and negatives
      // other than -1 to -8, -99999 and -100000.
      default: {
        retCode = null;
      }
    }
    // A single exit point. Every case only assigns and breaks, so the result is exactly the mapped
    // constant or null.
    return retCode;
  }

  /**
   * Required by WireEnum. This is the number the adapter writes on the wire, and it equals the
   * constructor argument.
   */
  @Override
  public int getValue() {
    return value;
  }
}
