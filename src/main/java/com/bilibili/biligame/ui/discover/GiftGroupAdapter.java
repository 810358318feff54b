/*
 * Lists games as rows. Each row shows the game's icon and name, up to five of its gifts with claim
 * buttons, and the game's total gift count when more gifts exist than are listed. The game list is
 * held here and changed through addGroups, setGroups and clearGroups, each followed by refresh.
 * configureAdapter declares the list as a single group of one row type, and bindItem binds each
 * row position to the game at that index. markReceived flags one claimed gift and redraws its
 * game's row.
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
import app.player.BaseLoadingAdapter;
import app.player.GroupedAdapter;
import app.player.CallbackViewHolder;
import app.player.GameImageLoader;
import app.player.GameStatusUtils;
import tv.danmaku.android.util.StringParseUtils;

import com.bilibili.biligame.api.BiligameGift;
import com.bilibili.biligame.api.BiligameGiftGame;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 按游戏分组的礼包列表
 */
public class GiftGroupAdapter extends BaseLoadingAdapter{

    /**
     * Row type of every game row; createItemViewHolder builds a holder only for this type.
     */
    private static final int ITEM_GROUP_CHILD=1001;
    /**
     * Owned by the adapter: addGroups and setGroups copy elements in rather than keeping the
     * caller's list.
     */
    private List<BiligameGiftGame> groups=new ArrayList<>();

    public void addGroups(List<BiligameGiftGame> subList) {
        // A null list is ignored and nothing is refreshed.
        if(subList!=null){
            groups.addAll(subList);
            refresh();
        }
    }
    public void setGroups(List<BiligameGiftGame> groups){
        // A null argument leaves the current games in place rather than clearing them.
        if(groups!=null){
            this.groups.clear();
            this.groups.addAll(groups);
            refresh();
        }
    }

    public void clearGroups(){
        groups.clear();
        refresh();
    }

    @Override
    protected void configureAdapter(GroupedAdapter.GroupBuilder builder) {
        if(groups!=null){
            // One group whose item count equals the number of games, with every item of type
            // ITEM_GROUP_CHILD.
            builder.addGroup(groups.size(),ITEM_GROUP_CHILD);
        }
    }

    @Override
    protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int itemType) {

        if(itemType==ITEM_GROUP_CHILD){
            return new GroupViewHolder(parent,this);
        }
        return null;
    }

    @Override
    protected void bindItem(CallbackViewHolder holder, int position, View item) {
        // position is used directly as the index into groups.
        if(holder instanceof GroupViewHolder) {
            ((GroupViewHolder) holder).bind(groups.get(position));
        }
    }

    class GroupViewHolder extends CallbackViewHolder{
        /**
         * Field initializers run after the CallbackViewHolder constructor, so itemView is already
         * set when these lookups run.
         */
        View root=itemView.findViewById(AppResources6.IdRes2.root);
        StaticImageView icon=(StaticImageView) itemView.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_icon);
        TextView gameName=(TextView)itemView.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_game);
        View detail1=itemView.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_detail1);
        /**
         * Every slot reuses the same child ids, so each slot's name, description and button are
         * looked up inside that slot's own view. Searching itemView would return the first slot's
         * views each time.
         */
        TextView detail1Name=(TextView) detail1.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_name);
        TextView detail1Desc=(TextView) detail1.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_desc);
        TextView detail1Get=(TextView) detail1.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_get);

        View detail2=itemView.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_detail2);
        TextView detail2Name=(TextView) detail2.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_name);
        TextView detail2Desc=(TextView) detail2.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_desc);
        TextView detail2Get=(TextView) detail2.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_get);

        View detail3=itemView.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_detail3);
        TextView detail3Name=(TextView) detail3.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_name);
        TextView detail3Desc=(TextView) detail3.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_desc);
        TextView detail3Get=(TextView) detail3.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_get);

        View detail4=itemView.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_detail4);
        TextView detail4Name=(TextView) detail4.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_name);
        TextView detail4Desc=(TextView) detail4.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_desc);
        TextView detail4Get=(TextView) detail4.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_get);

        View detail5=itemView.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_detail5);
        TextView detail5Name=(TextView) detail5.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_name);
        TextView detail5Desc=(TextView) detail5.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_desc);
        TextView detail5Get=(TextView) detail5.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_get);

        /**
         * The more view is shown only when the game's reported gift count exceeds the number of
         * gifts in its list.
         */
        View moreView=itemView.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_more);
        TextView moreNum=(TextView)itemView.findViewById(AppResources6.IdRes2.biligame_item_discover_gift_more_num);
        /**
         * The inflated row layout is passed to super, which makes it the itemView used by the
         * field lookups above.
         */
        private GroupViewHolder(ViewGroup parent, ItemAdapter2 callback) {
            super(LayoutInflater.from(parent.getContext()).inflate(AppResources6.LayoutIds.biligame_discover_gift_item,parent,false),callback);

        }

        public void bind(BiligameGiftGame group){
            List<BiligameGift> gifts=group.giftList;
            // A game without gifts gets its row content hidden.
            if(gifts!=null && gifts.size()!=0){
                // Rows are recycled, so a row hidden for an empty game must be made visible again
                // here.
                root.setVisibility(View.VISIBLE);
                // The game is stored on the row, and each listed gift on its slot view, for click
                // handlers to read back.
                itemView.setTag(group);
                GameImageLoader.loadImage(group.icon,icon);
                gameName.setText(GameStatusUtils.joinNonEmpty(group.gameName,group.expandedName));

                // Slot 1 always shows the first gift. The branches below handle list sizes 1 to 5:
                // for a size of n they show slots 2 to n and hide the rest. For example, with
                // three gifts, slots 1 to 3 show gifts 0 to 2 and slots 4 and 5 are gone.
                detail1.setTag(gifts.get(0));
                detail1Name.setText(gifts.get(0).name);
                detail1Desc.setText(gifts.get(0).giftInfo);
                bindButton(gifts.get(0),detail1Get);
                if(gifts.size()==1){
                    // Each slot's visibility is set in every branch because a recycled row may
                    // still show slots from its previous game.
                    detail2.setVisibility(View.GONE);
                    detail3.setVisibility(View.GONE);
                    detail4.setVisibility(View.GONE);
                    detail5.setVisibility(View.GONE);
                }else if(gifts.size()==2){
                    detail2.setVisibility(View.VISIBLE);
                    detail2.setTag(gifts.get(1));
                    detail2Name.setText(gifts.get(1).name);
                    detail2Desc.setText(gifts.get(1).giftInfo);
                    bindButton(gifts.get(1),detail2Get);
                    detail3.setVisibility(View.GONE);
                    detail4.setVisibility(View.GONE);
                    detail5.setVisibility(View.GONE);
                }else if(gifts.size()==3){
                    detail2.setVisibility(View.VISIBLE);
                    detail2.setTag(gifts.get(1));
                    detail2Name.setText(gifts.get(1).name);
                    detail2Desc.setText(gifts.get(1).giftInfo);
                    bindButton(gifts.get(1),detail2Get);
                    detail3.setVisibility(View.VISIBLE);
                    detail3.setTag(gifts.get(2));
                    detail3Name.setText(gifts.get(2).name);
                    detail3Desc.setText(gifts.get(2).giftInfo);
                    bindButton(gifts.get(2),detail3Get);
                    detail4.setVisibility(View.GONE);
                    detail5.setVisibility(View.GONE);
                }else if(gifts.size()==4){
                    detail2.setVisibility(View.VISIBLE);
                    detail2.setTag(gifts.get(1));
                    detail2Name.setText(gifts.get(1).name);
                    detail2Desc.setText(gifts.get(1).giftInfo);
                    bindButton(gifts.get(1),detail2Get);
                    detail3.setVisibility(View.VISIBLE);
                    detail3.setTag(gifts.get(2));
                    detail3Name.setText(gifts.get(2).name);
                    detail3Desc.setText(gifts.get(2).giftInfo);
                    bindButton(gifts.get(2),detail3Get);
                    detail4.setVisibility(View.VISIBLE);
                    detail4.setTag(gifts.get(3));
                    detail4Name.setText(gifts.get(3).name);
                    detail4Desc.setText(gifts.get(3).giftInfo);
                    bindButton(gifts.get(3),detail4Get);
                    detail5.setVisibility(View.GONE);
                }else if(gifts.size()==5){
                    detail2.setVisibility(View.VISIBLE);
                    detail2.setTag(gifts.get(1));
                    detail2Name.setText(gifts.get(1).name);
                    detail2Desc.setText(gifts.get(1).giftInfo);
                    bindButton(gifts.get(1),detail2Get);
                    detail3.setVisibility(View.VISIBLE);
                    detail3.setTag(gifts.get(2));
                    detail3Name.setText(gifts.get(2).name);
                    detail3Desc.setText(gifts.get(2).giftInfo);
                    bindButton(gifts.get(2),detail3Get);
                    detail4.setVisibility(View.VISIBLE);
                    detail4.setTag(gifts.get(3));
                    detail4Name.setText(gifts.get(3).name);
                    detail4Desc.setText(gifts.get(3).giftInfo);
                    bindButton(gifts.get(3),detail4Get);
                    detail5.setVisibility(View.VISIBLE);
                    detail5.setTag(gifts.get(4));
                    detail5Name.setText(gifts.get(4).name);
                    detail5Desc.setText(gifts.get(4).giftInfo);
                    bindButton(gifts.get(4),detail5Get);
                }
                // giftNum is parsed only for the comparison and is displayed as given. For
                // example, giftNum "8" with 5 listed gifts shows the more view reading "8", while
                // giftNum "5" with 5 listed gifts hides it.
                int num=StringParseUtils.parseInt(group.giftNum);
                int size=gifts.size();
                if(num>size){
                    moreView.setVisibility(View.VISIBLE);
                    moreNum.setText(group.giftNum);
                }else{
                    moreView.setVisibility(View.GONE);
                }
            }else{
                root.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The same three states as in the detail list: received is checked first, then remain 0, then
     * claimable, so a gift that is both received and empty shows as received.
     */
    private void bindButton(BiligameGift gift, TextView btnView){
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
    public void markReceived(String gameId, String giftId) {
        // An empty game id or gift id returns without changes.
        if(TextUtils.isEmpty(gameId) || TextUtils.isEmpty(giftId) || groups==null){
            return;
        }
        for(int i=0;i<groups.size();i++){
            // Only the first game with a matching gameBaseId is searched, and within it only the
            // first gift with that id is flagged.
            if(gameId.equals(groups.get(i).gameBaseId)){
                for(BiligameGift gift:groups.get(i).giftList){
                    if(giftId.equals(gift.giftInfoId)){
                        gift.setReceived(true);
                        break;
                    }
                }
                // rebuild(false) runs, then notifyItemChanged is called with the game's index in
                // groups, so that row's buttons are rebound from the updated gift. The row is
                // notified even when no gift id matched.
                rebuild(false);
                notifyItemChanged(i);
                break;
            }
        }
    }
}
