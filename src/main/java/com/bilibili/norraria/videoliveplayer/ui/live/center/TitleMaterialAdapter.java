/*
 * Backs a grid of title materials plus, once a title is set, one trailing null entry that stands
 * for the title itself and is drawn with a shimmer holder. One selected position and a base count
 * for the title entry are tracked. A tap selects only an item with stock and reports it to the
 * listener, and callers then write counts back through updateSelectedNum or setBaseNum. Totals,
 * scores and the selected-id JSON combine each real material's mSelectedNum with baseNum.
 * setTitleInfo must be called before setMaterials for the title entry to be appended.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.center;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.NightCoverGrayscaleProcessor;
import common.R;
import app.player.ThemeManager;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitle;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitleMaterial;
import com.bilibili.bplus.clipvideo.ui.newdetail.widget.ShimmerLayout;
import com.bilibili.lib.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

public class TitleMaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A null list entry uses the shimmer type, and a real material uses the normal type.
     */
    private static final int VIEW_TYPE_SHIMMER = 1;
    private static final int VIEW_TYPE_NORMAL = 2;

    /** 称号项已选的数目 */
    private int baseNum;
    /** 已选的索引 */
    private int selectedIndex = -1;
    private Context context;
    private List<NorraRiaTitleMaterial> materials;
    private NorraRiaTitle title;
    /**
     * Stock of the title itself; the title entry uses it where materials use mNum.
     */
    private int materialCount;

    private OnMaterialSelectListener selectListener;

    public TitleMaterialAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies into the adapter's own list, appends the null title marker when a title is set, and
     * clears both the selection and the base count.
     */
    public void setMaterials(List<NorraRiaTitleMaterial> materials) {
        if (this.materials == null) {
            this.materials = new ArrayList<>();
        }
        this.materials.clear();
        if (materials != null) {
            this.materials.addAll(materials);
        }
        if (title != null) {
            // getItemViewType relies on this null to pick the shimmer type; every loop below skips
            // nulls.
            this.materials.add(null);
        }

        resetSelection();
        notifyDataSetChanged();
    }

    private void resetSelection() {
        selectedIndex = -1;
        baseNum = 0;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_SHIMMER) {
            ShimmerViewHolder holder = new ShimmerViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.bili_app_fragment_live_title_factory_v2_item, viewGroup, false));
            return holder;
        }
        MaterialViewHolder holder = new MaterialViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.bili_app_fragment_live_title_factory_v2_item, viewGroup, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder_, int position) {
        if (holder_ instanceof ShimmerViewHolder) {
            ShimmerViewHolder holder = (ShimmerViewHolder) holder_;
            // Stopped first so a recycled holder doesn't keep animating when the title no longer
            // asks for shimmer.
            holder.shimmer.stopShimmerAnimation();
            // Local copy shadows the field; the click lambda below captures it.
            NorraRiaTitle title = this.title;
            boolean isSelected = selectedIndex == holder.getAdapterPosition();

            // show material status
            holder.materialNum.setText(
                    holder.selectNum.getContext().getString(
                            R.string.live_center_title_factory_has_material_num
                            , materialCount));
            // The icon's enabled state marks selection, and zero stock loads the image through the
            // grayscale processor.
            holder.icon.setEnabled(isSelected);
            if (materialCount <= 0) {
                ImageLoader.getInstance().loadImageWithRequest(title.mTitleImg, holder.icon,
                        new NightCoverGrayscaleProcessor());
            } else {
                ImageLoader.getInstance().loadImage(title.mTitleImg, holder.icon);
            }
            // The count is left blank at zero and colored secondary only when positive.
            holder.selectNum.setText(
                    baseNum > 0 ? String.valueOf(baseNum) : "");
            holder.selectNum.setTextColor(baseNum > 0
                    ? ThemeUtils.getColor(context, R.color.theme_color_secondary)
                    : ThemeUtils.getColor(context, R.color.theme_color_text_tertiary));
            holder.materialName
                    .setText(holder.materialName.getContext()
                            .getString(R.string.live_center_title_factory_same_title));

            holder.itemView.setOnClickListener(view -> {
                //click not current selected
                if (selectedIndex != holder.getAdapterPosition() && materialCount > 0) {
                    if (selectedIndex >= 0)
                        notifyItemChanged(selectedIndex);
                    selectedIndex = holder.getAdapterPosition();
                    notifyItemChanged(holder.getAdapterPosition());
                }
                //click enableds materials
                if (materialCount > 0 ) {
                    if (selectListener != null) {
                        selectListener.onTitleSelected(holder.getAdapterPosition(), title);
                    }
                } else {
                    ToastHelper.showShort(view.getContext(),
                            R.string.live_center_title_factory_get_material_tips);
                }
            });

            if (title.isShimmer()) {
                holder.shimmer.startShimmerAnimation();
            }
        } else {
            MaterialViewHolder holder = (MaterialViewHolder) holder_;
            // Never null here, since null entries bind as the shimmer type.
            NorraRiaTitleMaterial material = materials.get(position);
            boolean isSelected = selectedIndex == holder.getAdapterPosition();

            // show material status
            holder.materialNum.setText(
                    holder.selectNum.getContext().getString(
                            R.string.live_center_title_factory_has_material_num
                            , material.mNum));
            holder.icon.setEnabled(isSelected);
            if (material.mNum <= 0) {
                ImageLoader.getInstance().loadImageWithRequest(material.mImg, holder.icon,
                        new NightCoverGrayscaleProcessor());
            } else {
                ImageLoader.getInstance().loadImage(material.mImg, holder.icon);
            }
            holder.selectNum.setText(
                    material.mSelectedNum > 0 ? String.valueOf(material.mSelectedNum) : "");
            holder.selectNum.setTextColor(material.mSelectedNum > 0
                    ? ThemeUtils.getColor(context, R.color.theme_color_secondary)
                    : ThemeUtils.getColor(context, R.color.theme_color_text_tertiary));
            holder.materialName.setText(material.mName);

            // Same selection rules as the title entry, keyed on the material's own mNum, and it
            // reports through onMaterialSelected.
            holder.itemView.setOnClickListener(view -> {
                //click not current selected
                if (selectedIndex != holder.getAdapterPosition() && material.mNum > 0) {
                    if (selectedIndex >= 0) {
                        notifyItemChanged(selectedIndex);
                    }
                    selectedIndex = holder.getAdapterPosition();
                    notifyItemChanged(holder.getAdapterPosition());
                }
                //click enableds materials
                if (material.mNum > 0) {
                    if (selectListener != null) {
                        selectListener.onMaterialSelected(holder.getAdapterPosition(), material);
                    }
                } else {
                    ToastHelper.showShort(view.getContext(),
                            R.string.live_center_title_factory_get_material_tips);
                }
            });
        }

        // Night mode dims the whole item to 70 percent opacity.
        if (ThemeManager.isNightMode()) {
            holder_.itemView.setAlpha(0.7f);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops the animation when a shimmer holder leaves the screen.
        if (holder instanceof ShimmerViewHolder) {
            ((ShimmerViewHolder) holder).stopShimmer();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (materials != null && materials.get(position) == null)
                ? VIEW_TYPE_SHIMMER
                : VIEW_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return materials == null ? 0 : materials.size();
    }

    /**
     * Ignored when nothing is selected or the count is negative; otherwise it stores the count and
     * redraws that item.
     */
    public void updateSelectedNum(int num) {
        if (selectedIndex >= 0 && num >= 0) {
            materials.get(selectedIndex).mSelectedNum = num;
            notifyItemChanged(selectedIndex);
        }
    }

    /**
     * Adds baseNum to every real material's selected count; for example, base 2 with materials at
     * 3 and 1 gives 6.
     */
    public int getTotalSelectedNum() {
        int total = 0;

        for (NorraRiaTitleMaterial material : materials) {
            total = material != null ? material.mSelectedNum + total : total;
        }

        return baseNum + total;
    }

    public void setBaseNum(int baseNum) {
        this.baseNum = baseNum;
        // Redraws the selected position so the new count shows.
        notifyItemChanged(selectedIndex);
    }

    /**
     * With baseNum 2 at unitScore 100 and one material selected 3 times at score 50, the result is
     * 200 + 150 = 350.
     */
    public long calcTotalScore(long unitScore) {
        long num = materials == null || materials.isEmpty()
                ? 0
                : materials.stream().filter(material -> material != null && material.mSelectedNum > 0)
                .mapToLong(material -> (long) material.mSelectedNum * material.mScore)
                .sum();

        return baseNum * unitScore + num;
    }

    /**
     * Same as calcTotalScore but skips the selected position; in the example above, with that
     * material selected, it returns 200.
     */
    public long calcScoreExceptSelected(long unitScore) {
        long num = materials == null || materials.isEmpty()
                ? 0
                : IntStream.range(0, materials.size())
                          .mapToLong(index -> {
                              NorraRiaTitleMaterial material = materials.get(index);
                              if (material == null
                                      || material.mSelectedNum <= 0
                                      || selectedIndex == index) {
                                  return 0;
                              }

                              return material.mSelectedNum * material.mScore;
                          }).sum();

        return baseNum * unitScore + num;
    }

    /**
     * 根据应加金币数和单个称号单价计算需要加多少个
     * @param needAddScore 应加的金币数
     * @param unitScore 单个称号单价
     * @return 需要加的称号的数目，只能加整数个
     */
    public int calcNeededCount(double needAddScore, long unitScore) {
        // A non-positive amount returns the ceiling of the quotient: -250 at 100 gives -2, and 0
        // gives 0.
        if (needAddScore <= 0) {
            return (int) Math.ceil(needAddScore / unitScore);
        }

        //不足一个单价时按一个计
        if (needAddScore > 0 && needAddScore < unitScore) {
            return (int) Math.ceil((double) unitScore / unitScore);
        }

        // Otherwise it rounds up, so 250 at 100 gives 3.
        return (int) Math.ceil(needAddScore / unitScore);
    }

    public int getBaseNum() {
        return baseNum;
    }

    /**
     * Builds a JSON object of material id to selected count, both as strings, for materials with a
     * positive count; HashMap gives no key order.
     */
    public String getSelectedJson() {
        Map<String, Object> selectIds = new HashMap<>();
        for (NorraRiaTitleMaterial material : materials) {
            if (material != null && material.mSelectedNum > 0) {
                selectIds.put("" + material.mId, "" + material.mSelectedNum);
            }
        }

        return new JSONObject(selectIds).toJSONString();
    }

    public int getMaterialCount() {
        return materialCount;
    }

    /**
     * Sums the stock of real materials only; the title's materialCount is not included.
     */
    public int getTotalMaterialNum() {
        int total = 0;

        for (NorraRiaTitleMaterial material: materials) {
            total = material != null ? material.mNum + total : total;
        }

        return total;
    }

    /**
     * Does not notify the view; the title entry appears only after the next setMaterials.
     */
    public void setTitleInfo(NorraRiaTitle title, int materialCount) {
        this.title = title;
        this.materialCount = materialCount;
    }

    public int getTitleMaterialCount() {
        return materialCount;
    }

    public void setSelectListener(OnMaterialSelectListener listener) {
        selectListener = listener;
    }

    /**
     * Also returns null while the title entry is selected, because its list slot holds null.
     */
    public NorraRiaTitleMaterial getSelectedMaterial() {
        if (selectedIndex >= 0 && selectedIndex < getItemCount()) {
            return materials.get(selectedIndex);
        }

        return null;
    }

    public static class MaterialViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView selectNum;
        TextView materialName;
        TextView materialNum;

        public MaterialViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.material_icon);
            selectNum = itemView.findViewById(R.id.select_num);
            materialName = itemView.findViewById(R.id.material_name);
            materialNum = itemView.findViewById(R.id.material_num);
        }
    }

    /**
     * Uses the same item layout as MaterialViewHolder, plus the shimmer container.
     */
    public static class ShimmerViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView selectNum;
        ShimmerLayout shimmer;
        TextView materialName;
        TextView materialNum;

        public ShimmerViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.material_icon);
            selectNum = itemView.findViewById(R.id.select_num);
            shimmer = itemView.findViewById(R.id.shimmer);
            materialName = itemView.findViewById(R.id.material_name);
            materialNum = itemView.findViewById(R.id.material_num);
        }

        public void stopShimmer() {
            shimmer.stopShimmerAnimation();
        }
    }

    /**
     * onTitleSelected fires for the title entry and onMaterialSelected for a real material, each
     * only when that entry has stock.
     */
    public interface OnMaterialSelectListener {
        void onTitleSelected(int position, NorraRiaTitle title);
        void onMaterialSelected(int position, NorraRiaTitleMaterial material);
    }
}
