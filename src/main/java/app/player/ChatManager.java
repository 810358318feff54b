/*
 * Routes instant-messaging chat traffic between the network layer, the local ChatRepository and
 * the UI. Incoming messages arrive through receiveMessage, receiveMessages, updateMessageStatus
 * and recallMessages. They are saved or grouped per conversation id, they update the cached
 * Conversation objects and ConversationStateStore, and they are announced through EventBus events
 * and the ConversationListener unread count. Most outgoing sends pass through prepareMessage,
 * which stamps and inserts the row and updates the conversation before getImCore().sendMessage is
 * called. Most public send and load calls run inside RxJava Observables on a background scheduler
 * and deliver results on the Android main thread. Bulk incoming traffic is batched in
 * pendingMessages under the static LOCK and drained by a HandlerThread that startReceiver creates
 * and stopReceiver tears down.
 */
package app.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.bplus.baseplus.image.ImageItem2;
import com.bilibili.bplus.im.api.ImApi;
import com.bilibili.bplus.im.business.event.ChatMessageEvent;
import com.bilibili.bplus.im.business.event.ChatMessageStatusEvent;
import com.bilibili.bplus.im.business.event.TitledItemListEvent;
import com.bilibili.bplus.im.business.event.TitledMessageListEvent;
import com.bilibili.bplus.im.business.model.BaseTypedMessage;
import com.bilibili.bplus.im.dao.exception.IMDBException;
import com.bilibili.bplus.im.entity.ChatGroup;
import com.bilibili.bplus.im.entity.ChatMessage;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.bplus.im.entity.GroupMember;
import com.bilibili.bplus.im.entity.GroupMemberInfo;
import com.bilibili.bplus.im.entity.User;
import com.bilibili.bplus.im.protobuf.conveyor.BasePBConveyor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tv.danmaku.android.log.BLog;

/**
 * Extends IMComponent, whose getImCore and getContext supply the core and the Android context used
 * throughout.
 */
public class ChatManager extends IMComponent {

    /**
     * Incoming messages waiting for the delayed batch flush; they are appended, drained and
     * cleared only while LOCK is held.
     */
    private List<ChatMessage> pendingMessages;
    /**
     * Static, so every ChatManager instance shares one monitor; it serializes receiveMessages, the
     * batch drain and the clear in stopReceiver.
     */
    private static final Object LOCK = new Object();
    /**
     * Flush callback for the receiver thread; it ignores msg.what and drains the whole pending
     * list on any message, and this class only ever queues what = 1.
     */
    private Handler.Callback callback;
    /**
     * Background looper thread that owns handler; both are null until startReceiver and again
     * after stopReceiver.
     */
    private HandlerThread thread;
    private Handler handler;
    /**
     * Optional unread-count listener, called from notifyListener on the caller's thread and from
     * processMessages on the main thread.
     */
    private ConversationListener listener;

    /**
     * Returns the instance held by IMCore rather than building a new one, so callers share the
     * core's manager.
     */
    public static ChatManager getInstance() {
        return IMCore.getInstance().getConversationManager();
    }

    /**
     * Only builds the flush callback; no thread or handler exists until startReceiver is called.
     */
    public ChatManager(IMCore core) {
        super(core);
        pendingMessages = new LinkedList();
        callback = new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // The handler thread only triggers the work, and the drain itself runs on the core
                // executor. LOCK is held for the whole pass, so concurrent receiveMessages calls
                // block until the batch is shown, processed and cleared.
                IMCore.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (LOCK) {
                            try {
                                ImMessageUtils.showConversations(getContext(), pendingMessages);
                                processMessages(pendingMessages);
                            } catch (Exception e) {
                                ImLogger.getLogger("Exception").error("handleConversationMessage exception:" + e.getMessage());
                            }
                            // Because the clear sits outside the try, a batch that threw is
                            // discarded rather than retried on the next flush.
                            pendingMessages.clear();
                        }
                    }
                });
                // Returning true tells the Handler that the message was consumed.
                return true;
            }
        };

    }

    /**
     * Replaces any earlier listener; passing null silences the count callbacks.
     */
    public void setListener(ConversationListener listener) {
        this.listener = listener;
    }

    /**
     * Calls stopReceiver first, so a second start never leaves an older thread running or its
     * queued flush pending; the new handler then binds callback to the fresh looper.
     */
    public void startReceiver() {
        stopReceiver();
        thread = new HandlerThread("chatmanager message receiver");
        thread.start();
        handler = new Handler(thread.getLooper(), callback);
    }

    /**
     * Reports the current total unread count synchronously on the calling thread and does nothing
     * when no listener is set.
     */
    public void notifyListener() {
        if (listener != null) {
            listener.onCountChanged(ConversationStateStore.getInstance().getTotalUnreadCount());
        }

    }

    /**
     * Handles a single message update on the core executor. The whole body is skipped when the
     * core is not logged in, so nothing is saved or posted then.
     */
    public void receiveMessage(final ChatMessage message) {
        getImCore().execute(new Runnable() {
            @Override
            public void run() {
                if (getImCore().isLoggedIn()) {
                    ChatMessage msg = message;
                    //update status here
                    try {
                        // Save and status-update failures are only tracked with code -1010.
                        // Processing continues, so the conversation sync and the status event
                        // still happen.
                        ImMessageUtils.saveMessage(msg);
                    } catch (Exception e) {
                        SendFailureTracker.trackSendFailure(-1010, e);
                    }
                    // Only error code 21001 triggers updateMessageStatus with true; any other code
                    // leaves the status untouched here.
                    if (msg.getErrCode() == 21001) {
                        try {
                            ChatRepository.updateMessageStatus(msg, true);
                        } catch (Exception e) {
                            SendFailureTracker.trackSendFailure(-1010, e);
                        }
                    }

                    // getOrCreateConversation may still return null, so each step of the chain
                    // below is null-checked.
                    Conversation conversation = ConversationManager2.getInstance()
                            .getOrCreateConversation(msg.getConversationType(), msg.getReceiveId());

                    // When the conversation's cached last message is this same row, matched by
                    // database id, the msgKey is copied in so the in-memory preview matches the
                    // saved message.
                    if (conversation != null && conversation.getLastMsg() != null && conversation.getLastMsg().getDbMessage().getId() != null
                            && conversation.getLastMsg().getDbMessage().getId().equals(msg.getId())) {
                        conversation.getLastMsg().getDbMessage().setMsgKey(msg.getMsgKey());
                    }
                    // Posted for every logged-in update, whether or not the conversation was
                    // touched.
                    EventBus.getDefault().post(new ChatMessageStatusEvent(msg));

                }
            }
        });

    }

    /**
     * Entry point for bulk incoming messages; it chooses between immediate processing and the
     * delayed batch.
     */
    public void receiveMessages(final ArrayList<ChatMessage> messages) {
        synchronized (LOCK) {

            // Small bursts with nothing queued are processed at once: 5 messages with an empty
            // queue go straight to the executor. 12 messages, or even 3 while earlier ones are
            // still queued, join pendingMessages, which keeps later messages behind the ones
            // already waiting.
            if (pendingMessages.size() == 0 && messages.size() < 10) {
                getImCore().execute(new Runnable() {
                    @Override
                    public void run() {
                        // This path runs without LOCK on the list passed in, so the caller must
                        // not change that list afterwards.
                        ImMessageUtils.showConversations(getContext(), messages);
                        processMessages(messages);
                    }
                });
            } else {
                // addAll copies the elements, so the caller's list is not kept on this path.
                pendingMessages.addAll(messages);
                // Reading the field once guards against stopReceiver nulling it between the check
                // and the send.
                Handler receiverHandler = handler;
                // When no receiver is running, nothing is scheduled and the messages wait in
                // pendingMessages.
                if (receiverHandler != null && !receiverHandler.hasMessages(1)) {
                    // hasMessages keeps at most one flush queued, so a flood of calls is merged
                    // into one pass: calls at 0, 200 and 500 ms all drain together at about 700
                    // ms.
                    receiverHandler.sendEmptyMessageDelayed(1, 700);
                }
            }

        }

    }

    /**
     * Runs on the core executor. Converts the raw messages once, then fans them out per
     * conversation id into state updates and EventBus events; nothing happens when logged out.
     */
    private void processMessages(List<ChatMessage> messages) {
        if (getImCore().isLoggedIn()) {

            ArrayList<BaseTypedMessage> convertedMessages = new ArrayList(messages.size());
            Map<String, Long> atConversations = new HashMap();

            for (ChatMessage msg : messages) {
                convertedMessages.add(IMChatUtils.convertToTypedMessage(msg));

                List<Long> atUrls = msg.getAtUidList();
                String conversationId = IMChatUtils.getConversationId(msg);
                // Records, per conversation, the id of the first message in the batch whose @ list
                // contains the current user, and later mentions do not overwrite it. If A and then
                // B both mention the user in conversation x, x maps to A's id.
                if (atUrls != null && atUrls.size() != 0 && atUrls.contains(IMCore.getInstance().getCurrentUid()) && !atConversations.containsKey(conversationId)) {
                    atConversations.put(conversationId, msg.getId());
                }
            }
            // groupMessages receives every converted message, while userMessages receives only
            // those whose db message reports isConversationMessage. Both keep batch order within a
            // conversation id.
            Map<String, ArrayList<BaseTypedMessage>> groupMessages = new HashMap();
            Map<String, ArrayList<BaseTypedMessage>> userMessages = new HashMap();

            for (BaseTypedMessage typedMessage : convertedMessages) {
                String conversationId = IMChatUtils.getConversationId(typedMessage.getDbMessage());
                if (typedMessage.getDbMessage().isConversationMessage()) {
                    if (!userMessages.containsKey(conversationId)) {
                        userMessages.put(conversationId, new ArrayList());
                    }
                    userMessages.get(conversationId).add(typedMessage);
                }
                if (!groupMessages.containsKey(conversationId)) {
                    groupMessages.put(conversationId, new ArrayList());
                }
                groupMessages.get(conversationId).add(typedMessage);

            }

            List<Long> senderIds = new LinkedList<Long>();
            // Only conversation messages update Conversation objects and unread state; the mention
            // id is null for conversations without a mention.
            for (Map.Entry<String, ArrayList<BaseTypedMessage>> entry : userMessages.entrySet()) {
                updateConversation(entry.getValue(), entry.getKey(), atConversations.get(entry.getKey()), senderIds);
            }

            // Every conversation id in the batch gets one TitledMessageListEvent; HashMap
            // iteration leaves the order of events across conversations unspecified.
            for (Map.Entry<String, ArrayList<BaseTypedMessage>> entry : groupMessages.entrySet()) {
                postConversationMessages(entry.getValue(), entry.getKey());
            }
            // One default conversation update is posted per batch, after all per-conversation
            // state has changed.
            ConversationManager2.postDefaultConversationUpdate();

            // The listener is called on the main looper here, unlike notifyListener, which calls
            // it on whatever thread invokes it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    //通知回话统计变化
                    if (listener != null) {
                        listener.onCountChanged(ConversationStateStore.getInstance().getTotalUnreadCount());
                    }
                }
            });
        }
    }

    /**
     * Applies a status change on the core executor; status 2 marks a recall notice. The
     * ChatMessageEvent is posted for every status.
     */
    public void updateMessageStatus(final ChatMessage message) {
        getImCore().execute(new Runnable() {
            @Override
            public void run() {
                if (message.getStatus() == 2) {
                    //the content holds the id of the recalled message
                    Long id = Long.parseLong(message.getContent());
                    // The delete happens before the conversation check, so the recalled row is
                    // removed even when it was not the conversation's last message.
                    ChatRepository.deleteMessage(id);

                    //update conversation
                    BaseTypedMessage recallMsg = IMChatUtils.convertToTypedMessage(message);
                    // Only a conversion result of RecalledMessage can rewrite the conversation
                    // preview.
                    if (recallMsg instanceof RecalledMessage) {
                        markConversationRecalled((RecalledMessage) recallMsg);
                    }

                }

                EventBus.getDefault().post(new ChatMessageEvent(message));

            }
        });

    }

    /**
     * Processes a batch of recall notices on the core executor. It posts one TitledItemListEvent
     * per conversation and a single default conversation update, only if some preview changed.
     */
    public void recallMessages(final ArrayList<ChatMessage> messages) {
        getImCore().execute(new Runnable() {
            @Override
            public void run() {
                // Only messages kept by filterVisibleMessages are considered; an empty result
                // posts nothing.
                ArrayList<ChatMessage> result = ImMessageUtils.filterVisibleMessages(getContext(), messages);
                boolean needUpdate = false;
                if (result.size() != 0) {
                    Map<String, ArrayList<RecalledMessage>> conversationMessages = new HashMap();

                    for (ChatMessage msg : result) {
                        String conversationId = IMChatUtils.getConversationId(msg);
                        BaseTypedMessage recallMsg = IMChatUtils.convertToTypedMessage(msg);
                        // Notices that do not convert to RecalledMessage are dropped.
                        if (recallMsg instanceof RecalledMessage) {
                            if (!conversationMessages.containsKey(conversationId)) {
                                conversationMessages.put(conversationId, new ArrayList());
                            }
                            conversationMessages.get(conversationId).add((RecalledMessage) recallMsg);
                        }
                    }

                    for (Map.Entry<String, ArrayList<RecalledMessage>> entry : conversationMessages.entrySet()) {
                        // title carries the conversation id, and items holds that conversation's
                        // recall notices in batch order.
                        TitledItemListEvent event = new TitledItemListEvent();
                        event.items = entry.getValue();
                        event.title = entry.getKey();
                        ImLogger.getLogger(this).debug("撤回：" + event.title);
                        EventBus.getDefault().post(event);
                        // Only the last notice per conversation is checked against the preview.
                        // The list is never empty, because an entry is created only when a message
                        // is added to it.
                        RecalledMessage msg = (RecalledMessage) event.items.get(event.items.size() - 1);

                        // Calling markConversationRecalled before the || keeps it running for
                        // every conversation. With needUpdate first, short-circuiting would skip
                        // the call once an earlier conversation had returned true.
                        needUpdate = markConversationRecalled(msg) || needUpdate;

                    }
                }
                if (needUpdate) {
                    ConversationManager2.postDefaultConversationUpdate();
                }
            }
        });
    }

    /**
     * Rewrites a conversation's preview when its last message is the one being recalled, and
     * reports whether it did so.
     */
    private boolean markConversationRecalled(RecalledMessage msg) {
        ChatMessage msgOfRecalled = msg.getDbMessage();
        Conversation conversationOfRecalled = ConversationManager2.getInstance()
                .getOrCreateConversation(msgOfRecalled.getConversationType(), msgOfRecalled.getReceiveId());
        // The recall notice's content, read as a long, must equal the last message's msgKey before
        // anything changes.
        boolean needUpdate = false;
        if (conversationOfRecalled != null && conversationOfRecalled.getLastMsg() != null
                && conversationOfRecalled.getLastMsg().getDbMessage().getMsgKey() == msg.getContentAsLong()) {
            //构造默认撤回消息
            ChatMessage d = conversationOfRecalled.getLastMsg().getDbMessage();
            // The cached last message is changed in place to type 5, the type sendSystemMessage
            // also uses, and then reconverted so the typed wrapper matches the new type. No
            // repository call is made here.
            d.setType(5);
            BaseTypedMessage defaultRecallMsg = IMChatUtils.convertToTypedMessage(d);
            conversationOfRecalled.setLastMsg(defaultRecallMsg);
            needUpdate = true;
        }
        return needUpdate;
    }

    /**
     * Applies one conversation's slice of a batch. The last message in the list becomes the
     * preview, and it is the only message whose sender id is collected.
     */
    private void updateConversation(ArrayList<BaseTypedMessage> messages, String conversationId, Long mentionMessageId, List<Long> senderIdsl) {
        if (messages.size() != 0) {
            BaseTypedMessage lastMessage = messages.get(messages.size() - 1);
            //update conversation chat msg
            Conversation conversation = ConversationManager2.getInstance().findConversation(conversationId);
            // findConversation does not create a conversation, so an unknown id skips the preview
            // update but can still reach ConversationStateStore below.
            if (conversation != null) {
                conversation.setLastMsg(lastMessage);
                if (!conversation.isShow()) {
                    conversation.setIsShow(true);
                }
                senderIdsl.add(lastMessage.getSenderUid());
            }

            // Only the last message gates the call. For a slice [x, y] where y has type -101,
            // onNewMessage is skipped for the whole slice even though x is ordinary.
            if (lastMessage.getMessageType() != -101 && lastMessage.getDbMessage() != null) {
                ConversationStateStore.getInstance().onNewMessage(conversationId, lastMessage.getDbMessage(), messages, mentionMessageId);
            }
        }
    }

    /**
     * Wraps the slice and its conversation id in a TitledMessageListEvent on the default EventBus.
     */
    private void postConversationMessages(ArrayList<BaseTypedMessage> messages, String conversationId) {
        TitledMessageListEvent event = new TitledMessageListEvent();
        event.messages = messages;
        event.title = conversationId;
        EventBus.getDefault().post(event);
    }

    /**
     * Builds and sends a type-5 message whose content is the sender id as decimal text; sender 42
     * gives content "42". It bypasses prepareMessage, so this call inserts no row and updates no
     * conversation.
     */
    public void sendSystemMessage(long sender, int conversationType, long receiverId) {
        ChatMessage message = new ChatMessage();
        message.setContent(sender + "");
        message.setReceiveId(receiverId);
        message.setSenderUid(this.getImCore().getUid());
        message.setConversationType(conversationType);
        message.setReceiveId(receiverId);
        message.setTimestamp(new Date());
        message.setClientSeqId(BasePBConveyor.generatorReqId());
        message.setType(5);
        getImCore().sendMessage(message);
    }

    /**
     * Single-image convenience wrapper over sendImages.
     */
    public void sendImage(final ImageMessage imageMessage, int conversationType, long receiverId, Subscriber<BaseTypedMessage> subscriber) {
        List<ImageMessage> images = new LinkedList();
        images.add(imageMessage);
        sendImages(images, conversationType, receiverId, subscriber);
    }

    /**
     * Works in two passes on the io scheduler. The first pass inserts and emits every image so the
     * UI can show them at once, and the second uploads and sends them one by one. onCompleted
     * fires on the main thread only after all uploads finish.
     */
    public void sendImages(final List<ImageMessage> images, final int conversationType
            , final long receiverId, Subscriber<BaseTypedMessage> subscriber) {
        Observable.create(new Observable.OnSubscribe<BaseTypedMessage>() {

            public void call(Subscriber<? super BaseTypedMessage> subscriber) {
                //save to db
                for (ImageMessage imageMessage : images) {
                    ImageMessage.ImageContent c = (ImageMessage.ImageContent) imageMessage.getContent();
                    prepareMessage(imageMessage, conversationType, receiverId);
                    subscriber.onNext(imageMessage);
                }

                for (ImageMessage imageMessage : images) {

                    ImageMessage.ImageContent c = (ImageMessage.ImageContent) imageMessage.getContent();
                    ChatMessage dbMessage = imageMessage.getDbMessage();

                    try {
                        // Images that are not local skip the upload and are sent with their
                        // existing content.
                        if (c.isLocal()) {
                            //upload
                            File file = new File(c.url);
                            String mime = c.getImageType();
                            // GIFs and originals (original == 1) are uploaded as they are, with
                            // the file length as the size. Any other image is compressed to a
                            // cache file, and that file supplies the size, height and width.
                            if (mime.toLowerCase().equals("gif") || c.original == 1) {
                                c.updateSize(file.length());
                            } else {
                                CacheFile o = ImageCompressor.compressToCache(getContext(), file);
                                file = o.getFile();
                                c.updateSize(o.getLastModified());
                                c.height = o.getLimit();
                                c.width = o.getCount();
                            }
                            // The local path is kept so it can be put back after the remote url
                            // has been written to the database row.
                            String url = c.url;
                            c.url = ImApi.uploadImage(getContext(), file);

                            // An empty upload result is turned into an exception, so the catch
                            // marks this image as failed.
                            if (TextUtils.isEmpty(c.url)) {
                                throw new IllegalArgumentException("Image url  is empty.");
                            }
                            // The db content is refreshed while c.url holds the remote url, so the
                            // row saved here carries that url. Restoring c.url afterwards does not
                            // rerun refreshDbContent.
                            imageMessage.refreshDbContent();
                            ChatRepository.saveMessage(imageMessage.getDbMessage());
                            c.url = url;

                        }

                        getImCore().sendMessage(dbMessage);
                        BLog.v("sendImage", "content====>" + dbMessage.getContent());
                    } catch (Exception e) {
                        // A failure affects only this image: it is reported, tracked with -1007,
                        // marked failed in the repository and announced with a status event. The
                        // loop then continues with the next image.
                        ErrorLogger2.report(e);
                        SendFailureTracker.trackSendFailure(-1007, e);
                        ChatRepository.updateMessageStatus(imageMessage.getDbMessage(), false);
                        EventBus.getDefault().post(new ChatMessageStatusEvent(imageMessage.getDbMessage()));
                        ErrorReporter2.report(e);
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Sends images to every group where the user has member role 1. When there is none, the error
     * and the completion are delivered synchronously on the caller's thread, not through the
     * main-thread scheduler.
     */
    public void sendImagesToOwnedGroups(final List<ImageItem2> imageItems2, final boolean original, final Subscriber<BaseTypedMessage> callback) {

        List<ChatGroup> groups = GroupDbHelper.getGroupsByMemberRole(1);
        if (groups.size() == 0) {
            callback.onError(new IMDBException("Illegal request:GroupDbController.getMyGroupByRole(GroupMember.ROLE_OWNER) SIZE = 0"));
            callback.onCompleted();
        } else {
            sendImagesToGroups(imageItems2, original, false, groups, callback);
        }
    }

    /**
     * Builds one message per group and image, then uploads each image once and reuses its url for
     * all groups. For 3 groups and 2 images, 6 messages are inserted and emitted, but only 2
     * uploads run.
     */
    public void sendImagesToGroups(final List<ImageItem2> imageItems2, final boolean original, final boolean isSetting, final List<ChatGroup> groups, final Subscriber<BaseTypedMessage> callback) {
        Observable.create(new Observable.OnSubscribe<BaseTypedMessage>() {
            public void call(final Subscriber<? super BaseTypedMessage> subscriber) {
                //save to db
                Map<ImageItem2, List<ImageMessage>> dbImageMessages = new HashMap<>();
                for (ChatGroup group : groups) {
                    for (ImageItem2 item : imageItems2) {
                        ImageMessage imageMessage = IMChatUtils.buildTextMessage(item.filePath, item.width, item.height, item.mimeType, false, original);
                        // Conversation type 2 is used for group targets here, as in every group
                        // send in this class.
                        prepareMessage(imageMessage, 2, group.getId());
                        List<ImageMessage> messageList = dbImageMessages.get(item);
                        if (messageList == null) {
                            messageList = new LinkedList<>();
                        }
                        messageList.add(imageMessage);
                        dbImageMessages.put(item, messageList);
                        subscriber.onNext(imageMessage);
                    }
                }
                // The subscriber completes before any upload starts. Upload and send results after
                // this point show up only in the repository status, never as subscriber events.
                subscriber.onCompleted();

                //upload image
                for (ImageItem2 item : imageItems2) {
                    String imageUrl = null;
                    CacheFile cacheFile = null;
                    try {
                        File file = new File(item.filePath);
                        String mime = item.mimeType;
                        // Compression is skipped for GIFs, for a null mime type and whenever
                        // isSetting is true. cacheFile then stays null, and each message keeps its
                        // original dimensions.
                        if (mime != null && !mime.toLowerCase().equals("gif") && !isSetting) {
                            cacheFile = ImageCompressor.compressToCache(getContext(), file);
                            file = cacheFile.getFile();
                        }

                        imageUrl = ImApi.uploadImage(getContext(), file);
                        if (TextUtils.isEmpty(imageUrl)) {
                            throw new IllegalArgumentException("Image url  is empty.");
                        }
                    } catch (Exception e) {
                        ErrorLogger2.report(e);
                        // Upload failures use code -1008, and per-message failures below use
                        // -1009.
                        SendFailureTracker.trackSendFailure(-1008, e);
                        for (ImageMessage imageMessage : dbImageMessages.get(item)) {
                            ChatRepository.updateMessageStatus(imageMessage.getDbMessage(), false);
                        }
                        // An upload failure marks that item's messages failed and moves on to the
                        // next item.
                        continue;
                    }
                    // Each group's message for this item gets the shared url and, when the image
                    // was compressed, the cache file's dimensions. A failure on one message does
                    // not stop the others.
                    for (ImageMessage imageMessage : dbImageMessages.get(item)) {
                        try {
                            ImageMessage.ImageContent content = (ImageMessage.ImageContent) imageMessage.getContent();
                            content.url = imageUrl;
                            if (cacheFile != null) {
                                content.height = cacheFile.getLimit();
                                content.width = cacheFile.getCount();
                                content.updateSize(cacheFile.getLastModified());
                            }
                            imageMessage.refreshDbContent();
                            ChatRepository.saveMessage(imageMessage.getDbMessage());
                            getImCore().sendMessage(imageMessage.getDbMessage());
                        } catch (Exception e) {
                            ErrorLogger2.report(e);
                            SendFailureTracker.trackSendFailure(-1009, e);
                            ErrorReporter2.report(e);
                            ChatRepository.updateMessageStatus(imageMessage.getDbMessage(), false);
                        }
                    }

                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /**
     * Sends one typed message: it prepares the message on io (insert and conversation update),
     * then hands the row to the core and emits it. The debug log runs on the caller's thread and
     * dereferences msg.getDbMessage(), so msg must carry a db message.
     */
    public void sendMessage(final BaseTypedMessage msg, final int conversationType, final long receiverId, Subscriber<BaseTypedMessage> subscriber) {
        ImLogger.getLogger(this).debug("sendMessage:" + msg.getMessageType() + "  receiverId:" + msg.getDbMessage().getReceiveId() + "  content:" + msg.getContentString());
        Observable.create(new Observable.OnSubscribe<BaseTypedMessage>() {

            // If prepareMessage throws, the failure is tracked and passed to the subscriber
            // through onError.
            public void call(Subscriber<? super BaseTypedMessage> subscriber) {
                ChatMessage dbMessage = null;
                try {
                    dbMessage = prepareMessage(msg, conversationType, receiverId);
                } catch (Exception e) {
                    SendFailureTracker.trackSendFailure(-1011, e);
                    subscriber.onError(e);
                }

                // dbMessage stays null only after the catch, so onError is never followed by
                // onNext.
                if (dbMessage != null) {
                    getImCore().sendMessage(dbMessage);
                    subscriber.onNext(msg);
                    UserDataManager.getInstance().fetchUserInfo(msg.getSenderUid());
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Factory-based counterpart of sendImagesToOwnedGroups, with the same handling when no group
     * has role 1.
     */
    public void sendToOwnedGroups(final MessageFactory factory, final Subscriber<BaseTypedMessage> callback) {

        List<ChatGroup> groups = GroupDbHelper.getGroupsByMemberRole(1);
        if (groups.size() == 0) {
            callback.onError(new IMDBException("Illegal request:GroupDbController.getMyGroupByRole(GroupMember.ROLE_OWNER) SIZE = 0"));
            callback.onCompleted();
        } else {
            sendToGroups(factory, groups, callback);
        }
    }

    /**
     * Rejects a null or empty list synchronously. Otherwise it calls create once per group, so
     * each group gets its own message object.
     */
    public void sendToGroups(final MessageFactory messageFactory, final List<ChatGroup> groups, final Subscriber<BaseTypedMessage> callback) {
        if (groups == null || groups.size() == 0) {
            callback.onError(new IMDBException("Illegal request:GroupDbController.getMyGroupByRole(GroupMember.ROLE_OWNER) SIZE = 0"));
            callback.onCompleted();
            return;
        }
        Observable.create(new Observable.OnSubscribe<BaseTypedMessage>() {
            public void call(final Subscriber<? super BaseTypedMessage> subscriber) {
                //save to db

                for (ChatGroup group : groups) {
                    BaseTypedMessage baseMessage = messageFactory.create();

                    // There is no try here, so an exception from prepareMessage or sendMessage
                    // ends the loop and groups later in the list are not sent.
                    ChatMessage dbMessage = prepareMessage(baseMessage, 2, group.getId());
                    getImCore().sendMessage(dbMessage);
                    subscriber.onNext(baseMessage);
                }
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /**
     * Unlike sendToGroups, a null or empty list returns without any callback event, so the
     * subscriber hears nothing.
     */
    public void sendTextToGroups(final String text, final List<ChatGroup> groups, final Subscriber<BaseTypedMessage> callback) {
        if (groups == null || groups.size() == 0) {
            return;
        }
        Observable.create(new Observable.OnSubscribe<BaseTypedMessage>() {
            public void call(final Subscriber<? super BaseTypedMessage> subscriber) {
                //save to db

                for (ChatGroup group : groups) {
                    // A fresh text message is built per group, because prepareMessage changes the
                    // db message it is given.
                    SimpleTextMessage baseMessage = IMChatUtils.buildTextMessage(text);

                    ChatMessage dbMessage = prepareMessage(baseMessage, 2, group.getId());
                    getImCore().sendMessage(dbMessage);
                    subscriber.onNext(baseMessage);
                }
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /**
     * Shared setup for outgoing messages. It stamps sender, target, status 1, the current time,
     * the content and a new client sequence id on the message's own db row, inserts the row, and
     * then points the conversation's last message at it. Every caller invokes it inside an
     * Observable subscribed on Schedulers.io().
     */
    private ChatMessage prepareMessage(BaseTypedMessage msg, int conversationType, long receiverId) {

        ChatMessage dbMessage = msg.getDbMessage();
        dbMessage.setSenderUid(this.getImCore().getUid());
        dbMessage.setConversationType(conversationType);
        dbMessage.setReceiveId(receiverId);
        dbMessage.setStatus(1);
        dbMessage.setTimestamp(new Date());
        dbMessage.setContent(msg.getContentString());
        // Each call gets a new sequence id, so a resend never reuses the id of the earlier
        // attempt.
        dbMessage.setClientSeqId(BasePBConveyor.generatorReqId());
        // The insert comes before the conversation update, so the new last message refers to a row
        // that is already stored.
        ChatRepository.insertMessage(dbMessage);

        Conversation conversation = ConversationManager2.getInstance()
                .getOrCreateConversation(conversationType, receiverId);

        ConversationManager2.getInstance().updateLastMessage(msg, conversation);
        // Only group conversations (type 2) get sender, role and member info attached from
        // conversation.getGroup().
        switch (conversation.getType()) {
            case 2:
                fillGroupMessage(msg.getDbMessage(), conversation.getGroup());
                break;
            default:
                break;
        }

        return dbMessage;
    }

    /**
     * Resends by deleting the stored row and clearing the id, so prepareMessage inserts a new row.
     * Images go back through the upload path, and everything else through sendMessage. The delete
     * runs on the caller's thread.
     */
    public void resendMessage(final BaseTypedMessage msg, int conversationType, final long receiverId, Subscriber<BaseTypedMessage> subscriber) {
        //delete old, resend as new
        ChatRepository.deleteMessage(msg.getId());
        msg.getDbMessage().setId(null);
        if (msg instanceof ImageMessage) {
            sendImage((ImageMessage) msg, conversationType, receiverId, subscriber);
        } else {
            sendMessage(msg, conversationType, receiverId, subscriber);

        }

    }

    /**
     * Only delegates to markSendingAsFailed; this call deletes no message rows.
     */
    public void clearAllMessages() {
        ChatRepository.markSendingAsFailed();
    }

    /**
     * Pages through history: beforeMsgId 0 loads the newest limit messages, and any other value
     * loads limit messages before that id. Unlike the other loaders, it runs on a scheduler built
     * from the core's executor.
     */
    public void loadMessages(final Conversation conversation, final int limit, final long beforeMsgId, Subscriber<List<BaseTypedMessage>> callback) {

        Observable.create(new Observable.OnSubscribe<List<BaseTypedMessage>>() {

            public void call(Subscriber<? super List<BaseTypedMessage>> subscriber) {
                List<ChatMessage> list;
                if (beforeMsgId == 0) {
                    list = ChatRepository.getRecentMessages(conversation.getType(), conversation.getReceiveId(), limit);
                } else {
                    list = ChatRepository.getMessagesBefore(conversation.getType(), conversation.getReceiveId(), limit, beforeMsgId);
                }

                subscriber.onNext(convertMessages(list, conversation));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.from(getImCore().getExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    @NonNull
    private List<BaseTypedMessage> convertMessages(List<ChatMessage> messages, Conversation conversation) {
        List<BaseTypedMessage> resultMessages = new ArrayList(messages.size());
        ImLogger.getLogger("getGroupMessages").debug(messages.toString());
        for (ChatMessage msg : messages) {
            try {
                BaseTypedMessage tMsg = IMChatUtils.convertToTypedMessage(msg);
                resultMessages.add(tMsg);
            } catch (Exception e) {
                ErrorLogger2.report(e);
            }
        }
        if (conversation.getType() == 2) {
            try {
                fillSenderInfo(messages, conversation.getGroup());
            } catch (Exception e) {
                ErrorReporter2.report(e);
                ErrorLogger2.report(e);
            }
        }
        return resultMessages;
    }

    /**
     * Loads messages between topMsgId and targetMsgId, capped at 2000 rows. A negative target or a
     * zero top id is rejected through onError, and no query runs.
     */
    public void loadMessagesInRange(final Conversation conversation, final long topMsgId, final long targetMsgId, Subscriber<List<BaseTypedMessage>> callback) {
        Observable.create(new Observable.OnSubscribe<List<BaseTypedMessage>>() {
            public void call(Subscriber<? super List<BaseTypedMessage>> subscriber) {
                if (targetMsgId < 0) {
                    subscriber.onError(new Exception("targetMsgId < 0"));
                    subscriber.onCompleted();
                    return;
                }
                if (topMsgId == 0) {
                    subscriber.onError(new Exception("topMsgId == 0"));
                    subscriber.onCompleted();
                    return;
                }
                List<ChatMessage> list = ChatRepository.getMessagesInRange(conversation.getType(), conversation.getReceiveId(), 2000, topMsgId, targetMsgId);
                subscriber.onNext(convertMessages(list, conversation));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    //图片消息
    public void loadImageMessages(final Conversation conversation, Subscriber<List<ImageMessage>> callback) {
        // Loads the whole conversation history and keeps only rows that convert to ImageMessage. A
        // null repository result completes without emitting, while an empty one emits an empty
        // list.
        Observable.create(new Observable.OnSubscribe<List<ImageMessage>>() {
            public void call(Subscriber<? super List<ImageMessage>> subscriber) {
                List<ImageMessage> messages = new LinkedList<>();
                List<ChatMessage> tsMsers = ChatRepository.getAllMessages(conversation.getType(),
                        conversation.getReceiveId());
                if (tsMsers != null) {
                    for (ChatMessage msg : tsMsers) {
                        BaseTypedMessage tMsg = IMChatUtils.convertToTypedMessage(msg);
                        if (tMsg instanceof ImageMessage) {
                            messages.add((ImageMessage) tMsg);
                        }
                    }
                    subscriber.onNext(messages);

                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /**
     * Single-message wrapper around fillSenderInfo; a null message is ignored.
     */
    public void fillGroupMessage(ChatMessage dbMessage, ChatGroup group) {
        if (dbMessage != null) {
            List<ChatMessage> temp = new LinkedList();
            temp.add(dbMessage);
            fillSenderInfo(temp, group);
        }
    }

    /**
     * On the core executor, deletes every message row, then clears and flushes
     * ConversationStateStore. The callback, if any, runs on that executor thread, not on the main
     * thread.
     */
    public void clearAllData(final ClearCallback callback) {
        getImCore().execute(new Runnable() {
            @Override
            public void run() {
                ChatRepository.deleteAllMessages();
                ConversationStateStore.getInstance().clear();
                ConversationStateStore.getInstance().flush();
                if (callback != null) {
                    callback.onCleared();
                }
            }
        });

    }

    /**
     * Attaches sender, group role and group member info to every user message, then asks
     * UserDataManager to refresh them. A null group does nothing.
     */
    public void fillSenderInfo(List<ChatMessage> messages, ChatGroup group) {

        if (group == null) {
            return;
        }
        List<User> senders = new LinkedList();
        List<GroupMemberInfo> gmis = new LinkedList();
        // Per-call caches keyed by sender uid, so each sender hits UserStore and GroupDbHelper at
        // most once per call.
        Map<Long, User> users2 = new HashMap();
        Map<Long, GroupMember> roles2 = new HashMap();
        Map<Long, GroupMemberInfo> roles3 = new HashMap();
        for (ChatMessage m : messages) {
            if (m.isUserMessage()) {
                long senderId = m.getSenderUid();
                User sender = users2.get(senderId);
                if (sender == null) {
                    sender = UserStore.getUser(senderId);
                }
                // An unknown user gets a placeholder User that holds only the id, so every user
                // message ends up with a non-null sender.
                if (sender == null) {
                    sender = new User();
                    sender.setId(senderId);
                }
                // senders gets one entry per message, not per sender: 3 messages from uid 7 add
                // the same User three times. gmis below is deduplicated with contains.
                senders.add(sender);
                users2.put(senderId, sender);
                m.setSender(sender);
                GroupMember senderinGroup = roles2.get(senderId);
                if (senderinGroup == null) {
                    senderinGroup = GroupDbHelper.getGroupMember(group.getId(), senderId);
                }

                // A sender missing from the group table is treated as role 3 in this group.
                if (senderinGroup == null) {
                    senderinGroup = new GroupMember();
                    senderinGroup.setUserId(senderId);
                    senderinGroup.setGroupId(group.getId());
                    senderinGroup.setRole(3);
                }
                roles2.put(senderId, senderinGroup);
                m.setSenderRole(senderinGroup);
                {
                    GroupMemberInfo groupMemberInfo = roles3.get(senderId);
                    if (groupMemberInfo == null) {
                        groupMemberInfo = GroupDbHelper.getGroupMemberInfo(group.getId(), senderId);
                    }
                    if (groupMemberInfo == null) {
                        groupMemberInfo = new GroupMemberInfo();
                        groupMemberInfo.setUserId(senderId);
                        groupMemberInfo.setGroupId(group.getId());
                    }
                    m.setSenderInGroup(groupMemberInfo);
                    roles3.put(senderId, groupMemberInfo);
                    if (!gmis.contains(groupMemberInfo)) {
                        gmis.add(groupMemberInfo);
                    }
                }

            }
        }

        // Both refreshes run once per call, after the loop, with the collected lists.
        UserDataManager.getInstance().refreshGroupMembers(gmis, group);
        UserDataManager.getInstance().refreshUsers(senders);
    }

    /**
     * Selects user messages that have a db message and are not type 5, fills their sender info,
     * and emits the original list unchanged. No ChatRepository call is made.
     */
    public void saveMessages(final List<BaseTypedMessage> data, final ChatGroup group, final Subscriber<List<BaseTypedMessage>> callback) {
        Observable.create(new Observable.OnSubscribe<List<BaseTypedMessage>>() {
            public void call(Subscriber<? super List<BaseTypedMessage>> subscriber) {
                List<ChatMessage> messages = new LinkedList();
                for (BaseTypedMessage t : data) {
                    if (t.getDbMessage() != null && t.getDbMessage().isUserMessage() && t.getDbMessage().getType() != 5) {
                        messages.add(t.getDbMessage());
                    }
                }
                fillSenderInfo(messages, group);
                subscriber.onNext(data);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /**
     * Acts only when a live receiver thread exists. It removes the queued flush, quits the looper,
     * which also discards anything still in its queue, and drops batched messages that were not
     * yet drained, so those are never processed.
     */
    public void stopReceiver() {
        if (thread != null && thread.isAlive()) {
            handler.removeMessages(1);
            thread.quit();
            thread = null;
            handler = null;
            // The clear takes LOCK so it cannot interleave with a drain or an append that is in
            // progress.
            synchronized (LOCK) {
                if (pendingMessages != null) {
                    pendingMessages.clear();
                }
            }
        }
    }

    /**
     * Receives the total unread count from ConversationStateStore.
     */
    public interface ConversationListener {

        void onCountChanged(int count);

    }

    /**
     * Deletes one row on io and emits a single null on the main thread. No onCompleted is sent,
     * and the action only sees onNext.
     */
    public void deleteMessage(final long messageId, Action1<Void> delete2Action) {
        Observable.create(new Observable.OnSubscribe<Void>() {
            public void call(Subscriber<? super Void> subscriber) {

                ChatRepository.deleteMessage(messageId);
                subscriber.onNext(null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(delete2Action);

    }

    /**
     * Asks getVisibleRecentMessages for 10 messages, reverses that list in place, and returns
     * their msgKeys in the reversed order, synchronously on the caller's thread.
     */
    public List<Long> getRecentMsgKeys(int conversationType, long receiverId) {
        List<ChatMessage> messages = ChatRepository.getVisibleRecentMessages(conversationType, receiverId, 10);
        Collections.reverse(messages);
        List result = new LinkedList();
        for (ChatMessage chatMessage : messages) {
            result.add(chatMessage.getMsgKey());
        }
        return result;
    }


    /**
     * sendToGroups calls create once per target group, and prepareMessage changes the result, so
     * each call needs to return a new message.
     */
    public static interface MessageFactory {
        BaseTypedMessage create();
    }

    /**
     * onCleared runs on the core executor thread after the store has been flushed.
     */
    public static interface ClearCallback {
        void onCleared();
    }
}
