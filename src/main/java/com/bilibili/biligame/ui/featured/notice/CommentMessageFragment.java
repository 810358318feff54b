package com.bilibili.biligame.ui.featured.notice;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ApiCall;
import app.player.AppResources6;
import app.player.CallbackViewHolder;
import app.player.GameNavigator;
import app.player.ItemAdapter2;

import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.api.user.BiligameMessage;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.PagedListFragment;

/**
 * The message center's replies (type 0) or likes (type 1) to the user's comments, page by page:
 * each with its sender, text and time; a message with a link opens it.
 */
public class CommentMessageFragment extends PagedListFragment {

    public static CommentMessageFragment newInstance(int type) {
        CommentMessageFragment fragment = new CommentMessageFragment();
        Bundle args = new Bundle();
        args.putInt("key_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ApiCall<?> createRequest(int page, int pageSize, boolean fromStart) {
        int type = getArguments() == null ? 0 : getArguments().getInt("key_type");
        GiftInfosCall call = getApiService().getCommentMessageList(type, page, pageSize);
        call.enqueue(new PageCallback(this, page, pageSize));
        return call;
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new MessageAdapter();
    }

    @Override
    protected boolean isPageable() {
        return true;
    }

    @Override
    protected boolean isInNoticeActivity() {
        return getActivity() instanceof MessageNoticeActivity && pageSelected;
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        super.onViewHolderCreated(holder);
        holder.itemView.setOnClickListener(v -> {
            Object message = v.getTag();
            if (message instanceof BiligameMessage && !TextUtils.isEmpty(((BiligameMessage) message).link)) {
                GameNavigator.openUri(v.getContext(), ((BiligameMessage) message).link);
            }
        });
    }

    static class MessageAdapter extends BaseListAdapter<BiligameMessage> {

        @Override
        protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new MessageHolder(LayoutInflater.from(parent.getContext())
                    .inflate(AppResources6.LayoutIds.biligame_item_system_message, parent, false), this);
        }
    }

    static class MessageHolder extends BaseListAdapter.ItemViewHolder<BiligameMessage> {
        private final TextView timeText;
        private final TextView contentText;

        MessageHolder(@NonNull View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
            timeText = itemView.findViewById(AppResources6.IdRes2.tv_time);
            contentText = itemView.findViewById(AppResources6.IdRes2.tv_content);
        }

        @Override
        public void bindItem(Object item) {
            BiligameMessage message = (BiligameMessage) item;
            timeText.setText(message.time);
            contentText.setText(TextUtils.isEmpty(message.userName) ? message.content
                    : message.userName + ": " + message.content);
            itemView.setTag(message);
        }
    }
}
