/*
 * Builds a list panel for choosing a subtitle language in the player and writes the choice back
 * into the player params. getView inflates the list once, sizes it for a vertical or horizontal
 * layout, and rebuilds the rows from the current PlayerParams through refreshItems. A tap in
 * SubtitleAdapter marks that row selected and calls the listener installed by refreshItems. The
 * listener sets the chosen language in the danmaku params and, outside inline mode, saves the
 * subtitle switch and logs an event. syncSubtitleState compares the params with the language
 * captured at refresh time and posts the re-resolve and report events.
 */
package tv.danmaku.biliplayer.features.options;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.PlayerParamsHelper3;
import player.PlayerResources;
import app.player.PlayerSettings;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.danmaku.DanmakuHost;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.videoplayer.core.danmaku.BaseDanmakuSubtitleParams;

public class SubtitlePanel {
    private Context context;
    private DanmakuHost dispatcher;
    private View rootView;
    private RecyclerView recyclerView;
    private SubtitleAdapter adapter;
    /**
     * Language that was current when the rows were last rebuilt; syncSubtitleState compares
     * against it to detect a change. It stays null until params with at least one language have
     * been read.
     */
    private BaseDanmakuSubtitleParams.Language selectedLanguage = null;

    public SubtitlePanel(Context context, DanmakuHost dispatcher) {
        this.context = context;
        this.dispatcher = dispatcher;
    }

    /**
     * A true lay_vertical makes the panel full width and content height, and false makes it
     * content width and full height. The view is created on the first call only and reused
     * afterwards, but its rows are rebuilt on every call.
     */
    public View getView(boolean lay_vertical) {
        if (null == rootView) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(PlayerResources.Layouts.bplayer_subtitle_list, null, false);
            recyclerView = (RecyclerView) rootView.findViewById(PlayerResources.Ids.recycler);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new SubtitleAdapter();
            recyclerView.setAdapter(adapter);
        }

        // Layout params are null until the view has been added to a parent, so a call before that
        // skips resizing. requestLayout runs only when a dimension actually changed.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        if (null != params) {
            int newWidth = lay_vertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            int newHeight = lay_vertical ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            boolean needLayout = false;
            if (newWidth != params.width) {
                params.width = newWidth;
                needLayout = true;
            }
            if (newHeight != params.height) {
                params.height = newHeight;
                needLayout = true;
            }
            if (needLayout) {
                rootView.requestLayout();
            }
        }

        refreshItems();
        return rootView;
    }

    /**
     * Row 0 is always the no-display entry, followed by one row per available language in the
     * order the params list them.
     */
    private void refreshItems() {
        if (null == dispatcher) {
            return;
        }

        PlayerParams params = dispatcher.getPlayerParams();

        List<SubtitleItem> items = new ArrayList<>();
        SubtitleItem noDisplayItem = new SubtitleItem();
        noDisplayItem.key = "nodisplay";
        noDisplayItem.label = context.getResources().getString(PlayerResources.Strings.Player_option_subtitle_lan_doc_nodisplay);
        items.add(noDisplayItem);

        // The adapter keeps this same list object, so rows appended below still show once
        // notifyDataSetChanged runs. On the early returns the adapter holds only the no-display
        // row and keeps its previous selected index and listener.
        adapter.setItems(items);
        if (null == params) {
            return;
        }

        BaseDanmakuSubtitleParams subtitleParams = params.danmakuParams.getSubtitleParams();
        if (null == subtitleParams || null == subtitleParams.getLanguages() || subtitleParams.getLanguages().isEmpty()) {
            return;
        }
        selectedLanguage = params.danmakuParams.getSubtitleLanguage();
        // The index stays 0, the no-display row, when no language matches. Matching is by
        // reference, so the current language must be the same object as one in the list. For
        // example, with languages [A, B] and B current, B is added when the list size is 2, which
        // gives index 2.
        int selectedIndex = 0;
        for (BaseDanmakuSubtitleParams.Language lang : subtitleParams.getLanguages()) {
            SubtitleItem item = new SubtitleItem();
            item.key = lang.getKey();
            item.label = lang.getLabel();

            if (selectedLanguage == lang) {
                selectedIndex = items.size();
            }
            items.add(item);
        }
        adapter.setSelectedIndex(selectedIndex);
        adapter.notifyDataSetChanged();
        // The listener reads the params again on each tap instead of reusing the ones read here.
        adapter.setOnSubtitleSelectListener(new SubtitleAdapter.OnSubtitleSelectListener() {
            @Override
            public void onSubtitleSelected(int position, SubtitleItem item) {
                if (null == context || null == item) {
                    return;
                }
                PlayerParams params = dispatcher.getPlayerParams();
                if (null == params) {
                    return;
                }
                String itemKey = item.key;
                // Maps the row key back to a language object. openSwitch below is true only when
                // this lookup finds one, so a row whose key matches no language turns the switch
                // off.
                BaseDanmakuSubtitleParams.Language newSelectedLanguage = PlayerParamsHelper3.findSubtitleLanguage(itemKey, params.danmakuParams.getSubtitleParams());
                boolean openSwitch = false;
                // In inline mode the persisted switch setting and the switch event are skipped,
                // but the language is still set below.
                if (!params.isInlineMode()) {
                    openSwitch = newSelectedLanguage != null;
                    PlayerSettings.DanmakuSettings.setSubtitleSwitch(context, openSwitch);

                    NeuronsEvents.NeuronsEvent event = new NeuronsEvents.NeuronsEvent("player.player.full-more.subtitle.player", "switch", openSwitch ? "1" : "2");
                    dispatcher.logInfo("BasePlayerEventNeuronsReportEvent", event);
                }

                params.danmakuParams.setSubtitleLanguage(newSelectedLanguage);
                dispatcher.logDebug("BasePlayerEventInline_CommitSubtitle");
            }
        });
    }

    /**
     * A re-resolve is requested in three cases: the language differs from the one captured by
     * refreshItems, a language is set but no overlay config exists, or no language is set but an
     * overlay config remains. The commit and the two click reports are sent on every call, with
     * "0" or "1" for off or on, and with the language key or an empty string.
     */
    public void syncSubtitleState() {
        final PlayerParams params = dispatcher.getPlayerParams();
        if (null == params) {
            return;
        }
        BaseDanmakuSubtitleParams.Language currentLanguage = params.danmakuParams.getSubtitleLanguage();
        if (selectedLanguage != currentLanguage
                || (currentLanguage != null && params.danmakuParams.getOverlayConfig() == null)
                || (currentLanguage == null && params.danmakuParams.getOverlayConfig() != null)) {
            String lan_id = currentLanguage == null ? "nodisplay" : currentLanguage.getKey();
            dispatcher.logDebug("BasePlayerEventInline_ReResolveDanmakuSubtitle", lan_id);
        }

        dispatcher.logInfo("DemandPlayerEventKVOOptionsCommit");
        dispatcher.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_subtitle_click", "click", currentLanguage == null ? "0" : "1", "");
        dispatcher.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_subtitle_language", "click", currentLanguage == null ? "" : currentLanguage.getKey(), "");
    }

    /**
     * Holds the row list, the selected position and one click listener. All row views share the
     * adapter as their click handler and find their row from the view tag.
     */
    protected static class SubtitleAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private List<SubtitleItem> items;
        private int selectedIndex;

        private OnSubtitleSelectListener listener;

        public void setOnSubtitleSelectListener(OnSubtitleSelectListener listener) {
            this.listener = listener;
        }

        public void setItems(List<SubtitleItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = SubtitleViewHolder.create(parent);

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (null == items) {
                return;
            }

            // The position is stored as a tag because the adapter itself is the one click listener
            // for every row; onClick reads it back.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);

            if (holder instanceof SubtitleViewHolder) {
                SubtitleItem item = items.get(position);
                ((SubtitleViewHolder) holder).bind((item == null) ? "" : item.label, position, (selectedIndex == position));
            }
        }

        @Override
        public int getItemCount() {
            return (null == items) ? 0 : items.size();
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        /**
         * Positions outside the current list are ignored. When the selection moves, only the old
         * and new rows are rebound so their selected state repaints. The listener is still called
         * when the row that is already selected is tapped again.
         */
        @Override
        public void onClick(View v) {
            if (null == items) {
                return;
            }

            Integer tag_posi = (Integer) v.getTag();
            if (null == tag_posi || tag_posi < 0 || tag_posi >= items.size()) {
                return;
            }

            if (selectedIndex != tag_posi) {
                int oldSelectedPosi = selectedIndex;
                selectedIndex = tag_posi;

                notifyItemChanged(oldSelectedPosi);
                notifyItemChanged(selectedIndex);
            }

            SubtitleItem item = items.get(selectedIndex);

            if (listener != null) {
                listener.onSubtitleSelected(selectedIndex, item);
            }
        }

        interface OnSubtitleSelectListener {
            void onSubtitleSelected(int position, SubtitleItem item);
        }

    }

    public static class SubtitleItem {
        public String key;
        public String label;

        public SubtitleItem() {
        }
    }

    /**
     * Wraps a single TextView inflated from the item layout, and shows selection through the
     * view's selected state.
     */
    private static class SubtitleViewHolder extends RecyclerView.ViewHolder {

        public static SubtitleViewHolder create(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            TextView item = (TextView) inflater.inflate(PlayerResources.Layouts.bplayer_subtitle_item, parent, false);

            return new SubtitleViewHolder(item);
        }

        private TextView textView;

        private SubtitleViewHolder(TextView itemView) {
            super(itemView);

            textView = itemView;
        }

        public void bind(String item, int position, boolean selected) {
            textView.setText(item);
            textView.setSelected(selected);
        }
    }
}
