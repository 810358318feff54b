/*
 * Drives a RecyclerView chat screen. It keeps an ordered list of typed messages with time divider
 * rows mixed in, maps each row to a view type, and builds a matching view holder that draws text,
 * images, share cards, mini-app cards, recall notices or tips. New rows enter at the head through
 * addMessage or at the tail through appendMessages, and both paths share lastTimestamp to decide
 * when a divider row is needed. Sender, group-member, medal and send-status updates change the
 * shared message objects in place, then rebind only the rows near the visible range with a
 * payload, so each holder refreshes just the affected part. Holder clicks, long presses and
 * visibility changes go out through a MessageActionListener, which defaults to a no-op.
 */
package com.bilibili.bplus.im.conversation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.ImageLoaderFacade;
import app.player.SchedulerProvider;
import app.player.ThemeManager;
import app.player.DensityUtils2;
import app.player.IMChatUtils;
import app.player.RecalledMessage;
import app.player.TextMessage2;
import app.player.ImageMessage;
import app.player.MiniProgramMessage;
import app.player.ShareMessage;
import app.player.ArticleShareMessage;
import app.player.FallbackMessage;
import app.player.TypedContentMessage;
import app.player.LegacyFallbackMessage;
import app.player.SimpleTextMessage;
import app.player.UnsupportedTypeMessage;
import app.player.TipMessage;
import app.player.TextLinkifier;
import app.player.R;
import app.player.ThemeUtils;
import app.player.TeenagerModeManager;
import app.player.ImageRequestBuilder2;

import com.bilibili.bplus.emoji.EmojiManager;
import com.bilibili.bplus.im.business.event.AtEvent;
import com.bilibili.bplus.im.business.model.BaseTypedMessage;
import app.player.MessageType2;
import com.bilibili.bplus.im.conversation.widget.FansMedalView;
import com.bilibili.bplus.im.conversation.widget.RoundCropFrameLayout;
import com.bilibili.bplus.im.conversation.widget.VisibleObserverLinearLayout;
import com.bilibili.bplus.im.entity.ChatMessage;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.bplus.im.entity.GroupMember;
import com.bilibili.bplus.im.entity.GroupMemberInfo;
import com.bilibili.bplus.im.entity.User;
import com.bilibili.bplus.im.router.RouteLauncher;
import com.bilibili.bplus.im.widget.ConversationDecorrativeAvatarView;
import com.bilibili.bplus.im.widget.SpanClickMovementMethod;
import com.bilibili.bplus.privateletter.utils.UriRouter;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Owns the row list and the RecyclerView it was built for, and holds the outer state its inner
 * holder classes read: inflater, context, conversation, emoji helper and action listener.
 * addMessage, addMessages, appendMessages, moveToTop and clearMessages only change the list, so
 * their callers must notify the RecyclerView themselves. removeMessage, replaceWithMessageKey and
 * the update methods send their own notifications.
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.MessageViewHolder> {
    /**
     * Own-message view types are in the 20000s and the matching types for other senders are in the
     * 10000s. The single-digit types use the text-only holders, which take no mine flag.
     */
    private static final int MY_TEXT = 20001;
    private static final int COMMON_TEXT = 10001;
    private static final int MY_IMAGE = 20002;
    private static final int COMMON_IMAGE = 10002;
    private static final int MY_LIVE_SHARE = 20004;
    private static final int COMMON_LIVE_SHARE = 10004;
    private static final int MY_SHARE = 20005;
    private static final int COMMON_SHARE = 10006;
    private static final int DIVIDER = 3;
    private static final int COMMON_UNKNOWN = 10007;
    private static final int MY_UNKNOWN = 20006;
    private static final int MY_MINI_APP = 20007;
    private static final int COMMON_MINI_APP = 10008;
    private static final int TIP = 6;
    private static final int HINT = 7;
    private static final int FALLBACK = 2;
    private static final int SYSTEM_TIP = 4;
    private static final int SMALL_TEXT = 5;
    private static final int RECALL = 10005;
    /**
     * Shared by getItemCount, getItemViewType and binding, with divider rows stored in the same
     * list. Index 0 is the head, where addMessage inserts; appendMessages adds at the tail.
     */
    protected ArrayList<BaseTypedMessage> messages = new ArrayList<>();
    private RecyclerView recyclerView;
    private Conversation conversation;
    private Context context;

    private LayoutInflater inflater;
    private LinearLayoutManager layoutManager;
    private EmojiManager emojiHelper;

    /**
     * Starts as a no-op listener and can only be replaced with a non-null one, so holders call it
     * without null checks.
     */
    @NonNull
    private MessageActionListener actionListener = new EmptyMessageListener();

    /**
     * RecyclerView passes an empty payload list for a full rebind, and that case goes to the plain
     * bind. A non-empty list comes from notifyVisibleItemsChanged, which sends one
     * MessageVHPayload so the holder refreshes only that part.
     */
    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position, List<Object> payloads) {
        if (payloads.size() == 0) {
            onBindViewHolder(holder, position);
        } else {
            holder.bind(messages.get(position), payloads);
        }
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.bind(messages.get(position));
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageViewHolder holder;
        switch (viewType) {
            case COMMON_TEXT: {
                holder = new TextViewHolder(false);
                break;
            }
            case COMMON_IMAGE: {
                holder = new ImageViewHolder(false);
                break;
            }
            case COMMON_LIVE_SHARE: {
                holder = new LiveShareViewHolder(false);
                break;
            }
            case MY_TEXT: {
                holder = new TextViewHolder(true);
                break;
            }
            case MY_IMAGE: {
                holder = new ImageViewHolder(true);
                break;
            }
            case MY_LIVE_SHARE: {
                holder = new LiveShareViewHolder(true);
                break;
            }
            case COMMON_SHARE: {
                holder = new ShareCardViewHolder(false);
                break;
            }
            case MY_SHARE: {
                holder = new ShareCardViewHolder(true);
                break;
            }
            case COMMON_UNKNOWN: {
                holder = new UnknownViewHolder(false);
                break;
            }
            case MY_UNKNOWN: {
                holder = new UnknownViewHolder(true);
                break;
            }
            case SMALL_TEXT: {
                holder = new SmallTextViewHolder<>();
                break;
            }
            case TIP: {
                holder = new SystemNoticeViewHolder();
                break;
            }
            case HINT: {
                holder = new HintViewHolder();
                break;
            }
            case RECALL:{
                holder = new RecallViewHolder();
                break;
            }
            case DIVIDER: {
                holder = new DividerViewHolder();
                break;
            }
            case COMMON_MINI_APP: {
                holder = new MiniAppViewHolder(false);
                break;
            }
            case SYSTEM_TIP: {
                holder = new SystemTipViewHolder();
                break;
            }
            case MY_MINI_APP:{
                holder = new MiniAppViewHolder(true);
                break;
            }
            case FALLBACK: {
                holder = new TipViewHolder<>();
                break;
            }
            default: {
                holder = new UnknownViewHolder(false);
                break;
            }
        }
        return holder;
    }

    /**
     * Reports exposure only when the holder's position is within one row of the visible range, and
     * only when an exposure listener is set and the row is non-null.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull MessageViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (!isPositionVisible(holder.getAdapterPosition())) {
            return;
        }
        BaseTypedMessage message = messages.get(holder.getAdapterPosition());
        if (exposureListener != null && message != null) {
            exposureListener.onMessage(message);
        }
    }

    /**
     * The RecyclerView must already have a LinearLayoutManager, because the cast here and the
     * visible-range queries in notifyVisibleItemsChanged depend on it. Context, inflater and emoji
     * helper are all taken from the RecyclerView's context.
     */
    public ConversationAdapter(RecyclerView recyclerView, Conversation conversation) {
        this.conversation = conversation;
        this.recyclerView = recyclerView;
        this.layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        this.context = recyclerView.getContext();
        this.inflater = LayoutInflater.from(context);
        this.emojiHelper = EmojiManager.getInstance(context);
    }

    public void setExposureListener(MessageListener exposureListener){
        this.exposureListener = exposureListener;
    }

    /**
     * Time of the most recently created divider, shared by addMessage and insertWithTimeHeaders.
     * It starts at epoch zero, so the first message gets a divider unless its own time is within a
     * minute of the epoch.
     */
    Date lastTimestamp = new Date(0);
    /**
     * Optional. When it stays null, onViewAttachedToWindow reports nothing.
     */
    MessageListener exposureListener;
    /**
     * 在头插入一条message
     *
     * @return 1 或者 2, 如果超过1分钟,添加两条!!!!!!
     */
    public int addMessage(BaseTypedMessage msg) {
        // The gap is measured against lastTimestamp, not against the neighbouring row. If msg is a
        // minute or more away, a divider for msg's time goes in at 0 and then msg goes in front of
        // it, so the divider ends up just after its message by index, and the method returns 2.
        // Example: lastTimestamp t with msg at t+59,999 ms returns 1; msg at t+60,000 ms returns
        // 2.
        int count = 0;
        if (!isCloseToTime(msg.getTimestamp(), lastTimestamp)) {
            count++;
            messages.add(0, new DividerMessage(msg.getTimestamp()));
            lastTimestamp = msg.getTimestamp();
        }
        messages.add(0, msg);
        return ++count;
    }

    /**
     * Each element goes through addMessage in order, so the last element of msgs ends up at index
     * 0. The sum counts messages and dividers together, which is the number of rows inserted at
     * the head.
     */
    public int addMessages(ArrayList<BaseTypedMessage> msgs) {
        int count = 0;
        for (int i = 0; i < msgs.size(); i++) {
            count += addMessage(msgs.get(i));
        }
        return count;
    }

    /**
     * 新增消息: 在尾部插入一组message
     */
    public void appendMessages(List<BaseTypedMessage> msgs) {
        // Dividers are worked out before the list is touched, and this call moves lastTimestamp
        // forward even though the rows go at the tail.
        msgs = insertWithTimeHeaders(msgs);
        // When the list ends in a divider and the first new row is within a minute of the item
        // before that divider, the trailing divider is dropped. An empty msgs changes nothing.
        if (messages.size() > 0 && msgs.size() > 0
                && messages.get(messages.size() - 1) instanceof DividerMessage
                && isCloseToTime(msgs.get(0).getTimestamp(), messages.get(messages.size() - 2).getTimestamp())) {
            messages.remove(messages.size() - 1);
        }
        // The new rows, dividers included, go after the current tail in the order
        // insertWithTimeHeaders returned.
        messages.addAll(msgs);
    }

    /**
     * 删除消息:  删除一条
     */
    public void removeMessage(BaseTypedMessage message) {
        // Matches with equals. If message is absent, indexOf gives -1 and remove(-1) throws; the
        // catch swallows it, so the list is unchanged and no notification is sent.
        try {
            int index = messages.indexOf(message);
            messages.remove(index);
            notifyItemRangeRemoved(index, 1);
        }catch (Exception ignore){}
    }

    /**
     * Scans from the head and returns the first row whose db message is flagged as a conversation
     * message. Rows with a null db message are skipped, and the result is null when none match.
     */
    public BaseTypedMessage findConversationMessage() {
        for (int i = 0; i < messages.size(); i++) {
            BaseTypedMessage msg = messages.get(i);
            if (msg.getDbMessage() != null && msg.getDbMessage().isConversationMessage()) {
                return msg;
            }
        }
        return null;
    }

    /**
     * lastTimestamp is kept, so the next message still gets a divider only if it is a minute or
     * more from the last divider time. No notification is sent.
     */
    public void clearMessages() {
        messages.clear();
    }

    /**
     * 移动消息到列表首位
     */
    public int moveToTop(BaseTypedMessage msg) {
        // Returns the index the message had before the move so the caller can report it. If msg is
        // absent this returns -1, remove does nothing, and msg is still inserted at the head.
        int index = messages.indexOf(msg);
        messages.remove(msg);
        messages.add(0, msg);
        return index;
    }

    /**
     * The parameter shadows the messages field, and only the input list is read. It walks the
     * input from last to first and prepends each item, so the output keeps the input order, with
     * each needed divider right after its message. Example with lastTimestamp long before: input
     * [A at t, B at t+30s, C at t+5min]. C gives [C, D(C)]; B is 4.5 minutes from C, giving [B,
     * D(B), C, D(C)]; A is 30 s from B and gets no divider, giving [A, B, D(B), C, D(C)].
     */
    private List<BaseTypedMessage> insertWithTimeHeaders(List<BaseTypedMessage> messages) {
        List<BaseTypedMessage> result = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            BaseTypedMessage msg = messages.get(i);
            Date t = msg.getTimestamp();
            if (!isCloseToTime(lastTimestamp, t)) {
                result.add(0, new DividerMessage(t));
                lastTimestamp = t;
            }
            result.add(0, msg);
        }
        return result;
    }

    /**
     * True only when the absolute gap is under 60,000 ms, so argument order does not matter. Every
     * call logs the gap in milliseconds.
     */
    private static boolean isCloseToTime(Date d, Date o) {
        Log.d("isCloseToTime", "" + Math.abs(d.getTime() - o.getTime()));
        return Math.abs(d.getTime() - o.getTime()) < 1000 * 60;
    }

    /**
     * Scans from the tail and skips dividers. It returns the first non-null db id, or 0 if there
     * is none. Every non-divider row must have a non-null db message, or this throws.
     */
    public long getOldestMessageId() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            BaseTypedMessage msg = messages.get(i);
            if (isTimeHeader(msg)) {
                continue;
            }
            Long id = msg.getDbMessage().getId();
            if (id != null) {
                return id;
            }
        }
        return 0;
    }

    /**
     * Returns the head row's id as is, without skipping dividers, and 0 when the list is empty.
     */
    public long getNewestMessageId() {
        if (messages != null && messages.size() > 0) {
            return messages.get(0).getId();
        }
        return 0;
    }

    /**
     * Linear search from the head that returns the first row with this id, or -1.
     */
    int indexOfId(long id) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Acts only on messages whose type is -5. Their db content must parse as a long, or
     * Long.parseLong throws, and that number is matched against msgKey. The first row with that
     * key has its db message type set to 5 in place. It is then converted again through
     * IMChatUtils, and the new typed object replaces the row at the same index, so getItemViewType
     * can choose a different holder on the rebind that notifyItemChanged triggers. Nothing changes
     * if no key matches.
     */
    public void replaceWithMessageKey(BaseTypedMessage msg) {
        if (msg.getMessageType() == -5) {
            long key = Long.parseLong(msg.getDbMessage().getContent());
            int index = -1;
            ChatMessage replacement = null;
            for (int i = 0; i < messages.size(); i++) {
                BaseTypedMessage m = messages.get(i);
                if (m.getDbMessage() != null &&  m.getDbMessage().getMsgKey() == key) {
                    replacement = m.getDbMessage();
                    replacement.setType(5);
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                BaseTypedMessage typed = IMChatUtils.convertToTypedMessage(replacement);
                messages.remove(index);
                messages.add(index, typed);
                notifyItemChanged(index);
            }

        }
    }

    /**
     * Runs test on the main scheduler against a shallow clone of the list, so main-thread inserts
     * and removals cannot disturb the iteration. The message objects are shared, and the tests
     * mutate them on that thread. Dividers are filtered out first because the tests read
     * getDbMessage(). Results come back on the main scheduler.
     */
    private void updateMessages(Func1<BaseTypedMessage, Boolean> test, Func1<BaseTypedMessage, Object> getPayload) {
        // The cast is needed because ArrayList.clone returns Object.
        Observable.from((List<BaseTypedMessage>) messages.clone())
                .filter(new Func1<BaseTypedMessage, Boolean>() {
                    @Override
                    public Boolean call(BaseTypedMessage msg) {
                        return !isTimeHeader(msg);
                    }
                })
                .filter(test)
                .toList().subscribeOn(SchedulerProvider.mainScheduler())
                .observeOn(SchedulerProvider.mainScheduler())
                .subscribe(new Action1<List<BaseTypedMessage>>() {
                    @Override
                    public void call(List<BaseTypedMessage> updated) {
                        notifyVisibleItemsChanged(updated, getPayload);
                    }
                });
    }

    /**
     * For each row, the test attaches the first User whose id equals the row's sender uid and
     * keeps the row. Rows without a match are not rebound. The UPDATE_SENDER_INFO payload makes
     * holders rerun only updateSender.
     */
    public void updateSenders(final List<User> senders) {
        updateMessages(new Func1<BaseTypedMessage, Boolean>() {
            @Override
            public Boolean call(BaseTypedMessage msg) {
                for (User u : senders) {
                    if (msg.getDbMessage().getSenderUid() == u.getId()) {
                        msg.getDbMessage().setSender(u);
                        return true;
                    }
                }
                return false;
            }
        }, new Func1<BaseTypedMessage, Object>() {
            @Override
            public Object call(BaseTypedMessage msg) {
                return MessageVHPayload.UPDATE_SENDER_INFO;
            }
        });

    }

    /**
     * Attaches the first matching group-member record by sender uid. The UPDATE_GROUP_MEMBER_INFO
     * payload makes holders refresh both the guard border and the medal, which read this record.
     */
    public void updateGroupMembers(final List<GroupMemberInfo> groupMembers) {
        updateMessages(new Func1<BaseTypedMessage, Boolean>() {
            @Override
            public Boolean call(BaseTypedMessage msg) {
                for (GroupMemberInfo m : groupMembers) {
                    if (msg.getDbMessage().getSenderUid() == m.getUserId()) {
                        msg.getDbMessage().setSenderInGroup(m);
                        return true;
                    }
                }
                return false;
            }
        }, new Func1<BaseTypedMessage, Object>() {
            @Override
            public Object call(BaseTypedMessage msg) {
                return MessageVHPayload.UPDATE_GROUP_MEMBER_INFO;
            }
        });
    }

    /**
     * Changes nothing. It only selects rows whose role value is 3, which is the case where
     * updateMedal draws a fan medal from the group data.
     */
    public void refreshFansMedal() {
        updateMessages(new Func1<BaseTypedMessage, Boolean>() {
            @Override
            public Boolean call(BaseTypedMessage msg) {
                return msg.getDbMessage().getRoleValue() == 3;
            }
        }, new Func1<BaseTypedMessage, Object>() {
            @Override
            public Object call(BaseTypedMessage msg) {
                return MessageVHPayload.UPDATE_MEDAL;
            }
        });
    }

    /**
     * Matches on the typed message's own getSenderUid, unlike the other updaters, which read the
     * db message. The UPDATE_MEDAL payload refreshes the medal only, not the guard border.
     */
    public void updateSenderRoles(final List<GroupMember> groupMembers) {
        updateMessages(new Func1<BaseTypedMessage, Boolean>() {
            @Override
            public Boolean call(BaseTypedMessage msg) {
                for (GroupMember m : groupMembers) {
                    if (msg.getSenderUid() == m.getUserId()) {
                        msg.getDbMessage().setSenderRole(m);
                        return true;
                    }
                }
                return false;
            }
        }, new Func1<BaseTypedMessage, Object>() {
            @Override
            public Object call(BaseTypedMessage msg) {
                return MessageVHPayload.UPDATE_MEDAL;
            }
        });

    }

    /**
     * Matches rows by id and copies status, error code and message key from sent into the listed
     * row's db message. The UPDATE_SEND_STATUS payload then reruns updateSendStatus, which shows
     * the progress bar or the status image.
     */
    public void updateSendStatus(final BaseTypedMessage sent) {
        updateMessages(new Func1<BaseTypedMessage, Boolean>() {
            @Override
            public Boolean call(BaseTypedMessage msg) {
                if (sent.getId() == msg.getId()) {
                    msg.getDbMessage().setStatus(sent.getDbMessage().getStatus());
                    msg.getDbMessage().setErrCode(sent.getDbMessage().getErrCode());
                    msg.getDbMessage().setMsgKey(sent.getDbMessage().getMsgKey());
                    return true;
                }
                return false;

            }
        }, new Func1<BaseTypedMessage, Object>() {
            @Override
            public Object call(BaseTypedMessage msg) {
                return MessageVHPayload.UPDATE_SEND_STATUS;
            }
        });

    }

    /**
     * The window runs from one row before the first visible position to three rows after the last
     * visible one, clamped to the list. Example: first 0, last 5, size 7 gives start -1→0 and end
     * 8→6. On an empty list the end clamps to -1 and the loop does not run. Matching uses
     * contains, so it relies on equals between the cloned list's objects and the live rows.
     */
    private void notifyVisibleItemsChanged(List<BaseTypedMessage> updated, Func1<BaseTypedMessage, Object> payloadGetter) {
        int startPosition = layoutManager.findFirstVisibleItemPosition() - 1;
        if (startPosition < 0) {
            startPosition = 0;
        }
        int endPosition = layoutManager.findLastVisibleItemPosition() + 3;
        if (endPosition >= messages.size()) {
            endPosition = messages.size() - 1;
        }
        for (; startPosition <= endPosition; startPosition++) {
            if (updated.contains(messages.get(startPosition))) {
                notifyItemChanged(startPosition, payloadGetter.call(messages.get(startPosition)));
            }
        }
    }

    public void setActionListener(@NonNull MessageActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private boolean isTimeHeader(BaseTypedMessage msg) {
        return msg instanceof DividerMessage;
    }

    /**
     * Adds one row of margin on each side of the visible range. It reads the layout manager again
     * rather than using the cached field.
     */
    private boolean isPositionVisible(int pos) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        return pos >= first - 1 && pos <= last + 1;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


    /**
     * The instanceof checks run in order and the first match wins, so a subclass must be tested
     * before any parent type above it. Sender-side types are split by IMChatUtils.isSelfMessage,
     * and anything unmatched uses COMMON_UNKNOWN.
     */
    @Override
    public int getItemViewType(int position) {
        BaseTypedMessage msg = messages.get(position);
        if (msg instanceof SimpleTextMessage) {
            return IMChatUtils.isSelfMessage(msg) ? MY_TEXT : COMMON_TEXT;
        } else if (msg instanceof ImageMessage) {
            return IMChatUtils.isSelfMessage(msg) ? MY_IMAGE : COMMON_IMAGE;
        } else if (msg instanceof ShareMessage) {
            return IMChatUtils.isSelfMessage(msg) ? MY_LIVE_SHARE : COMMON_LIVE_SHARE;
        } else if (msg instanceof ArticleShareMessage) {
            return IMChatUtils.isSelfMessage(msg) ? MY_SHARE : COMMON_SHARE;
        } else if (msg instanceof LegacyFallbackMessage) {
            return FALLBACK;
        } else if (msg instanceof DividerMessage) {
            return DIVIDER;
        } else if (msg instanceof TipMessage) {
            return TIP;
        } else if(msg instanceof TextMessage2){
            return HINT;
        } else if (msg instanceof RecalledMessage) {
            return RECALL;
        } else if (msg instanceof UnsupportedTypeMessage) {
            return IMChatUtils.isSelfMessage(msg) ? MY_UNKNOWN : COMMON_UNKNOWN;
        } else if (msg instanceof MiniProgramMessage) {
            return IMChatUtils.isSelfMessage(msg) ? MY_MINI_APP : COMMON_MINI_APP;
        } else {
            return COMMON_UNKNOWN;
        }

    }

    /**
     * Payload markers compared by identity in BaseMessageViewHolder.bind. Each one selects which
     * update methods a partial rebind runs.
     */
    enum MessageVHPayload {
        UPDATE_SENDER_INFO,
        UPDATE_GROUP_MEMBER_INFO,
        UPDATE_MEDAL,
        UPDATE_SEND_STATUS
    }

    /**
     * Inner, not static, because it inflates through the adapter's inflater. Passing recyclerView
     * as the parent with attachToRoot false gives the row the parent's layout params while leaving
     * RecyclerView to add the view itself.
     */
    abstract class MessageViewHolder<M extends BaseTypedMessage> extends RecyclerView.ViewHolder {
        M message;

        MessageViewHolder(int layoutRes) {
            super(inflater.inflate(layoutRes, recyclerView, false));
        }


        /**
         * Stores the row so that click handlers and the update methods can read it later.
         * Overrides must call super first.
         */
        @CallSuper
        void bind(M msg) {
            this.message = msg;
        }

        @CallSuper
        void bind(M msg, List<Object> payloads) {
            this.message = msg;
        }


    }

    /**
     * Uses a single-TextView layout. styleText is called from this constructor, which runs before
     * any subclass field initializers, so overrides may only touch the passed view and outer
     * adapter members.
     */
    abstract class TextMessageViewHolder<T extends TypedContentMessage.MessageContent>
            extends MessageViewHolder<TypedContentMessage<T>> {

        protected TextView textView;

        TextMessageViewHolder() {
            super(R.layout.layout_single_text);
            textView = (TextView) itemView.findViewById(R.id.text_view);
            styleText(textView);
        }

        /**
         * Shows the content's displayText. Subclasses such as RecallViewHolder call this first and
         * may overwrite the text afterwards.
         */
        @Override
        void bind(TypedContentMessage<T> typedMessage) {
            super.bind(typedMessage);
            textView.setText(typedMessage.getContent().displayText());
        }

        abstract void styleText(TextView textView);
    }

    /**
     * Raw-typed holder for DividerMessage rows, whose content text was built by formatTime when
     * the divider was created. It uses 12sp text with 8dp top and bottom padding, keeping the
     * existing side padding.
     */
    class DividerViewHolder extends TextMessageViewHolder {

        @Override
        void styleText(TextView textView) {
            textView.setTextSize(12);
            textView.setTextColor(context.getResources().getColor(R.color.theme_color_text_assist_light));
            int padding = DensityUtils2.dpToPx(context, 8f);
            textView.setPadding(textView.getPaddingLeft(), padding, textView.getPaddingRight(), padding);
            textView.setTextColor(context.getResources().getColor(R.color.theme_color_text_assist_dark));
        }
    }

    /**
     * Tip styling: 10sp text, 17dp horizontal and 2dp vertical padding, on a rounded background
     * drawable.
     */
    class TipViewHolder<T extends TypedContentMessage.MessageContent> extends TextMessageViewHolder<T> {

        @Override
        void styleText(TextView textView) {
            textView.setTextSize(10);
            textView.setTextColor(context.getResources().getColor(R.color.theme_color_text_assist_dark));
            int hPadding = DensityUtils2.dpToPx(context, 17f);
            int vPadding = DensityUtils2.dpToPx(context, 2f);
            textView.setPadding(hPadding, vPadding, hPadding, vPadding);
            textView.setBackgroundResource(R.drawable.shape_roundrect_corner9dp_bg0x12000000);
        }

    }


    /**
     * super.bind sets the content text first, and it is then replaced. An own message shows a
     * fixed resource string. For others, the display name is passed through
     * IMChatUtils.truncateGbk with a limit of 20, and the resource string is appended to it.
     */
    class RecallViewHolder extends TipViewHolder {
        @Override
        void bind(TypedContentMessage recallMessage) {
            super.bind(recallMessage);

            if(IMChatUtils.isSelfMessage(recallMessage)){
                String txt = context.getResources().getString(R.string.draw_back_me);
                textView.setText(txt);
            }else {
                String name = IMChatUtils.truncateGbk(recallMessage.getDbMessage().getDisplayName(),20);
                String txt = context.getResources().getString(R.string.draw_back);
                textView.setText(name + txt);
            }

        }
    }

    /**
     * Uses tip styling and binding without change.
     */
    class SystemTipViewHolder extends TipViewHolder {

    }


    /**
     * Tip styling bound to TipMessage content, used for TIP rows.
     */
    class SystemNoticeViewHolder extends TipViewHolder<TipMessage.TipContent> {

    }

    /**
     * Small-text styling bound to TextMessage2 content, used for HINT rows.
     */
    class HintViewHolder extends SmallTextViewHolder<TextMessage2.TextContent> {

    }

    /**
     * 12sp text in a fixed ARGB color, ignoring the theme.
     */
    class SmallTextViewHolder<T extends TypedContentMessage.MessageContent> extends TextMessageViewHolder<T> {

        @Override
        void styleText(TextView textView) {
            textView.setTextSize(12);
            textView.setTextColor(0xffdb4437);
        }
    }

    /**
     * Shared frame for messages that have a sender: avatar, name, medal, send-status views and a
     * content frame. Subclasses supply the content through createContentView and handle their own
     * clicks, passing anything else to super.
     */
    abstract class BaseMessageViewHolder<M extends BaseTypedMessage> extends MessageViewHolder<M>
            implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Fixed at construction. It selects the layout, the background drawables and whether
         * send-status views are touched.
         */
        final boolean mine;

        View userInfoLayout;

        ConversationDecorrativeAvatarView avatarView;

        TextView userNameView;
        FansMedalView medalView;
        FrameLayout contentLayout;
        View noUserInfoFill;
        ImageView statusImage;

        ProgressBar progressBar;

        /**
         * User info is shown only in group conversations, and noUserInfoFill is its inverse. The
         * progress bar and status image may be missing from a layout, hence the null checks, but
         * updateSendStatus uses them whenever mine is true. The value from
         * ThemeManager.getStyleId() is applied to the spinner as a MULTIPLY color filter.
         */
        BaseMessageViewHolder(boolean isMine) {
            super(isMine ? R.layout.layout_my_message : R.layout.layout_common_message);
            this.mine = isMine;
            avatarView = (ConversationDecorrativeAvatarView) itemView.findViewById(R.id.avatar_decorrative);
            avatarView.setOnClickListener(this);
            avatarView.setOnLongClickListener(this);

            userInfoLayout = itemView.findViewById(R.id.user_info_layout);
            userInfoLayout.setVisibility(isGroupConversation() ? View.VISIBLE : View.GONE);

            medalView = (FansMedalView) itemView.findViewById(R.id.medalView);
            userNameView = (TextView) itemView.findViewById(R.id.user_name);
            contentLayout = (FrameLayout) itemView.findViewById(R.id.message_content_layout);

            noUserInfoFill = itemView.findViewById(R.id.no_user_info_fill);
            noUserInfoFill.setVisibility(isGroupConversation() ? View.GONE : View.VISIBLE);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeManager.getStyleId(), PorterDuff.Mode.MULTIPLY);
            }
            statusImage = (ImageView) itemView.findViewById(R.id.status_image);
            if(statusImage!=null ) {
                statusImage.setOnClickListener(this);
            }
            // createContentView runs inside this super constructor, before the subclass's field
            // initializers. Any subclass field assigned there must have no initializer, or the
            // initializer would overwrite it right after this returns.
            contentLayout.addView(createContentView(contentLayout));
            // Share cards and mini-app cards get 30dp of padding on the side away from the sender:
            // the left for own messages and the right for others.
            if ((this instanceof ShareCardViewHolder)||(this instanceof MiniAppViewHolder)){
                itemView.setPadding(isMine ? dpToPx(30) : 0, 0,isMine ? 0 : dpToPx(30), 0);
            }
            // Mini-app cards stretch to the full row width, for both the outer content view and
            // the frame.
            if ((this instanceof MiniAppViewHolder)){
                itemView.findViewById(R.id.message_content).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            }
        }

        /**
         * Uses the system display density and rounds half up. Example: density 2.75 and 30dp gives
         * 82.5 + 0.5 = 83 px.
         */
        public int dpToPx(float dp) {
            float densityDpi = Resources.getSystem().getDisplayMetrics().density;
            return (int) (dp * densityDpi + 0.5f);

        }

        abstract View createContentView(ViewGroup contentLayout);

        /**
         * Runs every part refresh, then picks the content background. Unknown, article-share and
         * mini-app messages have their own own-side drawables. Any other message from another
         * sender with role value 1 gets a separate background, the same role that TextViewHolder
         * gives a special text color.
         */
        @Override
        void bind(M msg) {
            super.bind(msg);
            updateGuardDecoration();
            updateSender();
            updateMedal();
            updateSendStatus();


            if (message instanceof UnsupportedTypeMessage) {
                contentLayout.setBackgroundResource(mine?R.drawable.bg_unknow_message_my :R.drawable.bg_unknow_message_comm);
            }else if (message instanceof ArticleShareMessage){
                contentLayout.setBackgroundResource(mine?R.drawable.bg_my_sharev2_message : R.drawable.bg_common_message);
            } else if(message instanceof  MiniProgramMessage){
                contentLayout.setBackgroundResource(mine ? R.drawable.bg_my_mini_app_message : R.drawable.bg_common_message);

            } else {
                if (mine) {
                    contentLayout.setBackgroundResource(R.drawable.bg_my_message);
                } else {
                    if (msg.getDbMessage().getRoleValue() == 1) {
                        contentLayout.setBackgroundResource(R.drawable.bg_up_message);
                    } else {
                        contentLayout.setBackgroundResource(R.drawable.bg_common_message);
                    }
                }
            }

        }


        /**
         * A null user changes nothing. Otherwise the pendant image is set, and a mark is set for
         * verify types 0 and 1; any other type makes no setMark call.
         */
        private void updateAvatarDecoration(User user) {
            if (user != null) {
                avatarView.setDecorate(user.getPendantImage());
                switch (user.getOfficialVerifyType()) {
                    case 0:
                        avatarView.setMark(R.drawable.ic_authentication_personal_size_16);
                        break;
                    case 1:
                        avatarView.setMark(R.drawable.ic_authentication_organization_size_16);
                        break;
                }
            }
        }

        /**
         * Refreshes only what each payload names, in the order the payloads arrive. The full
         * background and content are left as they were.
         */
        @Override
        void bind(M msg, List<Object> payloads) {
            super.bind(msg, payloads);
            for (Object payload : payloads) {
                if (payload == MessageVHPayload.UPDATE_SENDER_INFO) {
                    updateSender();
                } else if (payload == MessageVHPayload.UPDATE_GROUP_MEMBER_INFO) {
                    updateGuardDecoration();
                    updateMedal();
                } else if (payload == MessageVHPayload.UPDATE_MEDAL) {
                    updateMedal();
                } else if (payload == MessageVHPayload.UPDATE_SEND_STATUS) {
                    updateSendStatus();
                }
            }

        }
        /**
         * A null sender gives an empty face string. The AtEvent tag stores the context hash, the
         * shown name and the sender uid, and the long-press listener below posts it.
         */
        void updateSender() {
            String face = message.getDbMessage().getSender()==null?"":message.getDbMessage().getSender().getFace();

            avatarView.setAvatar(face + "");
            userNameView.setText(message.getDbMessage().getDisplayName());
            userNameView.setTag(new AtEvent(userNameView.getContext().hashCode(), userNameView.getText().toString(), message.getDbMessage().getSenderUid()));


            // This replaces the holder's own avatar long-click listener set in the constructor.
            // After the first bind, a long press on the avatar posts the tag to EventBus when the
            // conversation type is not 1, and calls onSenderLongClick in no case.
            avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (conversation.getType() != 1)
                        EventBus.getDefault().post(userNameView.getTag());
                    return true;
                }
            });

            // Avatar pendant and verify mark are applied only in type 1 conversations: the
            // conversation's friend for others' messages and the message's sender for own ones.
            if (conversation != null && conversation.getType() == 1) {
                if (!IMChatUtils.isSelfMessage(message)) {
                    updateAvatarDecoration(conversation.getFriend());

                } else {
                    updateAvatarDecoration(message.getDbMessage().getSender());
                }

            }
        }

        /**
         * A missing group record is treated as guard level 0. Levels 3, 2 and 1 each choose a
         * border drawable, and any other level clears the border with resource 0.
         */
        void updateGuardDecoration() {
            GroupMemberInfo senderInGroup = message.getDbMessage().getSenderInGroup();
            if (message.getDbMessage().getSenderInGroup() == null) {
                senderInGroup = new GroupMemberInfo();
                senderInGroup.setFansLevel(0);
                senderInGroup.setGuardLevel(0);
            }
            switch (senderInGroup.getGuardLevel()) {
                case 3:
                    avatarView.setDecorateResource(R.drawable.ic_chat_avater_border_captain);
                    break;
                case 2:
                    avatarView.setDecorateResource(R.drawable.ic_chat_avater_border_commander);
                    break;
                case 1:
                    avatarView.setDecorateResource(R.drawable.ic_chat_avater_border_governor);
                    break;
                default:
                    avatarView.setDecorateResource(0);
            }
        }

        /**
         * Acts only in group conversations, where the medal is made visible first. Role 3 shows
         * the group's fan medal name with the sender's level and color, or hides the medal when
         * the level is 0 or the record is missing. Roles 2 and 1 show the admin and owner views
         * for the group type. Other roles leave the view's previous content.
         */
        void updateMedal() {
            GroupMemberInfo senderInGroup = message.getDbMessage().getSenderInGroup();
            // 勋章
            if (isGroupConversation()) {
                medalView.setVisibility(View.VISIBLE);
                switch (message.getDbMessage().getRoleValue()) {
                    case 3:
                        if (senderInGroup != null && senderInGroup.getFansLevel() != 0) {
                            medalView.setMedal(conversation.getGroup().getFansMedalName(), senderInGroup.getFansLevel(), message.getDbMessage().getSenderInGroup().getFansMedalColor());
                        } else {
                            medalView.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        medalView.setAdminView(conversation.getGroup().getType());
                        break;
                    case 1:
                        medalView.setOwnerView(conversation.getGroup().getType());
                        break;
                }
            }
        }

        /**
         * Other senders' rows are not touched. For own rows both views are hidden first, then
         * status 3 shows the clickable status image and status 1 shows the progress bar.
         */
        void updateSendStatus() {
            if (mine) {
                progressBar.setVisibility(View.GONE);
                statusImage.setVisibility(View.GONE);
                switch (message.getDbMessage().getStatus()) {
                    case 3:
                        statusImage.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }


        /**
         * Any conversation type other than 1 counts as a group.
         */
        boolean isGroupConversation() {
            return conversation.getType() != 1;
        }


        /**
         * Avatar taps pass the sender uid and nickname, or an empty name when there is no sender.
         * Status image taps pass the whole row to onStatusClick.
         */
        @Override
        public void onClick(View v) {
            if ((v == avatarView)) {
                actionListener.onAvatarClick(message.getDbMessage().getSenderUid(), message.getDbMessage().getSender()==null?"":message.getDbMessage().getSender().getNickName());
            } else if (v == statusImage) {
                actionListener.onStatusClick(message);
            }
        }

        /**
         * Only the avatar is handled here, and anything else reports the event as not consumed.
         * After updateSender has run, the avatar's long clicks no longer reach this method.
         */
        @Override
        public boolean onLongClick(View v) {
            if (v == avatarView) {
                actionListener.onSenderLongClick(message.getDbMessage().getSender());
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Plain-text rows. Link spans open content directly, and a long press on the text goes to the
     * action listener.
     */
    class TextViewHolder extends BaseMessageViewHolder<SimpleTextMessage> {
        TextView textView;

        /**
         * Set by a long press and cleared on the next touch down or by the next link callback.
         * This keeps the link span from also firing when the finger lifts at the end of a long
         * press.
         */
        boolean suppressClick;

        @Override
        View createContentView(ViewGroup contentLayout) {
            textView = (TextView) inflater.inflate(R.layout.layout_text_message, contentLayout, false);
            textView.setOnLongClickListener(this);
            // Returns false so the touch still reaches the movement method and long-click
            // detection; it only resets the flag at the start of each gesture.
            textView.setOnTouchListener((v, e) -> {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    suppressClick = false;
                }
                return false;
            });
            return textView;
        }

        TextViewHolder(boolean mine) {
            super(mine);
        }

        @Override
        void bind(SimpleTextMessage msg) {
            super.bind(msg);
            // The emoji helper is detached from this recycled view before new text goes in.
            emojiHelper.unbindView(textView);
            // Makes the highlight color transparent, so no tint appears behind pressed link spans.
            textView.setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent));
            // When TeenagerModeManager reports the "im" feature enabled, the text only gets emoji
            // expansion, with no link spans and no movement method set here.
            if(TeenagerModeManager.getInstance().isFeatureEnabled("im")){
                textView.setText(EmojiManager.getInstance(context).expandEmojiText(msg.getContent().content,textView));
            }else {
                textView.setText(TextLinkifier.linkify(context, msg.getContent().content, textView, new TextLinkifier.LinkListener() {
                    @Override
                    public void onVideoLinkClick(String content) {
                        if (suppressClick) {
                            suppressClick = false;
                        } else {
                            // The first two characters, lowercased, choose the target, and the
                            // rest must parse as a long. Example: "AV170001" gives "av" and 170001
                            // and opens a video. "cv" opens an article, "vc" opens a clip, and any
                            // other prefix does nothing.
                            String videoType = content.substring(0, 2).toLowerCase();
                            long videoId = Long.parseLong(content.substring(2));
                            if (videoType.equals("av")) {
                                RouteLauncher.openVideo(context, videoId, false);
                            } else if (videoType.equals("cv")) {
                                RouteLauncher.openArticle(context, videoId, false);
                            } else if (videoType.equals("vc")) {
                                RouteLauncher.openClip(context, videoId);
                            }
                        }
                    }

                    @Override
                    public void onWebLinkClick(String content) {

                        if (suppressClick) {
                            suppressClick = false;
                        } else {
                            UriRouter.openUri(context, Uri.parse(content));
                        }
                    }
                }));
                textView.setMovementMethod(SpanClickMovementMethod.getInstance());

            }


            // Own text uses a fixed ARGB color. Others' text with role value 1 uses another fixed
            // color, and everything else uses the theme's primary text color.
            if (mine) {
                textView.setTextColor(0xff4fc1e9);
            } else {
                if (msg.getDbMessage().getRoleValue() == 1) {
                    textView.setTextColor(0xffff86b2);

                } else {
                    textView.setTextColor(context.getResources().getColor(R.color.theme_color_text_primary));

                }
            }
        }

        /**
         * Long-pressing the text sets suppressClick so the link callback that may follow is
         * skipped once.
         */
        @Override
        public boolean onLongClick(View v) {
            if (v == textView) {
                actionListener.onMessageLongClick(v, message);
                suppressClick = true;
                return true;
            }
            return super.onLongClick(v);
        }


    }

    /**
     * Image rows. The shown size is set from calcThumbnailSize, and the decode request is capped
     * at the source size.
     */
    class ImageViewHolder extends BaseMessageViewHolder<ImageMessage> {
        RoundCropFrameLayout contentLayout2;
        ImageView imageView;

        ImageViewHolder(boolean mine) {
            super(mine);
        }

        @Override
        View createContentView(ViewGroup contentLayout) {
            contentLayout2 = (RoundCropFrameLayout) inflater.inflate(R.layout.layout_image_message_content, contentLayout, false);
            contentLayout2.setOnLongClickListener(this);
            contentLayout2.setOnClickListener(this);

            imageView = (ImageView) contentLayout2.findViewById(R.id.image_view);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return contentLayout2;
        }

        @Override
        void bind(ImageMessage msg) {
            super.bind(msg);

            int padding = getImagePadding(message);

            ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) contentLayout2.getLayoutParams();
            layout.setMargins(padding, padding, padding, padding);
            contentLayout2.setLayoutParams(layout);

            // Custom emoji leave one corner unrounded, a different corner for own and others'
            // rows. Other images round all four corners.
            if (message.isCustomEmoji()) {
                if (mine) {
                    contentLayout2.setRoundCorners(true, false, true, true);
                } else {
                    contentLayout2.setRoundCorners(false, true, true, true);
                }
            } else {
                contentLayout2.setRoundCorners(true, true, true, true);
            }

            int width = msg.getContent().width;
            int height = msg.getContent().height;

            // The view gets the thumbnail size, while minSize caps the decode request at the
            // source size so small images are not decoded larger than they are.
            Pair<Integer, Integer> pair = calcThumbnailSize(width, height, message);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = pair.first;
            params.height = pair.second;
            imageView.setLayoutParams(params);

            Pair<Integer, Integer> size = minSize(width, height, pair.first, pair.second);
            loadImage(imageView, buildImageUrl(message), size.first, size.second, R.drawable.msg_img_default);
        }

        @Override
        public boolean onLongClick(View v) {
            if (v == contentLayout2) {
                actionListener.onMessageLongClick(v, message);
                return true;
            }
            return super.onLongClick(v);
        }

        /**
         * When url is empty, the view is cast to GenericDraweeView without a check and the same
         * request setup runs with the url as it is. Otherwise the request is built only when the
         * view is a GenericDraweeView. Reusing the old controller lets the drawee reuse it, and
         * animations play automatically.
         */
        private void loadImage(ImageView view, String url, int reqWidth, int reqHeight, int placeholder) {
            if (TextUtils.isEmpty(url)) {
                GenericDraweeView iv = (GenericDraweeView) view;
                GenericDraweeHierarchy holder = iv.getHierarchy();
                if (placeholder != 0) {
                    holder.setPlaceholderImage(placeholder, ScalingUtils.ScaleType.CENTER_CROP);
                }
                iv.setHierarchy(holder);
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse("" + url))
                        .setResizeOptions(new ResizeOptions(reqWidth, reqHeight))
                        .build();
                iv.setController(ImageRequestBuilder2.newDraweeControllerBuilder().setImageRequest(request).setOldController(iv.getController()).setAutoPlayAnimations(true)
                        .build());
            } else {
                if (IMChatUtils.isNotHttpUrl(url) && !url.startsWith("file://")) {
                    url = "file://" + url;// 添加 file://前缀
                }

                // A zero or negative size, for example from missing dimensions, falls back to the
                // screen size for the resize options.
                if (reqWidth <= 0 || reqHeight <= 0) {
                    reqWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                    reqHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
                }

                if (view != null && view instanceof GenericDraweeView) {
                    GenericDraweeView iv = (GenericDraweeView) view;
                    GenericDraweeHierarchy holder = iv.getHierarchy();
                    if (placeholder != 0) {
                        holder.setPlaceholderImage(placeholder, ScalingUtils.ScaleType.CENTER_CROP);
                    }
                    iv.setHierarchy(holder);
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse("" + url))
                            .setResizeOptions(new ResizeOptions(reqWidth, reqHeight))
                            .build();
                    iv.setController(ImageRequestBuilder2.newDraweeControllerBuilder().setImageRequest(request).setOldController(iv.getController()).setAutoPlayAnimations(true)
                            .build());
                }

            }
        }

        /**
         * Taps on the image frame open the image and pass the ImageView for the listener's use.
         * Other taps go to the base handler.
         */
        @Override
        public void onClick(View v) {
            if (v == contentLayout2) {
                actionListener.onImageClick(imageView, message);
            } else {
                super.onClick(v);
            }
        }
    }

    /**
     * Fixed placeholder content for unsupported types. The base bind picks the unknown-message
     * background.
     */
    class UnknownViewHolder extends BaseMessageViewHolder<UnsupportedTypeMessage> {
        TextView textView;

        UnknownViewHolder(boolean mine) {
            super(mine);
        }

        @Override
        View createContentView(ViewGroup contentLayout) {
            textView = (TextView) inflater.inflate(R.layout.layout_unknow_message, contentLayout, false);
            return textView;
        }

    }

    /**
     * Article and dynamic share cards. The visibility observer reports exposure, and a tap on the
     * inner layout opens the share.
     */
    class ShareCardViewHolder extends BaseMessageViewHolder<ArticleShareMessage>  {

        View innerLayout;
        ImageView thumb;
        TextView descText;
        TextView titleText;
        TextView typeText;
        ImageView upIcon;
        TextView upNameText;

        View picIcon;
        View clipIcon;
        View musicIcon;

        ShareCardViewHolder(boolean mine) {
            super(mine);
        }

        @Override
        View createContentView(ViewGroup contentLayout) {
            VisibleObserverLinearLayout ll = (VisibleObserverLinearLayout) inflater.inflate(R.layout.layout_share_message_contentv2, contentLayout, false);
            innerLayout = ll.findViewById(R.id.inner_layout);
            innerLayout.setOnClickListener(this);
            thumb = (ImageView) ll.findViewById(R.id.thumb);
            descText = (TextView) ll.findViewById(R.id.txt_desc);
            upIcon = (ImageView) ll.findViewById(R.id.img_up);
            titleText = (TextView) ll.findViewById(R.id.txt_title);
            typeText = (TextView) ll.findViewById(R.id.txt_type);
            upNameText = (TextView) ll.findViewById(R.id.txt_upname);

            picIcon = ll.findViewById(R.id.ic_pic);
            clipIcon = ll.findViewById(R.id.ic_clip);
            musicIcon = ll.findViewById(R.id.ic_music);

            // Reports through the action listener whenever the card's visibility changes, using
            // the holder's current message.
            ll.setOnVisibilityChangedObserver(() -> ConversationAdapter.this.actionListener.onMessageVisible(message));

            ll.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    actionListener.onMessageLongClick(v, message);
                    return true;
                }
            });
            // In night mode, own cards recolor their divider line.
            if (mine &&ThemeManager.isNightMode()){
                View line = ll.findViewById(R.id.line);
                line.setBackgroundColor(ll.getResources().getColor(R.color.gray_line));
            }

            return ll;
        }

        /**
         * A null message or content leaves the views as last bound.
         */
        @Override
        void bind(ArticleShareMessage msg) {
            super.bind(msg);
            if (msg != null && msg.getContent() != null) {
                ImageLoaderFacade.display(context,thumb, Uri.parse("" + msg.getContent().thumb), R.drawable.msg_img_default);
                emojiHelper.unbindView(descText);
                // The STYLE_SMALL tag is set before expandEmojiText and is read from the view by
                // the emoji helper.
                descText.setTag("STYLE_SMALL");
                descText.setText(emojiHelper.expandEmojiText(msg.getContent().titleOrEmpty(), descText));
                upNameText.setText(msg.getContent().authorOrEmpty());

                typeText.setText(msg.getContent().getSourceLabel(context.getResources()));

                // A dynamic share with a non-empty headline shows it as the title, and the
                // description drops to 12sp in a minor color. Otherwise the title is hidden and
                // the description is 14sp in the major color.
                if (msg.getContent().fromDynamic() && !TextUtils.isEmpty(msg.getContent().headlineOrEmpty())) {
                    emojiHelper.unbindView(titleText);
                    titleText.setTag("STYLE_SMALL");
                    titleText.setText(emojiHelper.expandEmojiText(msg.getContent().headlineOrEmpty(), titleText));
                    titleText.setVisibility(View.VISIBLE);
                    descText.setTextSize(12);
                    descText.setTextColor(descText.getResources().getColor(R.color.theme_color_text_minor_dark));
                } else {
                    titleText.setVisibility(View.GONE);
                    descText.setTextSize(14);
                    descText.setTextColor(descText.getResources().getColor(R.color.theme_color_text_major));
                }
                picIcon.setVisibility(msg.getContent().fromImageText() ? View.VISIBLE : View.GONE);
                musicIcon.setVisibility(msg.getContent().fromMusic() ? View.VISIBLE : View.GONE);
                clipIcon.setVisibility(msg.getContent().fromVideoClip() ? View.VISIBLE : View.GONE);

                // The uploader icon is hidden for PGC sources and is tinted with the assist color
                // on every bind.
                upIcon.setVisibility(msg.getContent().fromPgc() ? View.GONE : View.VISIBLE);
                upIcon.setImageDrawable(ThemeUtils.getTintedDrawable(upIcon.getContext(), R.drawable.ic_up, R.color.theme_color_text_assist_dark));
            }

        }

        @Override
        public void onClick(View v) {
            if (v == innerLayout) {
                actionListener.onShareClick(message);
            } else {
                super.onClick(v);
            }
        }
    }

    /**
     * Live and video share cards; a tap on the inner layout calls onLiveShareClick.
     */
    class LiveShareViewHolder extends BaseMessageViewHolder<ShareMessage> {

        View innerLayout;
        ImageView thumb;
        View liveLabel;
        TextView descText;

        LiveShareViewHolder(boolean mine) {
            super(mine);
        }

        @Override
        View createContentView(ViewGroup contentLayout) {
            View v = inflater.inflate(R.layout.layout_share_message_content, contentLayout, false);
            // The layout's background must be a GradientDrawable, since it is cast and recolored
            // to the theme view background.
            int backgroundColor = context.getResources().getColor(R.color.theme_color_view_background);
            ((GradientDrawable) v.getBackground()).setColor(backgroundColor);

            innerLayout = v.findViewById(R.id.inner_layout);
            innerLayout.setOnClickListener(this);
            thumb = (ImageView) v.findViewById(R.id.thumb);
            liveLabel = v.findViewById(R.id.live_label);
            GradientDrawable bg = (GradientDrawable) liveLabel.getBackground();
            // The live label's background is colored with the value from
            // ThemeManager.getStyleId().
            bg.setColor(ThemeManager.getStyleId());
            descText = (TextView) v.findViewById(R.id.desc);

            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    actionListener.onMessageLongClick(v, message);
                    return true;
                }
            });
            return v;
        }

        @Override
        void bind(ShareMessage msg) {
            super.bind(msg);
            ImageLoaderFacade.display(context,thumb, Uri.parse(msg.getContent().thumb), R.color.gray_trans_54);
            // The live label shows only when the content type is exactly "live".
            liveLabel.setVisibility("live".equals(msg.getContent().type) ? View.VISIBLE : View.GONE);
            descText.setText(msg.getContent().desc);
        }

        @Override
        public void onClick(View v) {
            if (v == innerLayout) {
                actionListener.onLiveShareClick(message);
            } else {
                super.onClick(v);
            }
        }
    }

    /**
     * Mini-program cards. The whole card is clickable and long-clickable, and it reports its own
     * visibility changes.
     */
    class MiniAppViewHolder extends BaseMessageViewHolder<MiniProgramMessage> {

        VisibleObserverLinearLayout rootLayout;

        ImageView avatar;
        TextView nameText;
        TextView titleText;
        StaticImageView coverImage;
        ImageView labelCoverImage;
        TextView labelNameText;

        MiniAppViewHolder(boolean mine) {
            super(mine);
        }

        @Override
        View createContentView(ViewGroup contentLayout) {
            rootLayout = (VisibleObserverLinearLayout) inflater.inflate(R.layout.layout_message_mini_app, contentLayout, false);
            avatar = (ImageView) rootLayout.findViewById(R.id.avatar);
            nameText = (TextView) rootLayout.findViewById(R.id.name);
            titleText = (TextView) rootLayout.findViewById(R.id.title);
            coverImage = (StaticImageView) rootLayout.findViewById(R.id.cover);
            labelCoverImage = (ImageView) rootLayout.findViewById(R.id.label_cover);
            labelNameText = (TextView) rootLayout.findViewById(R.id.label_name);


            // On Lollipop and above the loading drawable is loaded through ContextCompat and
            // passed as a Drawable; below that it is passed as a resource id. It serves as both
            // the placeholder and the failure image.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable loading = ContextCompat.getDrawable(coverImage.getContext(), R.drawable.ic_mini_app_loading);
                coverImage.getHierarchy().setPlaceholderImage(loading, ScalingUtils.ScaleType.FIT_XY);
                coverImage.getHierarchy().setFailureImage(loading, ScalingUtils.ScaleType.FIT_XY);
            } else {
                coverImage.getHierarchy().setPlaceholderImage(R.drawable.ic_mini_app_loading, ScalingUtils.ScaleType.FIT_XY);
                coverImage.getHierarchy().setFailureImage(R.drawable.ic_mini_app_loading, ScalingUtils.ScaleType.FIT_XY);
            }
            rootLayout.setOnLongClickListener(v -> {
                actionListener.onMessageLongClick(v, message);
                return true;
            });

            rootLayout.setOnVisibilityChangedObserver(()->  ConversationAdapter.this.actionListener.onMessageVisible(message));

            rootLayout.setOnClickListener(v ->   actionListener.onMessageClick(message));
            return rootLayout;
        }

        /**
         * Null message or content leaves the previous images and text in place.
         */
        @Override
        void bind(MiniProgramMessage msg) {
            super.bind(msg);
            if (msg != null) {
                MiniProgramMessage.MiniProgramContent content = msg.getContent();
                if (content != null) {
                    ImageLoader.getInstance().loadImage(content.avatar,avatar);
                    ImageLoader.getInstance().loadImage(content.labelCover,labelCoverImage);
                    ImageLoader.getInstance().loadImage(content.cover,coverImage);
                    titleText.setText(content.title);
                    nameText.setText(content.appName);
                    labelNameText.setText(content.labelName);
                }
            }
        }
    }

    public String buildImageUrl(ImageMessage msg) {
        String url = msg.getContent().url;

        if (TextUtils.isEmpty(url)) {
            return "";
        }

        int width = msg.getContent().width;
        int height = msg.getContent().height;
        Pair<Integer, Integer> pair = calcThumbnailSize(width, height, msg);

        String format = "";
        int index = url.lastIndexOf('.');
        if (index >= 0) {
            format = url.substring(index + 1);
        }

        Pair<Integer, Integer> size = minSize(width, height, pair.first, pair.second);
        if ((format.equalsIgnoreCase("jpg") || format.equalsIgnoreCase("png")) &&
                (width > pair.first) &&
                (height > pair.second) &&
                url.startsWith("http")) {
            url = url + "@" + size.second + "h_1o." + format;
        }
        return url;
    }

    /**
     * Callbacks the holders fire for taps, long presses, status taps and card visibility.
     * Implementations run on the thread that delivers the view events.
     */
    public interface MessageActionListener {

        void onAvatarClick(long senderId, String senderName);

        void onSenderLongClick(User sender);

        void onImageClick(View v, ImageMessage message);

        void onMessageLongClick(View v, BaseTypedMessage message);

        void onLiveShareClick(ShareMessage message);

        void onShareClick(ArticleShareMessage message);

        void onStatusClick(BaseTypedMessage message);

        void onMessageVisible(BaseTypedMessage message);

        void onMessageClick(BaseTypedMessage message);
    }

    /**
     * Default listener with empty methods, so that actionListener is never null.
     */
    public static class EmptyMessageListener implements MessageActionListener {

        @Override
        public void onAvatarClick(long senderId, String senderName) {
        }

        @Override
        public void onSenderLongClick(User sender) {

        }

        @Override
        public void onImageClick(View v, ImageMessage message) {

        }

        @Override
        public void onMessageLongClick(View v, BaseTypedMessage message) {

        }

        @Override
        public void onLiveShareClick(ShareMessage message) {
        }

        @Override
        public void onShareClick(ArticleShareMessage message) {

        }

        @Override
        public void onStatusClick(BaseTypedMessage message) {
        }

        @Override
        public void onMessageVisible(BaseTypedMessage message) {

        }

        @Override
        public void onMessageClick(BaseTypedMessage message) {

        }
    }

    /**
     * Custom emoji have no margin, and other images get a 4dp margin on every side.
     */
    private int getImagePadding(ImageMessage message) {
        if (message.isCustomEmoji()) {
            return 0;
        } else {
            return DensityUtils2.dpToPx(context, 4f);

        }
    }

    /**
     * 圆角直径
     */
    private int getCornerDiameter() {
        // The message corner radius dimension doubled is used as the smallest thumbnail side.
        return context.getResources().getDimensionPixelSize(R.dimen.message_corner_radius) * 2;
    }

    /**
     * Starts from the RecyclerView's current width and subtracts the avatar and date side widths,
     * 8dp and both image margins. The result is halved for custom emoji.
     */
    private int getMaxImageWidth(ImageMessage message) {
        int maxWidth = recyclerView.getWidth();
        Resources resources = context.getResources();

        maxWidth -= resources.getDimensionPixelSize(R.dimen.avatar_side_width);
        maxWidth -= resources.getDimensionPixelSize(R.dimen.date_side_width);
        maxWidth -= DensityUtils2.dpToPx(context, 8);

        maxWidth -= getImagePadding(message) * 2;
        if (message.isCustomEmoji()) {
            maxWidth /= 2;
        }

        return maxWidth;
    }

    /**
     * minSide is the corner diameter and maxSide the largest allowed width. The expression 1.0f *
     * maxSide / maxSide is 1, so each such test just asks whether the image is wider than it is
     * tall. An image under maxSide on both sides is scaled up by blending. A larger one is fitted
     * to maxSide along its long side, with the short side kept at or above minSide.
     */
    private Pair<Integer, Integer> calcThumbnailSize(int w, int h, ImageMessage message) {
        int minSide = getCornerDiameter();
        int maxSide = getMaxImageWidth(message);

        if (w < maxSide && h < maxSide) {
            int baseSide;
            if (w >= minSide && h >= minSide) {
                baseSide = w;
            } else if (1.0f * maxSide / maxSide < 1.0f * w / h) {
                baseSide = (int) (minSide * (1.0f * w / h));
                if (baseSide > maxSide) {
                    return new Pair<Integer, Integer>(maxSide, minSide);
                }
            } else {
                if ((int) (minSide * (1.0f * h / w)) > maxSide) {
                    return new Pair<Integer, Integer>(minSide, maxSide);
                }
                baseSide = minSide;
            }
            // Tscl is the base side as a fraction of maxSide, and Tscl1 blends from minSide toward
            // full size by the long side's share of maxSide. The larger of the two wins. Example:
            // minSide 64, maxSide 512, image 256×128: Tscl 0.5, Tscl0 0.125, Tscl1 0.125 + 0.5 ×
            // 0.875 = 0.5625, so the result is 288×144.
            float Tscl = 1.0f * baseSide / maxSide;
            float Tscl0 = 1.0f * minSide / maxSide;
            float Tscl1 = Tscl0 + (1.0f * maxSide / maxSide < 1.0f * w / h ? 1.0f * w / maxSide : 1.0f * h / maxSide) * (1.0f - Tscl0);
            if (!(Tscl > Tscl1)) {
                Tscl = Tscl1;
            }
            int newW, newH;
            if (1.0f * maxSide / maxSide < 1.0f * w / h) {
                newW = (int) (Tscl * maxSide);
                newH = (int) (newW * (1.0f * h / w));
            } else {
                newH = (int) (Tscl * maxSide);
                newW = (int) (newH * (1.0f * w / h));
            }
            return new Pair<Integer, Integer>(newW, newH);
        } else {
            // Example with maxSide 512 and minSide 64: 1024×512 becomes 512×256, and 100×2000
            // becomes width 25, which is raised to 64, giving 64×512.
            if (1.0f * maxSide / maxSide < 1.0f * w / h) {
                int newH = (int) (maxSide * (1.0f * h / w));
                if (newH < minSide) {
                    return new Pair<Integer, Integer>(maxSide, minSide);
                } else {
                    return new Pair<Integer, Integer>(maxSide, newH);
                }
            } else {
                int newW = (int) (maxSide * (1.0f * w / h));
                if (newW < minSide) {
                    return new Pair<Integer, Integer>(minSide, maxSide);
                } else {
                    return new Pair<Integer, Integer>(newW, maxSide);
                }
            }
        }
    }

    /**
     * Takes the smaller value on each axis separately, so a request never exceeds the source or
     * the thumbnail.
     */
    private Pair<Integer, Integer> minSize(int w, int h, int maxW, int maxH) {
        return new Pair<Integer, Integer>(Math.min(w, maxW), Math.min(h, maxH));
    }


    /**
     * Compares day of month, month and year in local time using Date's getters.
     */
    private static boolean isSameDay(Date d, Date o) {
        return d.getDate() == o.getDate() && d.getMonth() == o.getMonth() && d.getYear() == o.getYear();
    }

    /**
     * Same day gives "H:mm", with the hour unpadded and the minute padded. The previous calendar
     * day uses a string resource with hour and minute. Anything newer than seven days ago gives a
     * weekday name and time. Older times give year-month-day with month and day unpadded, followed
     * by the time.
     */
    private String formatTime(Date date) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);


        String txt;
        if (isSameDay(date, new Date())) {
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            String min = (cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE)) + "";
            txt = String.format(Locale.getDefault(), "%d:%s", hour, min);
        } else {
            GregorianCalendar yesterday = new GregorianCalendar();
            // Yesterday is found by moving the current time back 24 hours and comparing calendar
            // date, month and year.
            yesterday.add(Calendar.HOUR, -24);
            if (cal.get(Calendar.DATE) == yesterday.get(Calendar.DATE)
                    && cal.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH)
                    && cal.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)) {
                txt = context.getString(R.string.yesterday_date_label, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            } else {
                GregorianCalendar tmpGC = new GregorianCalendar();
                // The cutoff is exactly seven days before now, compared in milliseconds.
                tmpGC.add(Calendar.DAY_OF_YEAR, -7);
                if (date.getTime() > tmpGC.getTime().getTime()) {
                    // Indexed by Calendar.DAY_OF_WEEK, which runs from 1 to 7, so slot 0 is left
                    // empty.
                    String[] days = {"", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    String min = (cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE)) + "";
                    String dow = days[cal.get(Calendar.DAY_OF_WEEK)];
                    txt = String.format(Locale.getDefault(), "%s %d:%s", dow, hour, min);
                } else {
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    String min = (cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE)) + "";
                    txt = String.format(Locale.getDefault(), "%d-%d-%d %d:%s", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), hour, min);
                }
            }
        }
        return txt;
    }


    /**
     * A time divider row. It is an inner class because its text comes from formatTime, which needs
     * the adapter's context.
     */
    @MessageType2(type = -102)
    public class DividerMessage extends FallbackMessage {
        private Date timestamp;

        DividerMessage(Date date) {
            // The text is fixed when the divider is created, so its label does not change later
            // even as the current time moves on.
            super(null, new FallbackContent(formatTime(date)));
            this.timestamp = date;

        }

        /**
         * Returns the date the divider was created for, which is what appendMessages compares
         * against when it decides whether to drop a trailing divider.
         */
        @Override
        public Date getTimestamp() {
            return this.timestamp;
        }
    }


}
