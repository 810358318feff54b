/*
 * Folder browser for choosing up to 20 media files, with the selection kept in the list the caller
 * passes in. showRoot lists the top-level entries at depth 0. Tapping a directory saves the scroll
 * point for the current depth, increments depth and loadDir swaps items for that directory's
 * filtered, sorted contents. goBack reverses one level, using rootItems at depth 0 and the parent
 * of currentDir otherwise. Tapping a file toggles it in the shared list, rebinds the selected rows
 * and posts an EventVideoSelected that carries the whole list.
 */
package app.player;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.upper.contribute.picker.bean.ImageItem;
import com.bilibili.studio.videoeditor.picker.event.EventVideoSelected;
import com.bilibili.upper.contribute.picker.util.MediaFileUtils;
import com.bilibili.upper.widget.CheckViewNumber;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FilePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set by every loadDir call. goBack reloads its parent when leaving a subdirectory.
     */
    File currentDir;

    /**
     * Kept so that goBack can return to depth 0 without asking for the root entries again.
     */
    List<FileItem> rootItems; //root level root items
    List<FileItem> items = new ArrayList<>();

    LinearLayoutManager layoutManager;
    OnDepthChangeListener listener;
    /**
     * The same list object the caller supplied. Its order decides the number shown on each check
     * badge.
     */
    private List<ImageItem> selectedItems = new ArrayList<>();
    final RecyclerView recyclerView;
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    final String[] extensions = MediaSuffixes.SUFFIXES;
    /**
     * Keyed by the depth at which the point was recorded. x holds the adapter position of the
     * first visible row and y its top offset in pixels.
     */
    final HashMap<Integer, Point> scrollPositions = new HashMap<>();

    /**
     * Despite their names, scrollX stores an adapter position and scrollY a pixel offset; the
     * saved Point gets them in that order.
     */
    int scrollX = 0;
    int scrollY = 0;

    int depth = 0; //1 means location to subdir


    public static class FileItem {

        public boolean isInternal;
        public File file;

    }


    public interface OnDepthChangeListener {

        void onDepthChanged(int depth);

    }


    public FilePickerAdapter(RecyclerView recyclerView, List<ImageItem> list) {
        this.recyclerView = recyclerView;
        this.selectedItems = list;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This listener is the only place layoutManager is assigned. Until the first
                // scroll event it stays null, and goBack then skips restoring the scroll.
                if (layoutManager == null) {
                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                }
                // Example: if row 12 is first and scrolled 30 px past the top, scrollX becomes 12
                // and scrollY -30.
                View child = layoutManager.getChildAt(0);
                if (child != null) {
                    scrollY = child.getTop();
                    scrollX = layoutManager.getPosition(child);
                }
            }

        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 is a directory and type 1 a file, matching getItemViewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds9.Layout2.bili_app_upper_item_pick_dir, parent, false);
            holder = new DirHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds9.Layout2.bili_app_upper_item_pick_dir_file, parent, false);
            holder = new ImageFileHolder(view);
        }
        return holder;
    }


    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileItem item = items.get(position);
        if (holder instanceof DirHolder) {
            ((DirHolder) holder).bind(item);
        } else if (holder instanceof ImageFileHolder) {
            ((ImageFileHolder) holder).bind(item);
        }
    }


    @Override

    public int getItemCount() {
        return items.size();
    }


    @Override

    public int getItemViewType(int position) {
        FileItem item = items.get(position);
        if (item.file.isDirectory()) {
            return 0;
        } else {
            return 1;
        }
    }


    public void setItems(List<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    /**
     * items and rootItems end up as the same list reference.
     */
    public void showRoot(List<FileItem> rootItems) {
        depth = 0;
        this.rootItems = rootItems;
        this.items = rootItems;
        notifyDataSetChanged();
    }


    /**
     * Depth is decremented first so the lookup uses the key DirHolder.onClick stored before it
     * went deeper. Example: at depth 2, goBack moves to depth 1, restores the point saved while at
     * depth 1, then reloads the parent of currentDir.
     */
    public void goBack() {
        depth--;
        Point position = scrollPositions.get(depth);
        if (position != null) {
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(position.x, position.y);
            }
        }
        if (depth == 0) {
            showRoot(rootItems);
        } else {
            // Example: root entry /a/b opened (depth 1), then c (depth 2, currentDir /a/b/c).
            // goBack reloads /a/b.
            loadDir(currentDir.getParentFile());
        }
        if (listener != null) {
            listener.onDepthChanged(depth);
        }
    }


    public int getDepth() {
        return depth;
    }


    /**
     * A null dir does nothing. Names starting with a dot are hidden, other directories are always
     * kept, and files are kept only when their lowercased absolute path ends with one of the
     * extensions entries.
     */
    public void loadDir(File dir) {
        if (dir != null) {
            this.currentDir = dir;
            File[] files = dir.listFiles((File pathname) -> {
                boolean isShow = true;
                if (pathname.getName().startsWith(".")) {
                    isShow = false;
                    return isShow;
                }
                if (!pathname.isDirectory()) {
                    boolean isSupported = false;
                    String filePath = pathname.getAbsolutePath().toLowerCase(Locale.getDefault());
                    String[] suffixes = extensions;
                    int count = suffixes.length;

                    for (int index = 0; index < count; ++index) {
                        String ext = suffixes[index];
                        if (filePath.endsWith(ext)) {
                            isSupported = true;
                            break;
                        }
                    }

                    isShow = isSupported;
                }

                return isShow;
            });

            // listFiles gives null when dir is not a readable directory, so an empty array yields
            // an empty list instead of a crash.
            if (files == null) {
                files = new File[]{};
            }

            List<File> dataList = Arrays.asList(files);
            // Directories come before files, and each group is ordered by case-insensitive name.
            // Example: [b.mp4, Zdir, a.mp4, adir] sorts to [adir, Zdir, a.mp4, b.mp4].
            Collections.sort(dataList, (File o1, File o2) -> {
                if (o1.isDirectory() && o2.isFile()) {
                    return -1;
                } else if (o1.isFile() && o2.isDirectory()) {
                    return 1;
                } else {
                    return o1.getName().toLowerCase(Locale.getDefault())
                            .compareTo(o2.getName().toLowerCase(Locale.getDefault()));
                }
            });

            List<FileItem> fileItemList = new ArrayList();

            for (File file : dataList) {
                // isInternal stays false here. It only matters to DirHolder.bind at depth 0.
                FileItem item = new FileItem();
                item.file = file;
                fileItemList.add(item);
            }

            setItems(fileItemList);
        }
    }


    /**
     * Rebinds only rows whose path is in the selection, so their order badges are renumbered. The
     * loop costs items times selections.
     */
    public void refreshSelection() {

        // If either list is missing, a full refresh is used instead.
        if (items == null || selectedItems == null) {
            notifyDataSetChanged();
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            FileItem item = items.get(i);
            if (item.file != null) {
                for (ImageItem image : selectedItems) {
                    if (item.file.getAbsolutePath().equals(image.path)) {
                        notifyItemChanged(i);
                    }
                }
            }
        }

    }


    public void setOnDepthChangeListener(OnDepthChangeListener listener) {
        this.listener = listener;
    }


    class ImageFileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView titleText;
        final TextView timeText;
        final SimpleDraweeView thumbView;
        final CheckViewNumber checkView;


        public ImageFileHolder(View itemView) {
            super(itemView);
            thumbView = (SimpleDraweeView) itemView.findViewById(ResourceIds9.Id.iv);
            titleText = (TextView) itemView.findViewById(ResourceIds9.Id.tv_title);
            timeText = (TextView) itemView.findViewById(ResourceIds9.Id.tv_time);
            checkView = (CheckViewNumber) itemView.findViewById(ResourceIds9.Id.cb);
            itemView.setOnClickListener(this);
        }


        @Override

        public void onClick(View v) {
            // A tap arriving while the holder has no adapter position is ignored.
            int position = getAdapterPosition();
            if (position != -1) {
                FileItem item = items.get(position);

                List<ImageItem> selectedItemList = selectedItems;

                int index = -1;
                // Matching is by absolute path, and indexOf then finds that same object's slot.
                for (ImageItem p : selectedItemList) {
                    if (p.path.equals(item.file.getAbsolutePath())) {
                        index = selectedItemList.indexOf(p);
                        break;
                    }
                }

                //点击已经选中的 取消选中
                if (index != -1) {
                    // index is an int, so remove(int) drops the element at that slot, not an
                    // object.
                    selectedItemList.remove(index);
                    notifyItemChanged(position);
                } else {
                    // The limit of 20 applies only to adding. Deselecting works at any size.
                    if (selectedItemList.size() >= 20) {
                        ToastHelper.showShort(itemView.getContext(), ResourceIds9.Strings.upper_picker_item_num_restrict_tips);
                        return;
                    }
                    ImageItem imageItem = new ImageItem();
                    imageItem.path = item.file.getAbsolutePath();
                    imageItem.addTime = item.file.lastModified();
                    // If the duration lookup fails, the error is reported and the file is still
                    // added with whatever default duration ImageItem has.
                    try {
                        imageItem.duration = VideoUtils.getVideoDuration(imageItem.path);
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                    }

                    Context context = recyclerView.getContext();
                    // A 10-bit video is refused after its duration was read. Nothing is added and
                    // no event is posted. A long keyframe interval only shows a warning, and the
                    // file is still added.
                    if (MediaFileUtils.is10BitVideo(imageItem.path)) {
                        ToastHelper.showShort(context, ResourceIds9.Strings.upper_not_support_10bit);
                        return;
                    } else if (MediaFileUtils.hasLongKeyframeInterval(imageItem.path)) {
                        ToastHelper.showShort(context, ResourceIds9.Strings.upper_big_gop_tip);
                    }

                    selectedItemList.add(imageItem);
                }

                // Example: with [A, B, C] selected, deselecting A makes B show 1 and C show 2. A
                // itself was rebound just above.
                refreshSelection();

                // The event carries the same list instance that this adapter keeps changing.
                EventBus4.getInstance().post(new EventVideoSelected(selectedItemList));
            }
        }


        public void bind(FileItem item) {
            File file = item.file;
            titleText.setText(file.getName());
            timeText.setText(dateFormat.format(new Date(file.lastModified())));
            // The thumbnail is decoded at a square size of thumbSize pixels.
            ImageLoader.getInstance().displayImage(file, thumbView,
                    new ResizeOptions(UpperConstants.thumbSize, UpperConstants.thumbSize));

            List<ImageItem> selectedItemList = selectedItems;

            int position = -1;
            for (ImageItem p : selectedItemList) {
                if (p.path.equals(item.file.getAbsolutePath())) {
                    position = selectedItemList.indexOf(p);
                    break;
                }
            }
            // The badge is 1-based. Example: the third file in the list shows 3.
            if (position != -1) {
                checkView.setChecked(true);
                checkView.setText((position + 1) + "");
            } else {
                checkView.setChecked(false);
            }
        }

    }


    public class DirHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView titleText;
        final TextView timeText;


        public DirHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(ResourceIds9.Id.tv_title);
            timeText = (TextView) itemView.findViewById(ResourceIds9.Id.tv_time);
            itemView.setOnClickListener(this);
        }


        @Override

        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != -1) {
                // The point is saved under the depth being left, which is the key goBack will look
                // up on returning.
                scrollPositions.put(depth, new Point(scrollX, scrollY));
                FileItem item = items.get(position);
                // Depth is incremented before loadDir so that rows bound for the new list see a
                // depth above 0 and show their real names.
                depth++;

                loadDir(item.file);
                if (listener != null) {
                    listener.onDepthChanged(depth);
                }
            }
        }


        public void bind(FileItem item) {
            // Only at the root can an entry flagged isInternal show a fixed label instead of its
            // folder name.
            if (depth == 0) { //top
                if (item.isInternal) {
                    titleText.setText("内部存储");
                } else {
                    titleText.setText(item.file.getName());
                }
                timeText.setText(dateFormat.format(new Date(item.file.lastModified())));
            } else {
                titleText.setText(item.file.getName());
                timeText.setText(dateFormat.format(new Date(item.file.lastModified())));
            }
        }

    }

}
