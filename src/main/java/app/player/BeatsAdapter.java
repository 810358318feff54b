/*
 * Lists selectable preset messages in a RecyclerView. Private entries come first, and only when
 * the loaded data is flagged SVIP and the entry's status is 2. All public entries follow, then at
 * most one text row that leads to purchase or settings. setBeats rebuilds the list and resets the
 * selection, and each row's holder is chosen by the class of its item. A single selection is
 * tracked both by position and by the radio and text views currently drawn as selected. A click
 * can therefore restyle the previous row directly, without a full rebind, before it reports the
 * entry's id, type (1 public, 2 private) and text to the listener.
 */
package app.player;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bilibili.base.AppHolder;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAllBeats;

import java.util.ArrayList;
import java.util.List;

public class BeatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * -1 means nothing is selected; a click sets it to the clicked row's adapter position.
     */
    private int selectedPosition = -1;
    /**
     * These point at the views currently drawn as selected. bindSelection clears them when a
     * recycled holder that held them is bound to another position, so updateSelection never
     * restyles a row that now shows a different item.
     */
    private RadioButton selectedRadio;
    private TextView selectedText;

    private int grayColor;
    private int highlightColor;
    private boolean isSvip;
    private BeatsListener listener;

    /**
     * Counts the private items added by loadBeats; an SVIP list with fewer than 3 ends with the
     * settings row.
     */
    private int privateCount = 0;
    private List<Object> items = new ArrayList<>();

    public BeatsAdapter(Context context) {
        // Color for unselected text; selected text uses highlightColor, which is white in night
        // mode and black otherwise.
        grayColor = context.getResources().getColor(R.color.gray_dark);
        if (ThemeManager.isNightMode()) {
            highlightColor = context.getResources().getColor(R.color.white);
        } else {
            highlightColor = context.getResources().getColor(R.color.black);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View types come from getItemViewType: 1 is public, 2 is private and anything else is the
        // text row. Both beat types inflate the same layout.
        if (viewType == 2) {
            holder = new PrivateBeatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_item_live_beats, parent, false));
        } else if (viewType == 1) {
            holder = new PublicBeatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_item_live_beats, parent, false));
        } else {
            holder = new SettingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_item_live_setting_beats, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PrivateBeatHolder) {
            bindPrivateBeat((PrivateBeatHolder) holder);
        } else if (holder instanceof PublicBeatHolder) {
            bindPublicBeat((PublicBeatHolder) holder);
        } else {
            bindSetting((SettingHolder) holder);
        }
    }

    private void bindPublicBeat(PublicBeatHolder holder) {
        // The position is read once per bind and captured by the click handler, which uses it as
        // the new selected position.
        final int realPos = holder.getAdapterPosition();
        final Object o = items.get(realPos);
        if (o instanceof NorraRiaAllBeats.BeatsPublic) {
            NorraRiaAllBeats.BeatsPublic beat = (NorraRiaAllBeats.BeatsPublic) o;
            holder.contentView.setText(beat.mContent);
            bindSelection(holder.radioButton, holder.contentView, realPos);
            holder.itemView.setOnClickListener(view -> {
                // Tapping the row that is already selected does nothing, so the listener is not
                // called twice for the same entry.
                if (selectedPosition != realPos) {
                    if (selectedPosition >= 0) {
                        // Unchecks the previous row through the stored views before they are
                        // replaced. If that row was recycled, the views are null and this step is
                        // skipped.
                        updateSelection(false);
                    }
                    selectedPosition = realPos;
                    selectedRadio = holder.radioButton;
                    selectedText = holder.contentView;

                    updateSelection(true);
                    if (listener != null) {
                        listener.onBeatSelected(beat.mId, 1, beat.mContent);
                    }
                }
            });
        }
    }

    private void bindPrivateBeat(PrivateBeatHolder holder) {
        final int realPos = holder.getAdapterPosition();
        final Object o = items.get(realPos);
        if (o instanceof NorraRiaAllBeats.BeatsPrivate) {
            NorraRiaAllBeats.BeatsPrivate beat = (NorraRiaAllBeats.BeatsPrivate) o;
            holder.contentView.setText(beat.mContent);
            bindSelection(holder.radioButton, holder.contentView, realPos);
            holder.itemView.setOnClickListener(view -> {
                if (selectedPosition != realPos) {
                    if (selectedPosition >= 0) {
                        updateSelection(false);
                    }
                    selectedPosition = realPos;
                    selectedRadio = holder.radioButton;
                    selectedText = holder.contentView;
                    updateSelection(true);
                    if (listener != null) {
                        listener.onBeatSelected(beat.mId, 2, beat.mContent);
                    }
                }
            });
        }
    }

    private void bindSetting(SettingHolder holder) {
        final int realPos = holder.getAdapterPosition();
        final Object o = items.get(realPos);
        if (o instanceof String) {
            holder.contentView.setText((String) o);
            holder.itemView.setOnClickListener(view -> {
                // SVIP users go to settings and others go to purchase. This handler calls the
                // listener without a null check, so setListener must have been called before the
                // row can be tapped.
                if (isSvip) {
                    listener.onSettingsClick();
                } else {
                    listener.onBuyClick();
                }
            });
        }
    }

    private void bindSelection(RadioButton radio, TextView text, int position) {
        // Example: with selectedPosition 4, binding position 4 makes that holder's views the
        // stored selection. Binding position 7 into the holder that last showed position 4 clears
        // the stored views instead.
        boolean selected = position == selectedPosition;
        if (selected) {
            selectedRadio = radio;
            selectedText = text;
        } else if (selectedRadio == radio) {
            selectedRadio = null;
            selectedText = null;
        }
        radio.setChecked(selected);
        text.setTextColor(selected ? highlightColor : grayColor);
    }

    private void updateSelection(boolean select) {
        // When the selected row is not bound, for example after it scrolled off and was recycled,
        // nothing is restyled; bindSelection draws it correctly when it comes back.
        if (selectedRadio == null || selectedText == null) {
            return;
        }

        selectedRadio.setChecked(select);
        if (select) {
            selectedText.setTextColor(highlightColor);
        } else {
            selectedText.setTextColor(grayColor);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null list keeps the previous items. mPublicBeats must be non-null, because addAll is
     * called on it unconditionally. selectedPosition and the stored views are reset when a
     * non-null list is loaded.
     */
    private void loadBeats(NorraRiaAllBeats list) {
        if (list != null) {
            items.clear();
            privateCount = 0;
            selectedPosition = -1;
            selectedRadio = null;
            selectedText = null;
            isSvip = list.mBeatsInfo != null && list.mBeatsInfo.mSvip;
            // Private entries whose status is not 2 are dropped and not counted.
            if (isSvip && list.mPrivateBeats != null && !list.mPrivateBeats.isEmpty()) {
                for (NorraRiaAllBeats.BeatsPrivate item : list.mPrivateBeats) {
                    if (item.mStatus == 2) {
                        items.add(item);
                        privateCount++;
                    }
                }
            }
            // Public entries follow the private ones, so positions 0 to privateCount-1 are always
            // private.
            items.addAll(list.mPublicBeats);
            // Example: a non-SVIP list ends with the purchase row. An SVIP list with 2 approved
            // private entries ends with the settings row, and one with 3 or more has no trailing
            // row.
            if (!isSvip) {
                items.add(AppHolder.getApplication().getString(R.string.to_buy_svip));
            } else if (privateCount < 3) {
                items.add(AppHolder.getApplication().getString(R.string.to_live_center_set_storm_content));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is neither beat class, which here means the trailing string, maps to type
        // 3.
        if (items.get(position) instanceof NorraRiaAllBeats.BeatsPublic) {
            return 1;
        } else if (items.get(position) instanceof NorraRiaAllBeats.BeatsPrivate) {
            return 2;
        }
        return 3;
    }

    public void setBeats(NorraRiaAllBeats list) {
        loadBeats(list);
        // A full refresh is needed because loadBeats resets every row's selection state; it also
        // runs when the list was null and nothing changed.
        notifyDataSetChanged();
    }

    public void setListener(BeatsListener listener) {

        this.listener = listener;
    }

    public interface BeatsListener {

        void onBeatSelected(String id, int type, String content);

        void onSettingsClick();

        void onBuyClick();

    }

    static class SettingHolder extends RecyclerView.ViewHolder {

        private TextView contentView;

        SettingHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView;
            // Setting the flags replaces any other paint flags, so the text row draws underlined,
            // anti-aliased text only.
            contentView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
    }

    static class PrivateBeatHolder extends RecyclerView.ViewHolder {

        private RadioButton radioButton;
        public TextView contentView;

        PrivateBeatHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.select_btn);
            contentView = (TextView) itemView.findViewById(R.id.beats_content);
        }
    }

    static class PublicBeatHolder extends RecyclerView.ViewHolder {

        private RadioButton radioButton;
        public TextView contentView;

        PublicBeatHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.select_btn);
            contentView = (TextView) itemView.findViewById(R.id.beats_content);
        }
    }
}
