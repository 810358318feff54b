package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.lib.ui.BaseAppCompatActivity;

import java.util.ArrayList;

/**
 * A media picker activity's base: it takes the picker's config and the media already selected from
 * the intent that BoxingPicker built, and shows the picker screen (its fragment), which hands the
 * picked media back through onMediaChosen.
 */
public abstract class AppToolbarActivity extends BaseAppCompatActivity implements BoxingPicker.MediaChosenListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BoxingManager.getInstance().setPickerConfig(getIntent().<PickerConfig>getParcelableExtra(BoxingPicker.EXTRA_CONFIG));
        obtainFragment(getIntent().<BaseMedia>getParcelableArrayListExtra(BoxingPicker.EXTRA_SELECTED_MEDIA));
    }

    public PickerConfig getPickerConfig() {
        return BoxingManager.getInstance().getConfig();
    }

    /** The picker screen, shown with these media selected. */
    @NonNull
    public abstract BaseFragment2 obtainFragment(ArrayList<BaseMedia> medias);
}
