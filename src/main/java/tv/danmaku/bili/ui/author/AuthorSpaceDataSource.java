/*
 * Declares the read side of an author space page: the viewed user's id, the selected tab, and one
 * LoadResult per content section, such as archive videos, favorites, seasons, games, articles,
 * audio, clips, albums, tags, UGC seasons, mall items and live entries. Each section getter
 * returns a LoadResult, which carries the value together with flags for cache origin, completion
 * and error, so a caller can tell those apart without further calls.
 */
package tv.danmaku.bili.ui.author;

import tv.danmaku.bili.ui.author.api.BiliSpace;
import tv.danmaku.bili.ui.author.api.BiliSpaceAlbumList;
import tv.danmaku.bili.ui.author.api.BiliSpaceArchiveVideo;
import tv.danmaku.bili.ui.author.api.BiliSpaceArticleList;
import tv.danmaku.bili.ui.author.api.BiliSpaceAudioList;
import tv.danmaku.bili.ui.author.api.BiliSpaceClipList;
import tv.danmaku.bili.ui.author.api.BiliSpaceFavoriteBox;
import tv.danmaku.bili.ui.author.api.BiliSpaceSeason;
import tv.danmaku.bili.ui.author.api.BiliSpaceTag;
import tv.danmaku.bili.ui.author.api.BiliSpaceUgcSeasonList;
import tv.danmaku.bili.ui.author.api.BiliSpaceUserGame;
import tv.danmaku.bili.ui.author.api.BiliUserLiveEntry;

public interface AuthorSpaceDataSource {
    long getMid();

    BiliSpace.Tab getCurrentTab();

    LoadResult<BiliSpace.Mall> getMallList();

    LoadResult<BiliUserLiveEntry> getLiveEntries();

    LoadResult<BiliSpaceArchiveVideo> getArchiveList();

    LoadResult<BiliSpaceFavoriteBox> getFavoriteBoxes();

    LoadResult<BiliSpaceSeason> getSeasons();

    /**
     * Archive list, series and recent all share the BiliSpaceArchiveVideo type, so only the method
     * called tells the three apart.
     */
    LoadResult<BiliSpaceArchiveVideo> getArchiveSeries();

    LoadResult<BiliSpaceArchiveVideo> getArchiveRecent();

    LoadResult<BiliSpaceUserGame> getUserGames();

    LoadResult<BiliSpaceArticleList> getArticles();

    LoadResult<BiliSpaceAudioList> getAudios();

    LoadResult<BiliSpaceClipList> getClips();

    LoadResult<BiliSpaceAlbumList> getAlbums();

    LoadResult<BiliSpaceTag> getTags();

    LoadResult<BiliSpaceUgcSeasonList> getUgcSeasons();

    boolean isLoaded();
}
