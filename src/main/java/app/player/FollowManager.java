package app.player;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.bplus.im.api.ImApi;
import com.bilibili.bplus.im.entity.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.danmaku.android.log.BLog;

/**
 * The users the account follows (kept in the IM database, refreshed from the server), its special
 * follows, and the official accounts whose chats never count as unfollowed.
 */
public class FollowManager extends IMComponent {
    private static final String TAG = "IM: FollowManager";

    private final Set<Long> followUids = Collections.synchronizedSet(new HashSet<Long>());
    private final Set<Long> specialFollowUids = Collections.synchronizedSet(new HashSet<Long>());
    private final Set<Long> ignoredUids = Collections.synchronizedSet(new HashSet<Long>());

    public FollowManager(IMCore core) {
        super(core);
    }

    public static FollowManager getInstance() {
        return IMCore.getInstance().getMessageManager();
    }

    /** The follows that the database keeps, read when the account's database opens. */
    public void loadLocalLists() {
        followUids.clear();
        followUids.addAll(FollowListStore.loadFollowIds());
    }

    /** Asks the server for the follows, the special follows and the official accounts again. */
    public void refreshFromServer() {
        syncFollowUids();
        refreshSpecialFollowIfLoggedIn();
        syncIgnoredUids();
    }

    /** The follow list from the server, saved; runs on the caller's thread (a worker). */
    public void syncFollowUids() {
        try {
            List<Long> uids = readUids(ImApi.getAttentionList2(getImCore().getCurrentUid()));
            FollowListStore.saveFollowIds(uids);
            followUids.clear();
            followUids.addAll(uids);
        } catch (Exception e) {
            BLog.w(TAG, "sync follow list failed", e);
        }
    }

    public void syncIgnoredUids() {
        try {
            List<Long> uids = readUids(ImApi.getOfficialUidList2());
            ignoredUids.clear();
            ignoredUids.addAll(uids);
        } catch (Exception e) {
            BLog.w(TAG, "sync official uids failed", e);
        }
    }

    public void refreshSpecialFollowIfLoggedIn() {
        if (!getImCore().isLoggedIn()) {
            return;
        }
        getImCore().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Long> uids = ImApi.requestSpecialFollow2();
                    specialFollowUids.clear();
                    if (uids != null) {
                        specialFollowUids.addAll(uids);
                    }
                } catch (Exception e) {
                    BLog.w(TAG, "special follow list failed", e);
                }
            }
        });
    }

    public void addSpecialFollow(long uid) {
        specialFollowUids.add(uid);
    }

    public void removeSpecialFollow(long uid) {
        specialFollowUids.remove(uid);
    }

    public boolean isFollowing(long uid) {
        return followUids.contains(uid);
    }

    /** A chat with an official account, kept out of the unfollowed folder. */
    public boolean isBlockedConversation(Conversation conversation) {
        return ignoredUids.contains(conversation.getReceiveId());
    }

    /** The uids of a list answer ({"list": [uid, ...]}); none when it has no list. */
    private static List<Long> readUids(JSONObject data) {
        List<Long> uids = new ArrayList<>();
        JSONArray list = data != null ? data.getJSONArray("list") : null;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                uids.add(list.getLongValue(i));
            }
        }
        return uids;
    }
}
