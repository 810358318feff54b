/*
 * Converts a batch of protobuf IM messages on SerialWorkTask's background thread. doWork sorts
 * each message by type into chat, recall, notification, data-change, group-id and role-change
 * buckets. onWorkFinished then removes recalled chats, hands each non-empty bucket to the
 * ImMessageHandler sink, reconnects IMCore if any group change arrived, and finally calls the
 * callback. The buckets are filled and never cleared, so each instance handles one batch.
 */
package app.player;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.bplus.im.entity.ChatMessage;
import com.bilibili.bplus.im.entity.DataChangeNotify;
import com.bilibili.bplus.im.entity.GroupMemberRoleChangeItem;
import com.bilibili.bplus.im.entity.Notification;
import com.bilibili.bplus.im.protobuf.Msg;
import com.bilibili.bplus.im.protobuf.MsgType;
import com.bilibili.bplus.im.protobuf.RecverType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PbMessageConverter extends SerialWorkTask {
	/**
	 * Used only for peer messages, to tell own sent messages from received ones.
	 */
	private long selfUid = -1;
	protected ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
	protected ArrayList<Notification> notifications = new ArrayList<Notification>();
	protected ArrayList<DataChangeNotify> dataChanges = new ArrayList<DataChangeNotify>();
	private ArrayList<GroupMemberRoleChangeItem> roleChanges = new ArrayList<GroupMemberRoleChangeItem>();
	private ArrayList<Long> groupIds = new ArrayList<Long>();
	protected ArrayList<ChatMessage> drawBackMessages = new ArrayList<ChatMessage>();
	/**
	 * Only messages of the explicitly listed chat types are indexed here, so recall matching
	 * covers just those. A repeated msg_key keeps the last message.
	 */
	private HashMap<Long, ChatMessage> messagesByKey = new HashMap<Long, ChatMessage>();
	private List<Msg> msgs;
	Callback2 callback;
	private boolean hasGroupChange;
	private ImMessageHandler sink;

	public PbMessageConverter(List<Msg> msgs, long selfUid, ImMessageHandler sink, Callback2 callback) {
		mLogger = new ImLogger("PBMessageConverter");
		this.msgs = msgs;
		this.callback = callback;
		this.selfUid = selfUid;
		this.sink = sink;
	}

	@Override
	protected void doWork() {
		for (Msg msg : msgs) {
			// Null entries in the batch are skipped.
			if (msg == null) {
				continue;
			}
			MsgType type = MsgType.fromValue(msg.msg_type);
			mLogger.info("PBMessageConverter:"+type);
			// A type value with no known MsgType gives null and is handled in the else branch.
			if (type != null) {
				switch (type) {
				case EN_MSG_TYPE_NOTIFY_NEW_UP_RECIEVED:
				case EN_MSG_TYPE_NOTIFY_NEW_REPLY_RECIEVED:
				case EN_MSG_TYPE_NOTIFY_NEW_AT_RECIEVED:
				case EN_MSG_TYPE_NOTIFY_NEW_PRAISE_RECIEVED:
				case EN_MSG_TYPE_NOTIFY_NEW_REPLY_RECIEVED_V2:
				case EN_MSG_TYPE_NOTIFY_NEW_AT_RECIEVED_V2:
				case EN_MSG_TYPE_NOTIFY_NEW_PRAISE_RECIEVED_V2:
				case EN_MSG_TYPE_NOTICE_WATCH_LIST:
					dataChanges.add(toDataChange(msg));
					break;
				case EN_MSG_TYPE_GROUP_MEMBER_CHANGED:
				case EN_MSG_TYPE_GROUP_STATUS_CHANGED:
				case EN_MSG_TYPE_GROUP_DYNAMIC_CHANGED:
				case EN_MSG_TYPE_GROUP_LIST_CHANGED:
					// The flag only triggers one reconnect after the whole batch is delivered,
					// however many group changes arrive.
					this.hasGroupChange = true;
					dataChanges.add(toDataChange(msg));
					break;
				case EN_MSG_TYPE_SYS_GROUP_DISSOLVED:
				case EN_MSG_TYPE_SYS_GROUP_JOINED:
				case EN_MSG_TYPE_SYS_GROUP_MEMBER_EXITED:
				case EN_MSG_TYPE_SYS_GROUP_ADMIN_FIRED:
				case EN_MSG_TYPE_SYS_GROUP_MEMBER_KICKED:
				case EN_MSG_TYPE_SYS_GROUP_ADMIN_KICK_OFF:
				case EN_MSG_TYPE_SYS_GROUP_ADMIN_DUTY:
				case EN_MSG_TYPE_SYS_GROUP_AUTO_CREATED:
				case EN_MSG_TYPE_SYS_FRIEND_APPLY:
				case EN_MSG_TYPE_SYS_FRIEND_APPLY_ACK:
				case EN_MSG_TYPE_SYS_GROUP_APPLY_FOR_JOINING:
				case EN_MSG_TYPE_SYS_GROUP_ADMIN_ACCEPTED_USER_APPLY:
					notifications.add(toNotification(msg));
					break;
				case EN_MSG_TYPE_CHAT_MEMBER_JOINED:
				case EN_MSG_TYPE_CHAT_MEMBER_EXITED:
				case EN_MSG_TYPE_CHAT_GROUP_FREEZED:
				case EN_MSG_TYPE_CHAT_GROUP_DISSOLVED:
				case EN_MSG_TYPE_CHAT_GROUP_CREATED:
				case EN_MSG_TYPE_CHAT_POPUP_SESSION:
				case EN_MSG_TYPE_AUDIO:
				case EN_MSG_TYPE_PIC:
				case EN_MSG_TYPE_TEXT:
				case EN_MSG_TYPE_SHARE_V2:
				case EN_MSG_TYPE_SHARE:
				case EN_MSG_TYPE_CUSTOM_FACE: {
					ChatMessage chatMsg = toChatMessage(msg);
					chatMessages.add(chatMsg);
					messagesByKey.put(msg.msg_key, chatMsg);
				}
					break;
				case EN_MSG_TYPE_DRAW_BACK: {
					// Recalls are converted like chats, and their msg_key is matched against
					// messagesByKey in onWorkFinished.
					drawBackMessages.add(toChatMessage(msg));
				}
					break;
				case EN_MSG_TYPE_GROUP_DETAIL_CHANGED:
					Long gid = parseGroupId(msg.content);
					// parseGroupId returns 0 for a missing or unparseable id, so those entries are
					// dropped.
					if (gid != null && gid != 0) {
						groupIds.add(gid);
					}
					break;
				case EN_MSG_TYPE_GROUP_MEMBER_ROLE_CHANGED:
					GroupMemberRoleChangeItem roleChangeItem = parseRoleChange(msg.content);
					// parseRoleChange returns null after reporting a JSON error, so bad content is
					// skipped.
					if (roleChangeItem != null) {
						roleChanges.add(roleChangeItem);
					}
					break;
				default:
					break;
				}
			} else {
				// Unknown types from 1 to 99 are still delivered as chats but are not indexed for
				// recall, and any other unknown type is dropped.
				if (msg.msg_type > 0 && msg.msg_type < 100) {
					chatMessages.add(toChatMessage(msg));
				}
			}
		}
	}

	private GroupMemberRoleChangeItem parseRoleChange(String content) {
		try {
			mLogger.debug(content);
			return JSONObject.parseObject(content, GroupMemberRoleChangeItem.class);
		} catch (JSONException e) {
			ErrorReporter2.report(e);
			return null;
		}
	}

	/**
	 * Gives 0 when content parses to null, lacks group_id, or throws a JSONException, which is
	 * also reported.
	 */
	private Long parseGroupId(String content) {
		try {
			JSONObject obj = JSONObject.parseObject(content);
			if (obj == null) {
				return 0L;
			}
			Long groupId = obj.getLong("group_id");
			return groupId == null ? 0L : groupId;
		} catch (JSONException e) {
			ErrorReporter2.report(e);
			return 0L;
		}
	}

	@Override
	protected void onWorkFinished() {
		ArrayList<ChatMessage> removed = new ArrayList<ChatMessage>();
		// Collects this batch's chat messages whose key also appears in a recall. removeAll then
		// drops them from the chat list, so a recalled message is not delivered.
		for (ChatMessage msg : drawBackMessages) {
			if (messagesByKey.containsKey(msg.getMsgKey())) {
				removed.add(messagesByKey.get(msg.getMsgKey()));
			}
		}
		chatMessages.removeAll(removed);
		// Both lists go out together when either is non-empty, so a batch of only recalls sends an
		// empty chat list first.
		if (chatMessages.size() > 0 || drawBackMessages.size() > 0) {
			sink.onReceiveChatList(chatMessages);
			sink.onReceiveDrawbackList(drawBackMessages);
		}
		if (notifications.size() > 0) {
			sink.onGroupChange(notifications);
		}
		if (dataChanges.size() > 0) {
			sink.onDataChange(dataChanges);
		}
		if (groupIds.size() > 0) {
			// The boxed ids are copied into a primitive array in arrival order.
			long[] ids = new long[groupIds.size()];
			for (int i = 0; i < groupIds.size(); i++) {
				ids[i] = groupIds.get(i);
			}
			sink.onGroupDetailChange(ids);
		}
		if (roleChanges.size() > 0) {
			sink.onGroupMemberRoleChange(roleChanges);;
		}
		if (hasGroupChange) {
			// Reconnecting comes after every sink call, so listeners have the batch's data before
			// the connection is reset.
			IMCore.getInstance().reconnect();
		}
		// The callback is optional and always runs last.
		if (callback != null) {
			callback.onFinished();
		}
	}

	private ChatMessage toChatMessage(Msg msg) {
		ChatMessage ret = new ChatMessage();
		ret.setSenderUid(unboxOrZero(msg.sender_uid));
		// String concatenation means content is never null, because a null content becomes the
		// text null.
		ret.setContent("" + msg.content);
		ret.setReceiveId(unboxOrZero(msg.receiver_id));
		// A missing receiver type becomes 0, which is not the peer type tested below.
		ret.setConversationType(msg.receiver_type == null ? 0 : msg.receiver_type);
		ret.setMsgKey(unboxOrZero(msg.msg_key));
		ret.setSeqNo(unboxOrZero(msg.msg_seqno));
		ret.setStatus(2);
		ret.setAtUidList(msg.at_uids);
		// Timestamps arrive in seconds and are multiplied into milliseconds for Date; for example
		// 5 becomes Date(5000).
		ret.setTimestamp(new Date(unboxOrZero(msg.timestamp) * 1000));
		ret.setType(msg.msg_type);
		// A msg_status of 1 overrides the protobuf type with type 5.
		if (msg.msg_status != null && msg.msg_status == 1) {
			ret.setType(5);
		}
		// For peer chats received from someone else, the receive id becomes the sender, so both
		// directions share the other party's id. Messages sent by selfUid keep receiver_id.
		if (msg.receiver_type != null && msg.receiver_type == RecverType.EN_RECVER_TYPE_PEER.getValue()) {
			if (ret.getSenderUid() != selfUid) {
				ret.setReceiveId(msg.sender_uid);
			}
		}
		return ret;
	}

    /**
     * Only type, content, sequence number and timestamp are copied, and sender and receiver are
     * not.
     */
    public static Notification toNotification(Msg msg) {
        Notification ret = new Notification();
        ret.setType(msg.msg_type);
        ret.setContent(msg.content);
        ret.setSeqNo(unboxOrZero(msg.msg_seqno));
        ret.setTimestamp(new Date(unboxOrZero(msg.timestamp) * 1000));
        return ret;
    }
    /**
     * Logs each message, then copies only its raw type and content.
     */
    public static DataChangeNotify toDataChange(Msg msg) {
    	ImLogger.log("convert2DataChgNoify:"+msg.msg_type+"  "+msg.content);
    	DataChangeNotify ret = new DataChangeNotify();
    	ret.type = msg.msg_type;
    	ret.content = msg.content;
    	return ret;
    }
    
	/**
	 * Shared null guard for the optional protobuf Long fields.
	 */
	public static long unboxOrZero(Long val) {
		return val == null ? 0 : val;
	}

}
