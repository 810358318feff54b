/*
 * Binds a JSON item array of BiliSpaceArticle entries plus the inherited count; isEmpty also
 * covers a missing array.
 */
package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BiliSpaceArticleList extends BiliSpaceItemCount {
    @JSONField(name = "item")
    public List<BiliSpaceArticle> articles;

    public boolean isEmpty() {
        return articles == null || articles.isEmpty();
    }
}
