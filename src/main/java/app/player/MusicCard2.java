/*
 * Binds a MusicInfo to an inherited card layout: the first cover and first tag when present, then
 * the title and formatted play and comment counts. A tap logs an event and, when jumpUrl is
 * non-empty, opens it through CardRouter.
 */
package app.player;

import mireren.MireRenView;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.bplus.im.entity.ICardInfo;
import com.bilibili.bplus.im.entity.MusicInfo;

/**
 * Card for a MusicInfo. bindData casts, so any other ICardInfo type throws ClassCastException.
 */
public class MusicCard2 extends MireRenView<ICardInfo> {
    @Override
    protected void bindData(ICardInfo info) {
        bindMusic((MusicInfo) info);
    }

    public MusicCard2(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return ImageResources.LayoutRes2.lay_card_music;
    }

    @Override
    public void onItemClick() {
        InfoEyesLogger.reportShow("im_card_click_music");
        // The click event is logged even when there is no URL to open.
        if (cardInfo != null && !TextUtils.isEmpty(((MusicInfo) cardInfo).jumpUrl)) {
            CardRouter.openMusicUri(getContext(), ((MusicInfo) cardInfo).jumpUrl, false);
        }
    }

    public void bindMusic(MusicInfo music) {
        if (cover == null || music == null) return;
        // Both lists are checked, so a missing or empty cover or tag list leaves that view as it
        // was.
        if (music.mCoverList != null && music.mCoverList.size() > 0) {
            cover.setImage(music.mCoverList.get(0));
        }
        if (music.mTagLists != null && music.mTagLists.size() > 0) {
            tag.setText(music.mTagLists.get(0));
        }
        // Concatenation shows a null title as "null".
        introduce.setText(music.title + "");
        viewCount.setText("" + NumberFormatter.formatWCount(music.playNum));
        commentCount.setText("" + NumberFormatter.formatWCount(music.commentNum));
    }
}
