/*
 * Renders one recycler row that previews the creator's drafts from the indexBean the caller
 * assigns, showing at most the first three as equal-width tiles with a cover and a duration.
 * createViewHolder builds a DraftViewHolder only for the view type given at construction, and
 * getCount5 hides the row when there are no drafts. Tapping a tile looks the draft up in
 * DraftStore and then reopens it for editing, offers to delete it, or starts ManuscriptUpActivity.
 * The manage label opens the draft manager, and both screens are started through the fragment with
 * request code 0x11.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.magicasakura.widgets.TintLinearLayout;
import com.bilibili.upper.activity.DraftManagerActivity;
import com.bilibili.upper.api.bean.UpperCenterIndexBean;
import com.bilibili.upper.contribute.up.ui.ManuscriptUpActivity;
import com.bilibili.upper.draft.DraftBean;
import com.bilibili.upper.draft.DraftItemBean;
import com.bilibili.upper.draft.DraftStore;
import com.bilibili.upper.draft.DraftUtils;

import java.io.File;

public class DraftSection extends RenderableSection {

    /**
     * Fragment that starts every screen from this section, so activity results return to it; its
     * applyIndexBean is called after a draft is opened for editing or deleted.
     */
    private final UpperCenterFragment listener;
    private final int viewType;

    /**
     * Assigned from outside before layout; getItem2 returns it for any position, and a null bean
     * or an empty draftList gives the section zero rows.
     */
    public UpperCenterIndexBean indexBean;

    public static DraftSection create(int viewType, UpperCenterFragment listener) {
        return new DraftSection(viewType, listener);
    }

    public DraftSection(int viewType, UpperCenterFragment listener) {
        this.viewType = viewType;
        this.listener = listener;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        if (viewType == this.viewType) {

            return new DraftViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bili_app_list_item_upper_draft, parent, false), listener);

        }
        return null;
    }

    @Override
    public Object getItem2(int position) {
        return indexBean;
    }

    /**
     * Yields at most one row, because the whole draft strip is a single item that exists only when
     * draftList has at least one entry.
     */
    @Override
    public int getCount5() {
        //noinspection ConstantConditions
        return indexBean != null && indexBean.draftList != null && indexBean.draftList.size() != 0
            ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    private static class DraftViewHolder extends RecyclerAdapterBase.ViewHolderBase implements
            View.OnClickListener {

        final TintLinearLayout manageLabel;
        final LinearLayout container;
        Context context;
        final UpperCenterFragment listener;

        public DraftViewHolder(View itemView, UpperCenterFragment listener) {
            super(itemView);
            context = itemView.getContext();
            this.listener = listener;
            manageLabel = itemView.findViewById(R.id.ll_manage_label);
            container = itemView.findViewById(R.id.ll_container);
            manageLabel.setOnClickListener(this);
        }

        @Override
        public void bindData(final Object data) {

            if (data == null) {
                return;
            }
            UpperCenterIndexBean apply = (UpperCenterIndexBean) data;
            if (apply.draftList == null || apply.draftList.size() == 0) {
                return;
            }
            // 取前3个的数据
            int count = apply.draftList.size();
            // Caps the tiles at three: five drafts give a count of 3, and two drafts give 2.
            count = count >= 3 ? 3 : count;
            // The holder can be rebound with fresh data, so earlier tiles are removed first;
            // without this, each bind would append another set.
            container.removeAllViews();

            for (int i = 0; i < count; i++) {
                final DraftItemBean item = apply.draftList.get(i);
                View draftItem = LayoutInflater.
                    from(context).
                    inflate(R.layout.bili_app_layout_list_item_home_draft, null);
                // Inflating with a null parent drops the layout root's params, so they are set
                // here; a width of 0 with weight 1 makes the tiles split the container's width
                // evenly.
                final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT);
                p.weight = 1.f;
                draftItem.setLayoutParams(p);
                TextView duration = draftItem.findViewById(R.id.duration);
                if (!TextUtils.isEmpty(item.duration)) {
                    duration.setText(item.duration);
                } else {
                    // 添加默认值
                    duration.setText(R.string.upper_zero_minute);
                }
                ImageView cover = draftItem.findViewById(R.id.cover);
                // A remote picture wins; otherwise a local cover file, if there is one, is turned
                // into a file URI for the image loader, and with neither the cover is left
                // untouched.
                if (!TextUtils.isEmpty(item.pic)) {
                    ImageLoader.getInstance().loadImage(item.pic, cover);
                } else {
                    if (!TextUtils.isEmpty(item.draftCoverPath)) {
                        ImageLoader.getInstance().loadImage(Uri.fromFile(new File(item.draftCoverPath)).toString(), cover);
                    }
                }
                final int index = i;
                draftItem.setOnClickListener(v -> {
                    // Reports the tile position one-based, so the first tile reports 1.
                    UploadReporter.reportDraftSectionClick(index + 1);

                    final DraftBean draft = DraftStore.getInstance(context).getDraftById(item.draftId);
                    // A draft that is missing from the store or fails validate() is offered for
                    // deletion rather than opened.
                    boolean isValid = draft != null && draft.validate();
                    if (isValid) {
                        if (DraftUtils.isEditType(draft.current)) {// 判断是否是编辑态草稿
                            DraftUtils.openEditDraft(listener.getContext(), draft);
                            listener.applyIndexBean(apply);
                            return;
                        }
                        // A draft at the current_video step for which DraftUtils.hasOldDraft is
                        // true is also offered for deletion instead of being reopened.
                        if (draft.current.equals("current_video") && DraftUtils.hasOldDraft(context, item.draftId)) {
                            showDeleteDialog(item, apply);
                            return;
                        }
                    } else {
                        showDeleteDialog(item, apply);
                        return;
                    }
                    // Only a valid draft that is neither in edit state nor stopped by the check
                    // above reaches this point; its draftId and bgmSid travel as extras.
                    Intent intent = new Intent(context, ManuscriptUpActivity.class);
                    intent.putExtra("FROM_WHERE", 3);
                    intent.putExtra("INTENTE_DATA_DRAFTID", item.draftId);
                    intent.putExtra("edit_bgm_sid", item.bgmSid);
                    listener.startActivityForResult(intent, 0x11);
                });

                container.addView(draftItem);

            }
        }

        /**
         * Deletion happens only on the positive button, and dismissing the dialog keeps the draft.
         * After deleting, applyIndexBean is called with the bean the tiles were built from.
         */
        private void showDeleteDialog(final DraftItemBean item, final UpperCenterIndexBean apply) {
                new AlertDialog.Builder(context)
                        .setMessage("肥肠抱歉，由于功能升级无法兼容旧版草稿，点击“确定”后删除。")
                        .setPositiveButton("确定", (dialog, which) -> {
                            DraftStore.getInstance(context).deleteDraft(item.draftId);
                            listener.applyIndexBean(apply);
                        }).show();
        }

        @Override
        public void onClick(View v) {
            // Opens the draft manager with the same request code 0x11 as a tile click, so the
            // fragment handles both results through one code.
            if (v.getId() == R.id.ll_manage_label) {
                UploadReporter.reportDraftClickEntry();

                final Context context = v.getContext();
                Intent intent = DraftManagerActivity.createIntent(context, false, 0x01);
                listener.startActivityForResult(intent, 0x11);
            }
        }
    }
}
