/*
 * Binds a flat list of one game's gifts, one row each with name, description and a claim button.
 * Each row holder takes the giftData summary the adapter holds when the holder is created. bind
 * stores the gift in the row's tag so click handlers set elsewhere can read it back. markReceived
 * flags a gift by id and redraws only its row.
 */
package com.bilibili.biligame.ui.discover;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources6;
import app.player.ItemAdapter2;
import app.player.CallbackViewHolder;

import com.bilibili.biligame.api.BiligameGift;
import com.bilibili.biligame.api.BiligameGiftGameSummary;

import java.util.ArrayList;
import java.util.List;

public class GiftDetailAdapter extends ItemAdapter2 {

    /**
     * setGifts replaces this by reference, so later changes to the passed list show here on the
     * next bind.
     */
    public List<BiligameGift> gifts = new ArrayList<BiligameGift>();
    /**
     * Must be set before rows are created; holders copy it at construction and never update it.
     */
    public BiligameGiftGameSummary giftData;

    public void setGifts(List<BiligameGift> gifts){
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int rowType) {
        return new GiftViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(AppResources6.LayoutIds.biligame_discover_gift_detail_item, parent, false),this,giftData);
    }

    @Override
    public void bindView(CallbackViewHolder viewHolder, int position, View itemView) {
        BiligameGift gift = gifts.get(position);
        if(viewHolder instanceof GiftViewHolder)
        ((GiftViewHolder)viewHolder).bind(gift);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so bindView is never asked to index it.
        return gifts==null?0:gifts.size();
    }

    public class GiftViewHolder extends CallbackViewHolder {

        /**
         * Fixed for the holder's whole life, even when it is rebound to another gift.
         */
        public BiligameGiftGameSummary groupInfo;
        public TextView nameView;
        public TextView descView;
        public TextView getView;

        public GiftViewHolder(View itemView, ItemAdapter2 callback, BiligameGiftGameSummary groupInfo) {
            super(itemView, callback);
            this.groupInfo=groupInfo;
            nameView=(TextView) itemView.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_name);
            descView=(TextView) itemView.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_desc);
            getView=(TextView) itemView.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_get);
        }

        public void bind(BiligameGift gift){
            // Click handlers read the gift back from this tag, so it must be set on every bind.
            itemView.setTag(gift);
            nameView.setText(gift.name);
            descView.setText(gift.giftInfo);
            bindButton(gift,getView);
        }
    }

    /**
     * There are three states, checked in this order. A received gift gets a gray, disabled
     * "received" button; a gift with remain 0 gets a gray, disabled "empty" button; any other gift
     * gets a blue, enabled "receive" button. A received gift with remain 0 therefore shows as
     * received.
     */
    private void bindButton(BiligameGift gift,TextView btnView){
        if(gift.isReceived()){
            btnView.setTextColor(ContextCompat.getColor(btnView.getContext(),AppResources6.ColorRes2.biligame_black_99));
            btnView.setBackgroundResource(AppResources6.DrawableRes2.biligame_btn_gray);
            btnView.setText(AppResources6.StringIds.biligame_gift_received);
            btnView.setEnabled(false);
        }else if(gift.remain==0){
            btnView.setTextColor(ContextCompat.getColor(btnView.getContext(),AppResources6.ColorRes2.biligame_black_99));
            btnView.setBackgroundResource(AppResources6.DrawableRes2.biligame_btn_gray);
            btnView.setText(AppResources6.StringIds.biligame_gift_empty);
            btnView.setEnabled(false);
        }else{
            btnView.setTextColor(ContextCompat.getColor(btnView.getContext(), AppResources6.ColorRes2.white));
            btnView.setBackgroundResource(AppResources6.DrawableRes2.biligame_btn_blue_26);
            btnView.setText(AppResources6.StringIds.biligame_gift_receive);
            btnView.setEnabled(true);
        }

    }

    public void markReceived(String giftId) {
        // An empty id or a null list leaves everything unchanged.
        if(TextUtils.isEmpty(giftId) || gifts==null){
            return;
        }
        for(int i=0;i<gifts.size();i++){
            // Only the first gift with that id is flagged. notifyItemChanged(i) rebinds that row,
            // and bindButton then disables its button.
            if(giftId.equals(gifts.get(i).giftInfoId)){
                gifts.get(i).setReceived(true);
                notifyItemChanged(i);
                break;
            }
        }
    }
}
