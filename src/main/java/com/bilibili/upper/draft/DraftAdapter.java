/*
 * Shows saved drafts in a RecyclerView and routes taps on them. Each row is built from one
 * DraftItemBean, and each holder gets a delete listener that removes the draft from DraftStore,
 * drops it from the shared list and asks the fragment to refresh. A row tap reloads the full
 * DraftBean by id and, by its stored state, opens the editor or the upload screen, or offers to
 * delete a draft it cannot open. The more button reaches the same listener only after a bottom
 * sheet and a confirmation dialog.
 */
package com.bilibili.upper.draft;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ClickDebouncer;
import app.player.EditVideoDraftChecker;
import app.player.ResourceIds9;
import app.player.ToastHelper;
import app.player.UploadReporter;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class DraftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and shared with the caller, so a delete removes the bean from the caller's own list
     * too. Null is allowed and counts as zero rows.
     */
    public List<DraftItemBean> drafts;
    private final Context context;
    private final DraftListFragment fragment;
    /**
     * 1 selects the dark row layout and hides the more button; any other value, including the
     * default 0, gives the normal layout with the button shown.
     */
    private int theme;

    public DraftAdapter(DraftListFragment fragment, List<DraftItemBean> drafts) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.drafts = drafts;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is chosen when a holder is created, so a later setTheme changes only rows
        // created afterwards. The more button's visibility follows the theme on every bind.
        View view = LayoutInflater.from(parent.getContext()).inflate(1 == theme ?
                ResourceIds9.Layout2.bili_app_layout_list_item_draft_dark_theme
                : ResourceIds9.Layout2.bili_app_layout_list_item_draft, null);
        DraftViewHolder holder = new DraftViewHolder(fragment, view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        DraftViewHolder vh = (DraftViewHolder) holder;
        // A fresh listener is set on every bind, so a recycled holder deletes through this
        // adapter's current list. The bean is removed by identity, since DraftItemBean has no
        // equals of its own. refreshDrafts is skipped when the fragment had no context when this
        // adapter was built.
        vh.setListener(new DraftViewHolder.OnDeleteListener() {
            @Override
            public void onDelete(DraftItemBean bean) {
                DraftStore.getInstance(context).deleteDraft(bean.draftId);
                if(drafts != null) {
                    drafts.remove(bean);
                }
                if(context != null) {
                    fragment.refreshDrafts();
                }
            }
        });

        // drafts must be non-null here; getItemCount gives 0 for a null list, so no row is bound
        // then.
        vh.bind(drafts.get(position), position);

        vh.more.setVisibility(1 == theme ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return drafts == null? 0 : drafts.size();
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    static class DraftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final DraftListFragment fragment;
        final ImageView cover;
        final TextView duration;
        final TextView description;
        final View more;
        final TintTextView time;
        final View draftLayout;
        int position;
        final WeakReference<Context> contextRef;

        public DraftViewHolder(final DraftListFragment fragment, View itemView) {
            super(itemView);
            this.fragment = fragment;
            cover = (ImageView) itemView.findViewById(ResourceIds9.Id.cover);
            duration = (TextView) itemView.findViewById(ResourceIds9.Id.duration);
            description = (TextView) itemView.findViewById(ResourceIds9.Id.desc);
            more = itemView.findViewById(ResourceIds9.Id.more);
            time = (TintTextView) itemView.findViewById(ResourceIds9.Id.time);
            draftLayout = itemView.findViewById(ResourceIds9.Id.draft_layout);

            // Both views share this holder as click listener; onClick tells them apart by view id
            // and reads the bound bean from the view tag.
            more.setVisibility(View.VISIBLE);
            more.setOnClickListener(this);
            draftLayout.setOnClickListener(this);

            contextRef = new WeakReference<>(itemView.getContext());
        }

        /**
         * With a null bean nothing changes, so the views and tags keep what the previous bind
         * left. The cover comes from pic first, else from draftCoverPath as a file URI; with
         * neither, the old image stays.
         */
        public void bind(DraftItemBean bean, final int position) {
            this.position = position;

            if (bean != null) {
                if (TextUtils.isEmpty(bean.pic)) {
                    if (!TextUtils.isEmpty(bean.draftCoverPath)) {
                        ImageLoader.getInstance().loadImage(Uri.fromFile(new File(bean.draftCoverPath)).toString(), cover);
                    }
                } else {
                    ImageLoader.getInstance().loadImage(bean.pic, cover);
                }

                description.setText(TextUtils.isEmpty(bean.title) ? "无标题" : bean.title);

                time.setText(bean.time);

                if (!TextUtils.isEmpty(bean.duration)) {
                    duration.setText(bean.duration);
                } else {
                    duration.setText(ResourceIds9.Strings.upper_zero_minute);
                }

                more.setTag(bean);
                draftLayout.setTag(bean);
            }
        }

        @Override
        public void onClick(View view) {
            final DraftItemBean tag = (DraftItemBean) view.getTag();
            if (view.getId() == ResourceIds9.Id.more) {
                showMoreMenu(view.getContext(), tag);
            } else {
                // Rapid repeated taps on the row are dropped; the more button has no such check.
                if (ClickDebouncer.isRapidClick()) return;

                UploadReporter.reportContributionDraftClick(fragment.getJumpFrom());
                // The list item holds only display fields, so the full record is reloaded by id to
                // learn its state and file paths.
                final DraftBean current = DraftStore.getInstance(contextRef.get()).getDraftById(tag.draftId);
                BLog.e("DraftAdapter", "draft current: " + current);
                // A missing row or one with an empty state is treated as an old-format draft and
                // only offered for deletion. A valid draft whose state is neither an edit type nor
                // current_upload does nothing.
                if (current != null && current.validate()) {
                    if (DraftUtils.isEditType(current.current)) {
                        DraftUtils.openEditDraft(contextRef.get(), current);
                    } else if (current.current.equals(DraftBean.current_upload)) {
                        // The expression reduces to: file_path exists or result_file is non-empty.
                        // For example, a missing file with a result path set gives true, while a
                        // missing file with no result gives false and the lost-draft toast.
                        boolean inUp = !(!EditVideoDraftChecker.fileExists(current.filePath)
                                                    && (EditVideoDraftChecker.fileExists(current.filePath)
                                                            || TextUtils.isEmpty(current.resultFile)));
                        if (inUp) {
                            DraftUtils.openUpDraft(contextRef.get(), fragment, tag, 3);
                        } else {
                            ToastHelper.showShort(contextRef.get(), contextRef.get().getString(ResourceIds9.Strings.upper_draft_lost_tip));
                        }
                    }
                } else {
                    showOldDraftDialog(tag);
                }

            }
        }

        /**
         * The dialog has only a confirm button, and confirming deletes the draft through the same
         * listener the list uses.
         */
        private void showOldDraftDialog(final DraftItemBean tag) {
            new AlertDialog.Builder(contextRef.get())
                    .setMessage("肥肠抱歉，由于功能升级无法兼容旧版草稿，点击“确定”后删除。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (listener != null) {
                                listener.onDelete(tag);
                            }
                        }
                    }).show();
        }

        /**
         * Cancel reports 0 and closes the sheet; delete closes it and opens a second confirmation,
         * so nothing is deleted straight from this sheet.
         */
        private void showMoreMenu(Context context, DraftItemBean tag) {
            final BottomSheetDialog dialog = new BottomSheetDialog(context);
            View view = LayoutInflater.from(context).inflate(ResourceIds9.Layout2.bili_app_dialog_upper_bottom_delete, null);
            TextView cancel = (TextView) view.findViewById(ResourceIds9.Id.cancel);
            TextView delete = (TextView) view.findViewById(ResourceIds9.Id.delete);

            cancel.setOnClickListener(v -> {
                UploadReporter.reportContributionDraftMoreClick(0);
                dialog.dismiss();
            });
            delete.setOnClickListener(v -> {
                showDeleteDialog(tag);
                dialog.dismiss();
            });

            dialog.setContentView(view);
            dialog.show();
        }

        /**
         * Cancel reports 0; confirm reports 1 and deletes only when a listener is set, while the
         * delete-click report is sent in either case.
         */
        private void showDeleteDialog(DraftItemBean tag) {
            new AlertDialog.Builder(contextRef.get())
                    .setTitle(ResourceIds9.Strings.upper_delete_draft_dialog_title)
                    .setMessage(ResourceIds9.Strings.upper_delete_draft_dialog_subtitle)
                    .setNegativeButton(ResourceIds9.Strings.upper_delete_draft_dialog_cancel, (dialogInterface, i) -> {
                        UploadReporter.reportContributionDraftMoreClick(0);
                        dialogInterface.dismiss();
                    }).setPositiveButton(ResourceIds9.Strings.upper_delete_draft_dialog_confirm, (dialogInterface, i) -> {
                        if(listener != null) {
                            UploadReporter.reportContributionDraftMoreClick(1);
                            listener.onDelete(tag);
                        }
                        UploadReporter.reportDraftDeleteClick();
                        dialogInterface.dismiss();
                    }).show();
        }

        OnDeleteListener listener;
        public void setListener(OnDeleteListener listener) {
            this.listener = listener;
        }
        public interface OnDeleteListener {
            void onDelete(DraftItemBean bean);
        }
    }
}
