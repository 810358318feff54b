package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The media picker's entry: an intent to a picker activity that carries the PickerConfig, started
 * for a result that holds the picked media.
 */
public final class BoxingPicker {
    public static final String EXTRA_CONFIG = "com.bilibili.boxing.config";
    public static final String EXTRA_SELECTED_MEDIA = "com.bilibili.boxing.selected_media";

    private final PickerConfig config;
    private Intent intent;

    private BoxingPicker(PickerConfig config) {
        this.config = config;
    }

    public static BoxingPicker of(PickerConfig config) {
        return new BoxingPicker(config);
    }

    public BoxingPicker withIntent(Context context, Class<?> picker) {
        intent = new Intent(context, picker).putExtra(EXTRA_CONFIG, config);
        return this;
    }

    /** The picker opens with the given media already selected. */
    public BoxingPicker withIntent(Context context, Class<?> picker, @Nullable ArrayList<? extends BaseMedia> selected) {
        withIntent(context, picker);
        if (selected != null && !selected.isEmpty()) {
            intent.putParcelableArrayListExtra(EXTRA_SELECTED_MEDIA, selected);
        }
        return this;
    }

    public Intent build() {
        return intent;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The media that the picker's result holds, or null. */
    @Nullable
    public static ArrayList<BaseMedia> getResult(@Nullable Intent data) {
        return data == null ? null : data.<BaseMedia>getParcelableArrayListExtra(EXTRA_SELECTED_MEDIA);
    }

    /** A picker screen's host, told of the media picked, with the result intent that holds them. */
    public interface MediaChosenListener {
        void onMediaChosen(Intent data, @Nullable List<BaseMedia> medias);
    }
}
