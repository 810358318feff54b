/*
 * Drives the danmaku settings section that blocks danmaku by type. The checkbox group reflects
 * flags read from the host's danmaku params. A change in the group flows through applyOption.
 * There it updates the params and the live player option, reports a change event when the value
 * differs from the saved preference, and writes the preference. Type codes "1" to "6" are
 * collected as boxes change, and the collected set is reported on detach. onShow clears the checks
 * with the listener detached, and onHide restores them before attaching it again. This order keeps
 * programmatic changes from being applied as user choices.
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.player.AppResources14;
import app.player.DanmakuPrefUpdater;
import app.player.PlayerContext2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.features.danmaku.DanmakuHost;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.view.CheckBoxGroup;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;

public class TypeBlockSection extends SectionNestedScrollView.Section {
    private Context context;
    private DanmakuHost host;

    private View rootView;
    private TextView titleView;
    private CheckBoxGroup optionGroup;
    /**
     * Equals 12dp in pixels once createView has run with a parent. It stays 0 when the parent is
     * null. onShow applies it as top padding.
     */
    private int paddingTop;
    /**
     * Filled only by applyOption, so it holds the types changed through the group since
     * construction, not the blocking state loaded from the params.
     */
    private Set<String> selectedTypes = new HashSet<>();

    public TypeBlockSection(Context context, DanmakuHost host) {
        this.context = context;
        this.host = host;
    }

    @Override
    public View createView(ViewGroup parent) {
        Context ctx = null;
        if (parent != null) {
            ctx = parent.getContext();
            paddingTop = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 12.0f, parent.getResources().getDisplayMetrics());
        }
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        return inflater.inflate(
                AppResources14.Layouts.bili_app_player_danmaku_section_block_with_type, parent, false);
    }

    @Override
    public void bindView(View view, int position) {
        this.rootView = view;

        if (optionGroup == null)
            optionGroup = (CheckBoxGroup) this.rootView.findViewById(AppResources14.Ids.options_block_group);
        if (this.titleView == null)
            this.titleView = (TextView) this.rootView.findViewById(AppResources14.Ids.title_block_by_type);

        // The listener is attached before the refresh, so checks restored here pass through
        // applyOption. They reach the player and the preferences only when an option callback
        // exists.
        optionGroup.setOnCheckedChangeListener(checkListener);
        refreshChecked();

    }

    @Override
    public void onShow() {
        super.onShow();
        rootView.setPadding(rootView.getPaddingLeft(), paddingTop, rootView.getPaddingRight(),
                rootView.getPaddingBottom());

        // The listener is detached before clearing, so unchecking every box does not turn off the
        // stored blocking options.
        optionGroup.setOnCheckedChangeListener(null);
        optionGroup.setCheckedCompoundButtons(new int[0]);
    }

    @Override
    public void onHide() {
        super.onHide();
        rootView.setPadding(rootView.getPaddingLeft(), 0, rootView.getPaddingRight(),
                rootView.getPaddingBottom());

        // Checks are restored from the params while no listener is attached, and only then is the
        // listener attached again. This avoids writing back the values that were just read.
        refreshChecked();
        optionGroup.setOnCheckedChangeListener(checkListener);
    }

    @Override
    public void onPosition(int position) {
        if (shown) {
            final boolean b = position == 1;
            if (titleView != null) {
                titleView.setEnabled(b);
            }

            if (optionGroup != null) {
                // Options wrapped in a ViewGroup are enabled one level down, through their own
                // children. Deeper nesting is not visited.
                for (int i = 0; i < optionGroup.getChildCount(); ++i) {
                    View child = optionGroup.getChildAt(i);
                    if (child instanceof ViewGroup) {
                        ViewGroup vg = (ViewGroup) child;
                        int count = vg.getChildCount();
                        for (int j = 0; j < count; ++j) {
                            vg.getChildAt(j).setEnabled(b);
                        }
                    } else {
                        child.setEnabled(b);
                    }
                }
            }
        } else if (titleView != null) {
            titleView.setEnabled(false);
        }

        ConfigReader configReader = getPrefStore();
        if (configReader != null) {
            configReader.hasInteger(context, "pref_danmaku_panel_block_by_type_state", position);
        }
    }

    @Override
    public int getSpanSize() {
        ConfigReader configReader = getPrefStore();
        return configReader != null
                ? configReader.getInteger(context, "pref_danmaku_panel_block_by_type_state", 1) : 1;
    }

    private void refreshChecked() {
        IDanmakuParams params = getParams();
        if (params != null) {
            List<Integer> ids = new ArrayList<>();
            if (params.isDuplicateMerging()) {
                ids.add(AppResources14.Ids.option_block_merge);
            }
            if (params.isBlockTop()) {
                ids.add(AppResources14.Ids.option_block_top);
            }
            if (params.isBlockBottom()) {
                ids.add(AppResources14.Ids.option_block_bottom);
            }
            // One scroll checkbox stands for both directions, so it is checked when either left or
            // right blocking is on.
            if (params.isBlockToLeft() || params.isBlockToRight()) {
                ids.add(AppResources14.Ids.option_block_scroll);
            }
            if (params.isBlockColorful()) {
                ids.add(AppResources14.Ids.option_block_colorful);
            }
            if (params.isBlockSpecial()) {
                ids.add(AppResources14.Ids.option_block_special);
            }
            // When the params are null, nothing changes and the group keeps its current checks.
            optionGroup.setCheckedCompoundButtons(ids);
        }
    }

    private CheckBoxGroup.CheckedChangeListener checkListener = new CheckBoxGroup.CheckedChangeListener() {
        @Override
        public void onButtonChecked(CheckBoxGroup group, CompoundButton button, int id, boolean isChecked) {
            applyOption(id, isChecked);
        }
    };

    private void applyOption(int id, boolean checked) {
        // Without an option callback, the whole change is dropped: the params, the preferences and
        // the report set are all left untouched.
        if (getOptionCallback() != null) {
            final IDanmakuParams params = getParams();
            String key = null;
            IDanmakuPlayer.DanmakuOptionName name = null;
            if (id == AppResources14.Ids.option_block_merge) {
                params.setDuplicateMerging(checked);
                if (getOptionCallback() != null) {
                    getOptionCallback().setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.DUPLICATE_MERGING, new Boolean[]{checked});
                }

                // Merge is handled on its own path and returns early. It uses a single preference
                // key for the saved-value check, the report and the write.
                updateSelectedTypes("1", checked);

                boolean savedValue = getPrefStore().getBoolean(context, "danmaku_duplicate_merging", false);
                if (checked != savedValue) {
                    notifyOptionChanged("danmaku_duplicate_merging", checked);
                }
                DanmakuPrefUpdater.applyDanmakuPref(context, params,
                        getPrefStore(), "danmaku_duplicate_merging", checked);
                return;
            } else if (id == AppResources14.Ids.option_block_top) {
                name = IDanmakuPlayer.DanmakuOptionName.BLOCK_TOP;
                key = "danmaku_block_top";
                updateSelectedTypes("2", checked);
            } else if (id == AppResources14.Ids.option_block_scroll) {
                name = IDanmakuPlayer.DanmakuOptionName.BLOCK_SCROLL;
                key = "danmaku_block_to_left";
                updateSelectedTypes("3", checked);
            } else if (id == AppResources14.Ids.option_block_bottom) {
                name = IDanmakuPlayer.DanmakuOptionName.BLOCK_BOTTOM;
                key = "danmaku_block_bottom";
                updateSelectedTypes("4", checked);
            } else if (id == AppResources14.Ids.option_block_colorful) {
                name = IDanmakuPlayer.DanmakuOptionName.BLOCK_COLORFUL;
                key = "danmaku_block_colorful";
                updateSelectedTypes("5", checked);
            } else if (id == AppResources14.Ids.option_block_special) {
                name = IDanmakuPlayer.DanmakuOptionName.BLOCK_SPECIAL;
                key = "danmaku_block_special";
                updateSelectedTypes("6", checked);
            }

            // top and bottom are stored locally under resource-defined keys
            String prefKey = key;
            // Top and bottom are read and reported under resource-defined keys, but the plain key
            // is still used below for applyDanmakuPref. For example, unchecking top compares
            // against the resource key's value and then writes "danmaku_block_top".
            String localKey = "danmaku_block_top";
            if (localKey.equals(key)) {
                prefKey = context.getString(AppResources14.Strings.pref_key_danmaku_block_top);
            } else {
                localKey = "danmaku_block_bottom";
                if (localKey.equals(key)) {
                    prefKey = context.getString(AppResources14.Strings.pref_key_danmaku_block_bottom);
                }
            }
            boolean savedValue = getPrefStore().getBoolean(context, prefKey, false);
            // A change event is reported only when the new value differs from the saved
            // preference; the player option and the preference are updated either way.
            if (checked != savedValue) {
                notifyOptionChanged(prefKey, checked);
            }
            getOptionCallback().setDanmakuOption(name, new Boolean[]{checked});
            DanmakuPrefUpdater.applyDanmakuPref(context, params, getPrefStore(), key, checked);

            String localKey2 = "danmaku_block_to_right";
            // Scroll also writes the right-direction key with the same value, so the two
            // directions stay in step, as refreshChecked expects.
            if (id == AppResources14.Ids.option_block_scroll) {
                DanmakuPrefUpdater.applyDanmakuPref(context, params, getPrefStore(), localKey2, checked);
            }

        }
    }

    private IDanmakuParams getParams() {
        return host.getDanmakuParams();
    }

    private void reportEvent(String event, Object... objs) {
        host.logInfo(event, objs);
    }

    private ConfigReader getPrefStore() {
        return host.getPlayerContext();
    }

    private PlayerContext2 getOptionCallback() {
        return host.getDanmakuConfig();
    }

    private void notifyOptionChanged(String key, Object value) {
        reportEvent("DemandPlayerEventKVOOptionsChanged", key, value);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Joins the collected type codes with commas, for example {"2","5"} gives "2,5". The order
        // follows HashSet iteration, and an empty set reports an empty string.
        StringBuilder sb = new StringBuilder(6);
        {
            int i = 0;
            for (String type : selectedTypes) {
                if (!TextUtils.isEmpty(type)) {
                    sb.append(type);
                    // The counter advances for every entry, so no comma follows the last one.
                    if (i < selectedTypes.size() - 1)
                        sb.append(",");
                }
                i = i + 1;
            }
        }

        String typeValues = sb.toString();
        reportEvent("BasePlayerEventNeuronsReportEvent"
                , new NeuronsEvents.NeuronsEvent("player.player.danmaku-set.type-block.player", "type", typeValues));
    }

    private void updateSelectedTypes(String blockType, boolean add) {
        if (add)
            selectedTypes.add(blockType);
        else
            selectedTypes.remove(blockType);
    }

}
