/*
 * Shows one kind of notification as a paged list, with actions to open, delete or reply to an
 * item. notificationType picks the request and the tracking codes. A refresh or load-more sends a
 * request with the current cursor. NotificationListCallback merges each page into the SortedList
 * `notifications`, which tells the RecyclerView adapter what changed, and moves `cursor` to the
 * last item of the page. The `loading` flag lets only one request run at a time. The adapter
 * passes holder creation and binding to overridable methods. Those methods put tags on views that
 * click listeners later read to choose where to go.
 */
package com.bilibili.bplus.privateletter.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.CommentInputConfig;
import app.player.CommentInputManager;
import app.player.CommentPoster;
import app.player.InfoEyesLogger;
import app.player.ItemPickerAdapter;
import app.player.ItemPickerDialog;
import app.player.LoadMoreFragment;
import common.R;
import app.player.RecyclerAdapterUpdateCallback;
import android.support.v7.util.SortedList;
import app.player.ThemeManager;
import app.player.ThemeUtils;
import app.player.TimeFormatter3;
import app.player.ToastHelper;
import app.player.Pair2;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.input.view.CommentInputCallback;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.bplus.im.api.ImApi;
import com.bilibili.bplus.privateletter.notification.api.BiliNotification;
import com.bilibili.bplus.privateletter.notification.api.NotificationApi;
import com.bilibili.bplus.privateletter.utils.ApiErrorUtils;
import com.bilibili.bplus.privateletter.utils.CommentUriParser;
import com.bilibili.bplus.privateletter.utils.UriRouter;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.BiliApiDataCallback;
import com.bilibili.okretro.ServiceFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.AutoNightImageLayout;

/**
 * Subclasses set notificationType, usually in their constructor, and may replace createViewHolder,
 * bindViewHolder and createItemDecoration. Paging and list storage stay here.
 */
abstract class BaseNotificationFragment extends LoadMoreFragment implements CommentPoster.PostCallback {
    /**
     * Chooses the endpoint in loadNotifications and loadFirstPage, the value from getTrackType and
     * getSpmId, and whether the more and reply buttons show.
     */
    protected NotificationManager.Type notificationType;
    /**
     * Set to true before a request is enqueued and set back to false in both callback paths. While
     * it is true, new loads are refused and canLoadMore returns false.
     */
    boolean loading;
    /**
     * Kept in order by NotificationDiffCallback. The adapter reads its size and positions
     * directly, so any change goes through the adapter notifications that SortedList sends.
     */
    SortedList<BiliNotification> notifications;
    RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter;
    /**
     * Holds the mCursor of the last item of the most recent non-empty page. It stays null until
     * the first page with data arrives, and hasCursor is based on it.
     */
    private String cursor;
    private NotificationApi notificationApi;
    @Nullable
    private CommentInputManager commentInput;
    @Nullable
    private CommentPoster commentPresenter;
    /**
     * Read once in onCreate. It controls both the VIP name colour and the VIP label image.
     */
    private boolean vipLabelEnabled;

    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView timeView;
        TextView sourceView;
        TextView titleView;
        TextView contentView;
        ImageView moreView;
        TextView replyView;
        AutoNightImageLayout vipLabelView;

        public NotificationViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_layout_list_notification_base, parent, false));
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            nameView = (TextView) itemView.findViewById(R.id.nick);
            timeView = (TextView) itemView.findViewById(R.id.text1);
            sourceView = (TextView) itemView.findViewById(R.id.text2);
            titleView = (TextView) itemView.findViewById(R.id.title);
            contentView = (TextView) itemView.findViewById(R.id.content);
            moreView = (ImageView) itemView.findViewById(R.id.iv_more);
            replyView = (TextView) itemView.findViewById(R.id.reply);
            vipLabelView = (AutoNightImageLayout) itemView.findViewById(R.id.vip_label);

            // The tint colour is picked when the holder is created, so a holder keeps the colour
            // of the theme that was active at that moment.
            int light = R.color.gray_light_2;
            if (ThemeManager.isNightMode()) {
                light = R.color.night_light;
            }
            ThemeUtils.tintDrawable(contentView.getBackground(), itemView.getResources().getColor(light));
            contentView.invalidate();
        }
    }

    static class NotificationDiffCallback extends RecyclerAdapterUpdateCallback {

        public NotificationDiffCallback(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        /**
         * Only id, type and title decide whether a row is rebound. A change to only the time or
         * the body does not trigger a redraw.
         */
        public boolean isSameContent(BiliNotification oldItem, BiliNotification item) {
            return oldItem.mId == item.mId && oldItem.mType == item.mType && TextUtils.equals(oldItem.mTitle, item.mTitle);
        }

        public boolean isSameItem(BiliNotification oldItem, BiliNotification item) {
            return oldItem.mId == item.mId;
        }

        // Newer cursors sort first; the same notification compares equal.
        public int compareByCursor(BiliNotification o1, BiliNotification o2) {
            // When ids match, this returns 0 so SortedList treats the two as the same entry,
            // whatever their cursors. Otherwise cursors are compared as strings, in reverse order.
            if(o1.mId==o2.mId){
                return 0;
            }else{
                return o2.mCursor.compareTo(o1.mCursor);
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByCursor((BiliNotification) o1,(BiliNotification) o2);
        }

        @Override
        public boolean areItemsTheSame(Object oldItem, Object item) {
            return isSameItem((BiliNotification) oldItem, (BiliNotification) item);
        }

        @Override
        public boolean areContentsTheSame(Object oldItem, Object item) {
            return isSameContent((BiliNotification) oldItem, (BiliNotification) item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = createAdapter();
        // The callback sends list changes to the adapter, which is why the adapter has to exist
        // before this line.
        notifications = new SortedList<>(BiliNotification.class, new NotificationDiffCallback(adapter));

        // The route's result is cast to Boolean and unboxed, so the route must return a Boolean.
        vipLabelEnabled = (Boolean) Router.getGlobal().get("action://main/account/is-new-vip-label/");
    }

    @Override
    public void showLoading() {
        super.showLoading();
        setRecyclerVisible(false);
    }

    @Override
    public void showErrorTips() {
        super.showErrorTips();
        setRecyclerVisible(false);
    }

    @Override
    public void hideErrorTips() {
        super.hideErrorTips();
        setRecyclerVisible(true);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        setRecyclerVisible(true);
    }

    private void setRecyclerVisible(boolean visible) {
        // Checked against null because these state methods can run when the fragment has no view.
        if (getRecyclerView() != null) {
            getRecyclerView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Asks for the page after `cursor` for the current type and delivers it to
     * NotificationListCallback. Returns at once while another request is still running.
     */
    private void loadNotifications(String cursor) {
        if (loading) {
            return;
        }
        showFooterLoading();
        loading = true;
        String accessKey = BiliAccount.getInstance(getContext()).getAccessKey();
        if (notificationType == NotificationManager.Type.REPLY) {
            getApi().getReplyNotifications(accessKey, cursor).enqueue(new NotificationListCallback());
        } else if (notificationType == NotificationManager.Type.AT) {
            getApi().getAtNotifications(accessKey, cursor).enqueue(new NotificationListCallback());
        } else if (notificationType == NotificationManager.Type.NOTIFY) {
            getApi().getSysNotifications(accessKey, cursor).enqueue(new NotificationListCallback());
        } else if (notificationType == NotificationManager.Type.PRAISE) {
            getApi().getRatingNotifications(accessKey, cursor).enqueue(new NotificationListCallback());
        }
    }

    /**
     * Same as loadNotifications, but with a null cursor to get the newest page. The result is
     * merged into the existing SortedList, not used to replace it.
     */
    private void loadFirstPage() {
        if (loading) {
            return;
        }
        showFooterLoading();
        loading = true;
        String accessKey = BiliAccount.getInstance(getContext()).getAccessKey();
        if (notificationType == NotificationManager.Type.REPLY) {
            getApi().getReplyNotifications(accessKey, null).enqueue(new NotificationListCallback());
        } else if (notificationType == NotificationManager.Type.AT) {
            getApi().getAtNotifications(accessKey, null).enqueue(new NotificationListCallback());
        } else if (notificationType == NotificationManager.Type.NOTIFY) {
            getApi().getSysNotifications(accessKey, null).enqueue(new NotificationListCallback());
        } else if (notificationType == NotificationManager.Type.PRAISE) {
            getApi().getRatingNotifications(accessKey, null).enqueue(new NotificationListCallback());
        }
    }

    /**
     * Created on first use and then reused for every request.
     */
    protected NotificationApi getApi() {
        if (notificationApi == null) {
            notificationApi = ServiceFactory.create(NotificationApi.class);
        }
        return notificationApi;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Only the first page is requested. `cursor` keeps its old value until a later non-empty
        // page replaces it.
        loadFirstPage();
    }

    @NonNull
    private RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return BaseNotificationFragment.this.createViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                BiliNotification notification = notifications.get(position);
                BaseNotificationFragment.this.bindViewHolder(holder, notification);
            }

            @Override
            public int getItemCount() {
                return notifications.size();
            }
        };
    }

    /**
     * Opens the first target found, in this order: new title URL, clip, painting, video, dynamic,
     * then title URI. For example, an item with mClipId 5 and mAvID 7 opens the clip. If nothing
     * matches, no screen opens.
     */
    private void jumpToTitle(BiliNotification notification) {
        if (notification.getNewTitleUrl() != null) {
            UriRouter.openUri(getActivity(), notification.getNewTitleUrl());
        } else if (notification.mClipId > 0) {
            Router.getGlobal().withContext(getActivity()).withExtra("clip_biz_video_id", notification.mClipId).withExtra("clip_biz_type", 13).getInstance("activity://clip/go-to-new-clip-video");
        } else if (notification.mPaintingId > 0) {
            Router.getGlobal().withContext(getActivity()).withExtra("extro_doc_id", notification.mPaintingId).getInstance("activity://painting/detail");
        } else if (notification.mAvID > 0) {
            Router.getGlobal().withContext(getActivity()).withExtra("avid", notification.mAvID).withExtra("from_spmid", getSpmId()).withExtra("jumpFrom", "60").getInstance("bilibili://video/:avid/");
        } else if (notification.mFollowId > 0) {
            openFollowingDetail(notification.mFollowId);
        } else if (notification.mTitleUri != null) {
            BLog.d("jumpToDetail", "jump title uri:" + notification.mTitleUri);
            UriRouter.openUri(getActivity(), notification.mTitleUri, getSpmId());
        }
    }

    // Returns false when the notification has no content target to open.
    private boolean jumpToContent(BiliNotification notification) {
        boolean result = false;
        // Order of checks: new content URL, then dynamic id. After that, an item with no positive
        // reply id (mRpId) uses its content URI, and any other item opens comment detail with the
        // reply as anchor.
        if (notification.getNewContentUrl() != null) {
            result = true;
            UriRouter.openUri(getActivity(), notification.getNewContentUrl());
        } else if (notification.mFollowId > 0) {
            result = true;
            openFollowingDetail(notification.mFollowId);
        } else if (notification.mRpId <= 0) {
            if (notification.mContentUri != null) {
                result = true;
                BLog.d("jumpToDetail", "jump content uri:" + notification.mContentUri);
                UriRouter.openUri(getActivity(), notification.mContentUri);
            }
        } else {
            result = true;
            Bundle bundle = new Bundle();
            bundle.putLong("commentId", notification.mRpId);
            bundle.putLong("anchor", notification.mRpId);
            bundle.putBoolean("showEnter", true);
            bundle.putString("scene", "1");
            // The first positive id becomes the comment subject id: video (type 1), clip (type 5),
            // painting (type 11), read (type 12).
            if (notification.mAvID > 0) {
                bundle.putLong("oid", notification.mAvID);
                bundle.putInt("type", 1);
                // A positive season id adds a subType and the episode id to the bundle.
                if (notification.mSeasonId > 0) {
                    bundle.putInt("subType", 1);
                    bundle.putLong("extraIntentId", notification.mEpisodeId);
                }
            } else if (notification.mClipId > 0) {
                bundle.putLong("oid", notification.mClipId);
                bundle.putInt("type", 5);
            } else if (notification.mPaintingId > 0) {
                bundle.putLong("oid", notification.mPaintingId);
                bundle.putInt("type", 11);
            } else if (notification.mReadId > 0) {
                bundle.putLong("oid", notification.mReadId);
                bundle.putInt("type", 12);
            } else {
                // No subject id is available, so this falls back to the content URI, with the spm
                // id. It returns false only if that URI is missing too.
                if (notification.mContentUri != null) {
                    result = true;
                    BLog.d("jumpToDetail", "jump content uri:" + notification.mContentUri);
                    UriRouter.openUri(getActivity(), notification.mContentUri, getSpmId());
                    return result;
                }
                return false;
            }
            Router.getGlobal().withContext(getActivity()).withExtras(bundle).open("activity://comment2/detail");
        }
        return result;
    }

    public void openFollowingDetail(long followId) {
        Router.getGlobal().withContext(getActivity()).withExtra("dynamicId", followId).getInstance("activity://following/detail");
    }

    /**
     * One listener serves the name, avatar, whole row and source label. It chooses its action from
     * the view's tag, which bindViewHolder sets.
     */
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        final NotificationViewHolder viewHolder = new NotificationViewHolder(parent);
        View.OnClickListener usernameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof BiliNotification) {
                    // Tries the content target first. It uses the title target only when
                    // jumpToContent reports that nothing was opened.
                    if (!jumpToContent((BiliNotification) tag)) {
                        jumpToTitle((BiliNotification) tag);
                    }
                } else if (tag instanceof Uri) {
                    UriRouter.openUri(getActivity(), (Uri) tag);
                } else if (tag instanceof BiliNotification.Publisher) {
                    Router.getGlobal().withContext(v.getContext()).withExtra("mid", ((BiliNotification.Publisher) tag).userId)
                            .withExtra("name", ((BiliNotification.Publisher) tag).userName).getInstance("activity://main/authorspace/");
                    // A publisher tap reports event code 5. Every other case falls through to code
                    // 1, including a view with no tag. Both reports are skipped when the track
                    // type is 0.
                    if (getTrackType() > 0) {
                        InfoEyesLogger.reportEvent("im_replyme_card_click", "", "5", String.valueOf(getTrackType()));
                    }
                    return;
                }
                if (getTrackType() > 0) {
                    InfoEyesLogger.reportEvent("im_replyme_card_click", "", "1", String.valueOf(getTrackType()));
                }
            }
        };
        viewHolder.nameView.setOnClickListener(usernameClick);
        viewHolder.avatarView.setOnClickListener(usernameClick);
        viewHolder.itemView.setOnClickListener(usernameClick);
        viewHolder.sourceView.setOnClickListener(usernameClick);
        // contentView shows the title text (see bindViewHolder), so a tap on it opens the title
        // target directly.
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof BiliNotification) {
                    jumpToTitle((BiliNotification) tag);
                    if (getTrackType() > 0) {
                        InfoEyesLogger.reportEvent("im_replyme_card_click", "", "6", String.valueOf(getTrackType()));
                    }
                }
            }
        });
        return viewHolder;
    }

    /**
     * Only NotificationViewHolder is filled in here. A subclass that uses another holder type must
     * replace this method.
     */
    protected void bindViewHolder(RecyclerView.ViewHolder holder, final BiliNotification notification) {
        if (holder instanceof NotificationViewHolder) {
            ImageLoader.getInstance().loadImage(notification.mPublisher.avatar, ((NotificationViewHolder) holder).avatarView);
            ((NotificationViewHolder) holder).avatarView.setTag(notification.mPublisher);
            ((NotificationViewHolder) holder).nameView.setText(notification.mPublisher.userName);
            ((NotificationViewHolder) holder).nameView.setTag(notification.mPublisher);
            // The name colour is set only while VIP labels are on. When they are off, the colour
            // stays as the layout or an earlier bind left it.
            if (vipLabelEnabled) {
                if (notification.mPublisher.isYearVip()) {
                    ((NotificationViewHolder) holder).nameView.setTextColor(getResources().getColor(R.color.pink));
                } else {
                    ((NotificationViewHolder) holder).nameView.setTextColor(getResources().getColor(R.color.theme_color_text_primary));
                }
            }

            String vipLabel = notification.mPublisher.getVipLabel();
            if (vipLabelEnabled && !TextUtils.isEmpty(vipLabel)) {
                ((NotificationViewHolder) holder).vipLabelView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(vipLabel, ((NotificationViewHolder) holder).vipLabelView.getImageView());
            } else {
                ((NotificationViewHolder) holder).vipLabelView.setVisibility(View.GONE);
            }

            // mTime is read as "yyyy-MM-dd HH:mm:ss" in the device time zone, changed to whole
            // seconds and shown as relative time. If parsing fails, the raw string is shown.
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = dateFormat.parse(notification.mTime);
                long timestamp = date.getTime() / 1000L;
                ((NotificationViewHolder) holder).timeView.setText(TimeFormatter3.formatRelativeTime(getActivity(), timestamp));
            } catch (ParseException e) {
                ((NotificationViewHolder) holder).timeView.setText(notification.mTime);
            }
            ((NotificationViewHolder) holder).titleView.setText(notification.escapeContent(false));
            ((NotificationViewHolder) holder).contentView.setText(notification.escapeTitleAndExt());

            // The source label comes from ext info "from_app"."name". Every branch without a name
            // clears and hides the label, so a reused holder does not keep the last item's source.
            if (notification.mExtInfo != null) {
                JSONObject fromapp = notification.mExtInfo.getJSONObject("from_app");
                if (fromapp != null) {
                    String name = fromapp.getString("name");
                    if (!TextUtils.isEmpty(name)) {
                        ((NotificationViewHolder) holder).sourceView.setVisibility(View.VISIBLE);
                        ((NotificationViewHolder) holder).sourceView.setText("来自 " + name);
                    } else {
                        ((NotificationViewHolder) holder).sourceView.setText("");
                        ((NotificationViewHolder) holder).sourceView.setVisibility(View.GONE);
                    }
                } else {
                    ((NotificationViewHolder) holder).sourceView.setText("");
                    ((NotificationViewHolder) holder).sourceView.setVisibility(View.GONE);
                }
            } else {
                ((NotificationViewHolder) holder).sourceView.setText("");
                ((NotificationViewHolder) holder).sourceView.setVisibility(View.GONE);
            }

            ((NotificationViewHolder) holder).itemView.setTag(notification);
            ((NotificationViewHolder) holder).contentView.setTag(notification);
            // The more and reply buttons appear only for REPLY and AT. Their listeners are set
            // again on each bind so they act on the notification currently shown.
            if (notificationType == NotificationManager.Type.REPLY || notificationType == NotificationManager.Type.AT) {
                ((NotificationViewHolder) holder).moreView.setVisibility(View.VISIBLE);
                ((NotificationViewHolder) holder).moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getTrackType() > 0) {
                            InfoEyesLogger.reportEvent("im_replyme_card_click", "", "3", String.valueOf(getTrackType()));
                        }
                        // The picker has a single entry, so any pick leads to the delete
                        // confirmation.
                        List<Pair2<Integer, String>> data = new LinkedList<>();
                        data.add(new Pair2<>(R.drawable.ic_norification_delete, getActivity().getString(R.string.norification_delete)));
                        ItemPickerDialog.show(getActivity(), data, new ItemPickerAdapter.OnItemPickListener() {
                            @Override
                            public void onItemPick(int position) {
                                if (getTrackType() > 0) {
                                    InfoEyesLogger.reportEvent("im_replyme_card_click", "", "4", String.valueOf(getTrackType()));
                                }
                                showDeleteDialog(notification);
                            }
                        });
                    }
                });
                // Reply is offered only when there is a new title URL, because that URL is what
                // showCommentInput parses.
                if (notification.getNewTitleUrl() != null) {
                    ((NotificationViewHolder) holder).replyView.setVisibility(View.VISIBLE);
                    ((NotificationViewHolder) holder).replyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getTrackType() > 0) {
                                InfoEyesLogger.reportEvent("im_replyme_card_click", "", "2", String.valueOf(getTrackType()));
                            }
                            showCommentInput(notification.getNewTitleUrl(), notification.mPublisher);
                        }
                    });
                } else {
                    ((NotificationViewHolder) holder).replyView.setVisibility(View.GONE);
                }
            } else {
                ((NotificationViewHolder) holder).moreView.setVisibility(View.GONE);
                ((NotificationViewHolder) holder).replyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for confirmation, reports a type-specific event, then asks the server to delete. On
     * success the item is removed from the SortedList, which updates the adapter. On failure the
     * error message is shown.
     */
    private void showDeleteDialog(final BiliNotification notification) {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.norification_delete_confirm)
                .setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (notification.mType == 1) {
                    InfoEyesLogger.reportShow("im_reply_del");
                } else if (notification.mType == 2) {
                    InfoEyesLogger.reportShow("im_at_del");
                }
                ImApi.deleteNotify2(notification.mId, notification.mType, new ApiCallback<Void>() {

                    @Override
                    public void onSuccess(@Nullable Void data) {
                        onDeleted(data);
                    }

                    public void onDeleted(@Nullable Void data) {
                        notifications.remove(notification);
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastHelper.showShort(getActivity(), t.getMessage());
                        dialog.dismiss();
                    }
                });
            }
        }).show();
    }

    /**
     * Shared by every list request. It updates the fragment's loading, refresh and footer state
     * and merges the results.
     */
    class NotificationListCallback extends BiliApiDataCallback<List<BiliNotification>> {

        @Override
        public boolean isCancel() {
            // When the fragment is no longer attached to an activity, the call is treated as
            // cancelled and neither result method runs.
            return getActivity() == null;
        }

        @Override
        public void onError(Throwable t) {
            if (ApiErrorUtils.isAuthError(t)) {
                ApiErrorUtils.showAuthErrorToast(getActivity(), true);
            }
            showErrorTips();
            setRefreshCompleted();
            hideFooterLoading();
            // Cleared here as well as on success; otherwise all later loads would be refused.
            loading = false;
        }

        @Override
        public void onDataSuccess(List<BiliNotification> data) {
            hideLoading();
            hideErrorTips();
            setRefreshCompleted();
            hideFooterLoading();
            loading = false;
            // An empty page before any cursor exists means the list is empty. An empty later page
            // leaves the list and the cursor as they are.
            if (data == null) {
                showEmptyTips();
            } else if (data.size() == 0 && TextUtils.isEmpty(cursor)) {
                showEmptyTips();
            } else {
                notifications.beginBatchedUpdates();
                notifications.addAll(data);
                notifications.endBatchedUpdates();
                if (data.size() > 0) {
                    // Example: for a page of 20 items, cursor becomes the 20th item's mCursor, and
                    // the next onLoadMore sends that value.
                    cursor = data.get(data.size() - 1).mCursor;
                }
            }
        }
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.addItemDecoration(createItemDecoration(recyclerView.getContext()));
        // Attaches the adapter built in onCreate. onDestroyView detaches it again.
        recyclerView.setAdapter(adapter);
    }

    protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Applied to every row, including the first, so the list starts with the same gap
                // that separates rows.
                outRect.top = view.getResources().getDimensionPixelOffset(R.dimen.item_spacing);
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter here releases the views, because the adapter and list live longer
        // than the view. The poster from an earlier reply is paused.
        getRecyclerView().setAdapter(null);
        if (commentPresenter != null) {
            commentPresenter.onPause();
        }
        super.onDestroyView();
    }

    @Override
    protected void onLoadMore() {
        loadNotifications(cursor);
    }

    @Override
    protected boolean canLoadMore() {
        // Load-more is allowed only when no request is running. hasCursor below also reports no
        // more pages until the first non-empty page has set `cursor`.
        return !loading;
    }

    @Override
    protected boolean hasCursor() {
        return !TextUtils.isEmpty(cursor);
    }

    /**
     * Builds a new poster and input manager on every reply tap, replacing any earlier ones.
     * Nothing happens if the URI has no comment context.
     */
    private void showCommentInput(Uri uri, BiliNotification.Publisher user) {
        CommentUriParser parser = new CommentUriParser(uri);
        CommentContext ctx = parser.getCommentContext();
        if (ctx != null) {
            commentPresenter = new CommentPoster(getActivity(), ctx, parser.getOid());
            commentPresenter.setCallback(this);
            commentPresenter.onResume();

            CommentInputConfig inputConfig = new CommentInputConfig(false, ctx.isTop());
            commentInput = new CommentInputManager(getActivity(), ctx, inputConfig, commentPresenter);
            commentInput.setInputVisible(false);
            CommentInputCallback inputCallback = new CommentInputCallback(user.userName, parser.getAnchorId());
            // The primary text listener is used when the anchor id equals the subject id. Any
            // other anchor uses the secondary listener.
            if (parser.getOid() == parser.getAnchorId()) {
                commentInput.setTextListener(inputCallback);
            } else {
                commentInput.setSecondaryTextListener(inputCallback);
            }
        }
    }

    @Override
    public void onCommentPosted(BiliComment comment, CommentPoster.PostRequest request) {
        // Without an active input manager (no reply started yet), a posted comment is not
        // forwarded or reported.
        if (commentInput != null) {
            commentInput.onCommentPosted(comment, request);
            InfoEyesLogger.reportEventLegacy("reply_send_click", "6", "0", "0");
        }
    }

    /**
     * REPLY, AT and PRAISE map to 1, 2 and 3. NOTIFY maps to 0, and every caller skips reporting
     * when the value is not positive.
     */
    private int getTrackType() {
        int viewType = 0;
        if (notificationType == NotificationManager.Type.REPLY) {
            viewType = 1;
        } else if (notificationType == NotificationManager.Type.AT) {
            viewType = 2;
        } else if (notificationType == NotificationManager.Type.PRAISE) {
            viewType = 3;
        }
        return viewType;
    }

    /**
     * Null for NOTIFY, so routes opened from system notifications get a null spm id.
     */
    private String getSpmId() {
        String spmId = null;
        if (notificationType == NotificationManager.Type.REPLY) {
            spmId = "im.reply.0.0";
        } else if (notificationType == NotificationManager.Type.AT) {
            spmId = "im.at.0.0";
        } else if (notificationType == NotificationManager.Type.PRAISE) {
            spmId = "im.like.0.0";
        }
        return spmId;
    }
}
