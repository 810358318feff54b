package com.bilibili.bplus.im.communication;

import android.content.Context;

import app.player.ConversationManager2;
import app.player.IMCore;

import com.bilibili.bplus.im.entity.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Loads one page of the conversations that the IM core holds: page 1 is the message center (the
 * system rows and the chats with followed users, the unfollowed chats and the groups folded into
 * their two rows), page 2 the chats with unfollowed users, page 3 the group chats. Pinned rows come
 * first, then the latest message first.
 */
public class ConversationPresenter2 {
    public static final int PAGE_HOME = 1;
    public static final int PAGE_UNFOLLOW = 2;
    public static final int PAGE_MY_GROUP = 3;

    protected final Context context;
    private final ConversationContract.View view;

    public ConversationPresenter2(Context context, ConversationContract.View view) {
        this.context = context;
        this.view = view;
    }

    /** Without the cache, the conversations are read again from the database first. */
    public void loadConversations(final int page, final boolean withCache) {
        Observable.fromCallable(new Callable<List<Conversation>>() {
            @Override
            public List<Conversation> call() {
                if (!withCache) {
                    ConversationManager2.getInstance().reload();
                }
                return pageOf(page, ConversationManager2.getInstance().getAll());
            }
        }).subscribeOn(Schedulers.from(IMCore.getInstance().getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Conversation>>() {
                    @Override
                    public void call(List<Conversation> conversations) {
                        view.showConversations(conversations);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.showToastText(throwable.getMessage());
                    }
                });
    }

    static List<Conversation> pageOf(int page, List<Conversation> all) {
        List<Conversation> rows = new ArrayList<>();
        Conversation unfollow = null;
        Conversation myGroup = null;
        for (Conversation c : all) {
            if (c.getType() == Conversation.TYPE_UNFOLLOW) {
                unfollow = c;
            } else if (c.getType() == Conversation.TYPE_MY_GROUP) {
                myGroup = c;
            }
        }
        for (Conversation folder : new Conversation[]{unfollow, myGroup}) {
            if (folder != null) folder.setContainIds(new ArrayList<String>());
        }
        for (Conversation c : all) {
            int type = c.getType();
            boolean unfollowed = type == Conversation.TYPE_TO_ONE && !c.isFollow();
            boolean chat = (type == Conversation.TYPE_TO_ONE || type == Conversation.TYPE_GROUP) && c.isShow();
            if (page == PAGE_UNFOLLOW) {
                if (chat && unfollowed) rows.add(c);
            } else if (page == PAGE_MY_GROUP) {
                if (chat && type == Conversation.TYPE_GROUP) rows.add(c);
            } else if (type == Conversation.TYPE_NOTIFICATION || type == Conversation.TYPE_UP_ASSISANT) {
                if (c.isShow()) rows.add(c);
            } else if (chat) {
                Conversation folder = type == Conversation.TYPE_GROUP ? myGroup : unfollowed ? unfollow : null;
                if (folder == null) {
                    rows.add(c);
                } else {
                    folder.addContainConversation(c.getId());
                    folder.setLastMessageTime(Math.max(folder.getLastMessageTime(), c.getLastMessageTime()));
                }
            }
        }
        if (page == PAGE_HOME) {
            for (Conversation folder : new Conversation[]{unfollow, myGroup}) {
                if (folder != null && !folder.getContainIds().isEmpty()) rows.add(folder);
            }
        }
        Collections.sort(rows, ConversationManager2.PINNED_THEN_LATEST);
        return rows;
    }

    public void hideConversation(Conversation conversation) {
        ConversationManager2.getInstance().hideConversation(conversation);
    }

    public void deleteConversation(Conversation conversation) {
        hideConversation(conversation);
    }

    public void toggleTop(Conversation conversation) {
        ConversationManager2.getInstance().toggleTop(conversation);
    }
}
