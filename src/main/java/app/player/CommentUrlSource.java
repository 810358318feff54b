/*
 * Abstracts how a comment URL is built for a cid and pool, and its prefix.
 */
package app.player;

import com.bilibili.videodownloader.exceptions.DownloadException;

public interface CommentUrlSource {
    //构建弹幕的地址
    String buildCommentUrl(String cid, int danmakuPool) throws DownloadException;

    String getCommentPrefix();
}
