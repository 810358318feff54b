/*
 * Holds a ceiling on the number of conversations and trims conversation lists to it. The ceiling
 * starts from the value stored under key 26 in ImKeyValueStore, or 1000 when that value is absent
 * or not numeric. fetchMaxCount can replace it with a positive max_num from the server and saves
 * the new value on the IMCore executor.
 */
package app.player;

import com.bilibili.okretro.ApiCallback;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bplus.im.api.ImApi;
import com.bilibili.bplus.im.entity.Conversation;

import java.util.LinkedList;
import java.util.List;

public class MaxConversationLimiter {
    private int maxCount;
    private static MaxConversationLimiter instance;
    public static MaxConversationLimiter getInstance(){
        if (instance==null){
            instance=new MaxConversationLimiter();
        }
        return instance;
    }

    private MaxConversationLimiter() {
        try {
            this.maxCount = Integer.valueOf(ImKeyValueStore.getValueOrDefault(26, "1000"));
        } catch (NumberFormatException e) {
            this.maxCount = 1000;
        }
    }

    public void fetchMaxCount() {
        ImApi.getMaxConversationCount2(new ApiCallback<JSONObject>() {

            @Override
            public void onSuccess(@Nullable JSONObject result) {
                if (result != null) {
                    Integer max = result.getInteger("max_num");
                    // A null result, a missing max_num, or a value of zero or less keeps the
                    // current ceiling; onError also leaves it unchanged.
                    if (max != null && max > 0) {
                        maxCount = max;
                        IMCore.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                ImKeyValueStore.putValue(26, "" + maxCount);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    public List<Conversation> limitConversations(List<Conversation> conversations) {
        // Lists at or under the ceiling come back as the same object. Past it, the first maxCount
        // entries stay, later entries of type 1 or 2 are dropped, and later entries of any other
        // type are kept after them. For example, maxCount 2 with types [1, 2, 1, 3] keeps the
        // first, second and fourth entries and queues the third for deletion. The result is a new
        // list, and the input list is left unmodified.
        if (conversations.size() > maxCount) {
            List<Conversation> delList = new LinkedList<>();
            List<Conversation> tmpList = new LinkedList<>();
            tmpList.addAll(conversations.subList(0, maxCount));
            for (int i = maxCount; i < conversations.size(); i++) {
                Conversation conversation = conversations.get(i);
                if (conversation.getType() == 1 || conversation.getType() == 2) {
                    delList.add(conversation);
                } else {
                    tmpList.add(conversation);
                }
            }
            // The deletion runs on IMCore's serial executor, after tasks already queued there,
            // while the trimmed list is returned at once.
            IMCore.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ConversationRepository.deleteConversations(delList);
                }
            });
            conversations = tmpList;
        }
        return conversations;
    }

}
