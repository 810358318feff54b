package app.player;

import android.support.annotation.Nullable;

import com.bilibili.boxing.model.entity.AlbumEntity;

import java.util.List;

/** Told of the albums read from the media store. */
public interface AlbumLoadCallback {
    void onAlbumsLoaded(@Nullable List<AlbumEntity> albums);
}
