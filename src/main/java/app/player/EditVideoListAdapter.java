/*
 * Backs an editable, reverse-ordered list of video parts, where each row shows a 1-based number
 * and a title or a "P<n>" fallback. Tapping the more icon opens a bottom-sheet delete dialog, and
 * tapping the row opens a bottom-sheet title editor. Each outcome goes back to the adapter through
 * two listener interfaces that the adapter installs on every bind. The adapter then changes the
 * shared videos list and calls notifyDataSetChanged so every row is rebound.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.upper.api.bean.VideoDetail;

import java.util.ArrayList;

public class EditVideoListAdapter extends RecyclerView.Adapter<EditVideoListAdapter.EditVideoViewHolder> {

    private final EditVideoListFragment host;
    public final ArrayList<VideoDetail.Videos> videos;
    /**
     * Starts from the caller's flag but is forced to false whenever the list holds exactly one
     * item, either at construction or after a delete leaves one.
     */
    private boolean editable;

    public EditVideoListAdapter(EditVideoListFragment host, ArrayList<VideoDetail.Videos> list, boolean editable) {
        this.videos = list;
        this.editable = editable;
        this.host = host;
        if (list != null && list.size() == 1) {
            this.editable = false;
        }
    }

    @NonNull
    @Override
    public EditVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_list_item_upper_edit_video, parent, false);
        return new EditVideoViewHolder(host, view);
    }

    /**
     * Adapter position p shows list index size-1-p under display number size-p; with 3 videos,
     * position 0 shows index 2 numbered 3.
     */
    @Override
    public void onBindViewHolder(@NonNull EditVideoViewHolder holder, int position) {
        // the list is shown in reverse order
        holder.bind(editable, videos.size() - position, videos.get(videos.size() - 1 - position));
        // The holder passes its display number minus one, which equals the list index, so the
        // bounds check drops stale or out-of-range indexes instead of throwing.
        holder.setDeleteListener(pos -> {
            if (pos >= 0 && pos < videos.size()) {
                videos.remove(pos);
            }
            // Once only one part remains, rows are bound as not editable on the rebind triggered
            // next.
            if (videos.size() == 1) {
                editable = false;
            }
            notifyDataSetChanged();
            UploadReporter.reportMultiDeleteClick();
        });
        // Mutates the item in place and rebinds all rows so the new title appears.
        holder.setEditListener((pos, newTitle) -> {
            VideoDetail.Videos item = videos.get(pos);
            item.title = newTitle;
            videos.set(pos, item);
            notifyDataSetChanged();
            UploadReporter.reportMultiTitleClick();
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never indexes into it.
        return videos == null ? 0 : videos.size();
    }

    static class EditVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView numberView;
        final TextView titleView;
        final ImageView moreView;
        final RelativeLayout itemLayout;
        /**
         * The 1-based display number from the latest bind, not the adapter position; handlers
         * subtract one to get the list index.
         */
        int position;
        final EditVideoListFragment host;
        OnDeleteListener deleteListener;
        OnTitleEditListener editListener;

        EditVideoViewHolder(EditVideoListFragment host, View itemView) {
            super(itemView);
            this.host = host;
            numberView = itemView.findViewById(R.id.tv_num);
            titleView = itemView.findViewById(R.id.tv_title);
            moreView = itemView.findViewById(R.id.iv_pop);
            itemLayout = itemView.findViewById(R.id.rv_layout);
            moreView.setOnClickListener(this);
            itemLayout.setOnClickListener(this);
        }

        /**
         * Shows pos as the number and falls back to "P" plus pos when the title is empty, such as
         * "P3".
         */
        public void bind(boolean editable, int pos, VideoDetail.Videos videos) {
            position = pos;
            numberView.setText(String.valueOf(pos));
            if (TextUtils.isEmpty(videos.title)) {
                titleView.setText(String.valueOf("P" + pos));
            } else {
                titleView.setText(videos.title);
            }
            // Disables the title, the more icon and the row, so their click listener gets no taps.
            if (!editable) {
                titleView.setEnabled(false);
                moreView.setEnabled(false);
                itemLayout.setEnabled(false);
            }
        }

        @Override
        public void onClick(View v) {
            // Drops taps that the shared debouncer judges too close together.
            if (ClickDebouncer.isRapidClick()) {
                return;
            }
            // The more icon opens the delete dialog, and any other registered view, which is the
            // row layout, opens the title editor.
            if (v.getId() == R.id.iv_pop) {
                UploadReporter.reportMultiElseClick();
                showDeleteDialog(v.getContext(), position);
            } else {
                // Prefills the editor with the displayed text, which may be the "P<n>" fallback
                // rather than a stored title.
                showEditDialog(host.getActivity(), position, titleView.getText().toString(), editListener);
            }
        }

        void setDeleteListener(OnDeleteListener listener) {
            deleteListener = listener;
        }

        void setEditListener(OnTitleEditListener listener) {
            editListener = listener;
        }

        private void showDeleteDialog(Context context, final int position) {
            final BottomSheetDialog dialog = new BottomSheetDialog(context);
            View deleteView = LayoutInflater.from(context).inflate(R.layout.bili_app_dialog_upper_bottom_delete, null);
            TextView cancel = deleteView.findViewById(R.id.cancel);
            TextView delete = deleteView.findViewById(R.id.delete);
            cancel.setOnClickListener(v -> dialog.dismiss());
            delete.setOnClickListener(v -> {
                if (deleteListener != null) {
                    // Converts the display number to a list index; with no listener set, the
                    // dialog stays open.
                    deleteListener.onDelete(position - 1);
                    dialog.dismiss();
                }
            });
            dialog.setContentView(deleteView);
            dialog.show();
        }

        public interface OnDeleteListener {
            void onDelete(int position);
        }

        public interface OnTitleEditListener {
            void onTitleEdited(int position, String newTitle);
        }

        private void showEditDialog(Activity activity, int position, final String fileName, final OnTitleEditListener editListener) {
            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.bili_app_dialog_upper_bottom_edit, null);
            EditText editText = view.findViewById(R.id.edit);
            // While the keyboard is up, the field is refilled with the original name and the
            // cursor moved to the end; when the keyboard hides, the dialog closes without saving.
            KeyboardUtils3.addKeyboardListener(activity, isShow -> {
                if (isShow) { // 弹起键盘 文本输入框获取焦点
                    editText.setText(fileName);
                    editText.requestFocus();
                    editText.setSelection(editText.getText().length());
                } else {
                    dialog.dismiss();
                }
            });
            // Only Enter or D-pad center on key-down commits the edit; every other key falls
            // through to default handling.
            editText.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            Log.e("EditVideoListFragment", "---pos---" + position);
                            // Reads the holder's current display number rather than the position
                            // argument, then hides the keyboard before dismissing.
                            editListener.onTitleEdited(this.position - 1, editText.getText().toString());
                            hideKeyboard(editText, activity);
                            dialog.dismiss();
                            return true;
                        default:
                            return false;
                    }
                }
                return false;
            });
            dialog.setContentView(view);
            Window dialogWindow = dialog.getWindow();
            // Pans the window instead of resizing it, so the bottom sheet stays visible above the
            // keyboard.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // The keyboard is requested only after the dialog is shown, when the field can take
            // focus.
            dialog.setOnShowListener(dialog1 -> showKeyboard(editText,activity));
            dialog.show();
        }

        private void showKeyboard(EditText v,Activity activity) {
            v.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, 0);
        }

        private void hideKeyboard(EditText v,Activity activity) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
