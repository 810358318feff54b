/*
 * Handles group notifications. Incoming ones are passed to ImMessageUtils, converted to chat
 * messages, and broadcast as one ItemListEvent. loadNotifications reads the stored ones that come
 * after the last-seen time, converts them, and runs them through mergeMessages. mergeMessages
 * drops repeated join and apply messages, copies admin decisions onto the apply message they refer
 * to, and writes these changes back to NotificationStore as part of loading.
 */
package app.player;

import com.alibaba.fastjson.JSONException;
import com.bilibili.bplus.im.business.event.ItemListEvent;
import com.bilibili.bplus.im.entity.Notification;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.danmaku.android.log.BLog;

public class NotificationManager2 extends IMComponent {

	public NotificationManager2(IMCore imCore) {
		super(imCore);
	}

	public static NotificationManager2 getInstance() {
		return IMCore.getInstance().getChatListManager();
	}

	/**
	 * Queued on the IMCore executor and skipped when logged out or when the list is null or empty.
	 * itemList gets one entry per notification even when conversion returns null, so the event and
	 * the clicked flag are sent for any non-empty input.
	 */
	public void handleNotifications(final ArrayList<Notification> notifications) {
		getImCore().execute(new Runnable() {
			@Override
			public void run() {
				if (!getImCore().isLoggedIn() || notifications == null || notifications.size() == 0) {
					return;
				}
				ImMessageUtils.handleNotifications(notifications);
				ArrayList<ChatMessage2> itemList = new ArrayList<>(notifications.size());
				for (Notification notification : notifications) {
					BLog.v("IMNotificationManager", "收到通知：" + notification.toString());
					ChatMessage2 msg = IMChatUtils.convertToNotification(notification);
					itemList.add(msg);
				}
				// Only the last element updates the conversation notice; with three notifications,
				// the third one is used.
				ConversationManager2.getInstance().updateNotice(notifications.get(notifications.size() - 1));
				if (itemList.size() > 0) {
					CreateGroupStore.setGroupNoticeClicked(getContext(), true);
					ItemListEvent msgEvent = new ItemListEvent();
					msgEvent.items = itemList;
					EventBus.getDefault().post(msgEvent);
				}

			}
		});
	}

	/**
	 * Notifications whose JSON fails to convert are reported and skipped, and null conversions are
	 * dropped. The merged list is emitted on the main thread.
	 */
	public static void loadNotifications(Subscriber<List<ChatMessage2>> subscriber) {
		Observable.create(new Observable.OnSubscribe<List<ChatMessage2>>() {
			@Override
			public void call(Subscriber<? super List<ChatMessage2>> subscriber) {
				List<Notification> notifications = NotificationStore.getNotificationsAfterLastSeen();
				List<ChatMessage2> results = new LinkedList<ChatMessage2>();
				for (Notification notification : notifications) {
					try {
						ChatMessage2 n = IMChatUtils.convertToNotification(notification);
						if (n != null) {
							results.add(n);
						}
					} catch (JSONException e) {
						ErrorReporter2.report(e);
					}
				}
				results = mergeMessages(results);
				subscriber.onNext(results);
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	// Drops duplicate pending notifications and applies admin decisions to the matching apply messages.
	public static List<ChatMessage2> mergeMessages(final List<ChatMessage2> list) {
		// A null list returns null and touches no store.
		if (list == null) {
			return null;
		}
		List<ChatMessage2> filteredList = new LinkedList<>();
		LinkedList<Notification> removedNotifications = new LinkedList<>();
		LinkedList<Notification> updatedNotifications = new LinkedList<>();
		// Messages are handled in list order, so the first of a duplicate set is kept and later
		// ones are queued for deletion.
		for (ChatMessage2 m : list) {
			if (m == null) {
				continue;
			}
			if (m instanceof JoinApplyNotification) {
				mergeSingleMessage(filteredList, removedNotifications, m);
			} else if (m instanceof GroupApplyMessage) {
				mergeLikeMessage(filteredList, removedNotifications, (GroupApplyMessage) m);
			} else if (m instanceof AdminOpNotification) {
				AdminOpNotification adminOp = (AdminOpNotification) m;
				// Admin ops are never added to the result; each one searches the whole input list,
				// including entries not yet reached.
				applyLikeAction(list, removedNotifications, adminOp, updatedNotifications);
			} else {
				filteredList.add(m);
			}
		}
		// Updates are written before deletions.
		NotificationStore.updateNotifications(updatedNotifications);
		NotificationStore.deleteNotifications(removedNotifications);
		return filteredList;
	}

	/**
	 * m is dropped only if both m and an already kept JoinApplyNotification with the same id have
	 * status 0. Example: two status-0 requests with id 7 keep only the first.
	 */
	private static void mergeSingleMessage(List<ChatMessage2> filteredList, List<Notification> removedNotifications, ChatMessage2 m) {
		boolean like = false;
		for (ChatMessage2 n : filteredList) {
			if (n instanceof JoinApplyNotification && ((JoinApplyNotification) m).getStatus() == 0 && ((JoinApplyNotification) n).getStatus() == 0) {
				if (n.getId() == m.getId()) {
					removedNotifications.add(m.getNotification());
					like = true;
					break;
				}
			}
		}
		if (!like) {
			filteredList.add(m);
		}
	}

	/**
	 * A status-0 m is dropped when a kept GroupApplyMessage with the same uid and group exists,
	 * whatever that earlier message's status is.
	 */
	private static void mergeLikeMessage(List<ChatMessage2> filteredList,  List<Notification> removedNotifications, GroupApplyMessage m) {
		boolean like = false;
		for (ChatMessage2 n : filteredList) {
			if (!(n instanceof GroupApplyMessage)) {
				continue;
			}
			GroupApplyMessage gm = (GroupApplyMessage) n;

			if (m.getStatus() == 0 && m.getUid() == gm.getUid() && m.getGroupId() == gm.getGroupId()) {
				like = true;
				removedNotifications.add(m.getNotification());
				break;
			}
		}
		if (!like) {
			filteredList.add(m);
		}
	}

	/**
	 * Only the first GroupApplyMessage with the same apply id is changed: opCode 1 sets status 1,
	 * opCode 2 sets status -1, and any other code keeps the status but still records the admin. If
	 * there is no match, the op stays in the store.
	 */
	private static void applyLikeAction(List<ChatMessage2> list, List<Notification> removedNotification, AdminOpNotification m, List<Notification> updatedNotification) {
		for (ChatMessage2 n : list) {
			if (n instanceof GroupApplyMessage) {
				GroupApplyMessage am = (GroupApplyMessage) n;
				if (m.getApplyId() == am.getApplyId()) {
					if (m.getOpCode() == 1) {
						am.setStatus(1);
					} else if (m.getOpCode() == 2) {
						am.setStatus(-1);
					}
					am.setAdmin(m.getAdminName());
					am.syncContent();
					updatedNotification.add(am.getNotification());
					removedNotification.add(m.getNotification());
					break;
				}
			}
		}
	}


	/**
	 * The save is queued, so a loadNotifications started right after this may still read with the
	 * old time.
	 */
	public static void clearNotificationsFor(final long time) {
		IMCore.getInstance().execute(() -> NotificationStore.saveLastSeenTime(time));
	}

	/**
	 * Runs on the caller's thread, unlike the two instance methods below, which queue their store
	 * call on the IMCore executor.
	 */
	public static void saveNotifications(List<Notification> notifications) {
		NotificationStore.insertNotifications(notifications);
	}

	public void removeNotification(final Notification notification) {
		getImCore().execute(new Runnable() {
			@Override
			public void run() {
				NotificationStore.saveNotification(notification);
			}
		});
	}

	public void saveNotification(final Notification notification) {
		getImCore().execute(new Runnable() {
			@Override
			public void run() {
				NotificationStore.deleteNotification(notification);
			}
		});
	}
}
