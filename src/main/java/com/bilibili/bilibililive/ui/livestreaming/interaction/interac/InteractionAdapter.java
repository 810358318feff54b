/*
 * RecyclerView adapter that renders the interaction list. getItemViewType picks one of three
 * layouts per message: a guard row for a DanmakuMessage of rank 1 or 2, an image row for an
 * ActionMessage, and a plain text row for the rest. Text and guard rows set a name-click listener
 * on the message that disables clicks for 1000 ms and publishes the message to
 * viewModel.selectedMessage, which the fragment observes to open a user card. setMessages replaces
 * the whole list and rebinds every row.
 */
package com.bilibili.bilibililive.ui.livestreaming.interaction.interac;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ActionMessage;
import app.player.BaseLiveText;
import app.player.ClickDelay;
import app.player.DanmakuMessage;
import app.player.ResourceIds3;

import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.widgets.LiveGuardMsgView;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class InteractionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own list; setMessages copies entries into it, so later changes to the caller's
     * list are not seen until the next setMessages.
     */
    @NotNull
    private List<BaseLiveText> messages = new ArrayList<>();
    @NotNull
    private LiveInteractionViewModel viewModel;


    public InteractionAdapter(@NotNull LiveInteractionViewModel viewModel) {
        this.viewModel = viewModel;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Codes match getItemViewType: 1 is the guard row, 2 is the achievement row, and any other
        // value falls back to plain text.
        switch (viewType) {
            case 1:
                viewHolder = GuardMsgHolder.create(parent);
                break;
            case 2:
                viewHolder = GuardAchievementHolder.create(parent);
                break;
            default:
                viewHolder = TextMsgHolder.create(parent);
                break;

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseLiveText message = getItem(position);
        // The holder's class, not the message, picks the bind path, so the casts inside each
        // holder rely on getItemViewType having chosen that holder.
        if (holder instanceof TextMsgHolder) {
            ((TextMsgHolder) holder).bind(message);
            // The listener is stored on the message object, so rebinding it in another holder
            // replaces the earlier listener.
            message.setOnUserNameClickListener((view) -> {
                ClickDelay.disableClicksFor(((TextMsgHolder) holder).textView, 1000);
                viewModel.selectedMessage.setValue(message);
            });
        } else if (holder instanceof GuardMsgHolder) {
            ((GuardMsgHolder) holder).bind(message);
            message.setOnUserNameClickListener((view) -> {
                ClickDelay.disableClicksFor(((GuardMsgHolder) holder).textView, 1000);
                viewModel.selectedMessage.setValue(message);
            });
        } else if (holder instanceof GuardAchievementHolder) {
            ((GuardAchievementHolder) holder).bind(message);
        }
    }


    private BaseLiveText getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..getItemCount()-1.
        return messages.get(position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


    @Override
    public int getItemViewType(int position) {
        BaseLiveText message = getItem(position);
        // Example: a rank-2 DanmakuMessage gives 1, a rank-3 DanmakuMessage gives 0, and an
        // ActionMessage gives 2.
        int viewType = 0;
        if (message instanceof DanmakuMessage) {
            DanmakuMessage danmakuMessage = (DanmakuMessage) message;
            if (danmakuMessage.getRank() == 1 || danmakuMessage.getRank() == 2) {
                viewType = 1;
            }
        } else if (message instanceof ActionMessage) {
            viewType = 2;
        }
        return viewType;
    }



    /**
     * Clears before copying, so duplicate entries in newData are kept but nothing from the old
     * list survives. notifyDataSetChanged rebinds every visible row.
     */
    public void setMessages(List<BaseLiveText> newData) {
        this.messages.clear();
        this.messages.addAll(newData);
        notifyDataSetChanged();
    }


    private static class TextMsgHolder extends RecyclerView.ViewHolder {

        private TextView textView;


        public TextMsgHolder(View itemView) {
            super(itemView);
            // The inflated layout's root must itself be a TextView.
            textView = (TextView) itemView;

        }

        public static TextMsgHolder create(ViewGroup group) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(group.getContext()).inflate(ResourceIds3.layout.widget_live_bili_interaction_item_msg_in_player, group, false);

            return new TextMsgHolder(view);
        }

        public void bind(BaseLiveText item) {
            // A null item is hidden with GONE; it still takes a position in the list.
            if (item == null) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                textView.setText(item.getSubtitle());
                // LinkMovementMethod lets clickable spans in the subtitle receive taps, and the
                // transparent highlight hides the press tint.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setHighlightColor(Color.TRANSPARENT);
            }
        }
    }

    private static class GuardMsgHolder extends RecyclerView.ViewHolder {

        private LiveGuardMsgView guardMsgView;
        private TextView textView;

        GuardMsgHolder(View itemView) {
            super(itemView);
            // The layout root must be a LiveGuardMsgView, and the name text is its child with id
            // text.
            guardMsgView = (LiveGuardMsgView) itemView;
            this.textView = (TextView) itemView.findViewById(ResourceIds3.id.text);

        }

        public static GuardMsgHolder create(ViewGroup group) {
            View view = LayoutInflater.from(group.getContext()).inflate(ResourceIds3.layout.widget_bili_app_list_item_live_interaction_msg, group, false);

            return new GuardMsgHolder(view);
        }

        public void bind(BaseLiveText item) {
            if (item == null) {
                itemView.setVisibility(View.GONE);
            } else {
                // The cast holds because view type 1 is only given to DanmakuMessage items.
                final DanmakuMessage dm = (DanmakuMessage) item;
                itemView.setVisibility(View.VISIBLE);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setHighlightColor(Color.TRANSPARENT);
                // Guard rows show getName(), while text rows show getSubtitle().
                textView.setText(item.getName());
                Resources res = itemView.getContext().getResources();
                // Only ranks 2 and 1 reach this holder: rank 2 gets pink colors and the silver
                // anchor icon, and rank 1 gets blue colors and the gold anchor icon.
                if (dm.getRank() == 2) {
                    guardMsgView.setBackgroundColor(res.getColor(ResourceIds3.color.widget_pink_light_2));
                    guardMsgView.setBackgroundStrokeColor(res.getColor(ResourceIds3.color.widget_pink_dark_1));
                    guardMsgView.setAnchorDrawable(res.getDrawable(ResourceIds3.drawable.widget_ic_anchor_silver));
                } else if (dm.getRank() == 1) {
                    guardMsgView.setBackgroundColor(res.getColor(ResourceIds3.color.widget_blue_light_1));
                    guardMsgView.setBackgroundStrokeColor(res.getColor(ResourceIds3.color.widget_blue_dark_1));
                    guardMsgView.setAnchorDrawable(res.getDrawable(ResourceIds3.drawable.widget_ic_anchor_gold));
                }
            }
        }
    }


    private static class GuardAchievementHolder extends RecyclerView.ViewHolder {

        private StaticImageView anchorBasemapView;
        private StaticImageView avatarView;
        private StaticImageView borderView;

        GuardAchievementHolder(View itemView) {
            super(itemView);
            this.anchorBasemapView = (StaticImageView) itemView.findViewById(ResourceIds3.id.anchor_basemap);
            this.avatarView = (StaticImageView) itemView.findViewById(ResourceIds3.id.avatar);
            this.borderView = (StaticImageView) itemView.findViewById(ResourceIds3.id.border);

        }

        public static GuardAchievementHolder create(ViewGroup group) {
            View view = LayoutInflater.from(group.getContext()).inflate(ResourceIds3.layout.widget_bili_app_list_item_live_interaction_streaming_guard_achievement_msg, group, false);

            return new GuardAchievementHolder(view);
        }

        public void bind(BaseLiveText item) {
            if (item == null) {
                itemView.setVisibility(View.GONE);
            } else {
                // The cast holds because view type 2 is only given to ActionMessage items.
                ActionMessage actionMessage = (ActionMessage) item;
                itemView.setVisibility(View.VISIBLE);
                // Avatar, border and anchor basemap are loaded from the message's three URLs into
                // their stacked image views.
                ImageLoader.getInstance().loadImage(actionMessage.getAvatarUrl(), avatarView);
                ImageLoader.getInstance().loadImage(actionMessage.getBorderUrl(), borderView);
                ImageLoader.getInstance().loadImage(actionMessage.getBasemapUrl(), anchorBasemapView);
            }
        }
    }




}
