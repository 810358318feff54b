package tv.danmaku.biliplayer.features.danmaku.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.player.EmptyDanmaku;
import app.player.PlayerContext2;
import app.player.PlayerSettings;
import app.player.SharedPrefsStore;
import player.R;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.danmaku.DanmakuHost;
import tv.danmaku.biliplayer.view.MinMaxLabelSeekbar;
import tv.danmaku.biliplayer.view.SectionSeekBar;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;

/**
 * The danmaku settings panel's sections, each in the panel's scroll view inside its editable
 * holder as DanmakuOptionsPlayerAdapterV2 builds them, over the demand player's params and prefs.
 */
@RunWith(RobolectricTestRunner.class)
public class DanmakuSettingsSectionsTest {
    private final PlayerParams params = new PlayerParams();
    private Activity activity;
    private SectionNestedScrollView panel;

    private final DanmakuHost host = new DanmakuHost() {
        @Override public Activity getActivity() { return activity; }
        @Override public PlayerAdapter getAdapter() { return null; }
        @Override public PlayerContext2 getDanmakuConfig() { return null; }
        @Override public void logInfo(String tag, Object... args) { }
        @Override public void logDebug(String tag, Object... args) { }
        @Override public void setDanmakuState(boolean show, int duration) { }
        @Override public View getDanmakuView() { return null; }
        @Override public IDanmakuParams getDanmakuParams() { return params.danmakuParams; }
        @Override public ConfigReader getPlayerContext() { return SharedPrefsStore.getInstance(); }
        @Override public PlayerParams getPlayerParams() { return params; }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        panel = new SectionNestedScrollView(activity);
    }

    @After
    public void tearDown() {
        PlayerSettings.DanmakuSettings.setMaskEnabled(false);
    }

    /** The mask switch turns the player's danmaku mask off and keeps the choice. */
    @Test
    public void maskSwitchSetsTheDanmakuMask() {
        panel.addSection(new EditableSectionHolder(new DanmakuMaskSection(host)));
        CheckBox maskSwitch = (CheckBox) panel.findViewById(R.id.player_options_danmaku_mask_switch);
        // an upload's mask is on until the user chooses
        assertTrue(maskSwitch.isChecked());
        assertTrue(params.danmakuParams.isShowMask());

        maskSwitch.performClick();

        assertFalse(params.danmakuParams.isShowMask());
        assertFalse(PlayerSettings.DanmakuSettings.isMaskEnabled());
        assertTrue(PlayerSettings.DanmakuSettings.isMask(activity));
        assertFalse(PlayerSettings.DanmakuSettings.getMask(activity, true));
    }

    /**
     * The settings section shows the player's settings: alpha 0.2..1 and text size 0.5..2 as
     * seek fractions, a preset area by its value, a speed by the range between the ticks it lies in.
     */
    @Test
    public void settingsSectionShowsThePlayersSettings() {
        params.danmakuParams.setAlpha(0.6f);
        params.danmakuParams.setTextScale(1.25f);
        params.danmakuParams.setDensity(0.5f);
        params.danmakuParams.setScrollSpeed(1.0f);
        panel.addSection(new EditableSectionHolder(new DanmakuSettingsPanel(activity, host, PlayerScreenMode.LANDSCAPE)));

        MinMaxLabelSeekbar transparency = (MinMaxLabelSeekbar) panel.findViewById(R.id.option_danmaku_transparency);
        MinMaxLabelSeekbar textSize = (MinMaxLabelSeekbar) panel.findViewById(R.id.option_danmaku_textsize_box);
        assertEquals(50, transparency.getProgress());
        assertEquals(50, textSize.getProgress());
        assertEquals(1, sectionOf(R.id.option_danmaku_domain_box));
        // 1.0 lies between the ticks 1.3 and 0.9: the third speed
        assertEquals(2, sectionOf(R.id.option_danmaku_speed_box));
    }

    /** A screen-domain tick picked while no player runs still sets the danmaku density. */
    @Test
    public void domainTickWithoutAPlayerSetsTheDensity() {
        params.danmakuParams.setDensity(0.5f);
        panel.addSection(new EditableSectionHolder(new DanmakuSettingsPanel(activity, host, PlayerScreenMode.LANDSCAPE)));
        SectionSeekBar bar = seekBarOf(R.id.option_danmaku_domain_box);

        bar.setSelectedSection(0);
        bar.onStopTrackingTouch(bar);

        assertEquals(0.25f, params.danmakuParams.getDensity(), 0f);
    }

    /**
     * Edit mode: the controls rest and change nothing; a section the user unticks (its cover) leaves
     * the panel when editing ends, and stays out of the next panel. Leaving edit mode shows the
     * player's settings again.
     */
    @Test
    public void editModeLeavesOutAnUntickedSection() {
        params.danmakuParams.setAlpha(0.6f);
        panel.addSection(new EditableSectionHolder(new DanmakuSettingsPanel(activity, host, PlayerScreenMode.LANDSCAPE)));
        MinMaxLabelSeekbar transparency = (MinMaxLabelSeekbar) panel.findViewById(R.id.option_danmaku_transparency);

        panel.show();
        assertEquals(0, transparency.getProgress());
        panel.findViewById(R.id.cover).performClick();
        panel.hide();
        panel.reloadSections();

        assertEquals(0.6f, params.danmakuParams.getAlpha(), 0f);
        assertEquals(50, transparency.getProgress());
        assertNull(panel.findViewById(R.id.option_danmaku_transparency));
        SectionNestedScrollView next = new SectionNestedScrollView(activity);
        next.addSection(new EditableSectionHolder(new DanmakuSettingsPanel(activity, host, PlayerScreenMode.LANDSCAPE)));
        assertNull(next.findViewById(R.id.option_danmaku_transparency));
    }

    /**
     * The smart block starts at the level the danmaku document came with; the level the user drags
     * to becomes the player's block level and the document's weight threshold (which the danmaku
     * list's blocking reads), and the next panel shows it.
     */
    @Test
    public void recommendLevelReachesTheDocument() {
        EmptyDanmaku document = new EmptyDanmaku();
        document.setProperty("weight_threshold", 4);
        document.setProperty("recommend_enabled", true);
        params.danmakuParams.setConfig(document);
        params.videoParams.getResolveParams().mCid = 30001;
        panel.addSection(new EditableSectionHolder(new DanmakuRecommendSection(activity, host)));
        MinMaxLabelSeekbar level = (MinMaxLabelSeekbar) panel.findViewById(R.id.option_danmaku_transparency);
        // progress 0..9 stands for the levels 1..10
        assertEquals(3, level.getProgress());
        assertTrue(((CheckBox) panel.findViewById(R.id.player_options_danmaku_recommand_switch)).isChecked());

        SeekBar bar = (SeekBar) level.getChildAt(level.getChildCount() - 1);
        bar.setProgress(6);
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        assertEquals(7, params.danmakuParams.getBlockLevel());
        assertEquals(7, document.getWeightThreshold());
        assertEquals(7, SharedPrefsStore.getInstance().getInteger(activity, "danmaku_block_level", 0).intValue());
        SectionNestedScrollView next = new SectionNestedScrollView(activity);
        next.addSection(new EditableSectionHolder(new DanmakuRecommendSection(activity, host)));
        assertEquals(6, ((MinMaxLabelSeekbar) next.findViewById(R.id.option_danmaku_transparency)).getProgress());
    }

    private int sectionOf(int boxId) {
        return seekBarOf(boxId).getSection();
    }

    private SectionSeekBar seekBarOf(int boxId) {
        android.view.ViewGroup box = (android.view.ViewGroup) panel.findViewById(boxId);
        android.view.ViewGroup container = (android.view.ViewGroup) box.getChildAt(box.getChildCount() - 1);
        return (SectionSeekBar) container.getChildAt(0);
    }
}
