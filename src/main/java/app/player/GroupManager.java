/*
 * Runs group operations for the IM layer by calling the remote ImApi, the local group tables in
 * GroupDbHelper, or both, and then keeps the in-memory conversation list in ConversationManager2
 * in step. Many public methods wrap their work in an RxJava Observable that runs on the IO pool or
 * on IMCore's executor and hands the result to the caller's Subscriber on the Android main thread.
 * createGroup, loadGroup, loadAndSaveGroup and updateGroupInfo instead return a cold Observable
 * that the caller must subscribe to and schedule. loadGroupMembers and fetchGroupInfo save server
 * data locally only for a logged-in account and a group that hasConversation finds. quitGroup and
 * exitGroup end in removeGroupLocally, which clears the group from memory, from the conversation
 * state and from the database.
 */
package app.player;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException;
import com.bilibili.bplus.im.api.ImApi;
import com.bilibili.bplus.im.business.event.ConversationUpdateEvent;
import com.bilibili.bplus.im.business.event.GroupInfoUpdateEvent;
import com.bilibili.bplus.im.business.event.ImMarkerEvent;
import com.bilibili.bplus.im.dao.exception.IMDBException;
import com.bilibili.bplus.im.entity.ChatGroup;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.bplus.im.entity.GroupMember;
import com.bilibili.bplus.im.entity.GroupMemberInfo;
import com.bilibili.bplus.im.entity.NewGroupInfo;
import com.bilibili.bplus.im.entity.User;
import com.bilibili.bplus.im.entity.UserDetail;
import com.bilibili.lib.account.BiliAccount;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The constructor only hands the core to IMComponent, which supplies the getImCore and getContext
 * calls used below.
 */
public class GroupManager extends IMComponent {


	public GroupManager(IMCore imCore) {
		super(imCore);
	}

	/**
	 * Code inside this class calls this accessor instead of using this, for example in quitGroup
	 * and loadGroupMembers, so it acts on whichever instance IMCore returns.
	 */
	public static GroupManager getInstance() {
		return IMCore.getInstance().getDialogManager();
	}

	/**
	 * Queued on the IMCore executor, so it returns at once. Any exception in the chain is wrapped
	 * in IMDBException and logged, not rethrown, so the caller gets no failure signal.
	 */
	public void removeGroups(final boolean delete, final ArrayList<ChatGroup> groupInfo, final List<Long> groupInfo2, final long uid) {
		getImCore().execute(new Runnable() {
			@Override
			public void run() {
				try {
					ImMessageUtils.saveGroups(delete, groupInfo, groupInfo2);
					// This is set only after saveGroups returns; if saving throws, the current uid
					// is left unchanged.
					getImCore().setCurrentUid(uid);
					List<Conversation> list = ConversationRepository.getAllConversations();
					// The whole in-memory list is replaced from the repository, so groups just
					// saved or deleted show up before the update events below are posted.
					ConversationManager2.getInstance().replaceAll(list);
					ConversationManager2.postDefaultConversationUpdate();
					// Posted last, after the conversation update, so listeners of this marker run
					// after the list has been replaced.
					EventBus.getDefault().post(new ImMarkerEvent());

				} catch (Exception e) {
					LogFacade.logError(new IMDBException(e));
				}
			}
		});
	}

    /**
     * Errors are only reported and completion does nothing. For each ChatGroup emitted, the data
     * is merged into the matching in-memory conversation. A group with no conversation is skipped,
     * but a conversation update is still posted once per emitted item.
     */
    public void refreshGroupInfo(final long[] groupsIds) {
        ImMessageUtils.fetchGroups(groupsIds, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter2.report(e);
            }

            @Override
            public void onNext(Object o) {
                // The raw Subscriber receives Object, and this cast assumes that fetchGroups emits
                // ChatGroup items.
                updateGroup((ChatGroup) o);
            }

            private void updateGroup(ChatGroup g) {
                // Group conversation ids are built with type 2, the same key that hasConversation
                // and removeGroupLocally use.
                Conversation conversation = ConversationManager2.getInstance().findConversation(IMChatUtils.buildConversationId(2, g.getId()));
                if (conversation != null) {
                    // Merges g into the group object the conversation already holds; the
                    // conversation itself is not replaced.
                    conversation.getGroup().update(g);
                }
                ConversationManager2.postDefaultConversationUpdate();

            }
        });

    }

	/**
	 * The member list is emitted before the database write. If caching then throws, the catch
	 * reports the error and calls onError after onNext has already delivered data.
	 */
	public void loadGroupMembers(final long groupId, Subscriber<List<GroupMember>> subscriber) {
		Observable.create(new Observable.OnSubscribe<List<GroupMember>>() {
			@Override
			public void call(Subscriber<? super List<GroupMember>> subscriber) {
				try {
					JSONObject jsonObject = ImApi.getGroupMember2(groupId);
					// If the response has no list array, getJSONArray returns null and
					// toJSONString throws; the catch turns that into onError.
					List<GroupMember> groupMembers = JSON.parseArray(jsonObject.getJSONArray("list").toJSONString(), GroupMember.class);
					for (GroupMember groupMember : groupMembers) {
						// Each parsed member is tagged with groupId before it is emitted or
						// cached.
						groupMember.setGroupId(groupId);
					}
					subscriber.onNext(groupMembers);

					// Caching happens only for a logged-in account and a group with a local
					// conversation. Fetching members of any other group leaves the tables as they
					// are.
					if (BiliAccount.getInstance(getContext()).isLoggedIn() && GroupManager.getInstance().hasConversation(groupId)) {
						GroupDbHelper.replaceGroupMembers(groupId, groupMembers);
					}
					subscriber.onCompleted();
				} catch (Exception e) {
					ErrorReporter2.report(e);
					subscriber.onError(e);
				}
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	/**
	 * Reads the cached members on the IO pool and emits one list; there is no catch, and no server
	 * call is made.
	 */
	public void loadGroupMembersFromCache(final long groupId, Subscriber<List<GroupMember>> subscriber) {
		Observable.create(new Observable.OnSubscribe<List<GroupMember>>() {
			@Override
			public void call(Subscriber<? super List<GroupMember>> subscriber) {
				subscriber.onNext(GroupDbHelper.getGroupMembers(groupId));
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	/**
	 * The cached row is emitted first, and only then does the user-info fetch start, so the first
	 * value a subscriber sees is the cached one.
	 */
	public void loadGroupMember(final long groupId, final long uid, Subscriber<GroupMember> subscriber) {
		Observable.create(new Observable.OnSubscribe<GroupMember>() {
			@Override
			public void call(Subscriber<? super GroupMember> subscriber) {
				subscriber.onNext(GroupDbHelper.getGroupMember(groupId, uid));
				UserDataManager.getInstance().fetchUserInfo(uid);
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}
    /**
     * Emits the admin details from the database and completes, then passes the same list to
     * UserDataManager.updateUserDetails. Runs on IMCore's executor instead of Schedulers.io().
     */
    public void loadGroupUserDetails(final Long groupId, Subscriber<List<UserDetail>> subscriber) {
        Observable.create(new Observable.OnSubscribe<List<UserDetail>>() {
            @Override
            public void call(Subscriber<? super List<UserDetail>> subscriber) {
                List<UserDetail> users = GroupDbHelper.getAdminDetails(groupId);
                subscriber.onNext(users);
                subscriber.onCompleted();
                UserDataManager.updateUserDetails(users, groupId);
            }
        }).subscribeOn(Schedulers.from(IMCore.getInstance().getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    /**
     * Same flow as loadGroupUserDetails but for ordinary members. The refresh runs after
     * onCompleted, so the subscriber is not kept waiting for it.
     */
    public void loadCachedUserDetails(final long groupId, Subscriber<List<UserDetail>> subscriber) {
        Observable.create(new Observable.OnSubscribe<List<UserDetail>>() {
            @Override
            public void call(Subscriber<? super List<UserDetail>> subscriber) {
                List<UserDetail> users = GroupDbHelper.getOrdinaryMemberDetails(groupId);
                subscriber.onNext(users);
                subscriber.onCompleted();

                UserDataManager.updateUserDetails(users, groupId);
            }
        }).subscribeOn(Schedulers.from(IMCore.getInstance().getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * A database-only search by filter on IMCore's executor; unlike the two loaders above, it does
     * not refresh user details.
     */
    public void searchUserDetails(final long groupId, final String filter, Subscriber<List<UserDetail>> subscriber) {
        Observable.create(new Observable.OnSubscribe<List<UserDetail>>() {

            @Override
            public void call(Subscriber<? super List<UserDetail>> subscriber) {
                List<UserDetail> users = GroupDbHelper.searchGroupMemberDetails(groupId, filter);
                subscriber.onNext(users);
            }
        }).subscribeOn(Schedulers.from(IMCore.getInstance().getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


	/**
	 * Searches cached members of one role by filter on the IO pool; role and filter go to
	 * GroupDbHelper unchanged.
	 */
	public void searchUsers(final long groupId, final int role, final String filter, Subscriber<List<User>> subscriber) {
		Observable.create(new Observable.OnSubscribe<List<User>>() {
			@Override
			public void call(Subscriber<? super List<User>> subscriber) {
				subscriber.onNext(GroupDbHelper.searchGroupUsers(groupId, role, filter));
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}


	/**
	 * Builds a preview list with the owner first, then the admins, then ordinary users to fill up
	 * to limit. Example: with limit 5, one owner and two admins give 3 entries, so
	 * getOrdinaryUsers is asked for 2 more. With limit 2, the list is cut to the owner and the
	 * first admin.
	 */
	public void loadSampleUsers(final long groupId, final int limit, Subscriber<List<User>> subscriber) {
		Observable.create(new Observable.OnSubscribe<List<User>>() {
			@Override
			public void call(Subscriber<? super List<User>> subscriber) {
				List<User> users = new LinkedList<>();
				User owner = GroupDbHelper.getGroupOwner(groupId);
				List<User> admins = GroupDbHelper.getAdminUsers(groupId);
				users.add(owner);
				users.addAll(admins);

				// When the size equals limit, neither branch runs and the list is used as is.
				if (users.size() < limit) {
					users.addAll(GroupDbHelper.getOrdinaryUsers(groupId, limit - users.size()));
				} else if (users.size() > limit) {
					// subList returns a view backed by the LinkedList, and that view is what gets
					// refreshed and emitted.
					users = users.subList(0, limit);
				}

				// The refresh is requested before onNext here, whereas loadCachedUsers requests it
				// after completion.
				UserDataManager.getInstance().refreshUsers(users);
				subscriber.onNext(users);
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}


	/**
	 * Nothing is sent until the Observable is subscribed, and no scheduler is set, so the caller
	 * chooses the thread. The new id from the server is combined with the given fields into a
	 * ChatGroup with member role 1. BiliApiException and HttpException are rethrown as
	 * LiveBiliApiException, the first keeping its error code; other exceptions pass through
	 * unchanged.
	 */
	public Observable<NewGroupInfo> createGroup(final String name, final int type, final int attention, final String cover, final String description) {
		return Observable.fromCallable(new Callable<NewGroupInfo>() {
			@Override
			public NewGroupInfo call() throws Exception {
				try {
					NewGroupInfo newGroupInfo = ImApi.createNewGroup2(name, type, attention, cover, description);
					ChatGroup chatGroup = new ChatGroup();
					chatGroup.setId(newGroupInfo.mGroupId);
					chatGroup.setCover(cover);
					chatGroup.setName(name);
					chatGroup.setNotice(description);
					chatGroup.setType(type);
                    chatGroup.setMemberRole(1);
					List<ChatGroup> chatGroups = new LinkedList<>();
					chatGroups.add(chatGroup);
					// Only the local tables are written here. Unlike saveGroup, this does not
					// reload the in-memory conversation list.
					GroupDbHelper.saveGroupConversations(chatGroups);
					return newGroupInfo;
				} catch (BiliApiException e) {
					throw new LiveBiliApiException(e.mCode, e.getMessage());
				} catch (HttpException e) {
					throw new LiveBiliApiException(e);
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread, and a null group is ignored. After the write, the whole
	 * conversation list is reloaded so the group appears in ConversationManager2, but no update
	 * event is posted.
	 */
	public void saveGroup(ChatGroup group) {
		if(group == null) {
			return;
		}
		List<ChatGroup> groups = new LinkedList<>();
		groups.add(group);
		GroupDbHelper.saveGroupConversations(groups);
		List<Conversation> list = ConversationRepository.getAllConversations();
		ConversationManager2.getInstance().replaceAll(list);
	}

	/**
	 * A missing row and any error both yield an empty ChatGroup, so subscribers never receive null
	 * or onError. They cannot tell a failure from a missing row by the result alone.
	 */
	public Observable<ChatGroup> loadGroup(final long gid) {
		return Observable.fromCallable(new Callable<ChatGroup>() {
			@Override
			public ChatGroup call() throws Exception {
				ChatGroup group = GroupDbHelper.getChatGroup(gid);
				if (group == null) {
					group = new ChatGroup();
				}
				return group;
			}
		}).onErrorReturn(new Func1<Throwable, ChatGroup>() {
			@Override
			public ChatGroup call(Throwable throwable) {
				return new ChatGroup();
			}
		});
	}

	/**
	 * On code "0" the group is removed locally and "success" is emitted; any other code emits
	 * "failed". Both paths post a conversation update and complete. An IOException reaches onError
	 * as it is. Anything else, including the NullPointerException from a missing code field, is
	 * wrapped in LiveBiliApiException.
	 */
	public void quitGroup(final long groupId, Subscriber<String> subscriber) {
		Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				try {
					JSONObject jsonObject = ImApi.exitGroup2(groupId);
					// The code is compared as text, so a numeric 0 and a string "0" both match.
					String code = jsonObject.get("code").toString();
					String result = "";
					if (code.equals("0")) {
						result = "success";
						GroupManager.getInstance().removeGroupLocally(groupId);
					} else {
						result = "failed";
					}
					ConversationManager2.postDefaultConversationUpdate();
					subscriber.onNext(result);
					subscriber.onCompleted();
				} catch (Exception e) {
					if (e instanceof IOException) {
						subscriber.onError(e);
					} else {
						subscriber.onError(new LiveBiliApiException(e));
					}
				}
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	/**
	 * members is a comma-separated uid string sent to ImApi.removeGroupMember2. On code "0", an
	 * empty string is emitted, then the same uids are deleted from the local member table and the
	 * stream completes. Example: "12,,34" splits into "12", "" and "34", and parsing "" throws, so
	 * onError follows after onNext has already run.
	 */
	public void addMembers(final long groupId, final String members, Subscriber<String> subscriber) {
		Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				try {
					JSONObject jsonObject = ImApi.removeGroupMember2(groupId, members);
					String code = jsonObject.get("code").toString();
					String message = jsonObject.get("message").toString();
					if (!code.equals("0")) {
						// A non-zero code ends the call here, so nothing local changes. If the
						// code is not an integer, parseInt throws and the catch wraps that error
						// instead.
						subscriber.onError(new LiveBiliApiException(Integer.parseInt(code), message));
						return;
					}
					subscriber.onNext("");
					List<String> members2 = Arrays.asList(members.split(","));
					List<Long> members3 = new ArrayList<>();
					for (String m : members2) {
						members3.add(Long.parseLong(m));
					}

					GroupDbHelper.removeGroupMembers(members3, groupId);
					subscriber.onCompleted();
				} catch (Exception e) {
					if (e instanceof IOException) {
						subscriber.onError(e);
					} else {
						subscriber.onError(new LiveBiliApiException(e));
					}
				}
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	/**
	 * On code "0", the group is removed locally, an update is posted, and "success" is emitted.
	 * Any other code gives onError with a fixed message. The onCompleted that follows is then
	 * dropped by RxJava, because the stream has already ended with the error.
	 */
	public void exitGroup(final long groupId, Subscriber<String> subscriber) {
		Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				try {
					JSONObject jsonObject = ImApi.disbandGroup(groupId);
					String code = jsonObject.get("code").toString();
					if (code.equals("0")) {
						GroupManager.getInstance().removeGroupLocally(groupId);
						ConversationManager2.postDefaultConversationUpdate();
						subscriber.onNext("success");
					} else {
						subscriber.onError(new LiveBiliApiException("error"));
					}
					subscriber.onCompleted();
				} catch (Exception e) {
					if (e instanceof IOException) {
						subscriber.onError(e);
					} else {
						subscriber.onError(new LiveBiliApiException(e));
					}
				}
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	/**
	 * Emits the server's group detail, then saves it only under the same login and conversation
	 * check as loadGroupMembers. A save failure after onNext is reported and sent to onError.
	 */
	public void fetchGroupInfo(final long groupId, Subscriber<ChatGroup> subscriber) {
		Observable.create(new Observable.OnSubscribe<ChatGroup>() {
			@Override
			public void call(Subscriber<? super ChatGroup> subscriber) {
				try {
					ChatGroup chatGroup = ImApi.getGroupDetail2(groupId);
					subscriber.onNext(chatGroup);

					if (BiliAccount.getInstance(getContext()).isLoggedIn() && GroupManager.this.hasConversation(groupId)) {
						GroupDbHelper.saveGroup(chatGroup);
					}
					subscriber.onCompleted();
				} catch (Exception e) {
					ErrorReporter2.report(e);
					subscriber.onError(e);
				}
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	/**
	 * A cold Observable with no scheduler set. It fetches on subscription and saves any non-null
	 * result, without the login or conversation check that fetchGroupInfo applies. API exceptions
	 * reach onError.
	 */
	public Observable<ChatGroup> loadAndSaveGroup(final long groupId) {
		return Observable.fromCallable(new Callable<ChatGroup>() {
			@Override
			public ChatGroup call() throws Exception {
				ChatGroup group = ImApi.getGroupDetail2(groupId);
				return group;
			}
		}).doOnNext(new Action1<ChatGroup>() {
			@Override
			public void call(ChatGroup group) {
				if (group != null) {
					GroupDbHelper.saveGroup(group);
				}
			}
		});


	}

	/**
	 * A cold Observable with no scheduler set. After the server call returns, the side effect
	 * writes name, announcement and cover to the database, copies them onto the in-memory group,
	 * and posts two events. The response JSON is passed on to the subscriber unchanged.
	 */
	public Observable<JSONObject> updateGroupInfo(final long groupId, final String name, final String announcement, final String cover) {
		return Observable.fromCallable(new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				return ImApi.updateGroupInfo2(groupId, name, announcement, cover);
			}
		}).doOnNext(new Action1<JSONObject>() {
			@Override
			public void call(JSONObject jsonObject) {
				GroupDbHelper.updateGroupInfo(groupId, cover, name, announcement);
				Conversation conversation = ConversationManager2.getInstance().getOrCreateConversation(2, groupId);
				ChatGroup group = conversation.getGroup();
				// The conversation may hold no group object; in that case only the database and
				// the events carry the change.
				if (group != null) {
					group.setNotice(announcement);
					group.setCover(cover);
					group.setName(name);
				}
				// A general conversation refresh first, then a group-specific event that carries
				// the new fields.
				EventBus.getDefault().post(new ConversationUpdateEvent());
				EventBus.getDefault().post(new GroupInfoUpdateEvent(groupId, name, cover, announcement));
			}
		});
	}

	/**
	 * Checks only the in-memory conversation list, not the database.
	 */
	public boolean hasConversation(long groupId) {
		return ConversationManager2.getInstance().findConversation(IMChatUtils.buildConversationId(2, groupId)) != null;
	}

	/**
	 * Runs synchronously on the caller's thread and throws on failure; group must be non-null
	 * because its owner id is sent along. Each result is stamped with the group id and the current
	 * time, and all results are saved before being returned.
	 */
	public List<GroupMemberInfo> loadGroupMemberInfos(List<Long> uids, ChatGroup group) throws Exception {
		JSONObject jsonObject = ImApi.getUserIMDetails2(uids, group.getOwnerId());
		List<GroupMemberInfo> infos = JSON.parseArray(jsonObject.getJSONArray("list").toJSONString(), GroupMemberInfo.class);
		for (GroupMemberInfo info : infos) {
			info.setGroupId(group.getId());
			info.setUpdateTime(new Date());
		}
		GroupDbHelper.saveGroupMemberInfos(infos);
		return infos;
	}

	/**
	 * Changes only the local admin flag; no server call is made. It uses SchedulerProvider instead
	 * of the Schedulers.io and main-thread schedulers used elsewhere here.
	 */
	public void updateMemberSetting(final long groupId, final long memberId, final boolean isAdmin, Subscriber<Void> subscriber) {
		Observable.create(new Observable.OnSubscribe<Void>() {
			@Override
			public void call(Subscriber<? super Void> subscriber) {
				GroupDbHelper.setMemberAdmin(groupId, memberId, isAdmin);
				subscriber.onNext(null);
				subscriber.onCompleted();
			}
		}).subscribeOn(SchedulerProvider.ioScheduler())
				.observeOn(SchedulerProvider.mainScheduler())
				.subscribe(subscriber);
	}

	/**
	 * Removes the group from the in-memory list, then its conversation state, then its database
	 * rows, all on the caller's thread. It posts no event, so quitGroup and exitGroup post the
	 * conversation update themselves.
	 */
	@Deprecated
	public void removeGroupLocally(final long gid) {
		String conversationId = IMChatUtils.buildConversationId(2, gid);
		ConversationManager2.getInstance().removeConversation(conversationId);
		ConversationStateStore.getInstance().removeState(conversationId);
		GroupDbHelper.deleteGroup(gid);
	}

	/**
	 * Fetches user records for the given uids and parses the list array; nothing is cached. A
	 * missing array or a parse error is reported and sent to onError.
	 */
	public void loadUsers(final List<Long> uids, Subscriber<List<User>> subscriber) {
		Observable.create(new Observable.OnSubscribe<List<User>>() {
			@Override
			public void call(Subscriber<? super List<User>> subscriber) {
				try {
					JSONObject jsonObject = ImApi.getUserDetails2(uids);
					List<User> result = JSON.parseArray(jsonObject.getJSONArray("list").toJSONString(), User.class);
					subscriber.onNext(result);
					subscriber.onCompleted();
				} catch (Exception e) {
					ErrorReporter2.report(e);
					subscriber.onError(e);
				}
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	/**
	 * Emits the cached users for one role and completes, then asks UserDataManager to refresh
	 * them.
	 */
	public void loadCachedUsers(final long groupId, final int role, Subscriber<List<User>> subscriber) {
		Observable.create(new Observable.OnSubscribe<List<User>>() {
			@Override
			public void call(Subscriber<? super List<User>> subscriber) {
				List<User> users = GroupDbHelper.getMemberUsersByRole(groupId, role);
				subscriber.onNext(users);
				subscriber.onCompleted();
				UserDataManager.getInstance().refreshUsers(users);
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	/**
	 * Counts cached members of one role on the IO pool.
	 */
	public void countMembers(final long groupId, final int role, Subscriber<Long> subscriber) {
		Observable.create(new Observable.OnSubscribe<Long>() {
			@Override
			public void call(Subscriber<? super Long> subscriber) {
				subscriber.onNext(GroupDbHelper.countMembersByRole(groupId, role));
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

    /**
     * Takes Subscriber<? super Long>, so a subscriber of Number or Object also fits. Runs on
     * IMCore's executor.
     */
    public void countAllGroups(Subscriber<? super Long> subscriber) {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                subscriber.onNext(GroupDbHelper.countManagedGroups());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.from(IMCore.getInstance().getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
