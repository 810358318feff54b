/*
 * Shows a list of makeup entries in a RecyclerView and turns a tap into selecting, downloading and
 * applying that entry. A tap is refused while the listener reports busy. Otherwise the selection
 * moves and the entry's downloadState picks the path: an installed entry goes straight to
 * onMakeupSelected, one without a URL is marked failed, and any other starts a download. That
 * download's finish callback unzips the archive and applies it only if the entry is still
 * selected. Click handling and download callbacks share selectedIndex and change the entities in
 * place, and onBindViewHolder draws each row from those fields.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.R;
import com.bilibili.studio.videoeditor.capture.data.CaptureMakeupEntity;
import com.bilibili.studio.videoeditor.download.TaskDownloadEntity;
import com.bilibili.studio.videoeditor.download.TaskDownloadListenerAdapter;
import com.bilibili.studio.videoeditor.download.TaskDownloadManager;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MakeupAdapter extends RecyclerView.Adapter<MakeupAdapter.MakeupViewHolder> {
    /**
     * Entries are changed in place (isSelect, downloadState, makeupPath) by taps and by download
     * callbacks; a null list shows as empty.
     */
    private ArrayList<CaptureMakeupEntity> items;
    /**
     * Current selection, or -1 for none; download callbacks also read it to decide whether a
     * finished download should still be applied. It starts at 0 until setSelectedIndex is called.
     */
    private int selectedIndex;
    private OnMakeupActionListener listener;

    public MakeupAdapter(ArrayList<CaptureMakeupEntity> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public MakeupViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        MakeupViewHolder holder = new MakeupViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.LayoutRes2.bili_app_upper_item_capture_beautify, viewGroup, false));
        // The listener is set once per holder, so everything it uses is read at tap time rather
        // than at creation.
        holder.a.setOnClickListener(v -> {
            int index = holder.h();
            // While the host is busy no selection change happens; the conflict toast is shown for
            // every entry except the one at index 0.
            if (listener != null && listener.isBusy()) {
                if (index != 0) {
                    ToastUtils.showShort(v.getContext(), R.Str.video_editor_makeup_effect_cannot_coexist);
                }
                return;
            }
            // Tapping the entry that is already selected does nothing, which also keeps a second
            // download of it from starting.
            if (selectedIndex == index)
                return;
            // Deselect the previous entry first; -1 means nothing was selected.
            if (selectedIndex != -1) {
                items.get(selectedIndex).isSelect = false;
                d(selectedIndex);
            }
            selectedIndex = index;
            CaptureMakeupEntity entity = items.get(index);
            entity.isSelect = true;
            // 8: downloaded and unpacked, 16: failed, 1: downloading
            if (8 == entity.downloadState) {
                // Already installed, so it is handed to the listener at once with no download.
                notifyMakeupSelected(entity);
            } else if (TextUtils.isEmpty(entity.download_url)) {
                // No URL to fetch: state 16 makes the bound row show the download icon and hide
                // the progress bar.
                ToastUtils.showShort(v.getContext(), R.Str.download_url_invalid);
                entity.downloadState = 16;
            } else {
                // Marked as downloading before the task starts, so the bound row shows the
                // progress bar and hides the download icon.
                entity.downloadState = 1;
                String fileName = EditorResourceUtil.getFileName(entity.download_url);
                // Each package gets its own folder: the makeup cache directory, then the file name
                // passed through removeExtension, then a separator; the archive is saved inside
                // that folder.
                String downLoadPath = EditorResourceUtil.getMakeupCacheDir(v.getContext()) + EditorResourceUtil.removeExtension(EditorResourceUtil.getFileName(entity.download_url)) + File.separator;
                // The current time in milliseconds becomes the task id that ties the listener and
                // the start call below to this task.
                TaskDownloadEntity task = new TaskDownloadEntity.Builder().url(entity.download_url).filePath(downLoadPath).fileName(fileName).taskId(System.currentTimeMillis()).build();
                TaskDownloadManager.addTask(task);
                TaskDownloadListenerAdapter adapter = new TaskDownloadListenerAdapter() {
                    @Override
                    public void onError(long taskId, String md5, long fileSize, long serverFileSize) {
                        // On failure the entry is marked failed, the user is told, the listener is
                        // asked to clear makeup, and the URL is reported done with no path.
                        entity.downloadState = 16;
                        d(index);
                        MaterialDownloadTips.showMaterialDownloadFailed(v.getContext());
                        onMakeupCleared();
                        DownloadReporter2.reportDone(task.url, null);
                    }

                    @Override
                    public void onProgress(long taskId, float percent, long currentSize, long totalSize, int power) {
                    }

                    @Override
                    public void onFinish(long taskId, String filePath, String fileName) {
                        try {
                            // The archive is unpacked into the directory it was saved in.
                            // makeupPath is filePath and fileName joined with no separator added,
                            // so it relies on filePath ending in one, as the path given to the
                            // builder does.
                            FileHelper.unzip(new File(filePath, fileName), filePath);
                            entity.downloadState = 8;
                            entity.makeupPath = filePath + fileName;
                            // Applied only if the user has not moved to another entry while the
                            // download ran.
                            if (index == selectedIndex) {
                                notifyMakeupSelected(entity);
                            }
                        } catch (IOException e) {
                            ToastUtils.showShort(v.getContext(), R.Str.video_editor_material_install_failed);
                            ErrorLogger2.log(e);
                            // A failed unpack counts like a failed download: state 16 and a clear
                            // request to the listener.
                            entity.downloadState = 16;
                            onMakeupCleared();
                        }
                        d(index);
                        DownloadReporter2.reportDone(task.url, filePath);
                    }
                };
                // Steps run in this order: add the task, attach the listener, mark the report
                // start, then start, so the listener is in place before the download begins.
                TaskDownloadManager.addListener(task.taskId, adapter);
                DownloadReporter2.markStart(task.url);
                TaskDownloadManager.startTask(task.taskId);
            }
            d(index);
        });
        return holder;
    }

    private void onMakeupCleared() {
        if (listener != null) {
            listener.onMakeupCleared();
        }
    }

    private void notifyMakeupSelected(CaptureMakeupEntity entity) {
        if (listener != null) {
            listener.onMakeupSelected(entity);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MakeupViewHolder makeupViewHolder, int i) {
        // Each row is drawn only from its entity's fields, so the state changes made on tap and in
        // the callbacks appear once the row is bound again.
        CaptureMakeupEntity data = items.get(i);
        makeupViewHolder.a.setSelected(data.isSelect);
        makeupViewHolder.selectRect.setVisibility(data.isSelect ? View.VISIBLE : View.INVISIBLE);
        makeupViewHolder.coverImage.setScaleType(ImageView.ScaleType.CENTER);
        // A nonzero local drawable id takes precedence over the cover URI.
        if (data.coverId != 0) {
            makeupViewHolder.coverImage.setImageResource(data.coverId);
        } else {
            makeupViewHolder.coverImage.setImageURI(data.cover);
        }
        // The progress bar shows only while downloading (state 1).
        makeupViewHolder.progressBar.setVisibility(data.downloadState == 1 ? View.VISIBLE : View.INVISIBLE);
        // The download icon shows for any state other than 8 and 1, for example an untouched entry
        // or a failed one with state 16.
        makeupViewHolder.downloadIcon.setVisibility(data.downloadState == 8 || data.downloadState == 1 ? View.INVISIBLE : View.VISIBLE);
        makeupViewHolder.nameText.setText(data.name);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setListener(OnMakeupActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the index; it neither changes isSelect on any entry nor redraws rows, so callers
     * keep those in step.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * isBusy blocks selection changes, onMakeupSelected receives an installed entry, and
     * onMakeupCleared follows a failed download or unpack.
     */
    public interface OnMakeupActionListener {
        void onMakeupSelected(CaptureMakeupEntity entity);

        void onMakeupCleared();

        boolean isBusy();
    }

    /**
     * Looks up the row's child views by id once when the holder is created.
     */
    public static class MakeupViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView coverImage;
        private ImageView downloadIcon;
        private ProgressBar progressBar;
        private TextView nameText;
        private View selectRect;

        public MakeupViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.IdRes2.sdv_cover);
            downloadIcon = itemView.findViewById(R.IdRes2.imv_download);
            progressBar = itemView.findViewById(R.IdRes2.pgb_loading);
            nameText = itemView.findViewById(R.IdRes2.tv_name);
            selectRect = itemView.findViewById(R.IdRes2.v_select_rectangle);
        }
    }
}
