/*
 * Random access to GifCardInfo items by position, plus hasNext().
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.GifCardInfo;

public interface ItemPlaylist {
    GifCardInfo getItemAt(int position);

    boolean hasNext();
}
