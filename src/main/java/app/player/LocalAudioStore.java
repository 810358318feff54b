/*
 * Defines local audio storage: adding songs for download, querying stored audios by state or id,
 * observing the current item and its progress, and removing entries. Results that arrive later are
 * returned as Observables or Completables.
 */
package app.player;

import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.domain.song.Song;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;

import java.util.List;

import rx.Completable;
import rx.Observable;

public interface LocalAudioStore {

    void addSong(Song song, AudioQuality quality);

    void updateAudioUrl(String url, long sid);

    Observable<List<LocalAudio>> getAllAudios();

    Observable<List<LocalAudio>> getDownloading();

    Observable<List<LocalAudio>> getFinished();

    Observable<LocalAudio> observeCurrent();

    Observable<int[]> observeProgress();

    Completable insertAll(final List<LocalAudio> audios);

    void removeById(long sid);

    void deleteById(long sid);

    void clearAll();

    LocalAudio findById(long id);
}
