/*
 * Lets the user pick a filter for one image and set its strength, with a live preview built by
 * loading the image as the only clip of a streaming timeline, attaching the chosen effect and
 * grabbing a rendered frame. loadPreview either decodes the source through the image pipeline and
 * saves it to a file, or reuses a saved preview file; either way createTimeline builds the
 * timeline from that file. A FilterPresenter supplies tabs and filter items, and its events arrive
 * in FilterEventHandler, which attaches filters and keeps the seek bar in step. The fields
 * timeline, selectedIndex, floatValue and previewBitmap are shared by these paths. confirm saves
 * previewBitmap and writes selection and intensity back into cropInfo, while cancel only discards;
 * both remove the timeline before the exit animation reports the result.
 */
package app.player;

import com.facebook.imagepipeline.image.CloseableImage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.SeekBar;

import com.bilibili.bplus.imageeditor.view.BiliCropView;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilter;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.io.IOException;

/**
 * Relies on rootView, cropView, cropInfo, matrix, containerRect, fragmentRect, hostContext and
 * editCallback, which come from the superclass chain rather than being declared here.
 */
public class FilterEditFragment extends ImageEditFragment {
    private static final String TAG = FilterEditFragment.class.getSimpleName();
    private RecyclerView tabRecycler;
    private RecyclerView filterRecycler;
    private LinearLayoutManager filterTabLayoutManager;
    private FilterTabAdapter tabAdapter;
    private LinearLayoutManager filterListLayoutManager;
    private FilterItemAdapter filterAdapter;
    private SeekBar seekBar;
    private FilterPresenter filterPresenter;
    private Button cancelButton;
    private Button sureButton;
    private Drawable thumbUsed;
    private Drawable thumbUnused;
    /**
     * Records which pair of seek bar drawables is installed, so they are swapped only when the
     * enabled state really flips.
     */
    private boolean thumbActive = false;
    private Drawable progressUsed;
    private Drawable progressUnused;
    /**
     * Maps intensity 0..1 onto seek bar progress 0..100, so an intensity of 0.75 shows as progress
     * 75.
     */
    private static int PROGRESS_SCALE = 100;
    /**
     * Current filter intensity, starting at full strength; commitEdits stores it into cropInfo
     * through setScale.
     */
    private float floatValue = 1.0F;
    /**
     * Position of the chosen filter in the presenter's flat item list; commitEdits stores it
     * through setAngleMode and restoreSelection reads it back from getAngleMode.
     */
    private int selectedIndex = 0;
    /**
     * Last first-visible position seen by the scroll listener, so tabs are resynced only when that
     * position changes rather than on every pixel scrolled.
     */
    private int lastFirstPosition;
    private ViewGroup controlLayout;
    private com.bilibili.bplus.imageeditor.view.CropImageView cropImageView;
    @Nullable
    private NvsStreamingContext streamingContext;
    private NvsTimeline timeline;
    private CropTransformAnimator animator;
    /**
     * Natural height of the control panel, measured once and then reused by every later enter
     * animation.
     */
    private int controlHeight = 0;
    /**
     * Most recent frame grabbed from the timeline; it is the bitmap that confirm writes out as the
     * result.
     */
    private Bitmap previewBitmap;
    /**
     * One-shot flag: when set, the next successful filter click attaches the effect without
     * re-rendering, and that click clears the flag.
     */
    private boolean suppressApply = false;
    private ViewGroup showLayout;

    static String getLogTag() {
        return TAG;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedState) {
        View mainView = inflater.inflate(com.bilibili.bplus.imageeditor.EditorResources.layout.image_edit_filter_main_layout, container, false);
        this.registerViews(mainView);
        return mainView;
    }

    /**
     * Caches view references, turns crop mode off so the crop view only displays the image, and
     * loads the two looks (used and unused) of the seek bar; hostContext must already be set
     * because its resources are read here.
     */
    private void registerViews(View mainView) {
        this.rootView = mainView;
        this.cropView = (BiliCropView)mainView.findViewById(com.bilibili.bplus.imageeditor.EditorResources.id.image_edit_view);
        this.cropView.setCropMode(false);
        this.cropImageView = this.cropView.getCropImageView();
        this.controlLayout = mainView.findViewById(com.bilibili.bplus.imageeditor.EditorResources.id.image_ctrl);
        this.showLayout = mainView.findViewById(com.bilibili.bplus.imageeditor.EditorResources.id.image_show);
        this.tabRecycler = mainView.findViewById(com.bilibili.bplus.imageeditor.EditorResources.id.rv_filter_tab);
        this.filterRecycler = mainView.findViewById(com.bilibili.bplus.imageeditor.EditorResources.id.rv_filter_view);
        this.seekBar = (SeekBar)mainView.findViewById(com.bilibili.bplus.imageeditor.EditorResources.id.filter_seekbar);
        this.cancelButton = (Button)mainView.findViewById(com.bilibili.bplus.imageeditor.EditorResources.id.base_cancel);
        this.sureButton = (Button)mainView.findViewById(com.bilibili.bplus.imageeditor.EditorResources.id.base_sure);
        // The field is nullable, and each method that uses it checks it for null first.
        this.streamingContext = NvsStreamingContext.getInstance();
        Resources res = this.hostContext.getResources();
        this.thumbUsed = res.getDrawable(com.bilibili.bplus.imageeditor.EditorResources.drawable.image_edit_seekbar_thumb_used);
        this.thumbUnused = res.getDrawable(com.bilibili.bplus.imageeditor.EditorResources.drawable.image_edit_seekbar_thumb_unused);
        this.progressUsed = res.getDrawable(com.bilibili.bplus.imageeditor.EditorResources.drawable.image_edit_seekbar_used);
        this.progressUnused = res.getDrawable(com.bilibili.bplus.imageeditor.EditorResources.drawable.image_edit_seekbar_unused);
    }

    @Override
    protected void setupViews() {
        // Listeners and the preview are set up before the presenter exists, so a timeline built at
        // this point can have no effect attached; the presenter's ready callback supplies the
        // selection later. That callback is moved to the UI thread because it builds adapters and
        // touches views, and it does nothing if the activity or hostContext is gone.
        super.setupViews();
        this.bindListeners();
        this.loadPreview();
        this.filterPresenter = new FilterPresenter(this.hostContext, new FilterEventHandler(), () -> {
            android.app.Activity activity = this.getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                if (this.hostContext != null) {
                    this.setupAdapters();
                    this.restoreSelection();
                }
            });
        });
    }

    /**
     * Slides the control panel and scales the image area into place over 300 ms; each frame also
     * pushes the animator's matrix into cropView so the image follows the transform.
     */
    private void startEnterAnimation() {
        if (this.controlHeight == 0) {
            // Measuring with zero specs (unspecified size) gives the panel's natural height even
            // before it has been laid out.
            this.controlLayout.measure(0, 0);
            this.controlHeight = this.controlLayout.getMeasuredHeight();
        }

        this.animator = new CropTransformAnimator(this.hostContext, this.controlHeight, this.containerRect, this.fragmentRect, this.matrix);
        this.animator.setCallback(new CropTransformAnimator.CropAnimationCallback() {
            @Override
            public void onAnimationEnd() {
            }

            @Override
            public void onFrame(float cropTranslationY, float ctrlTranslationY, float scale, Matrix matrix) {
                FilterEditFragment.this.showLayout.setTranslationY(cropTranslationY);
                FilterEditFragment.this.showLayout.setScaleX(scale);
                FilterEditFragment.this.showLayout.setScaleY(scale);
                FilterEditFragment.this.controlLayout.setTranslationY(ctrlTranslationY);
                FilterEditFragment.this.cropView.setOutMatirx(matrix);
            }
        });
        this.animator.animateIn(300L);
    }

    /**
     * Result code 1 means confirmed and 0 means cancelled. Without an animator the finish is
     * reported at once; otherwise the callback is replaced so onEditFinish fires only when the 300
     * ms exit animation ends.
     */
    private void closeWithResult(int resultCode) {
        if (this.animator == null) {
            this.editCallback.onEditFinish("filter", resultCode);
        } else {
            this.animator.setCallback(new CropTransformAnimator.CropAnimationCallback() {
                @Override
                public void onAnimationEnd() {
                    FilterEditFragment.this.editCallback.onEditFinish("filter", resultCode);
                }

                @Override
                public void onFrame(float cropTranslationY, float ctrlTranslationY, float scale, Matrix matrix) {
                    FilterEditFragment.this.showLayout.setTranslationY(cropTranslationY);
                    FilterEditFragment.this.showLayout.setScaleX(scale);
                    FilterEditFragment.this.showLayout.setScaleY(scale);
                    FilterEditFragment.this.controlLayout.setTranslationY(ctrlTranslationY);
                }
            });
            this.animator.animateOut(300L);
        }
    }

    /**
     * Builds two horizontal lists, tabs and filters, that share one presenter, so a selection made
     * in either list is seen by both; nothing is built if hostContext is null.
     */
    private void setupAdapters() {
        if (this.hostContext != null) {
            this.filterTabLayoutManager = new LinearLayoutManager(this.hostContext, 0, false);
            this.tabAdapter = new FilterTabAdapter(this.hostContext, this.filterPresenter);
            this.tabRecycler.setLayoutManager(this.filterTabLayoutManager);
            this.tabRecycler.setAdapter(this.tabAdapter);
            this.filterListLayoutManager = new LinearLayoutManager(this.hostContext, 0, false);
            this.filterAdapter = new FilterItemAdapter(this.hostContext, this.filterPresenter);
            this.filterRecycler.setLayoutManager(this.filterListLayoutManager);
            this.filterRecycler.setAdapter(this.filterAdapter);
            this.filterRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Keep the tab list in step with the filter list scroll position
                    if (FilterEditFragment.this.filterPresenter.isReady()) {
                        int firstPosition = FilterEditFragment.this.filterListLayoutManager.findFirstVisibleItemPosition();
                        if (firstPosition != FilterEditFragment.this.lastFirstPosition) {
                            FilterEditFragment.this.lastFirstPosition = firstPosition;
                            int lastPoisition = FilterEditFragment.this.filterListLayoutManager.findLastVisibleItemPosition();
                            // When the final filter is visible, the last tab is selected and
                            // scrolled to, since the final items can never become the first
                            // visible one; for example, with 30 filters and item 29 on screen, the
                            // tab of item 29 is chosen.
                            if (lastPoisition == FilterEditFragment.this.filterPresenter.getFilterCount() - 1) {
                                FilterEditFragment.this.filterPresenter.updateTabByPosition(lastPoisition);
                                FilterEditFragment.this.filterTabLayoutManager.scrollToPositionWithOffset(FilterEditFragment.this.filterPresenter.getTabCount() - 1, 0);
                            } else {
                                FilterEditFragment.this.filterPresenter.updateTabByPosition(firstPosition);
                                FilterEditFragment.this.filterTabLayoutManager.scrollToPositionWithOffset(FilterEditFragment.this.filterPresenter.getCurrentTabIndex(), 0);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Must run after setupAdapters because it uses filterListLayoutManager. The click is routed
     * through the presenter, so FilterEventHandler.onClick attaches the effect; a stored scale of
     * 0.6 then sets the seek bar to 60.
     */
    private void restoreSelection() {
        this.selectedIndex = this.cropInfo.getAngleMode();
        this.filterListLayoutManager.scrollToPositionWithOffset(this.selectedIndex, 0);
        this.filterPresenter.onClick(this.filterPresenter.getFilterItem(this.selectedIndex));
        this.floatValue = this.cropInfo.getScale();
        this.seekBar.setProgress((int)((float)PROGRESS_SCALE * this.floatValue));
    }

    /**
     * Re-renders the timeline at its current position so a changed effect or intensity takes
     * effect, then grabs a new preview frame.
     */
    private void seekToStart() {
        if (this.streamingContext != null) {
            this.streamingContext.seekTimeline(this.timeline, this.streamingContext.getTimelineCurrentPosition(this.timeline), 1, 0);
            this.refreshPreview();
        }

    }

    /**
     * Grabs the frame at time zero and shows it in the crop image view; it overwrites
     * previewBitmap, so a confirm saves whatever was rendered last.
     */
    private void refreshPreview() {
        if (this.streamingContext != null && this.timeline != null && this.hostContext != null) {
            NvsRational aspectRatio = new NvsRational(1, 1);
            this.previewBitmap = this.streamingContext.grabImageFromTimeline(this.timeline, 0L, aspectRatio);
            BitmapDrawable drawable = new BitmapDrawable(this.hostContext.getResources(), this.previewBitmap);
            this.cropView.getCropImageView().getHierarchy().setImage(drawable, 1.0F, true);
        }

    }

    /**
     * One debounced listener serves both buttons and tells them apart by view id; the seek bar
     * starts at its maximum of 100, which is full intensity.
     */
    private void bindListeners() {
        DebouncedClickListener dcl = new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (v.getId() == com.bilibili.bplus.imageeditor.EditorResources.id.base_cancel) {
                    FilterEditFragment.this.cancel();
                } else if (v.getId() == com.bilibili.bplus.imageeditor.EditorResources.id.base_sure) {
                    FilterEditFragment.this.confirm();
                }
            }
        };
        this.cancelButton.setOnClickListener(dcl);
        this.sureButton.setOnClickListener(dcl);
        this.seekBar.setMax((int)((float)PROGRESS_SCALE * 1.0F));
        this.seekBar.setProgress((int)((float)PROGRESS_SCALE * 1.0F));
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean flag) {
                // Reacts only to user drags that differ from the stored intensity by more than one
                // step: with floatValue 0.5, progress 51 is ignored and 52 applies an intensity of
                // 0.52. Programmatic setProgress calls pass false for the flag, so they never loop
                // back into here.
                if (flag && Math.abs(FilterEditFragment.this.floatValue * (float)FilterEditFragment.PROGRESS_SCALE - (float)progress) > 1.0F) {
                    float intensity = (float)progress * 1.0F / (float)FilterEditFragment.PROGRESS_SCALE;
                    FilterEditFragment.this.updateFxIntensity(intensity);
                    FilterEditFragment.this.seekToStart();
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

    /**
     * A new crop state arrives after the views exist, so the preview is rebuilt and the saved
     * filter is selected again.
     */
    @Override
    public void setCropInfo(CropState cropInfo, Matrix matrix) {
        super.setCropInfo(cropInfo, matrix);
        if (this.cropView != null) {
            this.loadPreview();
            // The click from restoring the selection must not render the preview again
            this.suppressApply = true;
            this.restoreSelection();
        }
    }

    /**
     * Does nothing without cropInfo. The pre-draw listener removes itself so it fires once, loads
     * the crop state into the view once layout is done, and returns false to skip drawing that
     * first frame.
     */
    private void loadPreview() {
        if (this.cropInfo != null) {
            ViewTreeObserver observer = this.cropImageView.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    TextEditorHelper.loadStateIntoView(FilterEditFragment.this.cropView, FilterEditFragment.this.cropInfo, FilterEditFragment.this.getLayoutInflater(), 1);
                    return false;
                }
            });
            this.startEnterAnimation();
            // With no saved preview file, the source is decoded at the getScaleMode by
            // getAlignMode size, which is the same pair createTimeline uses as its width and
            // height.
            if (this.cropInfo.getPreviewUri() == null) {
                com.facebook.imagepipeline.common.ResizeOptions size = new com.facebook.imagepipeline.common.ResizeOptions(this.cropInfo.getScaleMode(), this.cropInfo.getAlignMode());
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(this.cropInfo.getSourceUri()).a(false).setResizeOptions(size).build();
                com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<CloseableImage>> dataSource = ImagePipelineManager.getImageLoader().fetchDecodedImage(request, this.getContext());
                BitmapDataSubscriber subscriber = new BitmapDataSubscriber() {
                    @Override
                    protected void onNewResult(@Nullable Bitmap bitmap) {
                        // Copies the decoded image so that the saved file and the timeline do not
                        // depend on the pipeline's bitmap after the callback. If decoding fails,
                        // nothing is done, so no timeline is built on this path.
                        Bitmap result = bitmap.copy(bitmap.getConfig(), false);
                        FilterEditFragment.this.saveOriginBitmap(result);
                    }

                    @Override
                    protected void onFailure(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<CloseableImage>> dataSource) {
                    }
                };
                // Results are delivered on the main thread, so the save and the timeline creation
                // that follow run there.
                dataSource.a(subscriber, TaskExecutors.mainThread());
            } else if (!this.createTimeline(this.cropInfo.getScaleMode(), this.cropInfo.getAlignMode(), this.cropInfo.getPreviewUri().getPath())) {
                this.cancel();
            }

        }
    }

    /**
     * Writes the decoded original as "fo" plus the image index (index 3 gives "fo3") and records
     * it as the preview Uri, so later loadPreview calls skip decoding. An IOException is reported
     * and leaves the Uri null, which is only logged.
     */
    private void saveOriginBitmap(Bitmap bitmap) {
        Uri uri = null;

        try {
            uri = ImageUtils.createFilterImageUri(this.hostContext, "fo" + this.cropInfo.getIndex());
        } catch (IOException e) {
            ErrorReporter2.report(e);
        }

        if (uri == null) {
            Log.i(TAG, "Filter origin Uri is NULL");
        } else {
            this.cropInfo.setPreviewUri(uri);
            ImageUtils.saveBitmap(bitmap, uri);
            if (!this.createTimeline(this.cropInfo.getScaleMode(), this.cropInfo.getAlignMode(), uri.getPath())) {
                this.cancel();
            }

        }
    }

    /**
     * Writes the result as "fn" plus the index. The same name is reused for each index, so the Uri
     * is evicted from the memory, disk and combined caches first, so an earlier result is not
     * shown from cache. The Uri becomes cropInfo's output.
     */
    private void saveResultBitmap(Bitmap bitmap) {
        Uri uri = null;

        try {
            uri = ImageUtils.createFilterImageUri(this.hostContext, "fn" + this.cropInfo.getIndex());
        } catch (IOException e) {
            ErrorReporter2.report(e);
        }

        if (uri == null) {
            Log.i(TAG, "Filter origin Uri is NULL");
        } else {
            ImageLoader imageLoader = ImagePipelineManager.getImageLoader();
            imageLoader.evictFromMemoryCache(uri);
            imageLoader.evictFromDiskCache(uri);
            imageLoader.evictFromCache(uri);
            this.cropInfo.setOutputUri(uri);
            ImageUtils.saveBitmap(bitmap, uri);
        }
    }

    /**
     * The image dimensions become the timeline size after rounding: 1081x721 gives 1080x720. The
     * timeline is set to 25 fps with 44.1 kHz stereo audio. Any previous timeline is removed
     * first, so only one exists at a time.
     */
    private boolean createTimeline(int width, int height, String path) {
        boolean result = false;
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        // Width is rounded down to a multiple of 4, height to a multiple of 2
        int aw = width - width % 4;
        int ah = height - height % 2;
        videoEditRes.imageWidth = aw;
        videoEditRes.imageHeight = ah;
        videoEditRes.imagePAR = new NvsRational(1, 1);
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 44100;
        audioEditRes.channelCount = 2;
        if (this.streamingContext != null) {
            this.clearTimeline();
            this.timeline = this.streamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);
        }

        if (this.timeline == null) {
            Log.i(TAG, "Timeline is NULL");
        } else {
            NvsVideoTrack videoTrack = this.timeline.appendVideoTrack();
            if (videoTrack != null) {
                // The image file becomes the single clip at index 0; attachFilter and
                // updateFxIntensity later look for it at that position.
                videoTrack.appendClip(path);
                NvsVideoClip videoClip = videoTrack.getClipByIndex(0);
                if (videoClip != null) {
                    videoClip.removeAllFx();
                    // Returns true without an effect when the presenter is missing or has no
                    // filters yet, so the timeline still counts as created and a later click
                    // attaches the filter.
                    if (this.filterPresenter == null || this.filterPresenter.getFilterCount() == 0) {
                        Log.i(TAG, "FilterPresenter is null!");
                        return true;
                    }

                    this.applyFxToClip(videoClip, this.filterPresenter.getFilterItem(this.selectedIndex).filter);
                }

                // Success depends only on the track existing; a missing clip still returns true.
                result = true;
            } else {
                Log.i(TAG, "NvsVideoTrack is NULL");
            }
        }

        return result;
    }

    /**
     * commitEdits must run before previewBitmap is cleared because it saves that bitmap;
     * onEditResult is reported now, and onEditFinish only after the exit animation.
     */
    private void confirm() {
        this.commitEdits();
        this.clearTimeline();
        this.previewBitmap = null;
        this.editCallback.onEditResult("filter", 1);
        this.closeWithResult(1);
    }

    /**
     * Leaves selection and intensity in cropInfo untouched, although a preview Uri saved by
     * saveOriginBitmap stays recorded.
     */
    private void cancel() {
        this.clearTimeline();
        this.previewBitmap = null;
        this.editCallback.onEditResult("filter", 0);
        this.closeWithResult(0);
    }

    /**
     * Saves an immutable copy of the last rendered frame if one exists; the selection and
     * intensity are stored even when no frame was ever grabbed.
     */
    private void commitEdits() {
        if (this.previewBitmap != null) {
            this.saveResultBitmap(this.previewBitmap.copy(this.previewBitmap.getConfig(), false));
        }

        this.cropInfo.setAngleMode(this.selectedIndex);
        this.cropInfo.setScale(this.floatValue);
    }

    /**
     * The field is nulled even when there is no streaming context, so later calls see no timeline.
     */
    private void clearTimeline() {
        if (this.streamingContext != null && this.timeline != null) {
            this.streamingContext.removeTimeline(this.timeline);
        }
        this.timeline = null;
    }

    /**
     * Replaces every effect on the first clip of the first track with the given filter; returns
     * false while no timeline or clip exists, for example before the preview has loaded.
     */
    private boolean attachFilter(EditFxFilter fxFilter) {
        boolean result = false;
        if (this.timeline != null) {
            NvsVideoTrack videoTrack = this.timeline.getVideoTrackByIndex(0);
            if (videoTrack != null) {
                NvsVideoClip videoClip = videoTrack.getClipByIndex(0);
                if (videoClip != null) {
                    videoClip.removeAllFx();
                    this.applyFxToClip(videoClip, fxFilter);
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Three kinds of filter: cartoon ids go through FxFilterUtils, type 0 becomes a built-in
     * effect reading its data file, and other types become packaged effects unless the package id
     * is empty or "None", in which case the clip is left unfiltered. Each effect added is tagged
     * so updateFxIntensity can find it.
     */
    private void applyFxToClip(NvsVideoClip clip, EditFxFilter fxFilter) {
        NvsVideoFx videoFx;
        if (FxFilterUtils.isCartoonFilterId(fxFilter.id)) {
            videoFx = FxFilterUtils.applyCartoonFx(clip, fxFilter, fxFilter.intensity);
            if (videoFx != null) {
                videoFx.setAttachment("pic_effect", "effect_filter");
            }
        } else if (fxFilter.type == 0) {
            videoFx = clip.appendBuiltinFx(fxFilter.packageId);
            if (videoFx != null) {
                videoFx.setStringVal("Data File Path", fxFilter.path);
                videoFx.setFilterIntensity(fxFilter.intensity);
                videoFx.setAttachment("pic_effect", "effect_filter");
            }
        } else if (!TextUtils.isEmpty(fxFilter.packageId) && !"None".equals(fxFilter.packageId)) {
            videoFx = clip.appendPackagedFx(fxFilter.packageId);
            if (videoFx != null) {
                videoFx.setFilterIntensity(fxFilter.intensity);
                videoFx.setAttachment("pic_effect", "effect_filter");
            }
        }

    }

    /**
     * Changes only effects carrying the filter tag, and floatValue is updated only when such an
     * effect exists, so dragging with no filter applied leaves the stored intensity unchanged.
     */
    private void updateFxIntensity(float intensity) {
        if (this.timeline != null) {
            NvsVideoTrack videoTrack = this.timeline.getVideoTrackByIndex(0);
            if (videoTrack != null) {
                NvsVideoClip videoClip = videoTrack.getClipByIndex(0);
                if (videoClip != null) {
                    int fxCount = videoClip.getFxCount();
                    for(int i = 0; i < fxCount; ++i) {
                        NvsVideoFx videoFx = videoClip.getFxByIndex(i);
                        if (videoFx != null && "effect_filter".equals(videoFx.getAttachment("pic_effect"))) {
                            videoFx.setFilterIntensity(intensity);
                            this.floatValue = intensity;
                        } else {
                            Log.i(TAG, "updateFxIntensity error!");
                        }
                    }
                }
            }
        }

    }

    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * Receives presenter events; each handler first checks hostContext, so events that arrive
     * after detach are ignored.
     */
    private class FilterEventHandler implements FilterContract.Callback {
        @Override
        public void onIntensityChanged(float intensity, boolean enabled) {
            if (FilterEditFragment.this.hostContext != null) {
                if (enabled) {
                    if (FilterEditFragment.this.thumbActive != enabled) {
                        FilterEditFragment.this.seekBar.setProgressDrawable(FilterEditFragment.this.progressUsed);
                        FilterEditFragment.this.seekBar.setThumb(FilterEditFragment.this.thumbUsed);
                        FilterEditFragment.this.thumbActive = enabled;
                    }
                } else if (FilterEditFragment.this.thumbActive != enabled) {
                    FilterEditFragment.this.seekBar.setProgressDrawable(FilterEditFragment.this.progressUnused);
                    FilterEditFragment.this.seekBar.setThumb(FilterEditFragment.this.thumbUnused);
                    FilterEditFragment.this.thumbActive = enabled;
                }

                if (FilterEditFragment.this.seekBar != null) {
                    FilterEditFragment.this.seekBar.setProgress((int)((float)FilterEditFragment.PROGRESS_SCALE * intensity));
                    FilterEditFragment.this.floatValue = intensity;
                    FilterEditFragment.this.seekBar.setEnabled(enabled);
                }
            }
        }

        @Override
        public void onClick(FilterItem item) {
            if (FilterEditFragment.this.hostContext != null) {
                FilterEditFragment.this.selectedIndex = FilterEditFragment.this.filterPresenter.getSelectedIndex();
                if (!FilterEditFragment.this.attachFilter(item.filter)) {
                    Log.i(FilterEditFragment.getLogTag(), "attach to new filter fail!");
                } else if (!FilterEditFragment.this.suppressApply) {
                    FilterEditFragment.this.seekToStart();
                } else {
                    FilterEditFragment.this.suppressApply = false;
                }

                if (FilterEditFragment.this.filterAdapter != null) {
                    FilterEditFragment.this.filterAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onClick(FilterTab tab) {
            if (FilterEditFragment.this.hostContext != null) {
                if (FilterEditFragment.this.tabAdapter != null) {
                    FilterEditFragment.this.tabAdapter.notifyDataSetChanged();
                }

                if (FilterEditFragment.this.filterListLayoutManager != null) {
                    int position = FilterEditFragment.this.filterPresenter.getFilterPosition(tab.tabId);
                    FilterEditFragment.this.filterListLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        }

        @Override
        public void onDataChanged() {
            if (FilterEditFragment.this.hostContext != null) {
                if (FilterEditFragment.this.tabAdapter != null) {
                    FilterEditFragment.this.tabAdapter.notifyDataSetChanged();
                }

                if (FilterEditFragment.this.filterAdapter != null) {
                    FilterEditFragment.this.filterAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onItemsChanged(int position, int count) {
            this.onDataChanged();
            if (count != 0) {
                if (FilterEditFragment.this.tabRecycler != null) {
                    FilterEditFragment.this.tabRecycler.scrollBy(0, 0);
                }

                if (FilterEditFragment.this.filterRecycler != null) {
                    FilterEditFragment.this.filterRecycler.scrollBy(0, 0);
                }
            }
        }

        @Override
        public void onItemUpdated(int position) {
        }

        @Override
        public void onItemRemoved(int position) {
        }
    }

}
