package com.bilibili.bplus.im.communication;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.AppResources9;
import app.player.ConversationStateStore;
import app.player.ImageLoaderFacade;

import com.bilibili.bplus.im.business.event.ConversationUpdateEvent;
import com.bilibili.bplus.im.communication.widget.IMTopHint;
import com.bilibili.bplus.im.entity.AppNews;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.bplus.privateletter.msg.MessageTimeFormatter;
import com.bilibili.bplus.privateletter.notification.api.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a conversation list: an optional header (the top hints with the search bar, or a
 * page's own view), then one row per conversation with its name, last message, time and unread
 * count. The notification row counts the unread notifications.
 */
public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONVERSATION = 1;

    private final Context context;
    public List<Conversation> conversations = new ArrayList<>();
    public AppNews appNews;
    private Notification notification;
    private ItemListener itemListener;
    private SearchListener searchListener;
    private IMTopHint.TopHintListener topHintListener;
    private View headerView;
    private boolean hasHeader;
    private boolean showTopHint;
    private boolean syncing;
    private boolean showSearchBar;

    public interface ItemListener {
        void onItemClick(Conversation conversation);

        /** position is the conversation's index in the list. */
        void onItemLongClick(View itemView, Conversation conversation, int position);
    }

    public interface SearchListener {
        void onSearchClick();
    }

    public ConversationAdapter(Context context) {
        this.context = context;
    }

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    public void setSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    public void setTopHintListener(IMTopHint.TopHintListener listener) {
        this.topHintListener = listener;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
        notifyDataSetChanged();
    }

    public void setShowTopHint(boolean show) {
        this.showTopHint = show;
        refreshHeader();
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
        refreshHeader();
    }

    public void setShowSearchBar(boolean show) {
        this.showSearchBar = show;
        refreshHeader();
    }

    public boolean isSearchBarShown() {
        return showSearchBar;
    }

    public void setAppNews(AppNews news) {
        this.appNews = news;
        refreshHeader();
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
        for (int i = 0; i < conversations.size(); i++) {
            if (conversations.get(i).getType() == Conversation.TYPE_NOTIFICATION) {
                notifyItemChanged(i + headerCount());
            }
        }
    }

    public void setConversations(List<Conversation> conversations) {
        this.conversations = new ArrayList<>(conversations);
        notifyDataSetChanged();
    }

    public int getConversationCount() {
        return conversations.size();
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    public void onConversationUpdate(ConversationUpdateEvent.ConversationUpdatePayLoad payload) {
        notifyDataSetChanged();
    }

    public void onConversationItemUpdate(int index, ConversationUpdateEvent.ConversationUpdatePayLoad payload) {
        notifyItemChanged(index + headerCount());
    }

    private int headerCount() {
        return hasHeader || headerView != null ? 1 : 0;
    }

    private void refreshHeader() {
        if (headerCount() > 0) notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        return headerCount() + conversations.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_CONVERSATION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(headerView != null ? headerView : createHintHeader());
        }
        return new ConversationHolder(LayoutInflater.from(parent.getContext()).inflate(AppResources9.LayoutRes.item_im_conversation, parent, false));
    }

    private View createHintHeader() {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        IMTopHint hint = new IMTopHint(context);
        header.addView(hint);
        TextView search = new TextView(context);
        search.setText(AppResources9.StringRes.im_search_hint);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        search.setPadding(padding, padding, padding, padding);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchListener != null) searchListener.onSearchClick();
            }
        });
        header.addView(search);
        return header;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            View view = holder.itemView;
            if (view != headerView && view instanceof LinearLayout) {
                IMTopHint hint = (IMTopHint) ((LinearLayout) view).getChildAt(0);
                hint.setListener(topHintListener);
                hint.bind(showTopHint, syncing, appNews == null ? null : appNews.content);
                ((LinearLayout) view).getChildAt(1).setVisibility(showSearchBar ? View.VISIBLE : View.GONE);
            }
            return;
        }
        final int index = position - headerCount();
        final Conversation conversation = conversations.get(index);
        ((ConversationHolder) holder).bind(conversation);
        holder.itemView.setBackgroundResource(conversation.isTop() ? AppResources9.ColorRes.bg_top_conversation : AppResources9.ColorRes.theme_color_view_background);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) itemListener.onItemClick(conversation);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) itemListener.onItemLongClick(v, conversation, index);
                return itemListener != null;
            }
        });
    }

    private String nameOf(Conversation conversation) {
        switch (conversation.getType()) {
            case Conversation.TYPE_NOTIFICATION:
                return context.getString(AppResources9.StringRes.im_notification_title);
            case Conversation.TYPE_UNFOLLOW:
                return context.getString(AppResources9.StringRes.im_unfollow_title);
            case Conversation.TYPE_MY_GROUP:
                return context.getString(AppResources9.StringRes.im_my_group_title);
            case Conversation.TYPE_UP_ASSISANT:
                return context.getString(AppResources9.StringRes.im_up_assistant_title);
            default:
                return conversation.getName();
        }
    }

    private int unreadOf(Conversation conversation) {
        if (conversation.getType() == Conversation.TYPE_NOTIFICATION) {
            return notification == null ? 0 : notification.getNotifyCount();
        }
        int unread = 0;
        if (conversation.getContainIds() != null && conversation.getType() != Conversation.TYPE_TO_ONE && conversation.getType() != Conversation.TYPE_GROUP) {
            for (String id : conversation.getContainIds()) {
                unread += ConversationStateStore.getInstance().getUnreadCount(id);
            }
            return unread;
        }
        return ConversationStateStore.getInstance().getUnreadCount(conversation.getId());
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    class ConversationHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView message;
        final TextView time;
        final TextView unread;

        ConversationHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(AppResources9.Id.conversation_avatar);
            name = (TextView) itemView.findViewById(AppResources9.Id.conversation_name);
            message = (TextView) itemView.findViewById(AppResources9.Id.conversation_message);
            time = (TextView) itemView.findViewById(AppResources9.Id.conversation_time);
            unread = (TextView) itemView.findViewById(AppResources9.Id.conversation_unread);
        }

        void bind(Conversation conversation) {
            name.setText(nameOf(conversation));
            message.setText(conversation.getLastMessageContent());
            time.setText(MessageTimeFormatter.formatRelativeTime(conversation.getLastMessageTime()));
            int count = unreadOf(conversation);
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            unread.setText(count > 99 ? "99+" : String.valueOf(count));
            if (!TextUtils.isEmpty(conversation.getCover())) {
                ImageLoaderFacade.display(context, avatar, conversation.getCover(), AppResources9.DrawableRes2.ic_im_conversation_avatar);
            } else {
                avatar.setImageResource(AppResources9.DrawableRes2.ic_im_conversation_avatar);
            }
        }
    }
}
