/*
 * Shows one chat room as a bottom-anchored message list, loads its pages through
 * ChatMessageManager, and sends messages that appear at once as pending and are confirmed later.
 * onActivityCreated opens the room and loads the newest page, and onRefresh pulls older pages by
 * oldestCursor. Bus events insert polled updates and outgoing messages, and all these paths feed
 * MessageAdapter. The adapter keeps messages newest first, in MessageSection groups whose
 * neighbouring messages are at most 60000 ms apart, each group followed by one time row. Polling
 * runs between onResume and onPause, and the repository is released in onDestroy.
 */
package com.bilibili.bplus.privateletter.msg;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.EventTracker2;
import app.player.ThemeManager;
import app.player.ResourceIds8;
import app.player.StableIdSection;
import app.player.RecyclerAdapterBase;
import app.player.ClipboardUtils;
import app.player.ToastHelper;
import app.player.ThemeUtils;
import app.player.TaskExecutors2;
import app.player.EventBusProvider;
import app.player.GlobalEventBus;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.api.BiliApiException;
import com.bilibili.bplus.privateletter.msg.api.BiliChatMessage;
import com.bilibili.bplus.privateletter.msg.api.BiliChatRoom;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.LegacyRecyclerFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatFragment extends LegacyRecyclerFragment {
    private MessageAdapter adapter;
    private ChatMessageManager repository;
    private BiliChatRoom room;

    /**
     * Cursor of the oldest confirmed message loaded (status 0, positive id), passed to
     * loadOlderMessages; set to -1 when the first load is empty.
     */
    private long oldestCursor;
    /**
     * Cursor of the newest message shown; raised by one for each outgoing message so it sorts
     * first, then overwritten by the server's cursor after a successful send or a polled fetch.
     */
    private long latestCursor;
    /**
     * Whether older history may exist; it decides whether the pull-to-refresh layout is enabled.
     */
    private boolean hasMore = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new MessageAdapter();
        // Ids come from message ids, and for time rows from send times (see
        // MessageSection.getItemId8).
        adapter.setHasStableIds(true);
        // Starting room from the arguments; onActivityCreated may swap in the instance returned by
        // openRoom2.
        room = getArguments().getParcelable("ext:room");
        repository = ChatMessageManager.getInstance(getApplicationContext());
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        // reverseLayout true puts adapter position 0, the newest message, at the bottom, so
        // scrolling to 0 means showing the latest message.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        layoutManager.setAutoMeasureEnabled(true);
        if (recyclerView instanceof tv.danmaku.bili.widget.RecyclerView) {
            tv.danmaku.bili.widget.RecyclerView.OnSizeChangedListener listener = new tv.danmaku.bili.widget.RecyclerView.OnSizeChangedListener() {
                @Override
                public void onSizeChanged(RecyclerView view, int w, int h, int oldw, int oldh) {
                    // A height change, such as the soft keyboard opening, shrinks the viewport;
                    // after 100 ms the list scrolls back to the newest message unless the first
                    // attached child is already position 0.
                    if (h != oldh) {
                        if (view.getChildCount() > 0) {
                            Runnable task = new Runnable() {
                                @Override
                                public void run() {
                                    if (view.getChildCount() > 0 && view.getChildLayoutPosition(view.getChildAt(0)) != 0) {
                                        view.smoothScrollToPosition(0);
                                    }
                                }
                            };
                            // postOnAnimationDelayed exists only from API 16, so older versions
                            // fall back to postDelayed with the same delay.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                view.postOnAnimationDelayed(task, 100);
                            } else {
                                view.postDelayed(task, 100);
                            }
                        }
                    }
                }
            };
            ((tv.danmaku.bili.widget.RecyclerView)recyclerView).setOnSizeChangedListener(listener);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // openRoom2 may resolve to a different room object; it is adopted before loading so later
        // calls use its id.
        repository.openRoom2(room).onSuccessTask(new Continuation<BiliChatRoom, Task<List<BiliChatMessage>>>() {
            @Override
            public Task<List<BiliChatMessage>> then(Task<BiliChatRoom> then) throws Exception {
                if (room != then.getResult()) {
                    room = then.getResult();
                }
                return repository.loadLatestMessages(room.mId);
            }
        }).onSuccess(new Continuation<List<BiliChatMessage>, Void>() {
            @Override
            public Void then(Task<List<BiliChatMessage>> then) throws Exception {
                List<BiliChatMessage> messages = then.getResult();
                adapter.setMessages(messages);
                if (!messages.isEmpty()) {
                    // The list is newest first, so scanning from the end finds the oldest message
                    // that is confirmed (status 0) and has a server id (mId > 0), skipping local
                    // pending or failed copies; if none qualifies, oldestCursor keeps its old
                    // value.
                    for (int i = messages.size() - 1; i >= 0 ; i--) {
                        BiliChatMessage message = messages.get(i);
                        if (message.mStatus == 0 && message.mId > 0) {
                            oldestCursor = message.mCursor;
                            break;
                        }
                    }
                    // Index 0 is the newest message, so polling continues from its cursor; an
                    // empty result starts no polling here, leaving the cursor -1 polling from
                    // onResume.
                    latestCursor = messages.get(0).mCursor;
                    repository.startPolling(room.mId, latestCursor);
                } else {
                    oldestCursor = latestCursor = -1;
                }
                // A full page means more history may exist: e.g. 20 messages with oldestCursor 500
                // enable refresh, while 12 messages or an oldestCursor of -1 disable it.
                hasMore = oldestCursor > 0 && messages.size() >= 20;
                if (oldestCursor > 0) {
                    scrollToPosition(0);
                }
                getRefreshLayout().setEnabled(hasMore);
                return null;
            }
        }, TaskExecutors2.uiExecutor());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The two registrations pair with the two kinds of Subscribe annotation used by the
        // handlers below.
        GlobalEventBus.getInstance().register(this);
        EventBus.getDefault().register(this);
        // Cursor -1 is passed here; the first-load path calls startPolling again with the real
        // latest cursor.
        repository.startPolling(room.mId, -1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so no polling or event delivery reaches the fragment while it is
        // paused.
        repository.stopPolling(room.mId);
        GlobalEventBus.getInstance().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    @com.squareup.otto.Subscribe
    public void onEventMessagesUpdate(MessagesUpdateEvent event) {
        // Updates for other rooms are ignored.
        if (TextUtils.equals(room.mId, event.roomId)) {
            repository.fetchMessagesFromCursor(room.mId, event.cursor).onSuccess(new Continuation<List<BiliChatMessage>, Void>() {
                @Override
                public Void then(Task<List<BiliChatMessage>> then) throws Exception {
                    if (!then.isFaulted()) {
                        List<BiliChatMessage> messages = then.getResult();
                        // refreshFromCursor drops shown messages at or after the oldest fetched
                        // cursor and prepends the fetched list; that list is newest first, so
                        // index 0 then gives the new latestCursor.
                        adapter.refreshFromCursor(latestCursor, messages);
                        latestCursor = messages.get(0).mCursor;
                        scrollToPosition(0);
                    }
                    return null;
                }
            }, TaskExecutors2.uiExecutor());
        }
    }

    /**
     * Sends a new message or resends a failed one posted on the otto-style bus;
     * onPLEventSendMessage runs the same flow for the greenrobot bus.
     */
    @com.squareup.otto.Subscribe
    public void onEventSendMessage(final BiliChatMessage chatMessage) {
        // A negative id marks a local copy already on screen (a failed message being resent): it
        // is removed and restamped with the current time so it moves to the newest end. A first
        // send gets id -mSendTime, which cannot clash with positive server ids.
        if (chatMessage.mId < 0) {
            adapter.removeMessage(chatMessage);
            chatMessage.mSendTime = System.currentTimeMillis();
        } else {
            chatMessage.mId = -chatMessage.mSendTime;
        }
        // Status 1 renders as the pending bubble (view type 3); the provisional cursor keeps
        // order, e.g. latestCursor 900 gives the message 901 and leaves latestCursor at 901.
        chatMessage.mStatus = 1;
        chatMessage.mCursor = ++ latestCursor;
        // addMessage refreshes the adapter, which also covers the removeMessage call above, since
        // removeMessage returns without refreshing when it finds the message.
        adapter.addMessage(chatMessage);
        scrollToPosition(0);
        // continueWith runs on both success and failure, on the UI thread, so the pending bubble
        // always leaves status 1.
        repository.sendMessage2(room.mId, chatMessage).continueWith(new Continuation<BiliChatMessage, Void>() {
            @Override
            public Void then(Task<BiliChatMessage> then) throws Exception {
                if (then.isFaulted()) {
                    // Status 2 switches the bubble to the failed view type, whose tap posts the
                    // message again for resending.
                    chatMessage.mStatus = 2;
                    adapter.notifyDataSetChanged();
                    // Only API and IO errors show a toast; any other error is tracked with an
                    // empty error text.
                    String errorText = "";
                    Exception error = then.getError();
                    if (error instanceof BiliApiException) {
                        errorText = error.getMessage();
                        ToastHelper.showShort(getContext(), errorText);
                    } else if (error instanceof IOException) {
                        errorText = getString(ResourceIds8.string.error_network_none);
                        ToastHelper.showShort(getContext(), errorText);
                    }
                    EventTracker2.track("myth_message_letter_submit_click", "result", "2", "errormsg", errorText);
                } else {
                    BiliChatMessage message = then.getResult();
                    // The server copy replaces the local one, matched by id or identical text, and
                    // its cursor becomes the new latestCursor.
                    adapter.replaceMessage(chatMessage, message);
                    latestCursor = message.mCursor;
                    EventTracker2.track("myth_message_letter_submit_click", "result", "1");
                }
                return null;
            }
        }, TaskExecutors2.uiExecutor());
    }

    /**
     * Same send and resend flow as onEventSendMessage, for messages posted on the greenrobot
     * EventBus.
     */
    @Subscribe
    public void onPLEventSendMessage(final BiliChatMessage chatMessage) {
        if (chatMessage.mId < 0) {
            adapter.removeMessage(chatMessage);
            chatMessage.mSendTime = System.currentTimeMillis();
        } else {
            chatMessage.mId = -chatMessage.mSendTime;
        }
        chatMessage.mStatus = 1;
        chatMessage.mCursor = ++ latestCursor;
        adapter.addMessage(chatMessage);
        scrollToPosition(0);
        repository.sendMessage2(room.mId, chatMessage).continueWith(new Continuation<BiliChatMessage, Void>() {
            @Override
            public Void then(Task<BiliChatMessage> then) throws Exception {
                if (then.isFaulted()) {
                    chatMessage.mStatus = 2;
                    adapter.notifyDataSetChanged();
                    String errorText = "";
                    Exception error = then.getError();
                    if (error instanceof BiliApiException) {
                        errorText = error.getMessage();
                        ToastHelper.showShort(getContext(), errorText);
                    } else if (error instanceof IOException) {
                        errorText = getString(ResourceIds8.string.error_network_none);
                        ToastHelper.showShort(getContext(), errorText);
                    }
                    EventTracker2.track("myth_message_letter_submit_click", "result", "2", "errormsg", errorText);
                } else {
                    BiliChatMessage message = then.getResult();
                    adapter.replaceMessage(chatMessage, message);
                    latestCursor = message.mCursor;
                    EventTracker2.track("myth_message_letter_submit_click", "result", "1");
                }
                return null;
            }
        }, TaskExecutors2.uiExecutor());
    }

    /**
     * Pull-to-refresh loads the page older than oldestCursor and adds it at the old end of the
     * list, which the reversed layout shows on top.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        repository.loadOlderMessages(room.mId, oldestCursor).continueWith(new Continuation<List<BiliChatMessage>, Void>() {
            @Override
            public Void then(Task<List<BiliChatMessage>> then) throws Exception {
                // The indicator stops before the result check so it also stops on failure or
                // cancellation; cursors and hasMore keep their values in that case.
                setRefreshCompleted();
                if (then.isFaulted() || then.isCancelled()) {
                    return null;
                }
                List<BiliChatMessage> messages = then.getResult();
                if (!messages.isEmpty()) {
                    // Same scan as the first load: the oldest confirmed server message becomes the
                    // next paging cursor.
                    for (int i = messages.size() - 1; i >= 0 ; i--) {
                        BiliChatMessage message = messages.get(i);
                        if (message.mStatus == 0 && message.mId > 0) {
                            oldestCursor = message.mCursor;
                            break;
                        }
                    }
                    hasMore = oldestCursor > 0 && messages.size() >= 20;
                    if (!messages.isEmpty()) {
                        // The item count before the append is the first index used by the loaded
                        // page, so scrolling there shows the boundary between the old top and the
                        // new rows.
                        final int currentCount = adapter.getItemCount();
                        final RecyclerView.ItemAnimator animator = getRecyclerView().getItemAnimator();
                        // The item animator is detached for the bulk insert and restored in a
                        // later posted frame, so the inserted rows appear without animation.
                        getRecyclerView().setItemAnimator(null);
                        adapter.appendMessages(messages);
                        scrollToPosition(currentCount);
                        getRecyclerView().post(new Runnable() {
                            @Override
                            public void run() {
                                getRecyclerView().setItemAnimator(animator);
                            }
                        });
                    }
                } else {
                    // An empty page ends the history and disables further refreshes.
                    hasMore = false;
                }
                getRefreshLayout().setEnabled(hasMore);
                return null;
            }
        }, TaskExecutors2.uiExecutor());
    }

    /**
     * Posts the smooth scroll so it runs after the layout pass triggered by an adapter refresh; it
     * does nothing when the list view does not exist.
     */
    private void scrollToPosition(final int position) {
        final RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(position);
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.postOnAnimation(task);
            } else {
                recyclerView.post(task);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled after release, so any later use of repository in this fragment would throw.
        repository.release();
        repository = null;
    }

    static abstract class BaseViewHolder extends RecyclerAdapterBase.ViewHolderBase {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class TimeViewHolder extends BaseViewHolder {
        TextView timeView;

        public TimeViewHolder(ViewGroup viewParent) {
            super(LayoutInflater.from(viewParent.getContext())
                    .inflate(ResourceIds8.layout.bili_app_fragment_chat_item_time_text, viewParent, false));
            timeView = (TextView) itemView;
        }

        /**
         * Time rows receive the section's oldest send time as a Long from MessageSection.getItem2;
         * other data leaves the text unchanged.
         */
        @Override
        public void bindData(Object data) {
            if (data instanceof Long) {
                String timeText = MessageTimeFormatter.formatChatTime((Long)data);
                timeView.setText(timeText);
            }
        }
    }

    abstract static class MessageViewHolder extends BaseViewHolder {
        static Pattern avPattern = Pattern.compile("(?:av|AV)(\\d+)", Pattern.CASE_INSENSITIVE);
        static final Linkify.TransformFilter videoLinkFilter = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher match, String url) {
                return "bilibili://video/" + match.group(1);
            }
        };
        TextView textView;
        ImageView avatarView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(ResourceIds8.id.text);
            avatarView = (ImageView) itemView.findViewById(ResourceIds8.id.avatar);
            // The avatar's tag holds the sender mid set in bindData; only a Long tag opens the
            // author space page.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object mid = v.getTag();
                    if (mid instanceof Long) {
                        Router.getGlobal().withContext(v.getContext())
                                .withExtra("mid", ((Long) mid).longValue()).open("activity://main/authorspace/");
                    }
                    // Tracking errors are swallowed so they cannot break the click.
                    try {
                        EventTracker2.track("myth_message_letter_member_click");
                    } catch (Exception e){}
                }
            });
            // A long press copies the whole message text and confirms with a toast; returning true
            // consumes the press.
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardUtils.copyToClipboard(v.getContext(), ((TextView)v).getText().toString());
                    ToastHelper.showShort(v.getContext().getApplicationContext(), v.getContext().getString(ResourceIds8.string.copy_success));
                    return true;
                }
            });
        }

        @Override
        public void bindData(Object data) {
            if (data instanceof BiliChatMessage) {
                ImageLoader.getInstance().loadImage(((BiliChatMessage) data).mAvatar, avatarView);
                avatarView.setTag(((BiliChatMessage)data).mMid);
                SpannableString spans = SpannableString.valueOf(((BiliChatMessage) data).mMessage);
                // The non-short-circuit | runs both passes, so a message with both an av number
                // and a web URL gets both links. LinkMovementMethod makes the links tappable and
                // is only reassigned when it differs; plain messages clear it so the text stays
                // non-interactive.
                if (Linkify.addLinks(spans, avPattern, null, null, videoLinkFilter) | Linkify.addLinks(spans, Patterns.WEB_URL, null)) {
                    MovementMethod movementMethod =  LinkMovementMethod.getInstance();
                    if (movementMethod != textView.getMovementMethod()) {
                        textView.setMovementMethod(movementMethod);
                    }
                    textView.setText(spans);
                } else {
                    textView.setText(((BiliChatMessage) data).mMessage);
                    textView.setMovementMethod(null);
                }
            }
        }
    }

    static class LeftViewHolder extends MessageViewHolder {

        public LeftViewHolder(ViewGroup viewParent) {
            super(LayoutInflater.from(viewParent.getContext())
                    .inflate(ResourceIds8.layout.bili_app_fragment_chat_item_bubble_left, viewParent, false));
            // The left bubble's background is tinted in night mode; the right-side holders keep
            // their drawables as inflated.
            if (ThemeManager.isNightMode()) {
                textView.setBackgroundDrawable(ThemeUtils.tintDrawable(textView.getContext(), textView.getBackground(), ResourceIds8.color.night));
            }
        }
    }

    static class RightViewHolder extends MessageViewHolder {

        public RightViewHolder(ViewGroup viewParent) {
            super(LayoutInflater.from(viewParent.getContext())
                    .inflate(ResourceIds8.layout.bili_app_fragment_chat_item_bubble_right, viewParent, false));
        }
    }

    static class PendingRightViewHolder extends MessageViewHolder {

        public PendingRightViewHolder(ViewGroup viewParent) {
            super(LayoutInflater.from(viewParent.getContext())
                    .inflate(ResourceIds8.layout.bili_app_fragment_chat_item_bubble_right_pending, viewParent, false));
        }
    }

    static class FailedRightViewHolder extends MessageViewHolder {

        public FailedRightViewHolder(ViewGroup viewParent) {
            super(LayoutInflater.from(viewParent.getContext())
                    .inflate(ResourceIds8.layout.bili_app_fragment_chat_item_bubble_right_failed, viewParent, false));
            // A tap on a failed bubble posts its bound message, taken from the tag, to the host
            // activity's bus when the activity offers one, so a send subscriber there can resend
            // it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = ThemeUtils.findActivity(v.getContext());
                    if (activity instanceof EventBusProvider) {
                        ((EventBusProvider) activity).getBus().post(v.getTag());
                    }
                }
            });
        }

        @Override
        public void bindData(Object data) {
            // The tag is set before super.bindData so the click handler always posts the message
            // currently bound.
            itemView.setTag(data);
            super.bindData(data);
        }
    }

    /**
     * One time group: messages newest first followed by one time row, so a section of n messages
     * spans n + 1 adapter positions and an empty one spans none.
     */
    static class MessageSection extends StableIdSection {

        /**
         * Holds the shared immutable empty list until the first add swaps in an ArrayList.
         */
        List<BiliChatMessage> messages = Collections.emptyList();

        @Override
        public Object getItem2(int idx) {
            // toLocalPosition turns the adapter position into an index inside this section; index
            // == size is the trailing time row, whose item is the oldest message's send time.
            idx = toLocalPosition(idx);
            if (idx < messages.size()) {
                return messages.get(idx);
            } else {
                return getLastSendTime();
            }
        }

        /**
         * Send time of the oldest (last) message, or -1 when empty; feeds the time row, its id and
         * setMessages' grouping.
         */
        long getLastSendTime() {
            return (messages.isEmpty()) ? -1 :
                    messages.get(messages.size()-1).mSendTime;
        }
        @Override
        public int getCount5() {
            return messages.isEmpty() ? 0 : messages.size() + 1;
        }

        /**
         * Types: 0 time row, 1 other sender, 2 own sent, 3 own pending (status 1), 4 own failed
         * (status 2); createHolderForType maps each back to a holder.
         */
        @Override
        public int getItemViewType(int idx) {
            int localIdx = toLocalPosition(idx);
            if (localIdx == messages.size()) {
                return 0;
            } else {
                BiliChatMessage message = messages.get(localIdx);
                if (message.mIsMe == 1) {
                    if (message.mStatus == 1) {
                        return 3;
                    } else if (message.mStatus == 2) {
                        return 4;
                    } else {
                        return 2;
                    }
                } else {
                    return 1;
                }
            }
        }

        /**
         * The time row's id is the section's oldest send time and message rows use mId, which for
         * a local pending message is its negative send time.
         */
        @Override
        public long getItemId8(int idx) {
            idx = toLocalPosition(idx);
            if (idx == messages.size()) {
                return getLastSendTime();
            } else {
                return messages.get(idx).mId;
            }
        }

        void appendMessage(BiliChatMessage message) {
            // Collections.emptyList() returns this same EMPTY_LIST instance, so the identity check
            // detects a section that has never been added to.
            if (messages == Collections.EMPTY_LIST) {
                messages = new ArrayList<>(4);
            }
            messages.add(message);
        }

        void prependMessage(BiliChatMessage message) {
            if (messages == Collections.EMPTY_LIST) {
                messages = new ArrayList<>(4);
                messages.add(message);
            } else {
                messages.add(0, message);
            }
        }

        /**
         * Null for an empty section, where messages.get(0) would throw.
         */
        BiliChatMessage getFirstMessage() {
            return getCount5() == 0 ? null : messages.get(0);
        }
    }

    static class MessageAdapter extends RecyclerAdapterBase {

        /**
         * Returns null for any type outside 0 to 4.
         */
        public BaseViewHolder createHolderForType(ViewGroup parent, int length) {
            BaseViewHolder holder = null;
            switch (length) {
                case 1:
                    holder = new LeftViewHolder(parent);
                    break;
                case 2:
                    holder = new RightViewHolder(parent);
                    break;
                case 3:
                    holder = new PendingRightViewHolder(parent);
                    break;
                case 4:
                    holder = new FailedRightViewHolder(parent);
                    break;
                case 0:
                    holder = new TimeViewHolder(parent);
                    break;
            }
            return holder;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int length) {
            return createHolderForType(parent, length);
        }

        /**
         * Rebuilds all sections from a newest-first list. A message joins the current section when
         * it is at most 60000 ms older than the previous message, e.g. times 200000, 170000,
         * 100000 give {200000, 170000} and {100000}, since 170000 - 100000 = 70000. An empty list
         * still appends one empty section, which adds no items.
         */
        public void setMessages(List<BiliChatMessage> messages) {
            clearSections();
            int maxItemDelta = 60000;
            MessageSection section = new MessageSection();
            for (BiliChatMessage message : messages) {
                long lastSendTime = section.getLastSendTime();
                if (lastSendTime < 0 || lastSendTime - message.mSendTime <= maxItemDelta) {
                    section.appendMessage(message);
                } else {
                    appendSection(section);
                    section = new MessageSection();
                    section.appendMessage(message);
                }
            }
            appendSection(section);
            refresh();
        }

        /**
         * 删除集合中cursor不小于取得列表中最旧消息cursor的消息， 将服务端取得列表插入到开头
         */
        public void refreshFromCursor(long oldLatestCursor, List<BiliChatMessage> messages) {
            if (messages.isEmpty()) {
                return;
            }
            int fetchCount = messages.size();
            // The fetched list is newest first, so its last element carries the oldest fetched
            // cursor.
            long newLatestCursor = messages.get(fetchCount-1).mCursor;
            // 只取回了当前最新的一条消息
            if (oldLatestCursor == newLatestCursor && fetchCount == 1) {
                return;
            }
            // 遍历集合删除cursor不小于newLatestCursor的消息
            int sectionCount = getSectionCount();
            if (sectionCount > 0) {
                int i;
                // Walks sections from oldest to newest; any section whose newest message is at or
                // after newLatestCursor loses those overlapping messages and may end up empty.
                // E.g. shown cursors 10 to 14 and a fetch of 13 to 16 remove 13 and 14, then the
                // fetched list is prepended.
                for (i = sectionCount - 1; i >= 0; i--) {
                    MessageSection section = (MessageSection) getSectionAt(i);
                    if (section.getCount5() == 0) {
                        Log.w("CHAT_LIST", "contains empty section in adapter!");
                    } else if (section.getFirstMessage().mCursor >= newLatestCursor){
                        for (int j = 0; j < section.messages.size(); j++) {
                            BiliChatMessage msg = section.messages.get(j);
                            if (msg.mCursor >= newLatestCursor) {
                                section.messages.remove(j);
                                // Steps back after the removal shifts later elements down, so the
                                // next message is not skipped.
                                j--;
                            }
                        }
                    }
                }
                while (i > 0) {
                    i--;
                    removeSection(getSectionAt(i));
                }
            }
            prependMessages(messages);
        }

        /**
         * 将新的列表插入到适配器开头
         */
        public void prependMessages(List<BiliChatMessage> messages) {
            int maxItemDelta = 60000;
            // Walks the new list from oldest to newest, prepending each message into the first
            // section; one more than 60000 ms newer than that section's newest starts a new first
            // section. An empty section left by refreshFromCursor is filled rather than skipped.
            MessageSection section = getSectionCount() > 0 ? (MessageSection) getSectionAt(0) : null;
            for (int i = messages.size() - 1; i >= 0; i--) {
                BiliChatMessage message = messages.get(i);
                if (section == null || (!section.messages.isEmpty()
                        && message.mSendTime - section.getFirstMessage().mSendTime > maxItemDelta)) {
                    section = new MessageSection();
                    addSection(0, section);
                    section.prependMessage(message);
                } else {
                    section.prependMessage(message);
                }
            }
            refresh();
        }

        public void appendMessages(List<BiliChatMessage> messages) {
            // Older messages, newest first, go onto the oldest section; a gap above 60000 ms from
            // that section's oldest message opens a new trailing section, and an empty last
            // section takes the first message regardless.
            int maxItemDelta = 60000;
            MessageSection section;
            int sectionCount = getSectionCount();
            if (sectionCount > 0) {
                section = (MessageSection) getSectionAt(sectionCount-1);
            } else {
                section = new MessageSection();
                appendSection(section);
            }
            for (BiliChatMessage message : messages) {
                long lastSendTime = section.getLastSendTime();
                if (lastSendTime >= 0 && lastSendTime - message.mSendTime > maxItemDelta) {
                    section = new MessageSection();
                    appendSection(section);
                    section.appendMessage(message);
                } else {
                    section.appendMessage(message);
                }
            }
            refresh();
        }

        public void addMessage(BiliChatMessage message) {
            int maxItemDelta = 60000;
            MessageSection section;
            int sectionCount = getSectionCount();
            if (sectionCount > 0) {
                section = (MessageSection) getSectionAt(0);
                // With an empty first section the baseline is 0, so any send time above 60000
                // opens a new section rather than filling the empty one.
                long lastSendTime = section.messages.isEmpty() ? 0 : section.messages.get(0).mSendTime;
                if (message.mSendTime - lastSendTime <= maxItemDelta) {
                    section.prependMessage(message);
                } else {
                    section = new MessageSection();
                    addSection(0, section);
                    section.prependMessage(message);
                }
            } else {
                section = new MessageSection();
                addSection(0, section);
                section.prependMessage(message);
            }
            refresh();
        }

        /**
         * Searches sections from newest to oldest for the first message whose id equals either
         * message's id or whose text equals the new text, swaps in the server copy and rebinds
         * that position, which can turn the pending view type into sent.
         */
        public void replaceMessage(BiliChatMessage oldMessage, BiliChatMessage newMessage) {
            MessageSection section;
            int sectionCount = getSectionCount();
            if (sectionCount == 0) {
                return;
            }
            for (int i = 0; i < sectionCount; i++) {
                section = (MessageSection) getSectionAt(i);
                if (section.getCount5() == 0) {
                    continue;
                }
                int messageIndex = 0;
                int messageCount = section.messages.size();
                BiliChatMessage message = null;
                for (; messageIndex < messageCount; messageIndex++) {
                    message = section.messages.get(messageIndex);
                    if (message.mId == newMessage.mId
                            || message.mId == oldMessage.mId
                            || message.mMessage.equals(newMessage.mMessage)) {
                        break;
                    }
                }
                if (messageIndex < messageCount) {
                    section.messages.set(messageIndex, newMessage);
                    notifyItemChanged(section.getFirstPosition() + messageIndex);
                    break;
                }
            }
        }

        /**
         * Removes the first message with the same id and returns at once without a refresh; only
         * an unmatched search reaches refresh. In the send handlers, the following addMessage
         * performs the refresh.
         */
        public void removeMessage(BiliChatMessage message) {
            MessageSection section;
            int sectionCount = getSectionCount();
            if (sectionCount == 0) {
                return;
            }
            for (int i = 0; i < sectionCount; i++) {
                section = (MessageSection) getSectionAt(i);
                if (section.getCount5() == 0) {
                    continue;
                }
                int messageIndex = 0;
                int messageCount = section.messages.size();
                BiliChatMessage tmp = null;
                for (; messageIndex < messageCount; messageIndex++) {
                    tmp = section.messages.get(messageIndex);
                    if (tmp.mId == message.mId) {
                        section.messages.remove(messageIndex);
                        return;
                    }
                }
            }
            refresh();
        }
    }
}
