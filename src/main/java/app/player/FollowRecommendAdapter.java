/*
 * Lists recommended seasons, each with poster, badge, latest status, follow count, tags and a
 * follow button whose look reflects a per-position followed flag. The flags live in followStates,
 * which this adapter reads when binding and passes to MyFavorFragment.toggleFollow, so the
 * fragment can flip them after a request. Click listeners are attached once per holder, while bind
 * stores the current item and position as view tags. Because the listeners read those tags, a
 * recycled holder acts on the item it currently shows. setItems only copies the list, and the
 * caller must notify.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bangumi.data.page.seasonlist.entity.BangumiBrief;
import com.bilibili.bangumi.data.support.BangumiBriefPlus;
import com.bilibili.bangumi.data.support.BangumiTag;

import java.util.ArrayList;
import java.util.List;

public class FollowRecommendAdapter extends ItemAdapter2 {

    /**
     * The adapter's own copy of the seasons, refilled in place by setItems.
     */
    private ArrayList<BangumiBriefPlus> items;
    MyFavorFragment fragment;

    /**
     * Followed flags keyed by adapter position, not by season. Positions never written read as not
     * followed.
     */
    private SparseBooleanArray followStates = new SparseBooleanArray();

    public FollowRecommendAdapter(MyFavorFragment fragment) {
        this.fragment = fragment;
        items = new ArrayList<>();
    }

    public void setItems(List<BangumiBriefPlus> briefs) {

        // Clears first, so a null list leaves the adapter empty. No change notification is sent
        // here.
        items.clear();
        if (briefs != null) {
            items.addAll(briefs);
        }
    }

    @Override
    public void bindView(CallbackViewHolder viewHolder, int position, View itemView) {
        if (viewHolder instanceof FollowRecommendHolder) {
            boolean follow = followStates.get(position, false);
            ((FollowRecommendHolder) viewHolder).bind(items.get(position), position, follow);
        }
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int itemType) {
        // Every item type gets the same holder and layout.
        return FollowRecommendHolder.create(parent, this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setFollowed(int index, boolean isFollowed) {
        // notifyDataSetChanged rebinds every row, whereas toggleFollow's success path updates a
        // single position.
        followStates.put(index, isFollowed);
        notifyDataSetChanged();
    }


    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        if (holder instanceof FollowRecommendHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is set in bind, so a holder that has not been bound yet does nothing
                    // on click.
                    Object tag = v.getTag(ResourceIds2.Id.tag_bangumi);
                    if (tag instanceof BangumiBriefPlus) {
                        BangumiBriefPlus brief = (BangumiBriefPlus) tag;
                        BangumiReporter.FollowRecommendEvents.reportRecommendClick(brief);
                        BangumiRouter.startDetailActivity(v.getContext(), brief.seasonId, 18, PageKeys.INSTANCE.getMyBangumiIndex());
                    }
                }
            });

            ((FollowRecommendHolder) holder).followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both tags must be present. The position tag lets the fragment update the
                    // matching followStates entry.
                    if (holder.itemView.getTag(ResourceIds2.Id.tag_bangumi) instanceof BangumiBriefPlus
                            && holder.itemView.getTag(ResourceIds2.Id.tag_position) instanceof Integer) {
                        BangumiBriefPlus bangumi = (BangumiBriefPlus) holder.itemView.getTag(ResourceIds2.Id.tag_bangumi);
                        int position = (int) holder.itemView.getTag(ResourceIds2.Id.tag_position);

                        // Passes the adapter's own followStates, so the fragment writes the new
                        // state where bind reads it.
                        fragment.toggleFollow(bangumi, followStates, position);
                    }
                }
            });
        }
    }

    static class FollowRecommendHolder extends CallbackViewHolder {
        ImageView cover;
        TextView badge;
        TextView title;
        TextView newestEp;
        TextView followCount;
        TextView tagsText;
        TextView followButton;


        public FollowRecommendHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);

            cover = (ImageView) BangumiHelper.findView(itemView, ResourceIds2.Id.cover);
            badge = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.badge);
            title = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.title);
            newestEp = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.newest_ep);
            followCount = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.follow);
            tagsText = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.tag);
            followButton = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.follow_btn);
        }

        public static FollowRecommendHolder create(ViewGroup parent, ItemAdapter2 fragment) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(ResourceIds2.LayoutIds.bangumi_item_follow_recommend, parent, false);
            return new FollowRecommendHolder(view, fragment);
        }

        private void bind(BangumiBriefPlus item, int position, boolean isFollow) {
            // A null item leaves the views and tags as they were from the previous bind.
            if (item != null) {
                Context context = itemView.getContext();

                BangumiHelper.loadPoster(context, cover, item.cover);
                title.setText(item.title);
                BangumiBadgeBinder.setRedBadge(badge, item.seasonStatus, item.badge);
                newestEp.setText(BangumiHelper.formatBriefStatus((BangumiBrief) item));

                // The follow count is formatted with "-" passed as the fallback text.
                followCount.setText(context.getString(ResourceIds2.Strings.bangumi_common_section_content_follow_num, CountFormatter2.formatCountOr(item.favouritesOld, "-")));

                tagsText.setText(joinTags(item.tags));
                // A followed season shows a gray button with the followed label; any other season
                // shows a pink button with the follow action.
                if (isFollow) {
                    followButton.setBackgroundResource(ResourceIds2.DrawableIds.bangumi_selector_button_solid_gray);
                    followButton.setText(context.getString(ResourceIds2.Strings.bangumi_attention_followed));
                } else {
                    followButton.setBackgroundResource(ResourceIds2.DrawableIds.selector_button_solid_pink);
                    followButton.setText(context.getString(ResourceIds2.Strings.bangumi_attention_action));

                }

                // Both click listeners read these tags, so they are refreshed on every bind.
                itemView.setTag(ResourceIds2.Id.tag_bangumi, item);
                itemView.setTag(ResourceIds2.Id.tag_position, position);
            }
        }

        /**
         * Skips null tags and tags with empty names, then joins the rest with "、". For names A,
         * null, B it returns "A、B", and a null list gives an empty string.
         */
        private String joinTags(List<BangumiTag> tags) {
            if (tags == null) return "";
            List<String> datas = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++) {
                BangumiTag tag = tags.get(i);
                if (tag != null && !TextUtils.isEmpty(tag.name)) {
                    datas.add(tag.name);
                }
            }
            return TextUtils.join("、", datas.toArray());
        }
    }
}
