/*
 * Process-wide repository around a single SpaceAudioApi service built by ServiceFactory. It
 * exposes the audio-list request in two forms: a callback form that enqueues the call and returns
 * it to the caller, and an Rx form that requests a fixed first page.
 */
package app.player;

import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.domain.MusicApiCallback;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.music.app.domain.upspace.AudioResponse;
import com.bilibili.music.app.domain.upspace.UPSpaceRepository;
import com.bilibili.okretro.GeneralResponse;

import rx.Observable;

public class SpaceAudioRepository implements UPSpaceRepository {
    private static volatile SpaceAudioRepository cur;
    private SpaceAudioApi api = ServiceFactory.create(SpaceAudioApi.class);

    /**
     * Double-checked locking ensures only one instance is created. The volatile field makes the
     * constructed instance visible to other threads that skip the lock.
     */
    public static SpaceAudioRepository getInstance() {
        if (cur == null) {
            synchronized (SpaceAudioRepository.class) {
                if (cur == null) {
                    cur = new SpaceAudioRepository();
                }
            }
        }
        return cur;
    }

    private SpaceAudioRepository() {
    }

    @Override
    public ApiCall<GeneralResponse<AudioResponse>> loadSpaceAudioList(long uid, int page, int pageSize, MusicApiCallback<AudioResponse> cb) {
        ApiCall<GeneralResponse<AudioResponse>> call = this.api.getSpaceAudioList(uid, page, pageSize);
        call.enqueue(cb);
        return call;
    }

    public Observable<AudioResponse> getSpaceAudios(long uid) {
        // This always requests page 1 with a page size of 300, so a user with more than 300 items
        // receives only the first 300.
        return RxApiUtils.toObservable(this.api.getSpaceAudioList(uid, 1, 300));
    }
}
