/*
 * Fetches the full related-song list for one song from RelationApi. It enqueues the request with
 * the caller's callback right away and returns the same request object.
 */
package app.player;

import com.bilibili.music.app.domain.MusicApiCallback;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

public class RelationListRemote implements RelationListSource{

    private RelationApi api;
    {
        api = ServiceFactory.create(RelationApi.class);
    }

    @Override
    public ApiCall<GeneralResponse<List<SongDetail>>>  fetchAllRelations(long sid, MusicApiCallback<List<SongDetail>> callback) {
        ApiCall<GeneralResponse<List<SongDetail>>> request = api.getAllRelationList(sid);

        // The callback receives the outcome; the returned request is already in flight.
        request.enqueue(callback);
        return request;
    }
}
