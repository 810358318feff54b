/*
 * Builds a comment URL from a fixed host with the cid plus ".xml" appended as an already-encoded
 * path, and reports an empty comment prefix.
 */
package app.player;

import android.net.Uri;

import com.bilibili.videodownloader.exceptions.DownloadException;

public class CommentUrlProvider implements CommentUrlSource {
    @Override
    public String buildCommentUrl(String cid, int danmakuPool) throws DownloadException {
        Uri.Builder builder = Uri.parse("http://comment.bilibili.com").buildUpon();
        // The cid is not escaped here; cid "123" yields the host followed by "/123.xml".
        builder.appendEncodedPath(cid+".xml");
        return builder.toString();
    }

    @Override
    public String getCommentPrefix() {
        return "";
    }
}
