/*
 * Binds an ArticleInfo to an inherited card layout: the first cover, the title, the first tag, and
 * formatted play and comment counts. A tap logs an event and opens the article by id through
 * RouteLauncher.
 */
package app.player;

import mireren.MireRenView;
import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.bplus.im.entity.ArticleInfo;
import com.bilibili.bplus.im.entity.ICardInfo;
import com.bilibili.bplus.im.router.RouteLauncher;

/**
 * Card for an ArticleInfo. bindData casts, so any other ICardInfo type throws
 * ClassCastException.
 */
public class ArticleCard extends MireRenView<ICardInfo> {
    @Override
    protected void bindData(ICardInfo info) {
        bindArticle((ArticleInfo) info);
    }

    public ArticleCard(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return ImageResources.LayoutRes2.lay_card_article;
    }

    @Override
    public void onItemClick() {
        InfoEyesLogger.reportShow("im_card_click_article");
        if (cardInfo != null) {
            RouteLauncher.openArticle(getContext(), ((ArticleInfo) cardInfo).id, false);
        }
    }

    public void bindArticle(ArticleInfo article) {
        if (cover == null || article == null) return;
        // Requires mCoverList to hold at least one entry; the tag list is checked, but this list
        // is not.
        cover.setImage(article.mCoverList.get(0));
        // Concatenating with "" turns a null title into the text "null" instead of passing null to
        // setText.
        introduce.setText(article.title + "");
        // With no tags, the tag view keeps whatever text it already had.
        if (article.mTagList != null && article.mTagList.size() > 0) {
            tag.setText(article.mTagList.get(0));
        }
        viewCount.setText(NumberFormatter.formatWCount(article.playNum));
        commentCount.setText(NumberFormatter.formatWCount(article.commentNum));
    }
}
