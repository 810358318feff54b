package tv.danmaku.bili.ui.author;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.SpacePrivacyController;

import tv.danmaku.bili.AppResources;

/**
 * The UI and the saving are handed to SpacePrivacyController, which is created in onCreate before
 * any view callback uses it.
 */
public class PrivacySettingFragment extends Fragment {

    private SpacePrivacyController settingPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingPresenter = new SpacePrivacyController(this);
        getActivity().setTitle(AppResources.StringRes2.title_space_privacy_setting);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return settingPresenter.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settingPresenter.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        settingPresenter.refresh();
    }

    /**
     * Settings are saved on every pause, not only when leaving the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        settingPresenter.saveSettings(true);
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while the fragment's view still exists.
        settingPresenter.submit();
        super.onDestroyView();
    }
}
