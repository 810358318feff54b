/*
 * View holder for one strategy entry in a list, filling author, title, cover, summary, category
 * and counts from a BiligameStrategyPage. bindStrategy switches views on contentType and tags each
 * tappable view with the bound entry, so a handler that reads a view's tag gets the item.
 * setMenuVisible and setTitleColor return the holder, so calls can be chained after construction.
 */
package app.player;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import com.bilibili.biligame.api.BiligameStrategyPage;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.lib.image.drawee.StaticImageView;

public class StrategyItemHolder extends BaseListAdapter.ItemViewHolder {
    public StaticImageView userAvatar;
    public TextView userName;
    public TextView articleTitle;
    public StaticImageView articleCover;
    public ImageView playIcon;
    public TextView articleSummary;
    public ImageView menuIcon;

    private TextView categoryText;
    private TextView viewCountText;
    private TextView upCountText;

    /**
     * Unchecked cast: the bound object must be a BiligameStrategyPage.
     */
    @Override
    public void bindItem(Object object) {
        bindStrategy((BiligameStrategyPage) object);
    }

    public StrategyItemHolder(@LayoutRes int layoutId, ViewGroup parent, ItemAdapter2 adapter) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), adapter);
        userAvatar = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.iv_user_icon);
        userName = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_username);
        articleTitle = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_article_title);
        articleCover = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.iv_article_cover);
        playIcon = (ImageView) itemView.findViewById(AppResources6.IdRes2.iv_video_play);
        articleSummary = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_article_summary);
        categoryText = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_article_category);
        viewCountText = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_article_view);
        upCountText = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_article_up);
        menuIcon = (ImageView) itemView.findViewById(AppResources6.IdRes2.iv_article_menu);
        // The menu starts visible for every layout, and setMenuVisible can hide it afterwards.
        menuIcon.setVisibility(View.VISIBLE);
    }

    public StrategyItemHolder(ViewGroup parent, ItemAdapter2 adapter) {
        // Uses the biligame_item_strategy_favorite layout.
        this(AppResources6.LayoutIds.biligame_item_strategy_favorite, parent, adapter);
    }

    public void bindStrategy(BiligameStrategyPage strategy) {
        // Type 1 shows the summary, up count, avatar and user name, and hides the play icon. Type
        // 2 hides those and shows the play icon. Any other value changes no visibility, leaving
        // whatever the last bind on this holder set.
        if (strategy.contentType == 1) {
            playIcon.setVisibility(View.GONE);
            upCountText.setVisibility(View.VISIBLE);
            upCountText.setText(ListUtils.formatCountK(strategy.upCount));
            articleSummary.setVisibility(View.VISIBLE);
            articleSummary.setText(strategy.strategySummary);
            userAvatar.setVisibility(View.VISIBLE);
            userName.setVisibility(View.VISIBLE);
            GameImageLoader.loadImage(strategy.userAvatar, userAvatar);
            userName.setText(strategy.userName);
            // Tags are set only on the views visible in this branch, so a tap on any of them
            // resolves to this entry.
            articleTitle.setTag(strategy);
            articleSummary.setTag(strategy);
            articleCover.setTag(strategy);
            userAvatar.setTag(strategy);
            userName.setTag(strategy);
        } else if (strategy.contentType == 2) {
            upCountText.setVisibility(View.GONE);
            articleSummary.setVisibility(View.GONE);
            userAvatar.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            GameImageLoader.cancelImageRequest(AppResources6.DrawableRes2.biligame_play_video_ic, playIcon);
            playIcon.setTag(strategy);
            articleTitle.setTag(strategy);
            articleCover.setTag(strategy);
        }
        // The rest applies to every type: cover, title, category line, view count, and the menu
        // and row tags.
        GameImageLoader.loadImage(strategy.clipCoverImage, articleCover);
        articleTitle.setText(strategy.articleTitle);
        // Blank parts are dropped, so an empty category gives only the joined game text, with no
        // leading separator.
        categoryText.setText(ListUtils.joinNonBlank("·", strategy.strategyCategoryName, GameStatusUtils.joinNonEmpty(strategy.gameName, strategy.expandedName)));
        // Counts above 999 show in thousands, so 1500 shows as "1.5k".
        viewCountText.setText(ListUtils.formatCountK(strategy.viewCount));
        menuIcon.setTag(strategy);
        itemView.setTag(strategy);
    }

    public StrategyItemHolder setMenuVisible(boolean visible) {
        menuIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public StrategyItemHolder setTitleColor(boolean sticky) {
        // sticky picks biligame_black_99 and otherwise biligame_black_33; the colour stays until
        // this is called again.
        articleTitle.setTextColor(ContextCompat.getColor(articleTitle.getContext(), sticky
                ? AppResources6.ColorRes2.biligame_black_99
                : AppResources6.ColorRes2.biligame_black_33));
        return this;
    }
}
