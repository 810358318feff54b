/*
 * Shows a user's fan medals in a RecyclerView, with one row per medal plus a hint footer when the
 * list is not empty. Rows for worn and unworn medals share one binding routine; worn medals only
 * get a different layout. The adapter keeps its own copy of the medal list and a parallel
 * selection list that hold the same bean objects. In edit mode, each row's check box updates both
 * the bean's checked flag and the selection list, then notifies the listener. The owner reads the
 * selection back through getSelectedIds and deleteSelected.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.center;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.player.GuardResources;
import app.player.LiveRoomRoutes;
import app.player.ResourceIds5;
import app.player.ThemeUtils;

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaMyMedals;
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter;
import com.bilibili.norraria.videoliveplayer.ui.utils.FormatUtils;
import com.bilibili.norraria.videoliveplayer.ui.widget.PercentBarTextView;
import com.bilibili.norraria.videoliveplayer.utils.ColorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝勋章的列表适配器
 */

public class MedalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type 0, the value the default getItemViewType returns, is used for ordinary medal rows.
     */
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_IN_WEAR = 2;
    private List<NorraRiaMyMedals.NorraRiaMedalBean> medalList = new ArrayList<>();
    private int grayColor;
    boolean editMode = false;
    /**
     * Holds the same bean objects as medalList, in the order they were checked; setAllChecked
     * replaces that order with list order.
     */
    private List<NorraRiaMyMedals.NorraRiaMedalBean> selectedMedals = new ArrayList<>();
    /**
     * Called from row clicks without a null check, so it must be set before any wear button or
     * check box is tapped.
     */
    private MedalActionListener actionListener;
    private int assistTextColor;
    private int pinkColor;

    /**
     * Resolves the three colours once here so that every bind call can reuse them instead of
     * looking them up per row.
     */
    MedalAdapter(Context context) {
        grayColor = context.getResources().getColor(ResourceIds5.Color2.gray);
        assistTextColor = context.getResources().getColor(ResourceIds5.Color2.theme_color_live_text_assist_dark);
        pinkColor = ThemeUtils.getThemeColor(context, ResourceIds5.Color2.live_daynight_text_color_pink);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds5.Layout2.bili_app_layout_list_item_medal_footer, parent, false);
            holder = new FooterViewHolder(view);
        } else if (viewType == VIEW_TYPE_IN_WEAR) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds5.Layout2.bili_app_list_item_live_medal_in_wear, parent, false);
            holder = new InWearViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds5.Layout2.bili_app_list_item_live_medal, parent, false);
            holder = new MedalViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // With n medals there are n + 1 rows, the last being the footer. An empty list yields 0
        // rows, so no footer is shown.
        return medalList == null || medalList.size() == 0 ? 0 : medalList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index medalList.size(), one past the last medal; checking it first
        // keeps get(position) in range.
        if (position == medalList.size()) return VIEW_TYPE_FOOTER;
        if (medalList.get(position).getWearStatus() == 1) return VIEW_TYPE_IN_WEAR;
        // Medals with any wear status other than 1 fall through to the default type 0 and use the
        // plain medal layout.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // InWearViewHolder extends MedalViewHolder, so worn rows are bound here too; only the
        // footer skips binding.
        if (holder instanceof MedalViewHolder)
            ((MedalViewHolder) holder).bind(getMedal(position), editMode, position, grayColor, pinkColor, assistTextColor);
    }

    //-----------------------------public method---------------------------------//

    /**
     * 获取指定position的勋章bean
     */
    public NorraRiaMyMedals.NorraRiaMedalBean getMedal(int position) {
        return medalList.get(position);
    }

    /**
     * 设置勋章列表
     */
    public void setMedals(List<NorraRiaMyMedals.NorraRiaMedalBean> medals) {
        // A null argument is ignored and leaves the current list and selection untouched.
        // Otherwise the contents are copied, so later changes to the caller's list do not reach
        // the adapter.
        if (null != medals) {
            this.medalList.clear();
            this.medalList.addAll(medals);
            notifyDataSetChanged();
        }
    }

    /**
     * 进入编辑模式
     */
    public void enterEditMode() {
        editMode = true;
        notifyDataSetChanged();
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        // Unchecks every bean and empties the selection so that the next entry into edit mode
        // starts with nothing selected.
        editMode = false;
        for (NorraRiaMyMedals.NorraRiaMedalBean medal : medalList) {
            medal.setChecked(false);
        }
        selectedMedals.clear();
        notifyDataSetChanged();
    }

    /**
     * 删除选中的勋章
     */
    public void deleteSelected() {
        // Drops from the displayed list every entry that is in the selection, then empties the
        // selection so the count goes back to 0.
        medalList.removeAll(selectedMedals);
        selectedMedals.clear();
        notifyDataSetChanged();
    }

    /**
     * 佩戴勋章
     */
    public void wearMedal(NorraRiaMyMedals.NorraRiaMedalBean medal) {
        for (NorraRiaMyMedals.NorraRiaMedalBean medalBean : medalList) {
            // Stops at the first other medal found worn. After the loop the given medal is the one
            // marked worn, and the rows are redrawn so that worn medals get the in-wear layout.
            if (medalBean.getMedalId() != medal.getMedalId() && medalBean.getWearStatus() == 1) {
                medalBean.setWearStatus(0);
                break;
            }
        }
        medal.setWearStatus(1);
        notifyDataSetChanged();
    }

    /**
     * 取消佩戴勋章
     */
    public void unwearMedal(NorraRiaMyMedals.NorraRiaMedalBean medal) {
        medal.setWearStatus(0);
        notifyDataSetChanged();
    }

    /**
     * A row's check box has already flipped its medal and the selection (see bind); the row is
     * drawn again with that state.
     */
    public void toggleSelection(int position) {
        notifyItemChanged(position);
    }

    /**
     * 全选或取消全选所有勋章
     */
    public void setAllChecked(boolean allChecked) {
        // Flags and selection are kept in step. Selecting all copies every bean into
        // selectedMedals, and clearing empties it, so getSelectedCount matches the number of
        // checked rows.
        for (NorraRiaMyMedals.NorraRiaMedalBean medal : medalList) {
            medal.setChecked(allChecked);
        }
        notifyDataSetChanged();
        if (allChecked) {
            selectedMedals.clear();
            selectedMedals.addAll(medalList);
        } else {
            selectedMedals.clear();
        }
    }

    /**
     * 全选的勋章是否等于所有的勋章
     */
    public boolean isAllSelected() {
        // Compares counts only. An empty list with an empty selection counts as all selected.
        return selectedMedals.size() == medalList.size();
    }

    /**
     * 选中的勋章数量
     *
     * @return 选中的勋章数量
     */
    public int getSelectedCount() {
        return selectedMedals.size();
    }

    /**
     * 获取所有选中的勋章的id
     *
     * @return 选中的勋章的id, 用逗号隔开
     */
    public String getSelectedIds() {
        String destStr;
        if (null == selectedMedals || selectedMedals.size() == 0) {
            destStr = "";
        } else {
            // Each id is followed by a comma. For ids 3 and 7 the builder holds "3,7,", and
            // substring drops the last character to give "3,7". With no selection the result is
            // "".
            StringBuilder builder = new StringBuilder();
            for (NorraRiaMyMedals.NorraRiaMedalBean selectedMedal : selectedMedals) {
                builder.append(selectedMedal.getMedalId()).append(",");
            }
            destStr = builder.substring(0, builder.length() - 1);
        }
        return destStr;
    }

    public void setOnMedalActionListener(MedalActionListener actionListener) {
        this.actionListener = actionListener;
    }

    //--------------------------------MedalViewHolder---------------------------------//
    private class MedalViewHolder extends RecyclerView.ViewHolder {
        TextView medalBadge;
        TextView targetNameView;
        TextView wearButton;
        CheckBox checkBox;
        PercentBarTextView progressBar;
        TextView todayCurrentEmpirical;
        TextView todayAllEmpirical;
        TextView currentEmpirical;
        TextView allEmpirical;

        public MedalViewHolder(View itemView) {
            super(itemView);
            medalBadge = itemView.findViewById(ResourceIds5.Id.action_1);
            targetNameView = itemView.findViewById(ResourceIds5.Id.action_2);
            wearButton = itemView.findViewById(ResourceIds5.Id.action_4);
            checkBox = itemView.findViewById(ResourceIds5.Id.check);
            progressBar = itemView.findViewById(ResourceIds5.Id.progress);
            todayCurrentEmpirical = itemView.findViewById(ResourceIds5.Id.today_current_empirical);
            todayAllEmpirical = itemView.findViewById(ResourceIds5.Id.today_all_empirical);
            currentEmpirical = itemView.findViewById(ResourceIds5.Id.current_empirical);
            allEmpirical = itemView.findViewById(ResourceIds5.Id.all_empirical);
        }

        /**
         * Fills one medal row. Edit mode swaps the wear button for a check box, and the bean's
         * wear status picks the button text, background and colour.
         */
        public void bind(NorraRiaMyMedals.NorraRiaMedalBean bean, boolean isEditMode, int position, int titleColor, int pinkColor, int assistTextColor) {
            // A null bean leaves the recycled row showing whatever it held before.
            if (bean == null) {
                return;
            }
            //勋章逻辑
            LiveTextFormatter.setSpannedText(medalBadge, bean.getMedalColor(),
                    bean.getMedalName(), bean.getMedalLevel(), GuardResources.INSTANCE.getPaddingSmall(), GuardResources.INSTANCE.getPaddingTiny(), bean.getTargetId());
            targetNameView.setText(bean.getTargetName());

            //编辑模式下左右项的显示逻辑
            wearButton.setText(bean.getWearStatus() == 1 ? ResourceIds5.LiveStringIds.cancel_wear_medal : ResourceIds5.LiveStringIds.wear_medal);
            wearButton.setBackgroundResource(bean.getWearStatus() == 1 ? ResourceIds5.Drawable2.bg_live_medal_status_cancel_wear : ResourceIds5.Drawable2.bg_live_medal_status_wear);
            wearButton.setTextColor(bean.getWearStatus() == 1 ? assistTextColor : pinkColor);
            // The listener gets the button view, so the bean is stored on it for onMedalClick to
            // read back.
            wearButton.setTag(bean);

            // The position is stored on the check box so the listener can pass it on, for example
            // to toggleSelection.
            checkBox.setTag(position);

            wearButton.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
            checkBox.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            checkBox.setChecked(bean.isChecked());
            // Listeners are set again on every bind, so a recycled row always acts on the bean it
            // currently shows.
            wearButton.setOnClickListener(view -> actionListener.onMedalClick(view));
            checkBox.setOnClickListener(view -> {
                // The click flips the bean's flag and adds it to or removes it from the selection
                // before the listener runs, so the listener already sees the new count.
                bean.setChecked(!bean.isChecked());
                if (bean.isChecked()) {
                    selectedMedals.add(bean);
                } else {
                    selectedMedals.remove(bean);
                }
                actionListener.onMedalRemoved(view);
            });

            //底部的进度条逻辑
            if (bean.getWearStatus() == 1) {
                // For a worn medal the current and today values are shown disabled; any other
                // status enables them.
                todayCurrentEmpirical.setEnabled(false);
                currentEmpirical.setEnabled(false);
            } else {
                todayCurrentEmpirical.setEnabled(true);
                currentEmpirical.setEnabled(true);
            }
            progressBar.setProgressColor(ColorHelper.toOpaqueColor(bean.getMedalColor()));
            // The bar is filled from current intimacy toward the next level's intimacy, drawn in
            // the medal colour made opaque.
            progressBar.setProgress(bean.getIntimacy(), bean.getNextIntimacy());
            todayCurrentEmpirical.setText(String.valueOf(bean.getTodayFeed()));
            todayAllEmpirical.setText(itemView.getContext().getString(ResourceIds5.LiveStringIds.live_medal_today_score, bean.getDayLimit()));
            currentEmpirical.setText(String.valueOf(bean.getIntimacy()));
            // Below the threshold, for example 1200 of 2000, the bar shows and the target 2000 is
            // formatted into the label. At or above it, the bar hides and the max-level text
            // replaces the target.
            if (bean.getIntimacy() < bean.getNextIntimacy()) {
                progressBar.setVisibility(View.VISIBLE);
                String formatAllEmpirical = itemView.getContext()
                        .getString(ResourceIds5.LiveStringIds.live_medal_persent,
                                FormatUtils.INSTANCE.formatExperience(itemView.getContext(),
                                        Float.valueOf(bean.getNextIntimacy()).floatValue()));
                allEmpirical.setText(formatAllEmpirical);
            } else {
                progressBar.setVisibility(View.GONE);
                allEmpirical.setText(itemView.getContext().getString(ResourceIds5.LiveStringIds.live_medal_level_max));
            }
        }

    }

    //--------------------------------InWearViewHolder--------------------------------//
    private class InWearViewHolder extends MedalViewHolder {

        public InWearViewHolder(View itemView) {
            super(itemView);
        }
    }

    //--------------------------------FooterViewHolder--------------------------------//
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(View itemView) {
            super(itemView);

            // The footer text is built once when the holder is created; footers are never bound
            // again.
            final TextView hintView = itemView.findViewById(ResourceIds5.Id.qaq);
            hintView.setText(buildHintText(itemView));
            // Make the link clickable. Without this, it would not receive the click.
            hintView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @NonNull
        private SpannableStringBuilder buildHintText(View itemView) {
            final Context context = itemView.getContext();
            // Tapping anywhere on the hint opens the fixed fan-medal page inside the app.
            final ClickableSpan handleClickSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    LiveRoomRoutes.openUriInApp(context,"https://live.bilibili.com/p/html/live-app-fansmedal/index.html");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Sets only the link colour without calling the superclass, so this span draws
                    // no underline of its own; the UnderlineSpan below adds it.
                    ds.setColor(ds.linkColor);
                }
            };

            SpannableStringBuilder builder = new SpannableStringBuilder(
                    context.getString(ResourceIds5.LiveStringIds.hint_qaq));
            int qaqLength = builder.length();

            // Both spans cover the whole hint string, from 0 to its length.
            builder.setSpan(handleClickSpan, 0, qaqLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new UnderlineSpan(), 0, qaqLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return builder;
        }
    }

    //--------------------------------MedalActionListener--------------------------------//
    public interface MedalActionListener {
        /**
         * Receives the wear button, whose tag holds the medal bean.
         */
        void onMedalClick(View view);

        /**
         * Receives the check box after the bean and selection have changed; its tag holds the row
         * position.
         */
        void onMedalRemoved(View view);
    }

}
