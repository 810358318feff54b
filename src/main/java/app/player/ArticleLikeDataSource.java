/*
 * Contract for sending an article like, given an id, a type and a callback for the result.
 */
package app.player;

import com.mall.base.net.MallDataCallback;

public interface ArticleLikeDataSource {
    void likeArticle(String aid, int type, MallDataCallback callback);
}
