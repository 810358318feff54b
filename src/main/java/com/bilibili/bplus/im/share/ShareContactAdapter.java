/*
 * Adapts a list of share targets for a RecyclerView and tracks which one is chosen. The adapter
 * owns its own copy of the items. Selection is kept in two places: each model's selected flag and
 * the selectedItem field. Three paths change it: taps in the view holder, selectItem, and
 * selectContact. selectContact searches a snapshot off the main thread, then either selects the
 * matching row or inserts the contact just before the last row. A registered listener hears each
 * selection. updateUsers refreshes names and covers of private-chat rows from fresh user data.
 */
package com.bilibili.bplus.im.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ImageLoaderFacade;
import app.R;

import com.bilibili.bplus.im.entity.User;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareContactAdapter extends RecyclerView.Adapter<ShareContactAdapter.ShareContactViewHolder> {

    /**
     * Backing list owned by the adapter; setItems copies the caller's elements into it, so later
     * changes to the caller's list do not reach the adapter.
     */
    private final List<ShareContactItemModel> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    private ShareSelectionListener listener;

    /**
     * onContactSelected receives the newly chosen model, or null when a tap clears the selection;
     * onSelectedPosition is only called by selectContact when an existing row matched.
     */
    public interface ShareSelectionListener {
        void onContactSelected(ShareContactItemModel item);

        void onSelectedPosition(int position);
    }

    public ShareContactAdapter(Context context, List<ShareContactItemModel> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The list passed here must be non-null, because setItems hands it to addAll, which throws
        // on null.
        setItems(list);
    }

    @Override
    public int getItemViewType(int position) {
        // The model's type field doubles as the view type, so onCreateViewHolder can choose the
        // layout per row.
        return items.get(position).type;
    }

    @Override
    public ShareContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Type 3 rows use the contact layout; every other type falls back to the user layout.
        if (type == 3) {
            return new ShareContactViewHolder(
                    inflater.inflate(R.layout.item_share_list_contact, viewGroup, false));
        } else {
            return new ShareContactViewHolder(
                    inflater.inflate(R.layout.item_share_list_user, viewGroup, false));
        }
    }

    /**
     * Mirrors the row whose flag was last set through selectItem; a deselecting tap sets it to
     * null, but setItems leaves it unchanged.
     */
    private ShareContactItemModel selectedItem;

    @Override
    public void onBindViewHolder(ShareContactViewHolder holder, int position) {
        ShareContactItemModel inviteItem = items.get(position);
        if (inviteItem != null) {
            holder.nameView.setText(inviteItem.name);
            // Avatar sources are checked in order: the my-groups and records entries keep their
            // own placeholder icons, then a non-empty cover loads with the default avatar
            // placeholder, and otherwise an empty URL is passed with that placeholder.
            if (inviteItem.isMyGroupsEntry()) {
                ImageLoaderFacade.display(context, holder.avatarView, inviteItem.cover, R.drawable.ic_my_group);
            } else if (inviteItem.isRecordsEntry()) {
                ImageLoaderFacade.display(context, holder.avatarView, inviteItem.cover, R.drawable.ic_address_book2);
            } else if (!TextUtils.isEmpty(inviteItem.cover)) {
                ImageLoaderFacade.display(context, holder.avatarView, inviteItem.cover, R.drawable.ic_im_avator_default);
            } else {
                ImageLoaderFacade.display(context, holder.avatarView, "", R.drawable.ic_im_avator_default);
            }

            // The overlay is the only visual mark of the selected row, so it is shown or hidden on
            // every bind to reset recycled views.
            if (inviteItem.selected) {
                holder.overlayView.setVisibility(View.VISIBLE);
            } else {
                holder.overlayView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Positions outside the list and the last position are ignored, so the trailing row can never
     * be flagged here; with 5 rows, position 4 returns at once while position 2 proceeds.
     */
    private void selectItem(int position) {
        if (position < 0 || position >= getItemCount() || position == getItemCount() - 1)
            return;
        
        // Clears every other flagged row and refreshes it, so after this loop only the target is
        // flagged.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                items.get(i).selected = false;
                notifyItemChanged(i);
            }
        }
        items.get(position).selected = true;
        selectedItem = items.get(position);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<ShareContactItemModel> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public ShareContactItemModel getSelectedItem() {
        return selectedItem;
    }

    public void selectContact(ShareContactItemModel selectedContact) {
        if (selectedContact == null || items == null)
            return;
        
        // Filters a copy of the list, so the background scan does not iterate the list the main
        // thread keeps changing; the io scheduler runs the filter and the result list comes back
        // on the main thread.
        Observable.from(new ArrayList<>(items)).filter(new Func1<ShareContactItemModel, Boolean>() {
            @Override
            public Boolean call(ShareContactItemModel item) {
                // Null entries never match; a match needs both the same type and the same
                // targetId.
                return item == null ? false : item.type == selectedContact.type && item.targetId == selectedContact.targetId;
            }
        }).subscribeOn(Schedulers.io()).toList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<ShareContactItemModel>>() {
            @Override
            public void call(List<ShareContactItemModel> fromUserIds) {
                // The list may have been emptied while the filter ran, so an empty adapter ignores
                // the result.
                if (getItemCount() == 0)
                    return;
                // No match: the contact is flagged and inserted before the last row, which puts it
                // at size-2; with 4 rows it goes to index 3, the size becomes 5, and selectItem(3)
                // flags it. This branch only runs when a listener is set.
                if (fromUserIds.size() == 0 && items.size() >= 1 && listener != null) {
                    selectedContact.selected = true;
                    items.add(items.size() - 1, selectedContact);
                    selectItem(items.size() - 2);
                    listener.onContactSelected(selectedContact);
                } else if (fromUserIds.size() == 1 && items.indexOf(fromUserIds.get(0)) > -1) {
                    if (listener != null) {
                        int position = items.indexOf(fromUserIds.get(0));
                        selectItem(position);
                        listener.onContactSelected(items.get(position));
                        listener.onSelectedPosition(position);
                    }
                }

            }
        });
    }

    public void setSelectionListener(ShareSelectionListener listener) {
        this.listener = listener;
    }

    public void updateUsers(List<User> newUsers) {
        // Checks every user against every row; each private-chat row whose targetId equals the
        // user's id takes the new face and nickname and is redrawn on its own.
        for (User user : newUsers) {
            for (int i = 0; i < items.size(); i++) {
                ShareContactItemModel item = items.get(i);
                if (item.isPrivateChat() && item.targetId == user.getId()) {
                    item.cover = user.getFace();
                    item.name = user.getNickName();

                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Holds one row's views; clicks on the lay_root view toggle that row's selection.
     */
    public class ShareContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        ImageView avatarView;
        View overlayView;

        ShareContactViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            overlayView = itemView.findViewById(R.id.overlay);
            itemView.findViewById(R.id.lay_root).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be -1 while the layout is changing, so out-of-range positions
            // are dropped.
            int position = getAdapterPosition();
            if (position < 0 || position >= getItemCount())
                return;

            // Tapping the selected row clears its flag and selectedItem and reports null; tapping
            // any other row goes through selectItem and reports the tapped model.
            if (items.get(position).selected) {
                items.get(position).selected = false;
                ShareContactAdapter.this.notifyItemChanged(position);
                selectedItem = null;
                if (listener != null) {
                    listener.onContactSelected(null);
                }
            } else {
                selectItem(position);
                if (listener != null) {
                    listener.onContactSelected(items.get(position));
                }
            }
        }
    }
}
