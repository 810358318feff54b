/*
 * Backs LocalAudioStore with a DownloadManager: each query returns the manager's own observable
 * stream, and each command forwards to a manager call. Adding a song converts it to a LocalAudio
 * at the requested quality and queues it as a one-element download batch.
 */
package app.player;

import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.base.download.DownloadManager;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.domain.song.Song;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;

import java.util.Collections;
import java.util.List;

import rx.Completable;
import rx.Observable;

public class LocalAudioStoreImpl implements LocalAudioStore {

    private final DownloadManager downloadManager;

    public LocalAudioStoreImpl(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    @Override
    public Observable<List<LocalAudio>> getAllAudios() {
        return downloadManager.observeAllAudios();
    }

    @Override
    public Observable<List<LocalAudio>> getDownloading() {
        return downloadManager.observeDownloadList();
    }

    @Override
    public Observable<List<LocalAudio>> getFinished() {
        return downloadManager.observeCompleted();
    }

    @Override
    public Observable<LocalAudio> observeCurrent() {
        return downloadManager.observeCurrentAudio();
    }

    @Override
    public void addSong(Song song, AudioQuality quality) {
        // A null song is skipped without error; otherwise one LocalAudio is built with the chosen
        // quality and queued.
        if(song != null)
        downloadManager.downloadAudios(Collections.singletonList(LocalAudio.song2LocalAudio(song, quality)), null);
    }

    @Override
    public LocalAudio findById(long id) {
        return downloadManager.getAudio(id);
    }

    @Override
    public void removeById(long sid) {
        downloadManager.pauseAudio(sid);
    }

    //clear
    @Override
    public void clearAll() {
        downloadManager.pauseAll();
    }

    @Override
    public void deleteById(long sid) {
        // Looks the audio up first because removeAudios takes LocalAudio objects; an unknown sid
        // does nothing.
        LocalAudio audio = downloadManager.getAudio(sid);
        // The removal is subscribed here, so it starts without the caller waiting; a failure is
        // only reported through the tagged error action.
        if (audio != null)
            downloadManager.removeAudios(Collections.singletonList(audio))
                    .subscribe(() -> { }, RxErrorAction.createWithTag("downloadManagerRep delete fail"));
    }

    @Override
    public Completable insertAll(List<LocalAudio> audios) {
        return downloadManager.removeAudios(audios);
    }

    @Override
    public Observable<int[]> observeProgress() {
        return downloadManager.observeProgress();
    }

    @Override
    public void updateAudioUrl(String url, long sid) {
        downloadManager.findAudio(url, sid);
    }
}
