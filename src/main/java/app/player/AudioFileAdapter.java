/*
 * Lists folders and audio files in a RecyclerView so a local track can be browsed, previewed and
 * picked. loadDirectory filters and sorts one folder's entries into FileItem rows. Tapping a
 * folder row saves the scroll point for the current depth and descends; navigateUp steps back one
 * level, restores that point, and shows the root list again at depth 0. Tapping an audio row
 * selects it and starts, pauses or resumes the shared AudioPlayer, and the submit button posts the
 * chosen path, name and last seek position before finishing the activity. DurationLoader reads
 * durations off the main thread and caches them per path; each result then sets up the drag handle
 * that reports seek times to seekListener.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bgm.bgmlist.BgmListActivity;
import com.bilibili.studio.videoeditor.help.executor.OverloadPolicy;
import com.bilibili.studio.videoeditor.help.executor.SchedulePolicy;
import com.bilibili.studio.videoeditor.help.executor.TaskExecutor;
import com.bilibili.studio.videoeditor.help.widget.OverlayHandlerTouchView;
import com.bilibili.studio.videoeditor.picker.event.EventAudioChoose;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.android.log.BLog;

public class AudioFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    DurationLoader durationLoader;
    /**
     * Suffixes carry no dot and are matched against the lower-cased absolute path in
     * loadDirectory's filter.
     */
    String[] extensions = { "mp3", "flac", "aac", "m4a" };
    /**
     * Formats the last-modified time shown on folder rows.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);

    /**
     * Rows currently shown; setItems and setRootItems replace the list reference instead of
     * mutating it, which DirViewHolder.onClick relies on to detect a successful load.
     */
    List<FileItem> items = new ArrayList<>();
    RecyclerView recyclerView;
    File currentDir;
    LinearLayoutManager layoutManager;

    /**
     * Keyed by depth: x is the first visible adapter position and y that child's top offset in
     * pixels, saved when descending from that depth and read back by navigateUp.
     */
    SparseArray<Point> scrollPositions = new SparseArray<>();
    int firstVisiblePosition = 0;
    int scrollOffset = 0;

    /**
     * 0 means the root list is shown; it only rises in DirViewHolder.onClick after a folder
     * actually loaded.
     */
    int depth = 0;
    List<FileItem> rootItems;

    OnDepthChangeListener depthListener;
    Activity activity;
    /**
     * Absolute path last handed to AudioPlayer.setDataSource; a tap on a row with the same path
     * resumes instead of reloading, while "" (reset) or null (clearSelection) forces a fresh load.
     */
    String playingPath;
    private int mode;
    private OverlayHandlerTouchView.TimeListener seekListener;

    /**
     * Milliseconds reported by the last drag release; reset to 0 whenever a different file starts,
     * and sent with the chosen file on submit.
     */
    private long seekPosition;

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Leaves scrollOffset and the items' selected and playing flags untouched.
     */
    public void reset() {
        playingPath = "";
        firstVisiblePosition = 0;
    }

    public AudioFileAdapter(RecyclerView recyclerView, Activity activity) {
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.durationLoader = new DurationLoader();
        // Tracks the topmost child on every scroll so a descend can save where the user was; the
        // layout manager is looked up on the first scroll, so it may be attached after
        // construction.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView scrolledView, int dx, int dy) {
                super.onScrolled(scrolledView, dx, dy);
                if (layoutManager == null) {
                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                }
                // The first child may be partly scrolled off, so its top is zero or negative and
                // is later passed to scrollToPositionWithOffset as is.
                View view = layoutManager.getChildAt(0);
                if (view != null) {
                    scrollOffset = view.getTop();
                    firstVisiblePosition = layoutManager.getPosition(view);
                }
            }
        });
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 is a folder and 1 an audio file, matching getItemViewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(EditorResources.LayoutRes2.bili_app_upper_item_pick_dir, parent, false);
            return new DirViewHolder(view);
        }
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(EditorResources.LayoutRes2.bili_app_upper_item_pick_file_audio_item, parent, false);
            return new AudioViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileItem item = items.get(position);
        if (holder instanceof DirViewHolder) {
            ((DirViewHolder) holder).bindItem(item);
        } else if (holder instanceof AudioViewHolder) {
            ((AudioViewHolder) holder).bind((AudioViewHolder) holder, position);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is decided by asking the file system at bind time, not by a stored flag.
        return items.get(position).file.isDirectory() ? 0 : 1;
    }

    public void setItems(List<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Unlike navigateUp and folder clicks, this resets depth without notifying depthListener.
     */
    public void setRootItems(List<FileItem> rootItems) {
        this.depth = 0;
        this.rootItems = rootItems;
        this.items = rootItems;
        notifyDataSetChanged();
    }

    /**
     * Meant for depth above 0. Depth is decreased first so the lookup finds the point saved when
     * the user left this level; e.g. going from depth 2 to 1 restores the point stored at key 1
     * and lists currentDir's parent.
     */
    public void navigateUp() {
        depth--;
        Point point = scrollPositions.get(this.depth);
        if (point != null && layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(point.x, point.y);
        }
        if (depth == 0) {
            setRootItems(rootItems);
        } else {
            File parentFile = currentDir.getParentFile();
            loadDirectory(parentFile);
        }
        if (depthListener != null) {
            depthListener.onDepthChanged(depth);
        }
    }

    public int getDepth() {
        return depth;
    }

    /**
     * A null folder or a failed listing (listFiles returning null) changes neither currentDir nor
     * items, which is how a caller can tell the load did not happen.
     */
    public void loadDirectory(File dir) {
        if (dir == null) {
            return;
        }
        final String[] extensions = this.extensions;

        File[] fileArray = dir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                // Names starting with a dot are skipped, folders are always kept, and other files
                // pass only with a listed suffix.
                if (file.getName().startsWith(".")) {
                    return false;
                } else if (file.isDirectory()) {
                    return true;
                } else {
                    String path = file.getAbsolutePath().toLowerCase(Locale.US);
                    String[] suffixes = extensions;
                    int remaining = suffixes.length;

                    String suffix;
                    // Tries the suffixes from last to first and rejects once all are used up; e.g.
                    // "Song.FLAC" becomes "song.flac", misses "m4a" and "aac", then matches
                    // "flac".
                    do {
                        if (remaining <= 0) {
                            return false;
                        }

                        suffix = suffixes[remaining - 1];
                        --remaining;
                    } while(!path.endsWith(suffix));

                    return true;
                }
            }
        });
        if (fileArray != null) {
            this.currentDir = dir;
            // The list is backed by the array, so sorting reorders the array in place.
            List<File> fileList = Arrays.asList(fileArray);
            Collections.sort(fileList, new Comparator() {
                public int compare(Object first, Object second) {
                    return this.compareFiles((File)first, (File)second);
                }

                // Folders come before files whatever their names; otherwise names compare
                // case-insensitively, e.g. folder "zeta" sorts before file "a.mp3", and "B.mp3"
                // sorts after "a.mp3".
                public int compareFiles(File first, File second) {
                    if (first.isDirectory() && second.isFile()) {
                        return -1;
                    } else {
                        return first.isFile() && second.isDirectory() ? 1 : first.getName().toLowerCase(Locale.US).compareTo(second.getName().toLowerCase(Locale.US));
                    }
                }
            });

            // New rows start with all flags false; internalStorage is only meaningful for root
            // rows built by the caller.
            List<FileItem> infoList = new ArrayList<>();
            for (File file: fileList) {
                FileItem info = new FileItem();
                info.file = file;
                infoList.add(info);
            }
            setItems(infoList);
        }
    }

    /**
     * selected expands a row with its track and submit button; playing tells a tap whether to
     * pause or start or resume.
     */
    public static class FileItem {
        public File file;
        public boolean internalStorage;
        public boolean selected;
        public boolean playing;
    }

    class AudioViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView timeView;
        TextView orderView;
        Button submitButton;
        LinearLayout trackLayout;
        View touchView;
        View handleView;
        TextView currentTimeView;
        TextView totalTimeView;
        ImageView trackImage;
        StaticImageView coverImage;
        ImageView playStatusView;
        FrameLayout seekBarFrame;
        FrameLayout trackContainer;
        SeekBar seekBar;

        public AudioViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(EditorResources.IdRes2.tv_title);
            timeView = itemView.findViewById(EditorResources.IdRes2.tv_time);
            orderView = itemView.findViewById(EditorResources.IdRes2.tv_order);
            submitButton = itemView.findViewById(EditorResources.IdRes2.submit);
            trackLayout = itemView.findViewById(EditorResources.IdRes2.ll_bgm_music_track);
            touchView = itemView.findViewById(EditorResources.IdRes2.overlay_touch_view);
            handleView = itemView.findViewById(EditorResources.IdRes2.v_overlay_handler);
            currentTimeView = itemView.findViewById(EditorResources.IdRes2.tv_current_time);
            totalTimeView = itemView.findViewById(EditorResources.IdRes2.tv_total_time);
            trackImage = itemView.findViewById(EditorResources.IdRes2.imv_music_track);
            coverImage = itemView.findViewById(EditorResources.IdRes2.image_cover);
            playStatusView = itemView.findViewById(EditorResources.IdRes2.imv_play_status);
            seekBarFrame = itemView.findViewById(EditorResources.IdRes2.fl_seekbar);
            trackContainer = itemView.findViewById(EditorResources.IdRes2.track_container);
            seekBar = itemView.findViewById(EditorResources.IdRes2.seekbar);
        }

        /**
         * The order number counts audio rows only, starting at 1, by scanning the whole list on
         * each bind; e.g. with [folder, a.mp3, b.mp3], b.mp3 shows 2.
         */
        public void bind(AudioViewHolder holder, int position) {
            FileItem info = items.get(position);
            File file = info.file;
            titleView.setText(file.getName());

            int index = 1;
            for (FileItem item: items) {
                if (!item.file.isDirectory()) {
                    if (item == info) {
                        orderView.setText(String.valueOf(index));
                    }
                    index++;
                }
            }
            if (info.selected) {
                holder.trackLayout.setVisibility(View.VISIBLE);
                holder.submitButton.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundResource(EditorResources.DrawableIds.bg_bgm_list_item_select);
            } else {
                holder.trackLayout.setVisibility(View.GONE);
                holder.itemView.setBackgroundResource(EditorResources.DrawableIds.bg_bgm_list_item_normal);
                holder.submitButton.setVisibility(View.GONE);
            }
            // Also tags timeView with this path, which lets a late duration result for a recycled
            // holder be discarded.
            durationLoader.loadDuration(this, file.getAbsolutePath());
            // shouldShowTrack returns true, so the drag track is shown and the seek bar frame
            // hidden.
            if (shouldShowTrack()) {
                holder.seekBarFrame.setVisibility(View.GONE);
                holder.trackContainer.setVisibility(View.VISIBLE);
            } else {
                holder.seekBarFrame.setVisibility(View.VISIBLE);
                holder.trackContainer.setVisibility(View.GONE);
                holder.seekBar.setMax(100);
            }
            // Clears selection and playback flags on every other selected row and refreshes those
            // rows before toggling this one, so row clicks leave at most one row selected.
            holder.itemView.setOnClickListener(view -> {
                int position1 = getAdapterPosition();
                for (int i = 0; i < items.size(); i++) {
                    FileItem internal = items.get(i);
                    if (i != position1 && internal.selected) {
                        internal.playing = false;
                        internal.selected = false;
                        notifyItemChanged(i);
                    }
                }
                FileItem info1 = items.get(position1);
                // Pausing keeps playingPath, so the next tap on the same row takes the resume
                // branch.
                if (info1.playing) {
                    info1.playing = false;
                    AudioPlayer.getInstance().pause();
                } else {
                    info1.playing = true;

                    if (info1.file != null) {
                        // A new file is selected in place without notifyItemChanged, the handle is
                        // reset to the start by a synthetic touch, and the player gets the
                        // application context rather than the activity.
                        if (playingPath == null || !playingPath.equals(info1.file.getAbsolutePath())) {
                            info1.selected = true;
                            seekPosition = 0;
                            playingPath = info1.file.getAbsolutePath();
                            holder.trackLayout.setVisibility(View.VISIBLE);
                            holder.submitButton.setVisibility(View.VISIBLE);
                            holder.itemView.setBackgroundResource(EditorResources.DrawableIds.bg_bgm_list_item_select);
                            simulateTouch(holder, position1);
                            Context context = holder.itemView.getContext();
                            AudioPlayer.getInstance().setDataSource(context.getApplicationContext(), 1, info1.file.getAbsolutePath());
                        } else {
                            AudioPlayer.getInstance().resume();
                        }
                    }
                }
            });
            // The activity must be a BgmListActivity for the cast; the chosen item is posted with
            // seekPosition as its start time before the activity closes.
            submitButton.setOnClickListener(view -> {
                int position1 = getAdapterPosition();
                FileItem item = items.get(position1);
                if (item.file != null) {
                    BgmListActivity curActivity = (BgmListActivity) activity;
                    int type = curActivity.getCallerType();
                    CommonReportParams.reportLocalMusicListConfirm(type);
                }
                EventBus3.getInstance().post(new EventAudioChoose(item.file.getAbsolutePath(), item.file.getName(), seekPosition));
                activity.finish();
            });

        }

        /**
         * Posting waits until the row has been laid out; a DOWN then UP at raw x 0 runs through
         * the drag listener if one is installed, which places the handle at margin 0 when the view
         * lies within the window and, on UP, reports progress 0.
         */
        private void simulateTouch(AudioViewHolder holder, int position1) {
            if (items != null && position1 >= 0 && position1 < items.size()) {
                holder.trackLayout.post(() -> {
                    MotionEvent event0 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
                    holder.touchView.dispatchTouchEvent(event0);
                    MotionEvent event1 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
                    holder.touchView.dispatchTouchEvent(event1);
                });
            }
        }

        /**
         * Installs a new touch listener for each duration result, so every bind replaces the
         * previous one along with its cached geometry.
         */
        private void setupDragListener(AudioViewHolder holder, long duration) {
            holder.trackLayout.setOnClickListener(view -> {

            });
            holder.touchView.setOnTouchListener(new View.OnTouchListener() {
                int[] windowLocation;
                private int trackWidth;
                private int hideThreshold;
                private int segmentWidth;
                private final int unit = 1000;//进度单位1秒
                LinearLayout.LayoutParams handleParams = (LinearLayout.LayoutParams) holder.handleView.getLayoutParams();
                LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) holder.currentTimeView.getLayoutParams();
                int handleRightMargin = handleParams.rightMargin;
                // A 2 dp gap subtracted from the usable track width.
                int gap = (int) DensityUtils3.dpToPx(holder.touchView.getContext(), 2);

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    long progress = 0;

                    // Geometry is measured on the first touch, when the views have real sizes, and
                    // then reused for this listener's lifetime.
                    if (null == windowLocation) {
                        windowLocation = new int[2];
                        holder.touchView.getLocationInWindow(windowLocation);
                        // trackWidth is the range of the handle's left margin, the touch area
                        // minus the handle and the gap.
                        trackWidth = holder.touchView.getWidth() - holder.handleView.getWidth() - gap;
                        if (duration != 0) {
                            // Pixels that one second of audio covers; duration is in milliseconds,
                            // e.g. trackWidth 600 and duration 120000 give 600 / 120000 * 1000 =
                            // 5.
                            segmentWidth = (int) (1.0f * trackWidth / duration * unit);
                        }
                        float totalTimeWidth = holder.totalTimeView.getPaint().measureText(holder.totalTimeView.getText().toString());
                        // Past this margin the moving time label would crowd the total time label,
                        // so it is hidden; e.g. trackWidth 600 and a 50 px total label give 500.
                        hideThreshold = (int) (trackWidth - totalTimeWidth * 2);
                    }

                    // Centres the handle under the finger by converting the raw screen x to a
                    // margin within the touch view.
                    handleParams.leftMargin = (int) event.getRawX() - windowLocation[0] - holder.handleView.getWidth() / 2;
                    if (handleParams.leftMargin < 0) {
                        handleParams.leftMargin = 0;
                    } else if (handleParams.leftMargin > trackWidth - (duration == 0 ? 0 : segmentWidth)) {
                        handleParams.leftMargin = trackWidth - (duration == 0 ? 0 : segmentWidth);
                    }

                    holder.handleView.setLayoutParams(handleParams);
                    if (trackWidth != 0) {
                        // Maps the margin linearly to milliseconds and rounds positive values;
                        // e.g. margin 300 of 600 on a 120000 ms track gives 60000.
                        float value = 1.0f * handleParams.leftMargin / trackWidth * duration;
                        progress = (long) (value > 0 ? value + 0.5f : value);
                        holder.currentTimeView.setText(TimeFormatter.formatDuration(progress + unit / 2));//显示圆球中间，加半个unit
                        timeParams.leftMargin = handleParams.leftMargin + holder.handleView.getWidth() / 2; //显示圆球中间
                        holder.currentTimeView.setLayoutParams(timeParams);
                        holder.currentTimeView.setVisibility(timeParams.leftMargin > hideThreshold ? View.GONE : View.VISIBLE);
                    }
                    // Moves only update the label; the position is stored and reported on release
                    // or cancel, and only when a seekListener is set.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (seekListener != null) {
                                seekPosition = progress;
                                seekListener.onTime(progress);
                            }
                            break;
                    }
                    holder.trackImage.setVisibility(View.VISIBLE);
                    holder.touchView.setVisibility(View.VISIBLE);
                    return true;
                }
            });
        }

        /**
         * Maps the 0 to 100 seek bar to a time by taking that percentage of duration, truncating,
         * and multiplying by 1000, then shows it and reports it on every change, including ones
         * not made by the user.
         */
        private void setupSeekBar(AudioViewHolder holder, long duration) {
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    long seekTime = (long) (1.0f * progress / 100 * duration) * 1000;
                    holder.currentTimeView.setText(TimeFormatter.formatDuration(seekTime));
                    if (seekListener != null) {
                        seekListener.onTime(seekTime);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }

    /**
     * Reads durations on a TaskExecutor configured with one thread, a queue of eight, and the
     * LastInFirstRun and DiscardOldTaskInQueue policies.
     */
    class DurationLoader {

        boolean active = true;
        TaskExecutor executor;
        /**
         * Synchronized because the worker writes it while bind reads it on the main thread; failed
         * reads are stored as 0, so they are not retried.
         */
        Map<String, Long> durationCache = Collections.synchronizedMap(new HashMap<>());

        public DurationLoader() {
            executor = new TaskExecutor();
            executor.setThreadCount(1);
            executor.setQueueSize(8);
            executor.setSchedulePolicy(SchedulePolicy.LastInFirstRun);
            executor.setOverloadPolicy(OverloadPolicy.DiscardOldTaskInQueue);
        }

        /**
         * A cached value is applied at once on the calling thread; on a miss the tag is set first
         * so only the newest path for this holder can update it.
         */
        public void loadDuration(AudioViewHolder holder, String path) {
            Long mayDuration = durationCache.get(path);
            if (mayDuration != null) {
                holder.timeView.setTag(path);
                holder.timeView.setText(TimeFormatter.formatTimestamp(mayDuration));
                holder.totalTimeView.setText(TimeFormatter.formatTimestamp(mayDuration));
                holder.setupDragListener(holder, mayDuration);
                holder.setupSeekBar(holder, mayDuration);
                return;
            }
            holder.timeView.setTag(path);
            Runnable task = createLoadTask(holder, path);
            executor.execute(task);
        }

        private Runnable createLoadTask(AudioViewHolder holder, String path) {
            return () -> {
                // Stops work queued before release or with an empty path.
                if (!active || TextUtils.isEmpty(path)) {
                    return;
                }
                String duration = null;
                // The retriever is released in finally even when setDataSource throws, and release
                // errors are only reported.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                    BLog.e("---> audio file meta data fetch fail");
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                    }
                }
                // Stays 0 when the metadata is missing or not a number; a zero duration makes
                // segmentWidth 0 and every drag report 0.
                long value = 0;
                if (!TextUtils.isEmpty(duration)) {
                    try {
                        value = Long.parseLong(duration);
                    } catch (NumberFormatException e) {
                        ErrorReporter2.report(e);
                    }
                }
                // Checked again because release may run while metadata is being read.
                if (active) {
                    durationCache.put(path, value);
                    long finalValue = value;
                    holder.timeView.post(() -> {
                        // The holder may have been rebound to another file while this task ran;
                        // then the views are left alone, though the cache still keeps the value.
                        if (path.equals(holder.timeView.getTag())) {
                            holder.timeView.setText(TimeFormatter.formatTimestamp(finalValue));
                            holder.totalTimeView.setText(TimeFormatter.formatTimestamp(finalValue));
                            holder.setupDragListener(holder, finalValue);
                            holder.setupSeekBar(holder, finalValue);
                        }
                    });
                }
            };
        }

        /**
         * Final: nothing sets active back to true, so later queued tasks do nothing.
         */
        public void release() {
            active = false;
            durationCache.clear();
            executor.shutdown();
        }
    }

    private boolean shouldShowTrack() {
        return true;
    }

    public class DirViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView timeView;

        public DirViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(EditorResources.IdRes2.tv_title);
            timeView = itemView.findViewById(EditorResources.IdRes2.tv_time);
            itemView.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != -1) {
                // Saves the scroll point under the current depth before loading, so navigateUp to
                // this depth can restore it.
                scrollPositions.put(depth, new Point(firstVisiblePosition, scrollOffset));
                FileItem item = items.get(position);
                List<FileItem> previousItems = items;
                loadDirectory(item.file);
                // loadDirectory only replaces items when listing succeeds, so an unreadable folder
                // leaves depth and the listener untouched.
                if (items != previousItems) {
                    depth++;
                    if (depthListener != null) {
                        depthListener.onDepthChanged(depth);
                    }
                }
            }
        }

        public void bindItem(FileItem item) {
            // At the root a row marked internalStorage gets a fixed label instead of its folder
            // name; every row shows its modification time.
            if (depth == 0) {
                if (item.internalStorage) {
                    titleView.setText("内部存储");
                } else {
                    titleView.setText(item.file.getName());
                }
                timeView.setText(dateFormat.format(new Date(item.file.lastModified())));
            } else {
                titleView.setText(item.file.getName());
                timeView.setText(dateFormat.format(new Date(item.file.lastModified())));
            }
        }
    }

    /**
     * Called after a descend and after navigateUp, with the new depth.
     */
    public interface OnDepthChangeListener {
        void onDepthChanged(int deep);
    }

    public void releaseDurations() {
        if (durationLoader != null) {
            durationLoader.release();
        }
    }

    /**
     * Resets the flags of the current list only, without refreshing rows or stopping the player,
     * and nulls playingPath so the next tap loads the file again.
     */
    public void clearSelection() {
        if (items != null) {
            for (FileItem item: items) {
                item.selected = false;
                item.playing = false;
            }
        }
        playingPath = null;
    }

    /**
     * Only the first selected item is changed, as row clicks leave at most one selected.
     */
    public void clearPlayingState() {
        if (items == null) {
            return;
        }
        for (FileItem item: items) {
            if (item.selected) {
                item.playing = false;
                return;
            }
        }

    }

    public void setDepthListener(OnDepthChangeListener depthListener) {
        this.depthListener = depthListener;
    }

    /**
     * Receives millisecond positions from drag release and from seek bar changes.
     */
    public void setSeekListener(OverlayHandlerTouchView.TimeListener timeListener) {
        this.seekListener = timeListener;
    }
}
