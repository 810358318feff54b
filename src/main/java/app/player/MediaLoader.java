package app.player;

import android.content.ContentResolver;
import android.support.annotation.NonNull;

import com.bilibili.boxing.model.entity.BaseMedia;

/** Reads one page of one album's media from the media store (on a background thread) and hands it to the callback. */
public interface MediaLoader<T extends BaseMedia> {
    void load(@NonNull ContentResolver resolver, int page, String albumId, @NonNull MediaLoadCallback<T> callback);
}
