package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.FollowingDramaResponse;
import com.bilibili.bplus.followingcard.helper.LinkRouter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * The followed dramas at the top of the video tab (card type -10091): their titles with the newest
 * episode, and the link to all of them.
 */
public class EmptyCardDelegate extends BaseCardDelegate<FollowingDramaResponse.FollowingDramaResult> {

    public EmptyCardDelegate(Context context) {
        super(context);
    }

    @NonNull
    @Override
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<FollowingDramaResponse.FollowingDramaResult>> list) {
        return CardViewHolder.create(context, parent, R.layout.item_following_card_drama_list);
    }

    @Override
    protected void onBindViewHolder(FollowingCard<FollowingDramaResponse.FollowingDramaResult> card, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {
        FollowingDramaResponse.FollowingDramaResult result = card.cardInfo;
        StringBuilder titles = new StringBuilder();
        if (result != null && result.follow_list != null) {
            for (FollowingDramaResponse.FollowingDrama drama : result.follow_list) {
                if (titles.length() > 0) {
                    titles.append('\n');
                }
                titles.append(drama.title);
                if (drama.new_ep != null && !TextUtils.isEmpty(drama.new_ep.index_show)) {
                    titles.append("  ").append(drama.new_ep.index_show);
                }
            }
        }
        holder.setText(R.id.drama_titles, titles.toString());
        String link = result != null ? result.view_all_link : null;
        holder.setVisible(R.id.drama_view_all, !TextUtils.isEmpty(link));
        holder.setOnClick(R.id.drama_view_all, v -> LinkRouter.openLink(context, link));
    }
}
