/*
 * Keeps user profiles and group-member details fresh by batching refresh requests and posting the
 * results as EventBus events. Most instance methods queue work through post2 onto a private
 * executor that runs tasks one at a time. User refreshes are deduplicated, filtered to entries
 * needing an update, and fetched in chunks of 50 on io threads; each chunk posts a UserListEvent
 * or GroupUsersEvent. scheduleUserUpdate gathers users in pendingUsers and lets a handler thread
 * flush them after 500 ms, so many calls in a short span become one refresh. updatingKeys marks
 * member loads in progress so they are not started twice.
 */
package app.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bilibili.bplus.im.business.event.GroupMembersEvent;
import com.bilibili.bplus.im.business.event.GroupUsersEvent;
import com.bilibili.bplus.im.business.event.UserListEvent;
import com.bilibili.bplus.im.entity.ChatGroup;
import com.bilibili.bplus.im.entity.GroupMemberInfo;
import com.bilibili.bplus.im.entity.User;
import com.bilibili.bplus.im.entity.UserDetail;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserDataManager extends IMComponent {

    // "userId-groupId" keys of group members whose info is currently being fetched
    private List<String> updatingKeys = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Users waiting for the delayed flush; filled by scheduleUserUpdate and drained by the task
     * the handler callback queues.
     */
    private List<User> pendingUsers = new LinkedList<>();
    /**
     * Core size 0, one thread at most and an unbounded queue. Tasks run one after another in
     * submission order, and the worker exits after 60 idle seconds and is recreated on the next
     * submit.
     */
    private ExecutorService executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * handlerThread and handler are created together on the first scheduleUserUpdate call that
     * passes the needUpdate check, then reused.
     */
    private volatile HandlerThread handlerThread;
    private Handler handler;

    /**
     * matches returns true for the items removeMatching should drop.
     */
    private interface ItemFilter {
        boolean matches(Object item);
    }

    public UserDataManager(IMCore imCore) {
        super(imCore);
    }

    public static UserDataManager getInstance() {
        return IMCore.getInstance().getMemberManager();
    }

    public void loadUser(final Long userId) {
        // A cached user is posted at once as a UserListEvent, so listeners get data immediately. A
        // user missing from the store becomes a bare User holding only the id. Either way it goes
        // to scheduleUserUpdate, which ignores it unless needUpdate is true.
        post2(new Runnable() {
            @Override
            public void run() {
                User user = UserStore.getUser(userId);
                if (user == null) {
                    user = new User();
                    user.setId(userId);
                } else {
                    EventBus.getDefault().post(new UserListEvent(user));
                }
                scheduleUserUpdate(user);
            }
        });
    }

    // Users are collected and refreshed together after a short delay.
    public synchronized void scheduleUserUpdate(User user) {
        // Null users and users that do not need an update never enter the batch.
        if (user == null || !user.needUpdate()) {
            return;
        }
        if (handlerThread == null || handler == null) {
            handlerThread = new HandlerThread("UserDataUpdateManager");
            handlerThread.start();
            // The callback only queues a task on the executor. That task copies and clears
            // pendingUsers and hands the copy to refreshUsers, which queues yet another task for
            // the actual fetch.
            handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    post2(new Runnable() {
                        @Override
                        public void run() {
                            List<User> users = new LinkedList<>();
                            users.addAll(pendingUsers);
                            pendingUsers.clear();
                            refreshUsers(users);
                        }
                    });
                    return true;
                }
            });
        }
        pendingUsers.add(user);
        // Only the first user of a window schedules message 1; later users just join pendingUsers.
        // For example, users added at 0 ms and 200 ms are both flushed by the single message
        // delivered at about 500 ms, while a user added after that flush starts a new window.
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    public void fetchUserInfo(long uid) {
        // A fresh mutable list is needed because refreshUsersByIds removes entries from the list
        // it receives.
        List<Long> list = new LinkedList<>();
        list.add(uid);
        refreshUsersByIds(list);
    }

    public void createUserIfAbsent(final long uid, final String username, final String avator) {
        post2(new Runnable() {
            @Override
            public void run() {
                // Only an unknown uid gets a placeholder user with the given name and face. It is
                // saved before fetchUserInfo queues the real lookup behind this task.
                if (UserStore.getUser(uid) == null) {
                    User user = new User();
                    user.setId(uid);
                    user.setNickName(username);
                    user.setFace(avator);
                    UserStore.saveUser(user);
                    fetchUserInfo(uid);
                }
            }
        });
    }

    public void refreshUsers(final List<User> users) {
        post2(new Runnable() {
            @Override
            public void run() {
                // The list is copied so that filtering never changes the caller's list. Null users
                // and users whose needUpdate is false are then dropped from the copy.
                if (users != null) {
                    List<User> freshUsers = new LinkedList<>();
                    freshUsers.addAll(users);
                    removeMatching(freshUsers, new ItemFilter() {
                        @Override
                        public boolean matches(Object item) {
                            return item == null || !((User) item).needUpdate();
                        }
                    });
                    // Ids are deduplicated and id 0 is skipped; for example, users with ids 5, 5,
                    // 0 and 7 yield the request list [5, 7].
                    List<Long> list = new LinkedList<>();
                    for (User user : freshUsers) {
                        if (user != null && !list.contains(user.getId()) && user.getId() != 0) {
                            list.add(user.getId());
                        }
                    }
                    if (list.size() > 0) {
                        // Each non-empty batch result is posted as a UserListEvent, and errors are
                        // swallowed.
                        fetchUsersInBatches(list, new Subscriber<List<User>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(List<User> users) {
                                postUpdatedUsers(users);
                            }

                            public void postUpdatedUsers(List<User> it) {
                                if (it != null && it.size() > 0) {
                                    ImLogger.getLogger("IM").debug("updateUserIfNeed: " + it.toString());
                                    EventBus.getDefault().post(new UserListEvent(it));
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public void refreshUsersByIds(final List<Long> uids) {
        if (uids == null || uids.size() == 0) {
            return;
        }
        post2(new Runnable() {
            @Override
            public void run() {
                // Unlike refreshUsers, this filters the caller's list in place, removing nulls and
                // ids UserStore reports as current, so uids must be a mutable list.
                removeMatching(uids, new ItemFilter() {
                    @Override
                    public boolean matches(Object item) {
                        return !UserStore.needUserUpdate(((Long) item).longValue());
                    }
                });
                List<Long> uidList = new LinkedList<>();
                for (Long uid : uids) {
                    // Duplicates are dropped while first-seen order is kept.
                    if (!uidList.contains(uid) && uid != null) {
                        uidList.add(uid);
                    }
                }
                if (uidList.size() > 0) {
                    fetchUsersInBatches(uidList, new Subscriber<List<User>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(List<User> users) {
                            postUpdatedUsers(users);
                        }

                        public void postUpdatedUsers(List<User> it) {
                            if (it != null && it.size() > 0) {
                                ImLogger.getLogger("IM").debug("updateUserIfNeed: " + it.toString());
                                EventBus.getDefault().post(new UserListEvent(it));
                            }
                        }
                    });
                }
            }
        });
    }

    public void refreshGroupMembers(final List<GroupMemberInfo> groupMembers, final ChatGroup group) {
        post2(new Runnable() {
            @Override
            public void run() {
                // Work happens only for a non-null group of type 0. The caller's member list is
                // filtered in place, keeping only members that need an update and whose key is not
                // already registered for this group.
                if (groupMembers != null && group != null && group.getType() == 0) {
                    removeMatching(groupMembers, new ItemFilter() {
                        @Override
                        public boolean matches(Object item) {
                            if (item != null) {
                                GroupMemberInfo member = (GroupMemberInfo) item;
                                if (!updatingKeys.contains(member.getUserId() + "-" + group.getId()) && member.needUpdate()) {
                                    return false;
                                }
                            }
                            return true;
                        }
                    });
                    if (groupMembers.size() > 0) {
                        List<Long> list = new LinkedList<>();
                        for (GroupMemberInfo member : groupMembers) {
                            if (member != null && !list.contains(member.getUserId()) && member.getUserId() != 0) {
                                // Keys are registered before the load and removed in finally, so
                                // they are cleared even when the load throws.
                                updatingKeys.add(member.getUserId() + "-" + group.getId());
                                list.add(member.getUserId());
                            }
                        }
                        if (list.size() != 0) {
                            try {
                                // The load runs synchronously on the executor thread, and an event
                                // is posted only for a non-empty result.
                                List<GroupMemberInfo> result = GroupManager.getInstance().loadGroupMemberInfos(list, group);
                                if (result != null && result.size() > 0) {
                                    GroupMembersEvent eventObj = new GroupMembersEvent();
                                    eventObj.members = result;
                                    EventBus.getDefault().post(eventObj);
                                }
                            } catch (Exception e) {
                                ErrorReporter2.report(e);
                            } finally {
                                for (Long uid : list) {
                                    updatingKeys.remove(uid + "-" + group.getId());
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    public void refreshGroupMember(final long userId, final ChatGroup group) {
        // group must not be null, because getType is called before anything is queued. A userId of
        // 0 or a group whose type is not 0 returns immediately.
        if (userId != 0 && group.getType() == 0) {
            post2(new Runnable() {
                @Override
                public void run() {
                    // A member is skipped when its key is already registered or when its stored
                    // info does not need an update.
                    if (!updatingKeys.contains(userId + "-" + group.getId()) && GroupDbHelper.needMemberInfoUpdate(userId, group.getId())) {
                        try {
                            updatingKeys.add(userId + "-" + group.getId());
                            List<Long> uidList = new LinkedList<>();
                            uidList.add(userId);
                            // Unlike refreshGroupMembers, the event is posted whatever the result
                            // holds.
                            List<GroupMemberInfo> result = GroupManager.getInstance().loadGroupMemberInfos(uidList, group);
                            GroupMembersEvent eventObj = new GroupMembersEvent();
                            eventObj.members = result;
                            EventBus.getDefault().post(eventObj);
                        } catch (Exception ex) {
                            ErrorReporter2.report(ex);
                        }
                        // The key is removed after the try, so it is also cleared when an
                        // Exception was caught.
                        updatingKeys.remove(userId + "-" + group.getId());
                    }
                }
            });
        }
    }

    /**
     * Matching items are gathered first and removed afterwards, because removing while looping by
     * index would shift later elements and skip some. Null items are dropped without calling the
     * predicate. Since obj is typed Object, the remove(Object) overload runs even on a list of
     * Long, removing the first equal element once per collected entry.
     */
    private static void removeMatching(List<? extends Object> objects, ItemFilter predicate) {
        List<Object> removeList = new LinkedList<>();
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) == null || predicate.matches(objects.get(i))) {
                removeList.add(objects.get(i));
            }
        }
        for (Object obj : removeList) {
            objects.remove(obj);
        }
    }

    public static void updateUserDetails(List<UserDetail> users, long groupId) {
        // A uid lands in both lists when its user record and its member info both need updating.
        if (users != null && users.size() > 0) {
            List<Long> fetchUids = new LinkedList<>();
            List<Long> fetchMemUids = new LinkedList<>();
            for (UserDetail useredtail : users) {
                if (useredtail.needUserUpdate()) {
                    fetchUids.add(useredtail.uid);
                }
                if (useredtail.needGroupMemberInfoUpdate()) {
                    fetchMemUids.add(useredtail.uid);
                }
            }
            // Fetched users are posted as a GroupUsersEvent with users set. Member info for the
            // same uids is requested separately through fetchGroupMembersInBatches.
            fetchUsersInBatches(fetchUids, new Subscriber<List<User>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(List<User> users) {
                    postUserEvent(users);
                }

                public void postUserEvent(List<User> it) {
                    GroupUsersEvent eventObj = new GroupUsersEvent();
                    eventObj.users = it;
                    EventBus.getDefault().post(eventObj);
                    ImLogger.getLogger("updateUserDetail").debug("postUserEvent:" + it.toString());
                }
            });
            fetchGroupMembersInBatches(fetchMemUids, groupId);
        }
    }

    // Requests are sent in chunks of at most 50 ids.
    private static void fetchUsersInBatches(List<Long> uids, final Subscriber<List<User>> subscriber) {
        if (uids.size() != 0) {
            // With 120 ids, indexes 0 and 1 take [0,50) and [50,100); index 2 equals 120/50 with
            // remainder 20, so it takes [100,120). With exactly 100 ids the loop stops after index
            // 1, so no empty batch is made.
            for (int index = 0; index * 50 < uids.size(); index++) {
                final List<Long> uidList2;
                if (index == uids.size() / 50 && uids.size() % 50 > 0) {
                    // subList returns views backed by uids, so the caller must not add to or
                    // remove from uids until every batch has run.
                    uidList2 = uids.subList(index * 50, (index * 50) + (uids.size() % 50));
                } else {
                    uidList2 = uids.subList(index * 50, (index * 50) + 50);
                }
                // Each batch is a separate Observable fetched on an io thread and observed on
                // computation threads. Results therefore reach the subscriber in no fixed order,
                // one onNext per batch that emits, and onCompleted is never forwarded.
                Observable.create(new Observable.OnSubscribe<List<User>>() {
                    @Override
                    public void call(Subscriber subscriber) {
                        fetchBatch(subscriber);
                    }

                    public void fetchBatch(Subscriber<? super List<User>> subscriber1) {
                        // A failed fetch is reported and the batch completes without onNext, so
                        // fetch exceptions never reach the subscriber's onError.
                        try {
                            subscriber1.onNext(UserRepository.getInstance().fetchUsers(uidList2));
                        } catch (Exception e) {
                            ErrorReporter2.report(e);
                        }
                        subscriber1.onCompleted();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        subscriber.onNext(users);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        subscriber.onError(e);
                    }
                });
            }
        }
    }

    public static void fetchGroupMembersInBatches(List<Long> uids, long groupId) {
        if (uids.size() != 0) {
            // The group is read once from the database. An unknown group, or one whose type is not
            // 0, skips all member fetches.
            ChatGroup group = GroupDbHelper.getChatGroup(groupId);
            if (group != null && group.getType() == 0) {
                for (int index = 0; index * 50 < uids.size(); index++) {
                    final List<Long> uidList2;
                    if (index == uids.size() / 50 && uids.size() % 50 > 0) {
                        uidList2 = uids.subList(index * 50, (index * 50) + (uids.size() % 50));
                    } else {
                        uidList2 = uids.subList(index * 50, (index * 50) + 50);
                    }
                    // As in fetchUsersInBatches, each batch runs on io and is observed on
                    // computation threads. A batch that emits posts its member list as a
                    // GroupUsersEvent with members set, while a failed batch is reported and
                    // completes without posting.
                    Observable.create(new Observable.OnSubscribe<List<GroupMemberInfo>>() {
                        @Override
                        public void call(Subscriber subscriber) {
                            fetchGroupBatch(subscriber);
                        }

                        public void fetchGroupBatch(Subscriber<? super List<GroupMemberInfo>> subscriber1) {
                            try {
                                subscriber1.onNext(GroupManager.getInstance().loadGroupMemberInfos(uidList2, group));
                            } catch (Exception e) {
                                ErrorReporter2.report(e);
                            }
                            subscriber1.onCompleted();
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).subscribe(new Action1<List<GroupMemberInfo>>() {
                        @Override
                        public void call(List<GroupMemberInfo> o) {
                            postGroupMemberEvent(o);
                        }

                        public void postGroupMemberEvent(List<GroupMemberInfo> it) {
                            GroupUsersEvent eventObj = new GroupUsersEvent();
                            eventObj.members = it;
                            EventBus.getDefault().post(eventObj);
                            ImLogger.getLogger("updateUserDetail").debug("postGroupMemberEvent:" + it.toString());
                        }
                    });
                }
            }
        }
    }

    public void post2(Runnable action) {
        // Tasks offered after shutdown are dropped silently. Because submit keeps a task's
        // exception in the Future, which is ignored here, an exception thrown inside a task is
        // never rethrown.
        if (!executor.isShutdown() && !executor.isTerminated()) {
            executor.submit(action);
        }
    }
}
