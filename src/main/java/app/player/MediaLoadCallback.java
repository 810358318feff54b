package app.player;

import android.support.annotation.Nullable;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.List;

/** Told of a page of media read from the media store, and asked which paths to leave out of it. */
public interface MediaLoadCallback<T extends BaseMedia> {
    void onMediaLoaded(@Nullable List<T> medias, int totalCount);

    boolean isFiltered(String path);
}
