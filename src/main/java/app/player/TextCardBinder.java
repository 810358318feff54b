/*
 * Renderer for TextCard content that adds nothing of its own: getLayoutId returns -1 and bindData
 * is empty. TextCardDelegate and RepostTextCardDelegate both create it as their renderer.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TextCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

public class TextCardBinder extends FollowingCardBinder2<TextCard> {
    public TextCardBinder(FollowingCardFragment host, int type) {
        super(host, type);
    }

    @Override
    public int getLayoutId() {
        return -1;
    }

    @Override
    public void bindData(CardViewHolder viewHolder, FollowingCard card, TextCard cardInfo) {

    }
}
