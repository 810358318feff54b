/*
 * Binds an ArchiveInfo to an inherited card layout and handles a tap on it. bindArchive copies the
 * cover, title, tag name, view and danmaku counts, and the duration into the card's views.
 * onItemClick logs the click and then opens jump_url. In the live channel, the first run of digits
 * in that URL becomes a video id, which is passed as a URI to the global Router's resolver. In
 * every other channel, the URL opens in ArchiveWebView.
 */
package app.player;

import mireren.MireRenView;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.bplus.im.conversation.archive.ArchiveWebView;
import com.bilibili.bplus.im.entity.ArchiveInfo;
import com.bilibili.bplus.im.entity.ICardInfo;
import com.bilibili.lib.router.Router;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.android.util.StringParseUtils;

/**
 * Card for an ArchiveInfo. bindData casts, so any other ICardInfo type throws
 * ClassCastException.
 */
public class ArchiveCard extends MireRenView<ICardInfo> {
    @Override
    protected void bindData(ICardInfo info) {
        bindArchive((ArchiveInfo) info);
    }

    public ArchiveCard(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return ImageResources.LayoutRes2.lay_card_archive;
    }

    public void bindArchive(ArchiveInfo archive) {
        // Nothing is bound until the views exist (cover is non-null) and data is given, so calling
        // this early leaves the card unchanged.
        if (cover == null || archive == null) return;
        List<String> covers = new ArrayList<>();
        covers.add(archive.cover);
        cover.setImages(covers);
        introduce.setText(archive.title);
        tag.setText(archive.tname);
        viewCount.setText(NumberFormatter.formatWCount(archive.viewClickNumber));
        commentCount.setText(NumberFormatter.formatWCount(archive.danmakuNumber));
        // duration is in seconds. Multiplying by 1000L keeps the arithmetic in long, so large
        // values don't overflow int; for example, 90 becomes 90000 ms.
        videoTime.setText(TimeFormat.formatMillis(archive.duration * 1000L));
    }

    @Override
    public void onItemClick() {
        InfoEyesLogger.reportShow("im_card_click_video");
        // The click event is logged before this guard, so a card with no jump_url still counts a
        // click but opens nothing.
        if (cardInfo == null || TextUtils.isEmpty(((ArchiveInfo) cardInfo).jump_url)) return;
        if (AppEnvironment.isLiveChannel()) {
            String url = ((ArchiveInfo) cardInfo).jump_url;
            // Only the first run of digits is taken; for example, "video/12345?p=2" yields 12345.
            // A URL with no digits opens nothing.
            Matcher matcher = Pattern.compile("\\d+", Pattern.CASE_INSENSITIVE).matcher(url);
            if (matcher.find()) {
                long avNum = StringParseUtils.parseLong(matcher.group());

                // The id is formatted into the video URI, and from_spmid is appended as a query
                // parameter before routing.
                Uri.Builder builder = Uri.parse(String.format("bilibili://video/%s", avNum)).buildUpon();
                builder.appendQueryParameter("from_spmid", "im.detail.0.0");
                Uri uri = builder.build();
                Router.getGlobal()
                        .withContext(getContext())
                        .withExtra("uri", uri.toString())
                        .withExtra("jumpFrom", "60")
                        .getInstance("action://main/uri-resolver/");

            }
        } else {
            Intent intent = ArchiveWebView.createIntent(getContext(), ((ArchiveInfo) cardInfo).jump_url);
            getContext().startActivity(intent);
        }
    }
}
