/*
 * Binds card data of type T into a CardViewHolder. It covers full data, body text with control
 * indexes and span clicks, partial updates from payloads, the footer counts, and unbinding.
 */
package app.player;

import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.OriginalUser;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

public interface CardRenderer<T> {

    /**
     * RepostCardDelegate inflates this layout as an extra view inside the repost layout and uses
     * -1 when no renderer exists.
     */
    int getLayoutId();

    void bindWithContext(CardViewHolder holder, FollowingCard<T> card, FollowingCardFragment context);

    void bindData(CardViewHolder holder, FollowingCard card, T origin);

    void bindText(CardViewHolder holder, FollowingCard<T> card, String desc, List<ControlIndex> list, TouchableSpan.SpanClickListener listener, FollowingCardFragment cardContext);

    void bindPayloads(CardViewHolder holder, FollowingCard<T> card, List<Object> payloads);

    void bindFooter(CardViewHolder holder, FollowingCard<T> card, List<Object> payloads, String formatLikeCount, String formatCommentCount, String formatRepostCount);

    /**
     * In RepostCardDelegate, a false result means the original card still needs binding, which is
     * then done through the second renderer's bindData.
     */
    boolean bindIfChanged(CardViewHolder holder, FollowingCard card, List<Object> payload, List<ControlIndex> list, TouchableSpan.SpanClickListener listener, OriginalUser originUser, String formatRepostCount);

    void unbind(CardViewHolder holder, FollowingCard<T> card);

    void unbindWithPayloads(CardViewHolder holder, FollowingCard<T> card, List<Object> payloads);

}
