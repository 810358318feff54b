package tv.danmaku.biliplayer.features.danmaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.player.AbsPlayerPresenter;
import app.player.ControllerProvider;
import app.player.PlayerContext2;
import app.player.PlayerParamsStore;
import app.player.SharedPrefsStore;
import tv.danmaku.bili.R;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.adapter.ViewProvider;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.context.controller.ControllerWidgetSwitcher;
import tv.danmaku.biliplayer.demand.BaseBasicPlayerAdapter;
import tv.danmaku.biliplayer.demand.DemandPlayerFactory;
import tv.danmaku.biliplayer.demand.DemandPlayerView;
import tv.danmaku.biliplayer.demand.DemandRootPlayerAdapter;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.view.MinMaxLabelSeekbar;

/** The danmaku settings panel of the demand player, opened as the controller's button does. */
@RunWith(RobolectricTestRunner.class)
public class DanmakuOptionsPlayerAdapterV2Test {

    public static class Host extends FragmentActivity {
        Presenter presenter;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            presenter = new Presenter(this);
            presenter.onCreate(savedInstanceState);
            View view = presenter.onCreateView(getLayoutInflater(), null, savedInstanceState);
            setContentView(view);
            presenter.onViewCreated(view, savedInstanceState);
            presenter.onActivityCreate(savedInstanceState);
        }
    }

    static class Presenter extends AbsPlayerPresenter {
        Presenter(Activity activity) {
            super(activity, false, new DemandPlayerFactory(activity) {
                @Override
                public List<Class<? extends PlayerAdapter>> getAdapterClasses() {
                    return Arrays.asList(DemandRootPlayerAdapter.class, BaseBasicPlayerAdapter.class,
                            DanmakuOptionsPlayerAdapterV2.class);
                }

                @Override
                public boolean isOfflineMode() {
                    return false;
                }

                @Override
                protected ViewProvider createAdapterManager() {
                    return new DemandPlayerView(getActivity(), R.layout.bili_app_player_view_new, R.id.controller_group);
                }

                @Override
                public ControllerProvider createController() {
                    return new ControllerWidgetSwitcher((ViewGroup) getViewProviderHolder().findViewById2(R.id.controller_view), null);
                }
            });
        }

        PlayerContext2 controller() {
            return playerController;
        }
    }

    /** Moving the text size to its end and letting go sets the player's danmaku text size to 2 and keeps it. */
    @Test
    public void textSizeSettingSetsTheDanmakuTextSize() {
        Host host = openPlayer();
        PopupWindow popup = showPanel(host);
        MinMaxLabelSeekbar textSize = (MinMaxLabelSeekbar) popup.getContentView().findViewById(R.id.option_danmaku_textsize_box);
        SeekBar bar = (SeekBar) textSize.getChildAt(textSize.getChildCount() - 1);
        drop(bar, bar.getMax());

        PlayerParams playing = host.presenter.controller().getPlayerContext().params;
        assertEquals(2.0f, playing.danmakuParams.getTextSize(), 0f);
        assertEquals(2.0f, SharedPrefsStore.getInstance().getFloat(host, "danmaku_textsize_scale_factor", 0f), 0f);
    }

    /**
     * The alpha, the speed and a blocked type that the panel sets reach the params they name and the
     * prefs, and the next panel shows them.
     */
    @Test
    public void changedSettingsShowInTheNextPanel() {
        Host host = openPlayer();
        PopupWindow popup = showPanel(host);
        SeekBar alpha = innerBar(popup, R.id.option_danmaku_transparency);
        drop(alpha, alpha.getMax() / 2);
        SeekBar speed = speedBar(popup);
        drop(speed, 1);
        popup.getContentView().findViewById(R.id.option_block_top).performClick();

        PlayerParams playing = host.presenter.controller().getPlayerContext().params;
        assertEquals(0.6f, playing.danmakuParams.getAlpha(), 1e-6f);
        assertEquals(1.3f, playing.danmakuParams.getScrollSpeed(), 1e-6f);
        assertTrue(playing.danmakuParams.isBlockTop());
        assertTrue(playing.danmakuParams.isShowBottomDanmaku());
        assertEquals(0.6f, SharedPrefsStore.getInstance().getFloat(host, "danmaku_alpha_factor", 0f), 1e-6f);
        assertEquals(1.3f, SharedPrefsStore.getInstance().getFloat(host, "danmaku_duration_factor", 0f), 1e-6f);
        assertTrue(SharedPrefsStore.getInstance().getBoolean(host, host.getString(R.string.pref_key_danmaku_block_top), false));

        popup.dismiss();
        PopupWindow next = showPanel(host);
        assertEquals(alpha.getMax() / 2, innerBar(next, R.id.option_danmaku_transparency).getProgress());
        assertEquals(1, speedBar(next).getProgress());
        assertTrue(((CheckBox) next.getContentView().findViewById(R.id.option_block_top)).isChecked());
        assertFalse(((CheckBox) next.getContentView().findViewById(R.id.option_block_bottom)).isChecked());
    }

    private static Host openPlayer() {
        PlayerParams params = new PlayerParams();
        params.videoParams.getResolveParams().mCid = 20001;
        Bundle extras = PlayerParamsStore.saveParams(RuntimeEnvironment.getApplication(), new Bundle(), params);
        Host host = Robolectric.buildActivity(Host.class,
                new Intent(RuntimeEnvironment.getApplication(), Host.class).putExtras(extras)).setup().get();
        host.presenter.controller().setScreenMode(PlayerScreenMode.LANDSCAPE);
        return host;
    }

    /** The panel opens as the controller's danmaku settings button opens it. */
    private static PopupWindow showPanel(Host host) {
        host.presenter.sendEvent("DemandPlayerEventShowPopupWindow", DemandPlayerEvent.DemandPopupWindows.DanmakuSettings);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    private static SeekBar innerBar(PopupWindow popup, int boxId) {
        ViewGroup box = (ViewGroup) popup.getContentView().findViewById(boxId);
        return (SeekBar) box.getChildAt(box.getChildCount() - 1);
    }

    private static SeekBar speedBar(PopupWindow popup) {
        ViewGroup box = (ViewGroup) popup.getContentView().findViewById(R.id.option_danmaku_speed_box);
        return (SeekBar) ((ViewGroup) box.getChildAt(box.getChildCount() - 1)).getChildAt(0);
    }

    /** The user drags the bar to progress and lets go. */
    private static void drop(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }
}
