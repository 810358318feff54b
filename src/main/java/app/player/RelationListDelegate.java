/*
 * Forwards related-song requests to a RelationListSource and returns the request it gets back; the
 * instance initializer sets that source to a new RelationListRemote.
 */
package app.player;

import com.bilibili.music.app.domain.MusicApiCallback;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

public class RelationListDelegate implements RelationListSource {

    /**
     * Package-visible, so code in the same package can replace the source after construction.
     */
    RelationListSource source;

    {
        source = new RelationListRemote();
    }

    @Override
    public ApiCall<GeneralResponse<List<SongDetail>>>  fetchAllRelations(long sid, MusicApiCallback<List<SongDetail>> callback) {
        return source.fetchAllRelations(sid, callback);
    }
}
