/*
 * Shows a paged list of anchors in a RecyclerView, optionally with a push switch on each anchor
 * row and a main switch row whose state enables or disables every push switch. Pages arrive
 * through setAnchors, and each row picks its holder by whether its entry is a MainSwitchItem.
 * Tapping an anchor row opens that anchor's live room with the shared from-type and then reports
 * the adapter position. Both kinds of switch use a keyed view tag so that only user toggles reach
 * OnSwitchChangeListener, not the setChecked calls made during bind.
 */
package com.bilibili.norraria.videoliveplayer.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.LiveRoomRoutes;
import app.player.NumberFormatter;
import common.R;
import app.player.ThemeUtils;

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAnchor;
import com.bilibili.norraria.videoliveplayer.ui.widget.FlowTagView;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.TagsView;

public class AnchorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so a value set through any adapter instance is shared by all of them and read when a
     * row is tapped.
     */
    private static int sFromType;

    /**
     * Holds every page loaded so far; adapter positions index straight into it, and any entry may
     * be a MainSwitchItem.
     */
    private List<NorraRiaAnchor> anchors = new ArrayList<>();
    /**
     * Used to defer the enable-all refresh out of a switch callback.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnSwitchChangeListener switchListener;

    /**
     * Copied into each AnchorViewHolder when it is created, so it must be set before rows are
     * first created to reach them.
     */
    public OnAnchorClickListener clickListener;

    private final boolean showPushSwitch;

    /**
     * When showPushSwitch is false, every anchor row hides its switch and no push callbacks can
     * occur.
     */
    public AnchorListAdapter(boolean showPushSwitch) {
        super();
        this.showPushSwitch = showPushSwitch;
    }

    public AnchorListAdapter() {
        this(false);
    }

    /**
     * A first page replaces the list and any other page is appended; e.g. 20 loaded plus a second
     * page of 20 gives 40 rows. Either way the whole list is redrawn.
     */
    public void setAnchors(@NonNull List<NorraRiaAnchor> anchors, boolean isFirstPage) {
        if (isFirstPage) {
            this.anchors.clear();
        }
        this.anchors.addAll(anchors);
        notifyDataSetChanged();
    }

    /**
     * Writes the flag onto each non-null entry, a MainSwitchItem included, and redraws only if at
     * least one entry was written, so an empty or all-null list triggers no refresh.
     */
    private void setPushSwitchEnableAll(boolean enable) {
        boolean dirty = false;
        for (NorraRiaAnchor anchor : anchors) {
            if (anchor != null) {
                dirty = true;
                anchor.isPushSwitchEnable = enable;
            }
        }
        if (dirty) {
            notifyDataSetChanged();
        }
    }

    /**
     * Takes effect on the next tap, because the click handler reads the static value then, not at
     * bind time.
     */
    public void setFromType(int fromType) {
        sFromType = fromType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        // Type 1 comes from getItemViewType for MainSwitchItem entries; any other type gets an
        // anchor row.
        if (viewType == 1) {
            View itemView = layoutInflater.inflate(R.layout.bili_live_list_item_live_main_switch, parent, false);
            viewHolder = new MainSwitchViewHolder(itemView);
        } else {
            View itemView = layoutInflater.inflate(R.layout.bili_app_list_item_live_anchor, parent, false);
            viewHolder = new AnchorViewHolder(itemView, clickListener, showPushSwitch);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AnchorViewHolder) {
            ((AnchorViewHolder) viewHolder).bind(getAnchor(position));
        } else if (viewHolder instanceof MainSwitchViewHolder) {
            // The cast holds because a MainSwitchViewHolder is only created for view type 1, which
            // only a MainSwitchItem entry yields.
            MainSwitchItem item = (MainSwitchItem)getAnchor(position);
            ((MainSwitchViewHolder) viewHolder).bind(item);
        }
    }

    @Override
    public long getItemId(int position) {
        NorraRiaAnchor anchor = getAnchor(position);
        // The room id serves as the item id; out-of-range positions yield 0.
        return anchor != null ? anchor.mRoomid : 0;
    }

    private NorraRiaAnchor getAnchor(int position) {
        // Returns null outside the list, for example for NO_POSITION (-1) from a holder that is no
        // longer bound.
        return position >= 0 && position < anchors.size() ? anchors.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return anchors.size();
    }

    @Override
    public int getItemViewType(int position) {
        NorraRiaAnchor anchor = getAnchor(position);
        // A null entry counts as an anchor row (type 2).
        return (anchor instanceof MainSwitchItem) ? 1 : 2;
    }

    public void setClickListener(OnAnchorClickListener listener) {
        this.clickListener = listener;
    }

    public void setSwitchListener(OnSwitchChangeListener listener) {
        this.switchListener = listener;
    }

    /**
     * Entry that carries only the main switch's checked state; its presence at a position selects
     * the main switch layout.
     */
    private static class MainSwitchItem extends NorraRiaAnchor {
        private boolean checked;

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    private class MainSwitchViewHolder extends RecyclerView.ViewHolder {

        private final SwitchCompat switcher;

        public MainSwitchViewHolder(View itemView) {
            super(itemView);
            switcher = (SwitchCompat) itemView.findViewById(R.id.switcher);
        }

        public void bind(final MainSwitchItem item) {
            // The tag is set only when the stored state differs from what the switch shows,
            // because only then will the setChecked below fire the listener; e.g. item checked,
            // switch unchecked gives tag "", which the callback consumes silently. Matching states
            // leave the tag null so the next user toggle is forwarded.
            switcher.setTag(R.id.live_main_switch_tag_id, item.isChecked() == switcher.isChecked() ? null : "");
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Stored first so a later rebind shows the new state; the enable-all runs for
                    // user and bind-driven changes alike.
                    item.setChecked(checked);
                    notifyMainSwitch(checked);
                    // 只有用户手动触发的按钮开关才回调给业务方，onBind并列进行setTag值用于过滤
                    Object tag = compoundButton.getTag(R.id.live_main_switch_tag_id);
                    if (tag != null) {
                        compoundButton.setTag(R.id.live_main_switch_tag_id, null);
                    } else if (switchListener != null) {
                        switchListener.onMainSwitchChanged(checked);
                    }
                }
            });
            // Runs after the listener is attached, so a change here passes through the tag filter.
            switcher.setChecked(item.isChecked());
        }

        /**
         * Posted so the full refresh runs after this callback returns; the callback can fire from
         * setChecked inside bind, and RecyclerView rejects data-change notifications while it is
         * computing a layout.
         */
        private void notifyMainSwitch(final boolean checked) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setPushSwitchEnableAll(checked);
                }
            });
        }
    }

    private class AnchorViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TintTextView onlineView;
        TextView nameView;
        TextView partitionView;
        TextView fansView;
        FlowTagView tagsView;
        private SwitchCompat pushSwitch;

        /**
         * Fixed at creation from the adapter's field; later setClickListener calls do not reach
         * existing holders.
         */
        OnAnchorClickListener clickListener;

        private final boolean showPushSwitch;

        public AnchorViewHolder(View itemView, OnAnchorClickListener clickListener, boolean showPushSwitch) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            onlineView = (TintTextView) itemView.findViewById(R.id.info_online);
            nameView = (TextView) itemView.findViewById(R.id.uname);
            partitionView = (TextView) itemView.findViewById(R.id.text1);
            fansView = (TextView) itemView.findViewById(R.id.text2);
            tagsView = (FlowTagView) itemView.findViewById(R.id.tags);
            pushSwitch = (SwitchCompat) itemView.findViewById(R.id.switcher);
            this.clickListener = clickListener;
            this.showPushSwitch = showPushSwitch;
        }

        public void bind(NorraRiaAnchor anchor) {
            ImageLoader.getInstance().loadImage(anchor.mFace, avatarView);
            if (anchor.mName != null) {
                nameView.setText(anchor.mName);
            } else {
                nameView.setText("...");
            }
            // anchor is read without null checks. Status 1 shows online in pink, status 0 with
            // round status 1 shows the round label in orange, and any other combination shows
            // offline in gray.
            if (anchor.mLiveStatus == 1) {
                onlineView.setText(R.string.live_status_online);
                onlineView.setBackgroundResource(R.drawable.shape_roundrect_pink_corner_2);
            } else if (anchor.mLiveStatus == 0 && anchor.mRoundStatus == 1) {
                onlineView.setText(R.string.live_status_round);
                onlineView.setBackgroundResource(R.drawable.shape_roundrect_orange_corner_2);
            } else {
                onlineView.setText(R.string.live_status_offline);
                onlineView.setBackgroundResource(R.drawable.shape_roundrect_gray_corner_2);
            }
            // Prefers mAreaV2Name and falls back to mAreaName when it is null.
            partitionView.setText(itemView.getContext()
                    .getString(R.string.partition_format, anchor.mAreaV2Name != null ? anchor.mAreaV2Name : anchor.mAreaName));
            fansView.setText(itemView.getContext().getString(R.string.fans_num_format, NumberFormatter.formatWan(anchor.mFansNum, "0")));
            tagsView.setTags(anchor.mRoomTags);
            if (showPushSwitch) {
                pushSwitch.setVisibility(View.VISIBLE);
                // Same rule as the main switch: a "" tag marks the coming setChecked as
                // bind-driven, so pushSwitchListener clears the tag instead of reporting it.
                pushSwitch.setTag(R.id.live_switch_tag_id, anchor.isPushSwitchOpen() == pushSwitch.isChecked() ? null : "");
                pushSwitch.setOnCheckedChangeListener(pushSwitchListener);
                pushSwitch.setChecked(anchor.isPushSwitchOpen());
                // isPushSwitchEnable is the flag the main switch rewrites on every entry.
                pushSwitch.setEnabled(anchor.isPushSwitchEnable);
                // Uses the unkeyed tag slot, separate from the keyed marker, so the marker is not
                // overwritten.
                pushSwitch.setTag(anchor);
            } else {
                pushSwitch.setVisibility(View.GONE);
            }
            // The click handler reads the anchor back from this tag rather than from the position.
            itemView.setTag(anchor);
            itemView.setOnClickListener(anchorClickListener);
        }

        private View.OnClickListener anchorClickListener = new TagsView.OnCollapseClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag == null || !(tag instanceof NorraRiaAnchor)) {
                    return;
                }
                NorraRiaAnchor anchor = (NorraRiaAnchor) v.getTag();
                Activity activity = ThemeUtils.getActivity(v.getContext());
                // If no Activity can be resolved from the view's context, nothing happens, not
                // even the click callback.
                if (activity != null) {
                    Intent intent = LiveRoomRoutes.createLiveRoomIntent(activity, anchor.mRoomid, sFromType);
                    activity.startActivity(intent);
                    if (clickListener != null) {
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }

            }
        };

        private CompoundButton.OnCheckedChangeListener pushSwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Looks the anchor up by current adapter position; getAnchor gives null for
                // NO_POSITION, so toggles on an unbound holder are dropped.
                int position = getAdapterPosition();
                NorraRiaAnchor anchor = getAnchor(position);
                if (anchor != null) {
                    // Saved before reporting so the state survives recycling; bind reads it back
                    // through isPushSwitchOpen.
                    anchor.setPushSwitchState(isChecked);
                    // 只有用户手动触发的按钮开关才回调给业务方，onBind并列进行setTag值用于过滤
                    Object tag = buttonView.getTag(R.id.live_switch_tag_id);
                    if (tag != null) {
                        buttonView.setTag(R.id.live_switch_tag_id, null);
                    } else if (switchListener != null) {
                        // Reports the anchor's mUid, not its room id.
                        switchListener.onPushSwitchChanged(anchor.mUid, isChecked);
                    }
                }
            }
        };
    }

    public interface OnAnchorClickListener {
        void onItemClick(int position);
    }

    public interface OnSwitchChangeListener {
        void onPushSwitchChanged(long uid, boolean isChecked);
        void onMainSwitchChanged(boolean isChecked);
    }

}
