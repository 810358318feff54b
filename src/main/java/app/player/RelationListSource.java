/*
 * Defines one operation: start fetching all songs related to a song, report through a callback,
 * and return the request.
 */
package app.player;

import com.bilibili.music.app.domain.MusicApiCallback;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

public interface RelationListSource {
    ApiCall<GeneralResponse<List<SongDetail>>> fetchAllRelations(long sid, MusicApiCallback<List<SongDetail>> callback);
}
